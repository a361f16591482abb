/*
 * Mutable holder for one signed ds:Object: its id, encoding, MIME type, payload as bytes or as a
 * string, signature properties, the signed DOM element and key info, plus flags for which form the
 * data takes. Every member is a plain field with a getter and setter, with no checks and no
 * defaults beyond null and false.
 */
package no.quanevan.tt.bc.cryptlib.ds;

import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Element;

/**
 * This class represents an XML signature ds:Object element that is referenced by the Signature.
 * 
 */
public class SignedObject {

	/**
	 * XMLDSIGContent.addSignedObject stores this object under objectId and rejects it while this
	 * is null; a later object with the same id replaces the earlier one in that map.
	 */
	private String objectId = null;
	private String encoding = null;
	private String mimeType = null;
	/**
	 * The setter stores and the getter returns the caller's array itself, so changes made to it
	 * later show through.
	 */
	private byte[] dataAsBytes = null;
	private String dataAsString = null;
	private SignatureProperties signatureProperties = null;
	
	/**
	 * Each of the three flags is set on its own; nothing here stops more than one from being true
	 * at once.
	 */
	private boolean isDataInObjectSignatureProperties = false;
	private boolean isDataInObjectXml = false;
	private boolean isDataInObjectB64Binary = false;
	
	private Element signedXmlElemet = null;
	
	/**
	 * The flag and keyInfo are set separately, so keyInfo can be non-null while the flag stays
	 * false.
	 */
	private boolean isKeyInfoSigned = false;
	private KeyInfo keyInfo = null;
	
	public Element getSignedXmlElemet() {
		return this.signedXmlElemet;
	}
	public void setSignedXmlElemet(Element signedXmlElemet) {
		this.signedXmlElemet = signedXmlElemet;
	}
	public String getObjectId() {
		return this.objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getEncoding() {
		return this.encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getMimeType() {
		return this.mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public byte[] getDataAsBytes() {
		return this.dataAsBytes;
	}
	public void setDataAsBytes(byte[] dataAsBytes) {
		this.dataAsBytes = dataAsBytes;
	}
	public String getDataAsString() {
		return this.dataAsString;
	}
	public void setDataAsString(String dataAsString) {
		this.dataAsString = dataAsString;
	}
	public SignatureProperties getSignatureProperties() {
		return this.signatureProperties;
	}
	public void setSignatureProperties(SignatureProperties signatureProperties) {
		this.signatureProperties = signatureProperties;
	}
	public boolean isDataInObjectSignatureProperties() {
		return this.isDataInObjectSignatureProperties;
	}
	public void setDataInObjectSignatureProperties(boolean isDataInObjectSignatureProperties) {
		this.isDataInObjectSignatureProperties = isDataInObjectSignatureProperties;
	}
	public boolean isDataInObjectXml() {
		return this.isDataInObjectXml;
	}
	public void setDataInObjectXml(boolean isDataInObjectXml) {
		this.isDataInObjectXml = isDataInObjectXml;
	}
	public boolean isDataInObjectB64Binary() {
		return this.isDataInObjectB64Binary;
	}
	public void setDataInObjectB64Binary(boolean isDataInObjectB64Binary) {
		this.isDataInObjectB64Binary = isDataInObjectB64Binary;
	}
	public boolean isKeyInfoSigned() {
		return isKeyInfoSigned;
	}
	public void setKeyInfoSigned(boolean isKeyInfoSigned) {
		this.isKeyInfoSigned = isKeyInfoSigned;
	}
	public KeyInfo getKeyInfo() {
		return keyInfo;
	}
	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}		
}
