/*
 * Verifies PKCS#7/CMS signatures either over supplied content or over a precomputed digest,
 * throwing PKCS7VerifierException on any failure and returning normally only when every signer
 * passes. Both public verify methods just rebuild a CMSSignedData from their inputs and hand it to
 * validate, which checks in two passes: first it collects the embedded certificates matching each
 * signer ID, indexed by serial number, then for each signer it resolves the certificate, checks an
 * optional otherSigCert hash attribute through verifyOtherSigCertSignedAttribute and verifies the
 * signature with the certificate's public key. The crypto lookups throughout name the BC provider.
 */
package no.quanevan.tt.bc.cryptlib.pkcs7;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;
import no.quanevan.tt.bc.cryptlib.util.HashUtil;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

public class PKCS7Verifier {
	/**
	 * Called here so that the provider named "BC", requested by name throughout, is available by
	 * the time either verify runs.
	 */
	public PKCS7Verifier(){
		BCCryptoLoader.registerBCProvider();
	}

    /**
     * Checks a detached signature: the content comes from data rather than from inside signature,
     * and the signer's message digest is computed over it during verification.
     */
    public void verify(byte[] data, byte[] signature)
    throws PKCS7VerifierException
    {
 	CMSSignedData cmsSignedData=null;
    	try{
    		cmsSignedData = new CMSSignedData(new CMSProcessableByteArray(data), signature);
    	}
    	catch(CMSException ce){
    		throw new PKCS7VerifierException("Cannot recreate PKCS7 from input. Reason: "+ce.getMessage());
    	}
    	
		this.validate(cmsSignedData);
    }
    
