/*
 * Signs with the TestPki leaf key and checks the results with the library's parsers and verifiers,
 * and with the JDK directly. The PKCS#1 output is checked by the JDK's own Signature. PKCS#7
 * produced by the library is parsed and verified. For the verifier cases, CMS is built by hand
 * with Bouncy Castle through signWithOtherSigCert, signerInfos, contentSigner and sign. These feed
 * structures the verifier must accept or refuse: ESS other-signing-certificate attributes and a
 * signer named by key identifier. An enveloped XML signature made with the JDK XML signature API
 * is parsed for its certificate.
 */
package no.quanevan.tt.bc.cryptlib;

import static no.quanevan.tt.bc.cryptlib.TestPki.CA;
import static no.quanevan.tt.bc.cryptlib.TestPki.LEAF;
import static no.quanevan.tt.bc.cryptlib.TestPki.LEAF_KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.quanevan.tt.bc.cryptlib.ds.XMLDSIGContent;
import no.quanevan.tt.bc.cryptlib.ds.XMLDSIGParser;
import no.quanevan.tt.bc.cryptlib.ds.XMLDSParseException;
import no.quanevan.tt.bc.cryptlib.pkcs1.PKCS1Generator;
import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7Generator;
import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7Parser;
import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7Verifier;
import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7VerifierException;
import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * PKCS#1, PKCS#7 sign/parse/verify and XML-DSig certificate extraction.
 */
public class SignatureTest {
	private static final byte[] DATA = "data to be signed".getBytes(StandardCharsets.UTF_8);
	/**
	 * The leaf comes first and the CA second; sign embeds this chain in every hand-built message.
	 */
	private static final X509Certificate[] CHAIN = { LEAF, CA };

	@BeforeClass
	public static void registerBC() {
		BCCryptoLoader.registerBCProvider();
	}

	@Test
	public void pkcs1SignatureVerifiesWithJdk() throws Exception {
		// The JDK verifies independently with the leaf's public key, which shows the output is a
		// standard PKCS#1 signature over DATA.
		byte[] sig = PKCS1Generator.sign(LEAF_KEYS.getPrivate(), "SHA256withRSA", DATA);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(LEAF.getPublicKey());
		v.update(DATA);
		assertTrue(v.verify(sig));
	}

	@Test
	public void pkcs7SignParseVerify() throws Exception {
		byte[] p7 = new PKCS7Generator().signAndCreatePKCS7(LEAF_KEYS.getPrivate(), CHAIN, DATA, true);
		PKCS7Parser parser = new PKCS7Parser(p7);
		assertEquals(LEAF, parser.getSignerCertificate());
		// Both chain certificates are embedded, so the parser returns two.
		assertEquals(2, parser.getAllCertificates().length);
		new PKCS7Verifier().verify(DATA, p7);
	}

	@Test
	public void pkcs7WithSignedAttributesParseVerify() throws Exception {
		// With signed attributes there is a signing time, and the listed digest OID is the one
		// CryptoTest maps to SHA-256.
		byte[] p7 = new PKCS7Generator().signAndCreatePKCS7WithSAttrs(LEAF_KEYS.getPrivate(), CHAIN, "SHA-256", DATA, false);
		PKCS7Parser parser = new PKCS7Parser(p7);
		assertEquals(LEAF, parser.getSignerCertificate());
		assertNotNull(parser.getSigningTime());
		assertTrue(parser.getDigestAlgorithms().contains("2.16.840.1.101.3.4.2.1"));
		new PKCS7Verifier().verify(DATA, p7);
	}

	@Test
	public void pkcs7TamperedPayloadFails() throws Exception {
		byte[] p7 = new PKCS7Generator().signAndCreatePKCS7WithSAttrs(LEAF_KEYS.getPrivate(), CHAIN, "SHA-256", DATA, false);
		byte[] tampered = DATA.clone();
		// Flips the lowest bit of the first byte; the signature was made over the original bytes,
		// so verification must throw.
		tampered[0] ^= 1;
		try {
			new PKCS7Verifier().verify(tampered, p7);
			fail("tampered payload verified");
		} catch (PKCS7VerifierException expected) {
		}
	}

