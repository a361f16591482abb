/*
 * Creates an RSA key pair, a signed PKCS#10 request for it, and a password-protected PKCS#12 key
 * file holding the private key. The request is built, re-parsed and verified in memory first. The
 * key is then stored under an alias equal to the hex SHA-1 digest of its modulus, the value
 * SoftCertificateImporter later checks against the issued certificate. The key file is written
 * before the request file, and each checked failure becomes a KeyUtilException.
 */
package no.quanevan.tt.keyutil.labours;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import no.quanevan.tt.bc.cryptlib.util.FileUtil;
import no.quanevan.tt.keyutil.exception.KeyUtilException;
import no.quanevan.tt.keyutil.util.CertificateUtil;
import no.quanevan.tt.keyutil.util.FormatUtil;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class SoftKeyGenerator implements KeyGenerator {

    @Override
    public void generateKeyPairAndCreateP10(File p10OutFile, File keyFile, String pw, int keysize, String dn)
            throws KeyUtilException {
        KeyStore pkcs12KeyStore = null;
        try {
            pkcs12KeyStore = KeyStore.getInstance("PKCS12", "BC");
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException("Unable to create keystore: ", kse);
        }
        SecureRandom random;
        try {
            // Looked up without a provider name, so any installed provider that offers SHA1PRNG
            // supplies it, not necessarily BC.
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException("SHA1PRNG algorithm not found: ", nsae);
        }
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException("Unable to create BC keystore: ", nsae);
            }
        // keysize is the parsed -keysize value in bits, for example 2048; no range is checked
        // here.
        keyPairGenerator.initialize(keysize, random);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        byte[] p10Bytes = null;
        try {
            X500Principal principal = null;
            try {
                // The dn is given in the usual comma-separated string form, such as CN=Foo,O=Bar;
                // a malformed name is reported as an invalid distinguished name.
                principal = new X500Principal(dn);
            } catch (IllegalArgumentException e) {
                throw new KeyUtilException("Invalid distinguished name: " + e.getMessage(), e);
            }
            // The request is signed with SHA1withRSA using the new private key and carries no
            // attributes, which is what the null argument means.
            PKCS10CertificationRequest p10 = new PKCS10CertificationRequest("SHA1withRSA", 
                    principal, keyPair.getPublic(), null, keyPair.getPrivate(), "BC");
            p10Bytes = p10.getEncoded();
            // Parsing the encoded bytes back and verifying the signature checks the request before
            // anything reaches disk; if the check fails, the run stops with no files created.
            PKCS10CertificationRequest cr2 = new PKCS10CertificationRequest(p10Bytes);
            if (!cr2.verify("BC")) {
                throw new KeyUtilException("Unable to verify PKCS#10!");
            }
        } catch (InvalidKeyException e) {
            throw new KeyUtilException("Unable to create PKCS#10 request: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyUtilException("Unable to create PKCS#10 request: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new KeyUtilException("Unable to create PKCS#10 request: " + e.getMessage(), e);
        } catch (SignatureException e) {
            throw new KeyUtilException("Unable to create PKCS#10 request: " + e.getMessage(), e);
        }
        String p10PemString = CertificateUtil.p10BytesToPem(p10Bytes);
        // getBytes() uses the platform default charset.
        byte[] p10PemBytes = p10PemString.getBytes();
        String pubKeyDigestString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1", "BC");
            RSAPublicKey k = (RSAPublicKey) keyPair.getPublic();
            // Must match the digest SoftCertificateImporter computes from the certificate's
            // modulus, including the leading zero byte that toByteArray adds when the top bit is
            // set; otherwise import rejects the key file.
            byte[] pubKeyDigest = md.digest(k.getModulus().toByteArray());
            pubKeyDigestString = FormatUtil.toHexString(pubKeyDigest);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyUtilException(e);
        } catch (NoSuchProviderException nspe) {
            throw new KeyUtilException("Provider not present: ", nspe);
        }
        List<Certificate> c = null;
        try {
            // load(null) initializes an empty in-memory store, which must happen before entries
            // can be added.
            pkcs12KeyStore.load(null);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyUtilException(nsae);
        } catch (CertificateException ce) {
            throw new KeyUtilException(ce);
        } catch (IOException ie) {
            throw new KeyUtilException(ie);
        }
        try {
            // A private key entry needs a certificate chain, so the chain parsed from
            // CertificateUtil.dummyCertificate goes in with the key. Import later pairs the key
            // with the real certificates in a new store.
            c = CertificateUtil.getCertificatesFromBytes(CertificateUtil.dummyCertificate.getBytes("ASCII7"));
        } catch (UnsupportedEncodingException uce) {
            throw new KeyUtilException(uce);
        }
        Certificate[] cs = new Certificate[c.size()];
        int count = 0;
        for (Certificate cert : c) {
            cs[count++] = cert;
        }
        try {
            // The same pw protects the key entry and, below, the file, which is what the importer
            // expects when it opens both with one password.
            pkcs12KeyStore.setKeyEntry(pubKeyDigestString, keyPair.getPrivate(), pw.toCharArray(), cs);
        } catch (KeyStoreException kse) {
            throw new KeyUtilException(kse);
        }
        FileOutputStream fos;
        try {
            // Opening the stream creates or truncates the key file, so an existing file of that
            // name is overwritten.
            fos = new FileOutputStream(keyFile);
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
        // The request file is written only after the key file is stored; if this write fails, the
        // key file stays on disk.
        try {
            FileUtil.writeToFile(p10OutFile, p10PemBytes);
        } catch (IOException e) {
            throw new KeyUtilException(
                    "Unable to write PKCS#10 to file: " + e.getMessage(), e);
        }
        System.out.println("RSA key pair successfully generated");
        System.out.println("PKCS#10 certificate request written to " + 
                p10OutFile);
        System.out.println("Key file written to " + 
                keyFile);
    }
}
