/*
 * Runs the library end to end. It registers the Bouncy Castle provider, generates RSA keys for a
 * CA and a signer, and builds a self-signed CA certificate plus a leaf issued by it. It then signs
 * a short UTF-8 text as PKCS#7 with the leaf key and the chain, verifies the result against the
 * same bytes, and prints the leaf's fields.
 */
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7Generator;
import no.quanevan.tt.bc.cryptlib.pkcs7.PKCS7Verifier;
import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;
import no.quanevan.tt.bc.cryptlib.util.KeyPairUtil;
import no.quanevan.tt.bc.cryptlib.x509.X509Builder;
import no.quanevan.tt.bc.cryptlib.x509.X509Parser;
import no.quanevan.tt.bc.cryptlib.x509.X509PrettyPrinter;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Makes a CA and a leaf certificate, signs data as PKCS#7 with the leaf key, verifies it and prints the leaf.
 * Run from the repository root:
 * java -cp "003_tt/target/classes:003_tt/target/lib/*" 003_tt/example/CryptlibExample.java
 */
public class CryptlibExample {

	public static void main(String[] args) throws Exception {
		BCCryptoLoader.registerBCProvider();

		X500Name caName = new X500Name("CN=Example CA,O=Example,C=NO");
		X500Name leafName = new X500Name("CN=Example Signer,O=Example,C=NO");
		KeyPair caKeys = KeyPairUtil.generateKeypair(2048, "RSA");
		KeyPair leafKeys = KeyPairUtil.generateKeypair(2048, "RSA");
		Date from = new Date();
		// The long literal 365L keeps the multiplication in long: 365 × 24 × 3600 × 1000 =
		// 31,536,000,000, which is past the int maximum of 2,147,483,647 and would overflow.
		Date to = new Date(from.getTime() + 365L * 24 * 3600 * 1000);

		// Self-signed: the same name and key pair serve as both subject and issuer.
		X509Certificate ca = new X509Builder().setSubjectDN(caName).setIssuerDN(caName)
				.setSubjectKeypair(caKeys).setIssuerKeypair(caKeys).setValidityDates(from, to).build();
		// The issuer name and key pair are the CA's, which is what links the leaf to it; the
		// serial is set explicitly to 2.
		X509Certificate leaf = new X509Builder().setSubjectDN(leafName).setIssuerDN(caName)
				.setSubjectKeypair(leafKeys).setIssuerKeypair(caKeys).setSerialNumber(BigInteger.valueOf(2))
				.setValidityDates(from, to).build();

		byte[] data = "Hello, PKCS#7".getBytes(StandardCharsets.UTF_8);
		// The chain is passed leaf first, and the same data array is handed to the verifier below.
		byte[] p7 = new PKCS7Generator().signAndCreatePKCS7(leafKeys.getPrivate(), new X509Certificate[] { leaf, ca }, data, true);
		new PKCS7Verifier().verify(data, p7); // throws PKCS7VerifierException if it does not verify
		System.out.println("PKCS#7 signature (" + p7.length + " bytes) verified");

		// The parser wraps the leaf certificate, and the printer reads its fields from that
		// parser.
		X509PrettyPrinter.printX509Contents(new X509Parser(leaf));
	}
}
