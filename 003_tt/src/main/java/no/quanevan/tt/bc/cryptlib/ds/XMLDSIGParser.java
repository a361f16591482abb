package no.quanevan.tt.bc.cryptlib.ds;

import java.io.ByteArrayInputStream;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This is the XMLDSIG parser class. It parses an XML Digital Signature and extracts
 * the signer certificate and the certificate chain from its KeyInfo element.
 * The supporting classes are:
 * 
 * <ul>
 * <li>{@link XMLDSIGContent} for preserving an instance of the extracted& resolved signature content</li>
 * <li>{@link SignedObject} helper class for preserving all ds:Objects referenced from the ds:Signature element</li>
 * <li>{@link BCCryptoKeySelector} Implementation of the <code>javax.xml.crypto.KeySelector</code></li>
 * <li>{@link BCCryptoKeySelectorResult} Implementation of <code>javax.xml.crypto.KeySelectorResult</code></li>
 * </ul>
 *  
 */
public class XMLDSIGParser {	

	/**
	 * XMLSignature parsing method. Parses an XMLSignature and extracts
	 * a representation of the underlying XMLSignature contents. 
	 *   
	 * @param signatureBytes The signature as a byte array
	 * @param validateIfX509IsExpired Flag for validating the date of the signer X509Certificate found by the key selector. If this one is set to false, 
	 * the parsing wont fail even if the signer certificate is expired. If this one is set to true,
	 * the parsing wont pass if the signer certificate is expired or not yet valid.
	 * @return An instance of the extracted& resolved signature content
	 * @throws XMLDSParseException
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public XMLDSIGContent parseXMLDSig(byte[] signatureBytes, boolean validateIfX509IsExpired) throws XMLDSParseException {
		// Null or empty input is rejected before any parser is created.
		if (null==signatureBytes || signatureBytes.length <= 0) {
			throw new XMLDSParseException("XMLDSIGParser failed. Input signatureBytes is null or empty");
		}
		
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Needed so the getElementsByTagNameNS lookups below find the xmldsig elements; the DOM
		// signature API also expects a namespace-aware document.
		dbf.setNamespaceAware(true);
		// Keep external entities and DTDs from being resolved
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features; continue with its defaults
		}
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		
		try {
			doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(signatureBytes));
		} 
		catch (Throwable t) {			
			throw new XMLDSParseException("XMLDSIGParser failed. Unable to build DOM Document based on input signatureBytes: "+t.getMessage());
		}
		
		// Only the first Signature element is used; any others are ignored.
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (nl.getLength() == 0) {
			throw new XMLDSParseException("XMLDSIGParser failed. Invalid input signatureBytes. Cannot find Signature element");
		}

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");		
		
		DOMValidateContext valContext = null; 

		// Certificates are only extracted when the document has no KeyValue element
		NodeList keyValueNL = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		
		BCCryptoKeySelector keySelector = null;
		XMLDSIGContent content = new XMLDSIGContent();
		
		// If a KeyValue appears anywhere in the document, no selector runs and the content keeps a
		// null signer and chain; only the custom-property flag is set.
		if (null == keyValueNL || keyValueNL.getLength() == 0) {
			keySelector = new BCCryptoKeySelector(validateIfX509IsExpired);

			valContext = new DOMValidateContext(keySelector, nl.item(0));
			XMLSignature signature = null;
			
			try {
				// This reads the signature structure only; the signature value and digests are not
				// checked here.
				signature = fac.unmarshalXMLSignature(valContext);
				
				KeyInfo ki = signature.getKeyInfo();
				// Called directly to collect the certificates; the return value is not used. An
				// expired or not-yet-valid signer, when checking is on, throws here and becomes
				// XMLDSParseException. A null KeyInfo leaves both signer and chain null.
				keySelector.select(ki, KeySelector.Purpose.SIGN, signature.getSignedInfo().getSignatureMethod(), valContext);
				
				// Set the signer certificate found by the key selector
				content.setSignerCertificate(keySelector.getSignerCertificate());
				content.setCertificateChain(keySelector.getCertificates());				
			} 
			catch(Throwable t) {
				throw new XMLDSParseException("XMLDSIGParser failed. Failed to unmarshal the XMLSignature: "+t.getMessage());
			}
		}
	
		// Computed on every path, including when certificate extraction was skipped.
		content.setCustomPropertySignature(isCustomPropertySignature(doc));
		return content;

	}
	
	// Checks whether the document contains AdditionalSignatureProperties elements
	public boolean isCustomPropertySignature(Document doc) {
		// Matches by namespace and local name anywhere in the document, not only inside the
		// Signature element.
		NodeList nList = doc.getElementsByTagNameNS("http://www.quamera.eu/e-signing/additional-signature-properties", "AdditionalSignatureProperties");
		return nList.getLength() > 0;
	}
}
