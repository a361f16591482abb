/*
 * Builds PKCS#7/CMS SignedData messages signed with an RSA private key and returns their encoding.
 * signAndCreatePKCS7 relies on Bouncy Castle's CMSSignedDataGenerator with a fixed SHA256withRSA
 * signer. signAndCreatePKCS7WithSAttrs assembles the structures by hand: it digests the data, has
 * createSignerInfo build the signed attributes and sign them through signWithSoftKeys, and then
 * wraps the digest algorithms, content, certificates and signer info into SignedData. Both public
 * methods first register the Bouncy Castle provider and take certificateChain[0] as the signer's
 * certificate. They turn any Throwable into a PKCS7GeneratorException that holds only the cause's
 * message.
 */
package no.quanevan.tt.bc.cryptlib.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import no.quanevan.tt.bc.cryptlib.util.ASN1Util;
import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;
import no.quanevan.tt.bc.cryptlib.util.HashUtil;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ess.OtherSigningCertificate;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Creates PKCS7 signatures.
 */
public class PKCS7Generator {

	/**
	 * @param privateKey Certificate holders private key.
	 * @param certificateChain The chain of certificates that will be include in the signature.
	 * @param data Data to hash and sign.
	 * @param attachData Should the data be attached?
	 * @return byte array of PKCS7 signature.
	 * @throws PKCS7GeneratorException if PKCS7 signing fails.
	 */
	public byte[] signAndCreatePKCS7(final PrivateKey privateKey,
			final X509Certificate[] certificateChain,
			final byte[] data, final boolean attachData)
			throws PKCS7GeneratorException {
		// Registration must come before the builders below, which ask for the provider named "BC".
		BCCryptoLoader.registerBCProvider();
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = 
					new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
											.setProvider("BC")
											.build());
			ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA")
												.setProvider("BC").build(privateKey);
			// The signer is identified by the first certificate in the chain, so the chain must
			// start with the certificate that matches privateKey.
			SignerInfoGenerator signerInfoGenerator = signerInfoGeneratorBuilder.build(contentSigner, certificateChain[0]);
			// Every certificate in the chain, a self-signed root included, is embedded; the manual
			// path in signAndCreatePKCS7WithSAttrs leaves self-signed ones out.
			generator.addCertificates(getCertStore(certificateChain));
			generator.addSignerInfoGenerator(signerInfoGenerator);
			CMSTypedData cmsTypedData = new CMSProcessableByteArray(data);
			// With attachData true the data is encapsulated in the message; with false it is left
			// out, so a verifier must supply the data separately.
			CMSSignedData signedData = generator.generate(cmsTypedData, attachData);
			return signedData.getEncoded();		
		} catch (Throwable e) {
			throw new PKCS7GeneratorException("PKCS7Generator failed to signAndCreatePKCS7. Reason: " + e.getMessage());
		}
	}

	/**
	 * Gives the same kind of result as signAndCreatePKCS7, but the caller chooses the digest
	 * algorithm, and the signer info carries signed attributes from createSignerInfo, including an
	 * ESS other-signing-certificate entry.
	 */
	public byte[] signAndCreatePKCS7WithSAttrs(PrivateKey privateKey, X509Certificate[] certificateChain, final String hashAlg, final byte[] data, final boolean attachData) throws PKCS7GeneratorException {
		BCCryptoLoader.registerBCProvider();
		try {
			ASN1EncodableVector digestAlgs = new ASN1EncodableVector();
			ASN1EncodableVector	signerInfos = new ASN1EncodableVector();

			ASN1ObjectIdentifier contentTypeOID = new ASN1ObjectIdentifier(CMSSignedGenerator.DATA);
			CMSProcessable content = new CMSProcessableByteArray(data);

			//
			// sign the necessary details
			//
			String hashAlgorithm = HashUtil.mapHashAlgorithm(hashAlg);
			// The mapped value is used as a MessageDigest name here and as an object identifier
			// below, so HashUtil.mapHashAlgorithm must return a dotted OID string that an
			// installed provider accepts as a digest name.
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
			md.update(data);
			byte[] digestBytes = md.digest();
			ASN1OctetString digest = new DEROctetString(digestBytes);
			// Digest algorithm for the SignerInfo, with explicit NULL parameters, the same form
			// that makeAlgId produces for the SignedData digest algorithm set.
			AlgorithmIdentifier digAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgorithm), DERNull.INSTANCE);
			// The precomputed digest of data goes into the messageDigest signed attribute; the
			// signature itself is made over the attributes.
			signerInfos.add(createSignerInfo(certificateChain[0], digAlgId, digest, privateKey, hashAlgorithm));

			//
			// add the hash algorithm identifier
			//
			digestAlgs.add(makeAlgId(hashAlgorithm, null));

			//
			// setup the content
			//
			ContentInfo encInfo;
			// Attached content is copied into a BER constructed octet string inside the
			// encapsulated ContentInfo. In detached mode the content field is absent, and only the
			// digest ties the signature to the data.
			if (attachData) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				try {
					content.write(bOut);
				} catch (IOException e) {
					throw new PKCS7GeneratorException("encapsulation error: " + e.getMessage());
				}
				BERConstructedOctetString string = new BERConstructedOctetString(bOut.toByteArray());
				encInfo = new ContentInfo(contentTypeOID, string);
			} else {
				encInfo = new ContentInfo(contentTypeOID, null);
			}

			//
			// add the certificates
			//
			ASN1Set certificates = null;
			if (certificateChain.length != 0) {
				ASN1EncodableVector v = new ASN1EncodableVector();
				X509Certificate curr = null;
				for (int i = 0; i < certificateChain.length; i++) {
					curr = certificateChain[i];
					// skip self-signed (root) certificates
					if (!curr.getSubjectDN().equals(curr.getIssuerDN())) {
						// Only certificates whose subject and issuer names differ are embedded, so
						// a self-signed root is left out; a self-signed signer certificate would
						// be left out as well.
						Certificate x509Structure = Certificate
								.getInstance(ASN1Util.byteArrayToDer(curr.getEncoded()));
						v.add(x509Structure);
					}
				}
				// BERSet keeps the certificates in chain order instead of sorting them as a DERSet
				// would.
				certificates = new BERSet(v);
			}
			//
			// create the sign object
			//
			SignedData sd = new SignedData(new DERSet(digestAlgs), encInfo, certificates, null, new DERSet(signerInfos));
			// SignedData is built with no CRLs and a single signer info, then wrapped in a
			// ContentInfo typed signedData.
			ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, sd);
			// CMSSignedData pairs the structure with the original content; getEncoded then returns
			// the encoding of the ContentInfo built above.
			CMSSignedData signedData = new CMSSignedData(content, contentInfo);
			return signedData.getEncoded();
		} catch (Throwable e) {
			throw new PKCS7GeneratorException("PKCS7Generator failed to signAndCreatePKCS7. Reason: " + e.getMessage());
		}
	}
	
	/**
	 * Signs toBeSigned with RSA and the hash that matches hashAlg. hashAlg is compared
	 * case-insensitively with the Bouncy Castle digest OID constants for SHA-1, SHA-224, SHA-256,
	 * SHA-384 and SHA-512. The Signature object hashes the input itself, and because no provider
	 * is named, JCA's default lookup chooses one.
	 */
	private byte[] signWithSoftKeys(PrivateKey privateKey, byte[] toBeSigned, final String hashAlg) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException{
		Signature signature = null;
		if (CMSSignedGenerator.DIGEST_SHA1.equalsIgnoreCase(hashAlg)) {
			signature = Signature.getInstance("SHA1WithRSA");
		}else if (CMSSignedGenerator.DIGEST_SHA224.equalsIgnoreCase(hashAlg)) {
			signature = Signature.getInstance("SHA224WithRSA");
		}else if (CMSSignedGenerator.DIGEST_SHA256.equalsIgnoreCase(hashAlg)) {
			signature = Signature.getInstance("SHA256WithRSA");
		}else if (CMSSignedGenerator.DIGEST_SHA384.equalsIgnoreCase(hashAlg)) {
			signature = Signature.getInstance("SHA384WithRSA");
		}else if (CMSSignedGenerator.DIGEST_SHA512.equalsIgnoreCase(hashAlg)) {
			signature = Signature.getInstance("SHA512WithRSA");
		}
		signature.initSign(privateKey);
		signature.update(toBeSigned);
		
		return signature.sign();
	}

	
	/**
	 * Builds the single SignerInfo: it names the signer by issuer and serial number, collects the
	 * signed attributes, signs their DER encoding with privateKey, and stores the result as the
	 * encrypted digest under rsaEncryption.
	 */
	private SignerInfo createSignerInfo(X509Certificate signerCertificate, AlgorithmIdentifier digestAlgorithm, ASN1OctetString digest, PrivateKey privateKey, String hashAlg) throws PKCS7GeneratorException {
		try {
			Certificate x509Structure = Certificate.getInstance(ASN1Util.byteArrayToDer(signerCertificate.getEncoded()));
			SignerIdentifier signerIdentifier = new SignerIdentifier(new IssuerAndSerialNumber(x509Structure));	

			//
			// Add the attributes
			//
			ASN1EncodableVector  authAttribVector = new ASN1EncodableVector();

			// Content type, message digest and signing time are the signed attributes that tie the
			// signature to the content; the signing time is read from the clock at the moment of
			// signing.
			authAttribVector.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
			authAttribVector.add(new Attribute(CMSAttributes.messageDigest, new DERSet(digest)));
			authAttribVector.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
			
			// The certificate hash for the other-signing-certificate attribute is always SHA-256,
			// whatever hashAlg is, and the OID in the OtherCertID below is fixed to match.
			MessageDigest md = MessageDigest.getInstance(HashUtil.mapHashAlgorithm("SHA-256"));
			md.update(signerCertificate.getEncoded());
			byte[] digestBytes = md.digest();
			OtherCertID otherCerId = new OtherCertID(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), digestBytes);
			authAttribVector.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_otherSigCert, new DERSet(new OtherSigningCertificate(otherCerId))));

			// DERSet sorts its elements into DER order. The same set object is signed here and
			// stored in the SignerInfo, so the bytes a verifier re-encodes match the bytes that
			// were signed.
			ASN1Set authenticatedAttributes = new DERSet(authAttribVector);
			AlgorithmIdentifier digestEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);

			// The signature covers the encoded attribute set, not the data; the data is bound only
			// through the messageDigest attribute.
			byte[] pkcs1Bytes = signWithSoftKeys(privateKey, authenticatedAttributes.getEncoded("DER"), hashAlg);
			
			ASN1OctetString encryptedDigest = new DEROctetString(pkcs1Bytes);

			// No unsigned attributes are added, so that field is left out of the SignerInfo.
			ASN1Set unauthenticatedAttributes = null;

			// Create the SignerInfo object
			return new SignerInfo(signerIdentifier, digestAlgorithm, authenticatedAttributes, digestEncryptionAlgorithm, encryptedDigest, unauthenticatedAttributes);
		} catch (Exception e) {
			throw new PKCS7GeneratorException("Failed to create SignerInfo: " + e.getMessage());
		}
	}
	/**
	 * Parses one ASN.1 object from DER bytes; null input yields null.
	 */
	private ASN1Primitive makeObj(
		       byte[]    encoding)
		    throws IOException
		{
		       if (encoding == null)
		       {
		         return null;
		       }

		       ByteArrayInputStream     bIn = new ByteArrayInputStream(encoding);
		       ASN1InputStream          aIn = new ASN1InputStream(bIn);

		       return aIn.readObject();
		    }
	
	/**
	 * Builds an AlgorithmIdentifier from a dotted OID string. Parameter bytes, if given, are
	 * parsed with makeObj; otherwise the parameters are an explicit NULL, as for the digest
	 * algorithm set in signAndCreatePKCS7WithSAttrs.
	 */
	private AlgorithmIdentifier makeAlgId(
	        String    oid,
	        byte[]    params)
	      throws IOException
	  {
	      if (params != null)
	      {
	          return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), makeObj(params));
	      }
	      else
	      {
	          return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), new DERNull());
	      }
	  }
	
	/**
	 * Copies the list elements into a BERSet that keeps list order; each element must implement
	 * ASN1Encodable, or the cast throws ClassCastException.
	 */
	static ASN1Set createBerSetFromList(
			List         derObjects)
	{
		ASN1EncodableVector    v = new ASN1EncodableVector();
		Iterator               it = derObjects.iterator();

		while (it.hasNext())
		{
			v.add((ASN1Encodable)it.next());
		}

		return new BERSet(v);
	}

	/**
	 * Same steps as createBerSetFromList, also taking a List.
	 */
	static ASN1Set createBerSetFromArray(
			List         derObjects)
	{
		ASN1EncodableVector    v = new ASN1EncodableVector();
		Iterator               it = derObjects.iterator();

		while (it.hasNext())
		{
			v.add((ASN1Encodable)it.next());
		}

		return new BERSet(v);
	}
	
	/**
	 * Copies the chain into a JcaCertStore for the CMS generator; a null chain gives an empty
	 * store.
	 */
	private JcaCertStore getCertStore(final X509Certificate[] certificateChain) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, CertificateEncodingException{
		ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
		int length = certificateChain == null ? 0 : certificateChain.length;
		for (int i = 0; i < length; i++) {
			list.add(certificateChain[i]);
		}
		return new JcaCertStore(list);
	}

}
