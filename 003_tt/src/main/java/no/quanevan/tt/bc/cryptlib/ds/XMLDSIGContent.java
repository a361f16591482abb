package no.quanevan.tt.bc.cryptlib.ds;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.crypto.dsig.Reference;

/**
 * This class is a value object-holder for parsing environments. The {@link XMLDSIGParser#parseXMLDSig(byte[], boolean)} returns an instance of this class 
 * when parsing the <code>signatureBytes</code> input value.
 * <br/>
 * The class holds and preserves the parsed/resolved instances of the objects found by the Signature parser:
 * <ul>
 * <li>X.509 signer certificate</li>
 * <li>X.509 Certificate chain</li>
 * <li>XMLSignature References</li>
 * <li>SignedObject objects are objects referenced in the ds:Signature/ds:Object elements</li>
 * </ul>
 *  
 */

public class XMLDSIGContent {
	// These members reflect the entire certificate chain
	private List<X509Certificate> certificateChain = null;
	
	// The signer's certificate is preserved also
	private X509Certificate signerCertificate = null;
	
	/**
	 * references and certificateChain stay null until first added or set, so callers of the
	 * getters must handle null.
	 */
	private ArrayList<Reference> references = null;
	
	// Signed objects keyed by their object id
	private HashMap<String, SignedObject> referencedObjects = null;
	
	// Indicates if this XMLDSig is signed with a custom property. If so,
	// in addition to regular signature validation, crl checks, etc,
	// any custom property checks (eg. allowed usage) should be done
	boolean isCustomPropertySignature = false;
	
	/**
	 * Returns 0, not an error, when no object has been added.
	 */
	public int getNumberOfSignedObjects() {
		if (null==this.referencedObjects)
			return 0;
		
		return this.referencedObjects.size();
	}
	
	public void addSignedObject(SignedObject so) {
		if (null==so)
			throw new IllegalArgumentException("XMLDSIGContent.addSignedObject failed. Input SignedObject cannot be null");
		
		if (null==so.getObjectId()) 
			throw new IllegalArgumentException("XMLDSIGContent.addSignedObject failed. Input SignedObject.getObjectId cannot be null");			
		
		if (null == referencedObjects)
			referencedObjects = new HashMap<String, SignedObject>();

		// An object whose id is already present replaces the earlier one, so the count is of
		// distinct ids.
		referencedObjects.put(so.getObjectId(), so);
	}

	public SignedObject getReferencedObjectById(String objectId) {
		if (null != this.referencedObjects)
			return this.referencedObjects.get(objectId);

		return null;
	}

	/**
	 * Returns the live map, or null, so changes by the caller alter this object.
	 */
	public HashMap<String, SignedObject> getReferencedObjects() {
		return this.referencedObjects;
	}

	public void addReference(Reference reference) {
		if (null == references)
			references = new ArrayList<Reference>();

		references.add(reference);
	}
	
	public void addX509CertificateToChain(X509Certificate cert) {
		if (null == this.certificateChain)
			this.certificateChain = new ArrayList<X509Certificate>();
		// After setCertificateChain, this adds into the list that was passed in, which the
		// supplier also holds.
		this.certificateChain.add(cert);		
	}
	
	public ArrayList<Reference> getReferences() {
		return references;
	}
	public void setReferences(ArrayList<Reference> references) {
		this.references = references;
	}
	public List<X509Certificate> getCertificateChain() {
		return this.certificateChain;
	}
	public void setCertificateChain(List<X509Certificate> certificateChain) {
		this.certificateChain = certificateChain;
	}
	public X509Certificate getSignerCertificate() {
		return this.signerCertificate;
	}
	public void setSignerCertificate(X509Certificate signerCertificate) {
		this.signerCertificate = signerCertificate;
	}
	public boolean isCustomPropertySignature() {
		return isCustomPropertySignature;
	}
	public void setCustomPropertySignature(boolean customPropertySignature) {
		isCustomPropertySignature = customPropertySignature;
	}
}