    /**
     * Verifies a signature over content the caller has already hashed; null or empty inputs are
     * rejected with their own messages before any parsing.
     */
    public void verify(String hashAlg, byte[] hash, byte[] signature)
    throws PKCS7VerifierException
    {
    	if(null == hashAlg)throw new PKCS7VerifierException("HashAlgorithm (DigestMethod) cannot be null");
    	if(null == hash || 0 == hash.length)throw new PKCS7VerifierException("Hash/digest cannot be null or empty");
    	if(null == signature || 0 == signature.length)throw new PKCS7VerifierException("Cannot verify empty or null signature");
    	Map mHash = new HashMap();
    	// The name is normalised by HashUtil before use as the map key; CMSSignedData looks up
    	// each signer's precomputed digest by its digest algorithm, so the key must match the form
    	// the library uses for that lookup.
    	hashAlg = HashUtil.mapHashAlgorithm(hashAlg);
    	mHash.put(hashAlg, hash);

    	CMSSignedData cmsSignedData = null;
   	
    	try{
    		cmsSignedData = new CMSSignedData(mHash, signature);
    	}
    	catch(CMSException ce){
    		throw new PKCS7VerifierException("Cannot recreate CMS signed data from input. Reason: "+ce.getMessage());
    	}

		this.validate(cmsSignedData);
		return;
    }
    
    
    @SuppressWarnings({
        "unchecked",
        "unused"
    })
    private void validate(CMSSignedData cmsSignedData)
    throws PKCS7VerifierException{
    	
		SignerInformationStore       signers = cmsSignedData.getSignerInfos();
		// Issuer names of all collected certificates, later used only as a membership test for
		// each signer's issuer.
		List<String> issuerNames = new ArrayList();
    	// Signer certificates keyed by serial number; two certificates with the same serial from
    	// different issuers overwrite each other and the later one stays.
    	@SuppressWarnings("rawtypes")
		Map<BigInteger, X509Certificate> certBySerialNumber = new HashMap();

		try{
			JcaX509CertificateConverter x509CertificateConverter = new JcaX509CertificateConverter().setProvider( "BC" );
			// First pass: only certificates matching some signer's ID are kept, so unrelated
			// certificates in the set are ignored.
			for(SignerInformation si : signers){
				Collection<X509CertificateHolder> certList = cmsSignedData.getCertificates().getMatches(si.getSID()); 
				for(X509CertificateHolder x509CertificateHolder:certList){
					X509Certificate certInSet = x509CertificateConverter.getCertificate(x509CertificateHolder);
					certBySerialNumber.put(certInSet.getSerialNumber(), certInSet);
					issuerNames.add(certInSet.getIssuerDN().getName());
				}

			}
		}
		catch(CertificateException e){
			// CertificateException gets its own message; any other failure becomes the generic
			// collection error.
			throw new PKCS7VerifierException("Cannot parse signer certificate. Reason: " + e.getMessage());
		}
		catch(Exception e){
			throw new PKCS7VerifierException("Cannot collect signer certificates. Reason: " + e.getMessage());
		}
		
		// Also reached when there are no signers, so a signature without signers never passes.
		if(certBySerialNumber.isEmpty())throw new PKCS7VerifierException("Cannot verify P7 without Signer Certificate collection");
		
		@SuppressWarnings("rawtypes")
		Collection signerCollection = signers.getSigners();  

		Iterator signerIterator = signerCollection.iterator();

		// Second pass: each signer must pass every check; the first failure throws and stops the
		// loop.
		while (signerIterator.hasNext()){
			SignerInformation signerInformation = (SignerInformation)signerIterator.next();
			SignerInfo signerInfo = SignerInfo.getInstance(signerInformation.toASN1Structure());
			
			SignerIdentifier sid = signerInfo.getSID();
			if(sid != null){
				// A tagged SignerIdentifier is the subject key identifier choice; only the
				// untagged issuer-and-serial form can be decoded below.
				if(sid.isTagged())throw new PKCS7VerifierException("Cannot verify P7. SignerInfo identifies the signer by subject key identifier, not by issuer and serial number");
				IssuerAndSerialNumber iasn = IssuerAndSerialNumber.getInstance(sid.toASN1Primitive());
				// The certificate is found by serial number alone; the issuer is compared
				// separately below.
				if(certBySerialNumber.containsKey(iasn.getSerialNumber().getValue())){
					X509Certificate signerCert = certBySerialNumber.get(iasn.getSerialNumber().getValue());
					
					if(!iasn.getSerialNumber().getValue().equals(signerCert.getSerialNumber())) throw new PKCS7VerifierException("SignerInfo SerialNumber ["+iasn.getSerialNumber()+"] differs from Certificate SerialNumber ["+signerCert.getSerialNumber()+"]");

					// The issuer name only has to appear among the issuers of the collected
					// certificates.
					if(!issuerNames.contains(iasn.getName().toString()))throw new PKCS7VerifierException("SignerInfo IssuerName ["+iasn.getName().toString()+"] differs from Certificate IssuerDN ["+signerCert.getIssuerDN().getName()+"]");

					try{
						AttributeTable signedAttributes = signerInformation.getSignedAttributes();
						// The otherSigCert check runs only when signed attributes exist and
						// contain it; otherwise the signature check alone decides.
						if(null != signedAttributes){
							Attribute otherSigCert = signedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_otherSigCert);
							if(otherSigCert != null){
								if(!verifyOtherSigCertSignedAttribute(otherSigCert, signerCert)){
									throw new PKCS7VerifierException("Signer Certificate hash differ from the one in the signed attributes.");
								}
							}
						}
						try{
							// SignerInformation.verify checks the signature with the certificate's
							// public key and, when signed attributes are present, their message
							// digest against the content or supplied hash; a digest mismatch
							// arrives as CMSException, reported below as a key mismatch.
							SignerInformationVerifier signerInformationVerifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerCert.getPublicKey() );
							if(!signerInformation.verify(signerInformationVerifier)){
								throw new PKCS7VerifierException("Signature does not verify. Associated certificate does not match signature");
							}
						}
						catch(OperatorCreationException e){
							// Failing to build the verifier, for example from an unusable public
							// key, gets the same message as a failed signature.
							throw new PKCS7VerifierException("Signature does not verify. Associated certificate does not match signature");
						}
					}
					catch(NoSuchAlgorithmException ex){
						throw new PKCS7VerifierException("Unknown algorithm, " + ex.getMessage());
					}
					catch(NoSuchProviderException ex){
						throw new PKCS7VerifierException("Inknown crypto provider, " + ex.getMessage());
					}
					catch(CertificateEncodingException ex){
						throw new PKCS7VerifierException("Cannot parse signer certificate. Reason: " + ex.getMessage());
					}
					catch(CMSException ex){
						throw new PKCS7VerifierException("SignerInformation and signer certificate public key mismatch, " + ex.getMessage());
					}
				}
				else{
					throw new PKCS7VerifierException("Cannot verify P7. No certificate found for SignerInfo SerialNumber ["+iasn.getSerialNumber()+"]");
				}
			}
			else{
				throw new PKCS7VerifierException("Cannot verify P7. SignerInfo has no signer identifier");
			}
		}
    }

   /**
     * Validate the otherSigCert signed attribute: the hash of the first certificate it lists, the signer's, must equal the
     * hash of the signer certificate made with the algorithm that the attribute names.
     *
     * @param otherSigCert The otherSigCert signed attribute.
     * @param certificate The signer certificate.
     * @return True if every hash in the attribute matches the certificate.
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws CertificateEncodingException
     */
    private boolean verifyOtherSigCertSignedAttribute(Attribute otherSigCert, X509Certificate certificate) throws NoSuchAlgorithmException, NoSuchProviderException, CertificateEncodingException{
    	// Only the first value of the attribute is read, and it must be a SEQUENCE.
    	ASN1Sequence sequence = (ASN1Sequence) otherSigCert.getAttrValues().getObjectAt(0).toASN1Primitive();
    	Enumeration content =sequence.getObjects();
    	// The walk keeps one flat enumeration and swaps it for a nested one whenever it descends,
    	// so siblings left in the abandoned enumeration are not visited.
    	while(content.hasMoreElements()){
    		Object o = content.nextElement();
    		// Elements that are not sequences, such as a bare OCTET STRING hash, are skipped and
    		// never compared.
    		if(o instanceof ASN1Sequence){
    			ASN1Sequence dataSeq = (ASN1Sequence)o;

    			// only a hash algorithm with its hash value ends in an octet string; the list of certificate
    			// IDs and a certificate ID are entered at their first element
    			if (dataSeq.size() < 2 || !(dataSeq.getObjectAt(1) instanceof ASN1OctetString)) {
    				// With value A = SEQUENCE{B}, B = SEQUENCE{C}, C = SEQUENCE{P} and P =
    				// SEQUENCE{alg, OCTET STRING}, the loop sees B, enters B's first element C,
    				// then meets P and compares its hash.
    				o = dataSeq.getObjectAt(0);
    				if (o instanceof ASN1Sequence) {
    					content = ((ASN1Sequence)o).getObjects();
    				}
    				continue;
    			}

    			ASN1OctetString oct = (ASN1OctetString)dataSeq.getObjectAt(1);
    			byte[] p7SignCertHash = oct.getOctets();
    			AlgorithmIdentifier hashAlgorithm = AlgorithmIdentifier.getInstance(dataSeq.getObjectAt(0));
    			// The algorithm is looked up by its dotted OID in the BC provider and applied to
    			// the certificate's DER encoding; an unknown OID throws NoSuchAlgorithmException,
    			// which validate reports as an unknown algorithm.
    			MessageDigest md = MessageDigest.getInstance(hashAlgorithm.getAlgorithm().getId(), "BC");
    			md.update(certificate.getEncoded());
    			byte[] digestBytes = md.digest();
    			// The first mismatching pair fails the whole check.
    			if(!Arrays.equals(p7SignCertHash, digestBytes)){
    				return false;
    			}
    		}
    	}
    	// Also true when no hash pair was found anywhere in the value.
    	return true;
    }
}
