package no.quanevan.trust.esignclientapi.p12;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.crypto.Cipher;

import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;

/**
 * Loads a PKCS12 keystore and keeps the first key entry's private key, its certificate chain, the
 * leaf certificate and, if the chain reaches one, the self-signed root.
 */
public class PKCS12Keystore
{
	protected PrivateKey privateKey = null;
	protected X509Certificate[] certificateChain = null;
	protected X509Certificate leafCertificate = null;
	protected X509Certificate rootCertificate = null;
	protected KeyStore keyStore = null;

	/**
	 * Public constructor
	 * @param pkcs12 - The pkcs12 keystore
	 * @param pwd - The pkcs12 keystore password
	 * @param requiresWholeChain - True if the user has requested that the client throw an exception if it discovers an invalid certificate chain
	 */
	public PKCS12Keystore(InputStream pkcs12, String pwd, boolean requiresWholeChain) throws KSException
	{
	  BCCryptoLoader.registerBCProvider();
		loadKeystore(pkcs12, pwd, requiresWholeChain);
	}

	/**
	 * Loads the private key and its certificate chain from the pkcs12 keystore
	 * @param pkcs12 - The pkcs12 keystore
	 * @param pwd - The pkcs12 keystore password
	 * @param requiresWholeChain - True if the user has requested that the client throw an exception if it discovers an invalid certificate chain
	 * @throws KSException
	 */
	private void loadKeystore(InputStream pkcs12, String pwd, boolean requiresWholeChain) throws KSException
	{
		try
		{
			// The same char array opens the store and recovers the key, so both must use one
			// password. A null pwd throws here and ends as KSException.
			char[] pwdChars = new char[pwd.length()];
			pwd.getChars(0, pwd.length(), pwdChars, 0);

			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(pkcs12, pwdChars);

			Enumeration<String> ksAliases = keyStore.aliases();
			String keyAlias = null;
			// Only the first key entry in alias order is used. Any later key entries are ignored.
			while (ksAliases.hasMoreElements())
			{ // is there a signing key entry in this keystore?
				String currAlias = ksAliases.nextElement();
				if (keyStore.isKeyEntry(currAlias))
				{
					keyAlias = currAlias;
					privateKey = (PrivateKey) keyStore.getKey(currAlias, pwdChars);
					break;
				}
			}
			if (null == privateKey)
				throw new KSException("Unable to locate PrivateKey in KeyStore");

			Certificate[] certChain = keyStore.getCertificateChain(keyAlias);
			if (null == certChain)
				throw new KSException("Unable to locate CertificateChain in KeyStore");

			// Each certificate is re-parsed through the X.509 CertificateFactory so every entry is
			// an X509Certificate.
			certificateChain = convertToX509CertificateChain(certChain);
			// Only the checks in linkChain apply here. certificateChain keeps the keystore's
			// order, and its first entry becomes the leaf.
			linkChain("RSA", certificateChain, this.privateKey, requiresWholeChain);

			// Set the leaf cert
			this.leafCertificate = certificateChain[0];
			if (null == this.leafCertificate)
				throw new Exception("Failed to locate Signer certificate (leaf cert)");
		}
		catch (Exception e)
		{
			// All failures, including a wrong password, surface as KSException carrying only the
			// cause's message.
			throw new KSException("Failed to load keystore: " + e.getMessage());
		}
	}

	/**
	 * Loads the keystore with the given storetype from the given stream
	 * and using the given keystore password
	 * 
	 * @param keyStoreStream
	 *            The stream the keystore is read from
	 * @param storeType
	 *            The type of the keyStore to load (i.e., PKCS12 (default), JKS
	 *            JCEKS
	 * @param keyStorePassword
	 *            The keystore password
	 * @throws KSException
	 */
	public KeyStore loadKeyStore(String provider, InputStream keyStoreStream, String storeType, char[] keyStorePassword) throws KSException
	{
		// A null store type means PKCS12. JKS and JCEKS are tied to the SUN and SunJCE providers,
		// and other types use the caller's provider name.
		String sType = storeType;
		try
		{
			KeyStore keyStore;
			if (sType == null)
				sType = "PKCS12";
			if (sType.equals("JKS"))
				keyStore = KeyStore.getInstance(sType, "SUN");
			else if (sType.equals("JCEKS"))
				keyStore = KeyStore.getInstance(sType, "SunJCE");
			else
				keyStore = KeyStore.getInstance(sType, provider);

			// This check follows the provider lookup, so an unknown provider is reported before a
			// missing stream.
			if (keyStoreStream == null)
				throw new KSException("Keystore must be specified.");

			keyStore.load(keyStoreStream, keyStorePassword);

			return keyStore;
		}
		catch (KeyStoreException e)
		{
			throw new KSException("Problem loading keystore: " + e);
		}
		catch (NoSuchProviderException e)
		{
			throw new KSException("The specified provider is not available.");
		}
		catch (CertificateException ce)
		{
			throw new KSException("Could not open keystore: " + ce);
		}
		catch (IOException ioe)
		{
			throw new KSException("Could not export key: " + ioe);
		}
		catch (NoSuchAlgorithmException nse)
		{
			throw new KSException("Could not open keystore with the installed JCE providers: " + nse);
		}
	}

