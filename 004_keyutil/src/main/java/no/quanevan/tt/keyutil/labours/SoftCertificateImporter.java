/*
 * Combines a signed certificate with the private key that keygen left in a password-protected
 * PKCS#12 key file. It writes both into a new PKCS#12 file and then deletes the key file. The key
 * file must hold exactly one entry, and that entry's alias must equal the hex SHA-1 digest of the
 * RSA modulus in the first certificate. SoftKeyGenerator gives the key the same alias, so this
 * match ties the certificate to its key. One password opens the key file, protects the new key
 * entry and protects the output file. Checked failures are rethrown as KeyUtilException.
 */
package no.quanevan.tt.keyutil.labours;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.List;

import no.quanevan.tt.bc.cryptlib.util.FileUtil;
import no.quanevan.tt.keyutil.exception.KeyUtilException;
import no.quanevan.tt.keyutil.util.CertificateUtil;
import no.quanevan.tt.keyutil.util.FormatUtil;

import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier;

public class SoftCertificateImporter implements CertificateImporter {

    @Override
    public void importCertificate(File certFile, File keyFile, File p12File, String pw) {
        byte[] certBytes = null;
        List<Certificate> certificates = null;
        try {
            certBytes = FileUtil.readFileAsBytes(certFile);
        } catch (IOException e) {
            throw new KeyUtilException("Unable to read file: " + e.getMessage(), e);
        }
        KeyStore keyStore = null;
        try {
            // The first certificate in the parsed list is taken as the one holding the public key;
            // the whole list later becomes the key's chain.
            certificates = CertificateUtil.getCertificatesFromBytes(certBytes);
        } catch (IllegalArgumentException e) {
            throw new KeyUtilException("Unable to parse certificate: " + e.getMessage(), e);
        }
        try {
            keyStore = KeyStore.getInstance("PKCS12", "BC");
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException("Unable to create keystore: ", kse);
        }
        InputStream fis;
        try {
            fis = new FileInputStream(keyFile);
        } catch (FileNotFoundException fnfe) {
            throw new KeyUtilException("Unable to find file " + keyFile.getAbsolutePath(), fnfe);
        }
        try {
            // The key file is read as a BouncyCastle PKCS#12 store; a wrong password surfaces here
            // as an IOException wrapped in KeyUtilException.
            keyStore.load(fis, pw.toCharArray());
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException(nsae);
        } catch (CertificateException ce) {
            throw new KeyUtilException(ce);
        } catch (IOException ie) {
            throw new KeyUtilException(ie);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    throw new KeyUtilException("Unable to close keystore file " + keyFile.getAbsolutePath(), ioe);
                }
            }
        }
        String pubKeyDigestString = null;
        try {
            // This is the same derivation SoftKeyGenerator uses. The cast requires an RSA key.
            // BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a
            // 2048-bit modulus hashes as 257 bytes. The 20-byte SHA-1 result is then hex-encoded
            // to form the expected alias. Both classes must keep this exact derivation or the
            // alias check below fails.
            MessageDigest md = MessageDigest.getInstance("SHA-1", "BC");
            RSAPublicKey k = (RSAPublicKey) certificates.get(0).getPublicKey();
            byte[] pubKeyDigest = md.digest(k.getModulus().toByteArray());
            pubKeyDigestString = FormatUtil.toHexString(pubKeyDigest);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyUtilException(e);
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        }
        Enumeration<String> aliases;
        try {
            aliases = keyStore.aliases();
        } catch (KeyStoreException kse) {
            throw new KeyUtilException(kse);
        }
        String alias = null;
        int aliasCounter = 0;
        // Counts the entries and keeps the last alias. With exactly one entry, that alias is the
        // only one; with none, alias stays null, and the count check catches that before alias is
        // used.
        while (aliases.hasMoreElements()) {
            aliasCounter++;
            alias = aliases.nextElement();
        }
        if (aliasCounter != 1) {
            throw new KeyUtilException("The keyfile contains " + aliasCounter + 
                    " elements. Only one entry was expected.");
        }
        // A mismatch means the certificate was issued for a different key than the one in this key
        // file.
        if (!alias.equals(pubKeyDigestString)) {
            throw new KeyUtilException(
                    "The public key in the key file is not the same as the public key in the certificate to import.");
        }
        Key privKey = null;
        try {
            // The entry's key password is the same pw that opened the file.
            privKey = keyStore.getKey(alias, pw.toCharArray());
        } catch (UnrecoverableKeyException uke) {
            throw new KeyUtilException(uke);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException(kse);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException(nsae);
        }
        KeyStore pkcs12KeyStore = null;
        try {
            pkcs12KeyStore = KeyStore.getInstance("PKCS12", "BC");
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException("Unable to create keystore: ", kse);
        }
        try {
            // Starts an empty store for the output instead of reusing the loaded one, so the key
            // is stored with the real certificates rather than the chain the key file was written
            // with.
            pkcs12KeyStore.load(null);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException(nsae);
        } catch (CertificateException ce) {
            throw new KeyUtilException(ce);
        } catch (IOException ie) {
            throw new KeyUtilException(ie);
        }
        try {
            // BouncyCastle private keys carry PKCS#12 bag attributes. The friendly name is set to
            // the digest alias, and the local key id to a SubjectKeyIdentifier built from the
            // first certificate's encoded public key. PKCS#12 readers use these to label the key
            // and link it to its certificate.
            PKCS12BagAttributeCarrier bagAttr = (PKCS12BagAttributeCarrier) privKey;
            bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName,
                    new DERBMPString(pubKeyDigestString));
            bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
                    new SubjectKeyIdentifier(certificates.get(0).getPublicKey().getEncoded()));
            // cs keeps the certificates in parsed order, so the chain starts with the certificate
            // that was matched to the key.
            Certificate[] cs = new Certificate[certificates.size()];
            int count = 0;
            for (Certificate cert : certificates) {
                pkcs12KeyStore.setCertificateEntry(pubKeyDigestString, 
                        cert);
                cs[count++] = cert;
            }
            pkcs12KeyStore.setKeyEntry(pubKeyDigestString,
                    privKey, pw.toCharArray(), cs);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException(kse);
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(p12File);
        } catch (FileNotFoundException fnfe) {
            throw new KeyUtilException(fnfe);
        }
        try {
            pkcs12KeyStore.store(fos, pw.toCharArray());
        } catch (KeyStoreException kse) {
            throw new KeyUtilException(kse);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException(nsae);
        } catch (CertificateException ce) {
            throw new KeyUtilException(ce);
        } catch (IOException ie) {
            throw new KeyUtilException(ie);
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ioe) {
                    throw new KeyUtilException("Unable to close keystore file.", ioe);
                }
            }
        }
        // The key file is removed only after the output file has been stored and closed. If
        // deletion fails, the p12 file already exists and the key sits in both files.
        boolean deleted = keyFile.delete();
        if (!deleted) {
            throw new KeyUtilException("Unable to delete keyFile: " + keyFile.getAbsolutePath() + " from file system.");
        }
        System.out.println("Certificate successfully imported. PKC12 file generated at: " + p12File.getAbsolutePath());
    }
}
