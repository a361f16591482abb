package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An implementation of the GeneratePAdES request message. GeneratePAdES can be used 
 * in order to generate a PAdES document from a SDO.
 */
public class GeneratePAdESRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 1966864506071872547L;
	private String pAdESDocumentReference = null;
	private String language = "en";
	private String b64SDOBytes = null;
	
	public GeneratePAdESRequest() {
	}
	
	/**
	 * Only the first matching element of each tag is read. Tags that are missing or empty leave
	 * the field defaults in place, so Language stays "en".
	 */
	public GeneratePAdESRequest(Document doc) {
		super("GeneratePAdES", doc);
		
		this.setType("GeneratePAdES");
		
		NodeList nl = doc.getElementsByTagName("PAdESDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setpAdESDocumentReference(nl.item(0).getFirstChild().getNodeValue());			
		}
		
		nl = doc.getElementsByTagName("Language");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLanguage(nl.item(0).getFirstChild().getNodeValue());	
		}
		
		// The search for SDO covers the whole document. Base64SDOBytes is then looked up only
		// inside the first SDO element.
		nl = doc.getElementsByTagName("SDO");
		
		// The SDO needs at least one child node before the cast, so an empty <SDO/> is skipped.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			Element sdoElem = (Element)nl.item(0);
			NodeList b64sdobutesnl = sdoElem.getElementsByTagName("Base64SDOBytes");
			if (b64sdobutesnl.getLength() > 0 && b64sdobutesnl.item(0).getFirstChild() != null) {
				this.setB64SDOBytes(b64sdobutesnl.item(0).getFirstChild().getNodeValue());
			}
		}
	}
	
	@Override
	public Document toXML() {
		// Assemble header
		Document localDoc = super.toXML();
		// Children are added to the header element, and then it is attached under the document's
		// first child. That order keeps the header content ahead of the body fields.
		Element root = this.toXMLHeader("GeneratePAdES", localDoc);
		
		if (null != this.getpAdESDocumentReference()) {
			Element docrefElement = localDoc.createElement("PAdESDocumentReference");
			docrefElement.appendChild(localDoc.createTextNode(this.getpAdESDocumentReference()));
			
			root.appendChild(docrefElement);
		}
		
		// Language defaults to "en", so it is written unless setLanguage(null) was called.
		if (null != this.getLanguage()) {
			Element langElement = localDoc.createElement("Language");
			langElement.appendChild(localDoc.createTextNode(this.getLanguage()));
			
			root.appendChild(langElement);
		}
		
		// SDO is left out entirely when no bytes are set, so no empty SDO wrapper is ever sent.
		if (null != this.getB64SDOBytes()) {
			Element sdoElement = localDoc.createElement("SDO");
			
			Element b64sdobytesElement = localDoc.createElement("Base64SDOBytes");
			b64sdobytesElement.appendChild(localDoc.createTextNode(this.getB64SDOBytes()));
				
			sdoElement.appendChild(b64sdobytesElement);
			
			root.appendChild(sdoElement);
		}
		
		// This assumes super.toXML() produced a document with a root node already in place.
		localDoc.getFirstChild().appendChild(root);
		return localDoc;
	}

	@Override
	public boolean isTransactional() {
		// GeneratePAdES is marked transactional, unlike the read-only GetDocuments and
		// GetOrderDetails messages.
		return true;
	}
	
	/**
	 * Returns the Base64SDOBytes set for this GeneratePAdESRequest
	 * @return The Base64SDOBytes
	 */
	public String getB64SDOBytes() {
		return b64SDOBytes;
	}

	/**
	 * Sets the Base64SDOBytes for this GeneratePAdESRequest. The Base64SDOBytes should be a
	 * BASE64 string representing the SDO of which the PAdES is to be generated.
	 * @param b64sdoBytes: The BASE64 representation of the SDO
	 */
	public void setB64SDOBytes(String b64sdoBytes) {
		this.b64SDOBytes = b64sdoBytes;
	}

	/**
	 * Returns the PAdES document reference set for the GeneratePAdES request message.
	 * @return The document reference of the PAdES document.
	 */
	public String getpAdESDocumentReference() {
		return pAdESDocumentReference;
	}

	/**
	 * Sets the PAdES document reference for this GeneratePAdES request message.
	 * @param pAdESDocumentReference: The PAdES document reference to be set for this message.
	 */
	public void setpAdESDocumentReference(String pAdESDocumentReference) {
		this.pAdESDocumentReference = pAdESDocumentReference;
	}

	/**
	 * Returns the language set for this GeneratePAdES message.
	 * @return The language for this GeneratePAdES message.
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets the language for this GeneratePAdES message.
	 * @param language: The language that is to be set for this GeneratePAdES message.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