	@Test
	public void otherSigningCertificateIsCheckedWithItsOwnHashAlgorithm() throws Exception {
		AlgorithmIdentifier sha512 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512);
		// The entry names the leaf by a SHA-512 hash of its DER encoding, together with an issuer
		// and serial giving the CA name and the leaf's serial.
		OtherCertID leaf = new OtherCertID(sha512, MessageDigest.getInstance("SHA-512").digest(LEAF.getEncoded()),
				new IssuerSerial(new GeneralNames(new GeneralName(new X500Name(TestPki.CA_DN))), LEAF.getSerialNumber()));
		// The CA entry carries only its SHA-512 hash, with no issuer and serial.
		OtherCertID ca = new OtherCertID(sha512, MessageDigest.getInstance("SHA-512").digest(CA.getEncoded()));
		// The list starts with the leaf's entry; this verifies even though the signature uses
		// SHA-256, because each entry is hashed with its own SHA-512.
		new PKCS7Verifier().verify(DATA, signWithOtherSigCert(leaf, ca));
		try {
			// The first and only entry hashes the CA, not the signer, so verification must be
			// refused.
			new PKCS7Verifier().verify(DATA, signWithOtherSigCert(ca));
			fail("a signing certificate hash of another certificate verified");
		} catch (PKCS7VerifierException expected) {
		}
	}

	@Test
	public void signerNamedByKeyIdentifierIsRefused() throws Exception {
		// The subject key identifier is derived from the leaf public key; building with these
		// bytes names the signer by key identifier instead of issuer and serial.
		byte[] ski = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(LEAF.getPublicKey()).getKeyIdentifier();
		try {
			new PKCS7Verifier().verify(DATA, sign(signerInfos().build(contentSigner(), ski)));
			fail("a signer named by key identifier verified");
		} catch (PKCS7VerifierException expected) {
		}
	}

	private static byte[] signWithOtherSigCert(OtherCertID... certs) throws Exception {
		// The attribute value is a SET holding one OtherSigningCertificate SEQUENCE, whose only
		// element is the SEQUENCE of cert IDs.
		Attribute otherSigCert = new Attribute(PKCSObjectIdentifiers.id_aa_ets_otherSigCert, new DERSet(new DERSequence(new DERSequence(certs))));
		// The given attribute table goes into the signed attributes alongside those the default
		// generator adds itself.
		return sign(signerInfos().setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(otherSigCert)))
				.build(contentSigner(), LEAF));
	}

	private static JcaSignerInfoGeneratorBuilder signerInfos() throws Exception {
		// Digest calculators come from the "BC" provider, which the class setup registered.
		return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build());
	}

	private static ContentSigner contentSigner() throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(LEAF_KEYS.getPrivate());
	}

	private static byte[] sign(SignerInfoGenerator signerInfo) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(signerInfo);
		generator.addCertificates(new JcaCertStore(Arrays.asList(CHAIN)));
		// false leaves the content out of the encoding, so the verifier must be given DATA
		// separately.
		return generator.generate(new CMSProcessableByteArray(DATA), false).getEncoded();
	}

	@Test
	public void xmlDsigSignerCertificateExtracted() throws Exception {
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		// The empty URI references the whole document, and the enveloped transform drops the
		// Signature element before the digest is taken.
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// KeyInfo carries only the leaf, which is why the parsed chain has size 1.
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(LEAF))));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// XML signing and parsing rely on namespaces, so the parser must be namespace-aware.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader("<doc><data>hello</data></doc>")));
		// The Signature element is appended inside the document element, which makes it enveloped.
		fac.newXMLSignature(si, ki).sign(new DOMSignContext(LEAF_KEYS.getPrivate(), doc.getDocumentElement()));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// An identity transform serialises the signed DOM to the bytes the parser takes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

		XMLDSIGContent content = new XMLDSIGParser().parseXMLDSig(xml.toByteArray(), true);
		assertEquals(LEAF, content.getSignerCertificate());
		assertEquals(1, content.getCertificateChain().size());
	}

	@Test(expected = XMLDSParseException.class)
	public void xmlDsigEmptyInputRejected() throws Exception {
		// An empty byte array must raise XMLDSParseException rather than return content.
		new XMLDSIGParser().parseXMLDSig(new byte[0], true);
	}
}
