package no.quanevan.tt.bc.cryptlib;

import static no.quanevan.tt.bc.cryptlib.TestPki.CA;
import static no.quanevan.tt.bc.cryptlib.TestPki.CA_KEYS;
import static no.quanevan.tt.bc.cryptlib.TestPki.LEAF;
import static no.quanevan.tt.bc.cryptlib.TestPki.LEAF_KEYS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import no.quanevan.tt.bc.cryptlib.pem.PEMConverter;
import no.quanevan.tt.bc.cryptlib.pem.PEMWriter;
import no.quanevan.tt.bc.cryptlib.pkcs10.PKCS10Builder;
import no.quanevan.tt.bc.cryptlib.util.KeyPairUtil;
import no.quanevan.tt.bc.cryptlib.x509.X509Parser;
import no.quanevan.tt.bc.cryptlib.x509.X509PrettyPrinter;
import no.quanevan.tt.bc.cryptlib.x509.X509Util;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

/**
 * Key pairs, X.509 build/parse/print, chain arrangement, PKCS#10 and PEM.
 */
public class X509Test {

	@Test
	public void generatesRsaKeyPair() throws Exception {
		KeyPair kp = KeyPairUtil.generateKeypair(1024, "RSA");
		assertEquals(1024, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
	}

	@Test
	public void buildsSelfIssuedAndCaIssuedCertificates() throws Exception {
		CA.verify(CA_KEYS.getPublic());
		assertEquals(1, CA.getVersion());
		assertEquals(CA.getSubjectX500Principal(), CA.getIssuerX500Principal());

		LEAF.verify(CA_KEYS.getPublic());
		assertEquals(3, LEAF.getVersion());
		assertEquals(CA.getSubjectX500Principal(), LEAF.getIssuerX500Principal());
		assertEquals(LEAF_KEYS.getPublic(), LEAF.getPublicKey());
		assertNotNull(LEAF.getExtensionValue(Extension.authorityKeyIdentifier.getId()));
	}

	@Test
	public void parserReadsSubjectDn() throws Exception {
		X509Parser p = new X509Parser(LEAF);
		assertEquals("Test Leaf", p.getCommonName());
		assertEquals("Leaf Org", p.getOrganizationName());
		assertEquals("Unit", p.getOrganizationUnit());
		assertEquals("DK", p.getCountry());
		assertEquals("98765", p.getNemIDRid());
		assertEquals("2", p.getSerialNumberAsString());
		assertEquals("2048", p.getRSAPublicKeySize());
	}

	@Test
	public void partitionedCrlDistributionPointReadsTheDirectoryName() throws Exception {
		GeneralNames crlName = new GeneralNames(new GeneralName(new X500Name("C=NO,O=CA Org,CN=CRL 7")));
		CRLDistPoint points = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(crlName), null, null) });
		long now = System.currentTimeMillis();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(TestPki.CA_DN),
				BigInteger.TEN, new Date(now - 3600000L), new Date(now + 86400000L), new X500Name(TestPki.LEAF_DN), LEAF_KEYS.getPublic())
				.addExtension(Extension.cRLDistributionPoints, false, points)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(CA_KEYS.getPrivate())));
		assertEquals("CN=CRL 7,O=CA Org,C=NO", new X509Parser(cert).extractPartitionedCRLDistributionPoint());
	}

	@Test
	public void prettyPrinterPrintsRid() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			X509PrettyPrinter.printX509Contents(new X509Parser(LEAF));
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").contains("NemID RID        : 98765"));
	}

	@Test
	public void arrangesCertificateChain() throws Exception {
		X509Certificate[] certs = { LEAF, CA };
		assertArrayEquals(new X509Certificate[] { CA, LEAF }, X509Util.arrangeCertificateChain(certs, true));
		assertArrayEquals(new X509Certificate[] { LEAF, CA }, X509Util.arrangeCertificateChain(certs, false));

		KeyPair other = TestPki.newKeys();
		X509Certificate stranger = TestPki.issue("CN=Other", other, "CN=Other", other, 9);
		assertNull(X509Util.arrangeCertificateChain(new X509Certificate[] { LEAF, CA, stranger }, true));
	}

	@Test
	public void buildsPkcs10Request() throws Exception {
		PKCS10CertificationRequest req = new PKCS10Builder().setSubjectDN(new X500Name(TestPki.LEAF_DN))
				.setKeypair(LEAF_KEYS).build();
		assertEquals(new X500Name(TestPki.LEAF_DN), req.getSubject());
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(LEAF_KEYS.getPublic())));
	}

	@Test
	public void writesPemAndReadsItBack() throws Exception {
		StringWriter sw = new StringWriter();
		PEMWriter w = new PEMWriter(sw);
		w.writeObject(LEAF);
		w.writeObject(LEAF_KEYS);
		w.flush();
		String pem = sw.toString();

		assertArrayEquals(LEAF.getEncoded(), new PEMConverter(new StringReader(pem)).readObject());

		String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
		byte[] pkcs8 = Base64.getMimeDecoder().decode(body);
		assertEquals(LEAF_KEYS.getPrivate(), KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
	}
}
