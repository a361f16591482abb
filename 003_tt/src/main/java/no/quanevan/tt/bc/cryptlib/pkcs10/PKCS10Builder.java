/*
 * Fluent builder for a PKCS#10 certification request: the caller sets a subject name and a key
 * pair, optionally a signature algorithm and extra attributes, and then calls build. build gives
 * the public key and subject to a Bouncy Castle request builder, copies every stored attribute,
 * and signs the request with the pair's private key. The constructor registers the Bouncy Castle
 * provider through BCCryptoLoader before any setter runs.
 */
package no.quanevan.tt.bc.cryptlib.pkcs10;

import java.security.KeyPair;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class PKCS10Builder {

	private KeyPair signerPair = null;
	private X500Name subjectDN;
	/**
	 * Keyed by OID, so adding a second value for the same OID replaces the first. A HashMap does
	 * not keep insertion order, so attributes reach the request in hash order.
	 */
	private final Map<ASN1ObjectIdentifier, ASN1Primitive> attributes = new HashMap<ASN1ObjectIdentifier, ASN1Primitive>();
	/**
	 * Default JCA signature name used by build unless setSignHashAlgorithm replaces it; the name
	 * must match the key pair's algorithm for the signer to be created.
	 */
	private String signHashAlgo = "SHA256withRSA";
	
	public PKCS10Builder() {
		BCCryptoLoader.registerBCProvider();
	}
	
	public PKCS10Builder setSubjectDN(X500Name subjectDN) {
		this.subjectDN = subjectDN;
		return this;
	}
	
	public PKCS10Builder setKeypair(KeyPair signerPair) {
		this.signerPair = signerPair;
		return this;
	}
	
	public PKCS10Builder setSignHashAlgorithm(final String hashAlgName) {
		this.signHashAlgo = hashAlgName;
		return this;
	}
	
	/**
	 * Each addAttribute overload fixes the ASN.1 type: strings become GeneralString, byte arrays
	 * BIT STRING, dates UTCTime and longs INTEGER.
	 */
	public PKCS10Builder addAttribute(ASN1ObjectIdentifier oid, String value) {
		this.attributes.put(oid, new DERGeneralString(value));
		return this;
	}

	public PKCS10Builder addAttribute(ASN1ObjectIdentifier oid, byte[] value) {
		this.attributes.put(oid, new DERBitString(value));
		return this;
	}

	public PKCS10Builder addAttribute(ASN1ObjectIdentifier oid, Date value) {
		this.attributes.put(oid, new ASN1UTCTime(value));
		return this;
	}

	public PKCS10Builder addAttribute(ASN1ObjectIdentifier oid, long value) {
		this.attributes.put(oid, new ASN1Integer(value));
		return this;
	}

	/**
	 * The subject and key pair are checked first, so a missing value fails with a named
	 * IllegalArgumentException before any Bouncy Castle object is built.
	 */
	public PKCS10CertificationRequest build() throws IllegalArgumentException, OperatorCreationException {
		if (null == subjectDN)
			throw new IllegalArgumentException("Subject DN missing");
		if (null == signerPair)
			throw new IllegalArgumentException("Signer key pair missing");
		PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(subjectDN, signerPair.getPublic());
		this.attributes.forEach((k,v) -> p10Builder.addAttribute(k, v));
		ContentSigner signer = new JcaContentSignerBuilder(signHashAlgo).build(signerPair.getPrivate());
		return p10Builder.build(signer);
	}
}