	/**
	 * Test if a KeyPair matches.
	 * 
	 * @param algorithm
	 *            - String representation of the algorithm to use with the key.
	 *            Currently only RSA is tested.
	 * @param pubKey
	 *            - The certificate's public key
	 * @param privKey
	 *            - The private key to use
	 * @return true if the pubKey and privKey is a matching keypair, and false
	 *         otherwise
	 */
	protected boolean isMatchingKey(String algorithm, PublicKey pubKey, PrivateKey privKey)
	{
		try
		{
			// Round trip of a fixed string: encrypt with the public key, decrypt with the private
			// key, and equal text means the pair matches. Any exception, such as a key of another
			// algorithm, counts as no match.
			String controlString = "asdf";
			Cipher cipher = Cipher.getInstance(algorithm);

			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] encryptedData = cipher.doFinal(controlString.getBytes("UTF-8"));

			cipher.init(Cipher.DECRYPT_MODE, privKey);
			byte[] decryptedData = cipher.doFinal(encryptedData);

			if (!controlString.equals(new String(decryptedData, "UTF-8")))
				return false;

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Linker kjeden, og sjekker at den henger sammen
	 * 
	 * @param untestedCerts
	 * @param privKey
	 * @param requiresWholeChain
	 * @return The linked chain, starting with the certificate matching privKey
	 */
	public X509Certificate[] linkChain(String keyAlgorithm, X509Certificate[] untestedCerts, PrivateKey privKey, boolean requiresWholeChain) throws InvalidCertificateChainException
	{
		// Every certificate must be currently valid and exactly one must match privKey. From that
		// one, walkChain appends issuers by DN up to a self-signed certificate, then each link is
		// verified with the next one's key. Example: [intermediate, leaf, root] with the leaf
		// matching gives [leaf, intermediate, root].
		ArrayList<X509Certificate> replyCerts = new ArrayList<X509Certificate>();

		for (int i = 0; untestedCerts.length > i; i++)
		{
			try
			{
				untestedCerts[i].checkValidity();
			}
			catch (Exception e)
			{
				throw new InvalidCertificateChainException("Invalid CertificateChain. The Certificate with SubjectDN [" + untestedCerts[i].getSubjectDN().getName() + "] is not valid: " + e.getMessage());
			}

			if (isMatchingKey(keyAlgorithm, untestedCerts[i].getPublicKey(), privKey))
				replyCerts.add(untestedCerts[i]);
		}

    if (replyCerts.size() < 1) // No certificate in chain that matches specified private key
      throw new InvalidCertificateChainException("No certificate in chain that matches specified private key");
    if (replyCerts.size() > 1) // More than one certificate in chain that matches specified private key
      throw new InvalidCertificateChainException("More than one certificate in chain that matches specified private key");

		walkChain(untestedCerts, replyCerts, requiresWholeChain);

		int i = 0;
		// Runs size-1 times. The last certificate is not verified against any key.
		while (i < replyCerts.size() - 1)
		{
			PublicKey pubKey = replyCerts.get(i + 1).getPublicKey();
			try
			{
				replyCerts.get(i).verify(pubKey);
				i++;
			}
			catch (Exception e)
			{
				throw new InvalidCertificateChainException("Certificate chain cannot be verified: " + e.getMessage());
			}
		}

		return replyCerts.toArray(new X509Certificate[0]);
	}

	protected void walkChain(X509Certificate[] chainSource, ArrayList<X509Certificate> chainDest, boolean requiresWholeChain) throws InvalidCertificateChainException
	{
		// Issuers are matched by DN only, and the first certificate in chainSource whose subject
		// equals the current issuer is taken.
		X509Certificate currentCert = chainDest.get(chainDest.size() - 1);
		// If current cert is self signed, we have found the root
		if (currentCert.getSubjectDN().equals(currentCert.getIssuerDN()))
		{
			this.rootCertificate = currentCert;
			return;
		}

		for (int i = 0; chainSource.length > i; i++)
		{
			if (currentCert.getIssuerDN().equals(chainSource[i].getSubjectDN()))
			{
				chainDest.add(chainSource[i]);
				walkChain(chainSource, chainDest, requiresWholeChain);
				return;
			}
		}

		// Without requiresWholeChain, a chain that stops before a self-signed certificate is
		// accepted and rootCertificate stays null.
		if (requiresWholeChain)
			throw new InvalidCertificateChainException("Incomplete certificate chain.");
	}

	protected X509Certificate[] convertToX509CertificateChain(Certificate[] certs) throws CertificateException
	{
		X509Certificate[] rcerts = new X509Certificate[certs.length];
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < certs.length; i++)
		{
			rcerts[i] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certs[i].getEncoded()));
		}
		return rcerts;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public X509Certificate getLeafCertificate()
	{
		// Returns null until a chain has been loaded.
		if (null == certificateChain)
			return null;
		return this.leafCertificate;
	}

	/**
	 * @return The certificate chain
	 */
	public X509Certificate[] getCertificateChain()
	{
		return certificateChain;
	}

	public X509Certificate getRootCertificate()
	{
		return this.rootCertificate;
	}

	public KeyStore getKeyStore()
	{
		return keyStore;
	}
}
