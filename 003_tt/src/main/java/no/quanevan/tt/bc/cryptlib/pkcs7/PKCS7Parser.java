/*
 * Wraps one encoded PKCS#7/CMS signed-data blob, parsed once in the constructor, and answers
 * questions about it: the digest algorithm OIDs it declares, its embedded certificates, the first
 * signer's certificate and that signer's signing time. Every query reads the same parsed field and
 * nothing changes it after construction, so the methods can be called in any order. When the
 * signed attributes or the signing-time attribute are absent, getSigningTime calls
 * getSignerCertificate and lets X509Util decide from that certificate whether the absence is an
 * error or just yields null. The certificate and signing-time methods turn failures into
 * PKCS7ParserException carrying only the cause's message.
 */
package no.quanevan.tt.bc.cryptlib.pkcs7;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import no.quanevan.tt.bc.cryptlib.x509.X509Util;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;

/**
 * Implements parsing of PKCS#7.
 *
 */
public class PKCS7Parser{
	/**
	 * Parsed structure shared by all queries; assigned only by the constructor, so it is set in
	 * every object that was built.
	 */
	private CMSSignedData signedData = null;

	/**
	 * Any parse error, checked or unchecked, is rethrown as InstantiationException holding just
	 * its message, so no parser exists for bytes that do not parse.
	 */
	public PKCS7Parser(byte[] p7Bytes) throws InstantiationException{
		try{
			this.signedData = new CMSSignedData(p7Bytes);
		}
		catch(Exception e){
			throw new InstantiationException("Failed to construct PKCS7Parser. input PKCS7 bytes are invalid: " + e.getMessage());
		}
	
	}
	
	/**
	 * Each entry of the digestAlgorithms SET is an AlgorithmIdentifier SEQUENCE whose first
	 * element is the OID, so the result holds dotted OID strings, with duplicates collapsed by the
	 * set; casting errors are not caught here.
	 */
	public HashSet getDigestAlgorithms(){
		ContentInfo content = this.signedData.toASN1Structure();
		SignedData data = SignedData.getInstance(content.getContent());
		HashSet digestalgos = new HashSet();
		Enumeration e = data.getDigestAlgorithms().getObjects();
		while (e.hasMoreElements()){
			ASN1Sequence s = (ASN1Sequence) e.nextElement();
			ASN1ObjectIdentifier o = (ASN1ObjectIdentifier)s.getObjectAt(0);
			
			digestalgos.add(o.getId());
		}	
		return digestalgos;
	}
	
    public X509Certificate getSignerCertificate()throws PKCS7ParserException {
    	try{
    		Store certStore = this.signedData.getCertificates();
    		// Only the first signer is used; an empty signer store or no embedded certificate
    		// matching its signer ID makes next() throw, and that is reported as
    		// PKCS7ParserException.
    		@SuppressWarnings("rawtypes")
			org.bouncycastle.cms.SignerInformation signerInformation = this.signedData.getSignerInfos().getSigners().iterator().next();
    		
    		@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certCollection = (Collection<X509CertificateHolder>)certStore.getMatches(signerInformation.getSID());
    		Iterator<X509CertificateHolder> certIt = certCollection.iterator();
    		
    		return new JcaX509CertificateConverter().setProvider( "BC" ).getCertificate(certIt.next());
    	}
    	catch(Exception e){
    		throw new PKCS7ParserException("Failed to getSignerCertificate from PKCS7. Reason: "+e.getMessage());
    	}
    }
	
    public X509Certificate [] getAllCertificates() throws PKCS7ParserException{
    	try{
    		Store certStore = this.signedData.getCertificates();
    		// A null selector makes the store return all of its certificates, converted below with
    		// the BC provider in store order.
    		@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certCollection = (Collection<X509CertificateHolder>)
    		certStore.getMatches(null);
    		
    		Iterator<X509CertificateHolder> iter = certCollection.iterator();
    		ArrayList<X509Certificate> certsInP7 = new ArrayList<X509Certificate>();
    		JcaX509CertificateConverter bc = new JcaX509CertificateConverter();
    		bc.setProvider("BC");
    		while(iter.hasNext()){  
    			X509Certificate cert = bc.getCertificate(iter.next());
    			certsInP7.add(cert);
    		}
    		// An empty certificate set yields null, not an empty array, so callers must check for
    		// null.
    		if(certsInP7.isEmpty())return null;
    		// Copied through Object[] into a typed array so the result is X509Certificate[].
    		Object[] tmp = certsInP7.toArray();
    		X509Certificate []res = new X509Certificate[tmp.length];
    		System.arraycopy(tmp, 0, res, 0, tmp.length);
    		return res;
    	}
    	catch(Exception e){
    		throw new PKCS7ParserException("Failed to getAllCertificates from PKCS7. Reason: "+e.getMessage());
    	}
    }
    

	/**
	 * Reads the signing time of the first signer only.
	 */
	public Date getSigningTime() throws PKCS7ParserException{
		try{
			SignerInformationStore signers = this.signedData.getSignerInfos();
			@SuppressWarnings("unchecked")
			Collection<SignerInformation> signerCollection = signers.getSigners();
			Iterator<SignerInformation> i = signerCollection.iterator();
			SignerInformation signer = null;
			if (i.hasNext()){
				signer = i.next();
			}
			// Thrown inside the try, so it is caught below and rewrapped with the generic prefix.
			if(null == signer)throw new PKCS7ParserException("Failed to get SigningTime from PKCS7. PKCS7 has no signers");

			AttributeTable attrTable = signer.getSignedAttributes();
			// Without signed attributes there is no signing time; X509Util.hasVerifiableSignAttrs
			// on the signer certificate decides whether that is an error or the result is simply
			// null.
			if(null == attrTable){
				if(X509Util.hasVerifiableSignAttrs(this.getSignerCertificate())){
					throw new PKCS7ParserException("Failed to get SigningTime from PKCS7. PKCS7 has no signed Attributes");	
				}
				else{
					return null;
				}
			}

			org.bouncycastle.asn1.cms.Attribute signTimeAttr = attrTable.get(org.bouncycastle.asn1.cms.CMSAttributes.signingTime);
			if(null == signTimeAttr){
				if(X509Util.hasVerifiableSignAttrs(this.getSignerCertificate())){
					throw new PKCS7ParserException("Failed to get SigningTime from PKCS7. PKCS7 does not containg the signingTime SignedAttributes");
				}
				else{
					return null;
				}   
			}
			// Only the first attribute value is read; it is cast to UTCTime, so any other time
			// encoding fails with ClassCastException and surfaces as PKCS7ParserException.
			ASN1Set aset = signTimeAttr.getAttrValues();
			ASN1Encodable de = aset.getObjectAt(0);
			ASN1Primitive dero = de.toASN1Primitive();
			ASN1UTCTime sTime = (ASN1UTCTime)dero;
			// getAdjustedDate expands the two-digit UTC year, so 49 becomes 2049 and 50 becomes
			// 1950.
			return sTime.getAdjustedDate();
		}
		catch(Exception e){
			throw new PKCS7ParserException("Failed to getSigningTime from PKCS7. Reason: "+e.getMessage());
		}
	}
}
