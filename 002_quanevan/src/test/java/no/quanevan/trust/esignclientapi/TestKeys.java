/*
 * Builds a small RSA test PKI on first use: a self-signed CA and a leaf certificate it signs. The
 * leaf's private key is stored with both certificates as a PKCS#12 under the alias "merchant", and
 * only the encoded bytes are kept. Every call to pkcs12 returns a fresh stream over those cached
 * bytes. Keys are therefore generated once per loaded class, and all tests see the same merchant
 * identity.
 */
package no.quanevan.trust.esignclientapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A merchant's signing PKCS#12 for tests: an RSA leaf key with its chain (leaf, CA), made once in
 * memory. Load it with new PKCS12Keystore(TestKeys.pkcs12(), TestKeys.PASSWORD, true).
 */
public class TestKeys {
	public static final String PASSWORD = "test-pass";
	/**
	 * Stays null until the first pkcs12 call, and is read and written only under the class lock of
	 * that synchronized method.
	 */
	private static byte[] pkcs12 = null;

	/** A new stream over the PKCS#12 bytes, protected with PASSWORD. */
	public static synchronized InputStream pkcs12() throws Exception {
		// Because the method is synchronized, two threads that both arrive first still produce
		// only one store.
		if (null == pkcs12) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair ca = kpg.generateKeyPair();
			KeyPair leaf = kpg.generateKeyPair();
			// The CA is self-signed: its own name is both subject and issuer, and its own private
			// key signs it.
			X509Certificate caCert = cert("CN=Test CA", "CN=Test CA", ca, ca.getPrivate());
			// The leaf's issuer name equals the CA's subject, and the CA key signs it, so the
			// chain links.
			X509Certificate leafCert = cert("CN=Test Merchant", "CN=Test CA", leaf, ca.getPrivate());
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// Loading from null initialises an empty keystore; setKeyEntry and store throw on a
			// keystore that was never loaded.
			ks.load(null, null);
			// The chain is given leaf first, then CA, as a key entry requires. The same password
			// guards both the entry and the whole store.
			ks.setKeyEntry("merchant", leaf.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { leafCert, caCert });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, PASSWORD.toCharArray());
			pkcs12 = out.toByteArray();
		}
		// Each caller gets its own stream, so one test consuming or closing it does not affect
		// another.
		return new ByteArrayInputStream(pkcs12);
	}

	private static X509Certificate cert(String subject, String issuer, KeyPair subjectKeys, PrivateKey issuerKey) throws Exception {
		long now = System.currentTimeMillis();
		// Validity runs from one day before now to one day after (86400000 ms = 24 × 3600 × 1000),
		// and the serial is the current millisecond count.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 86400000L), new X500Name(subject), subjectKeys.getPublic());
		// The issuer's key signs with SHA256withRSA, and the converter turns the Bouncy Castle
		// holder into a JCA X509Certificate.
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
