/*
 * Holds the generated PAdES document as the text of one element. The Document constructor reads
 * the first PAdESSignedDocumentBytes element, and toXML writes it back only when it is set.
 * isTransactional reports false.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GeneratePAdESResponse message that contains the PAdES document
 * generated from the SDO of the GeneratePAdES request.
 */
public class GeneratePAdESResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 6264932068202934920L;
	/**
	 * Kept as the element's text, unchanged; nothing here decodes it.
	 */
	private String pAdESSignedDocumentBytes = null;

	public GeneratePAdESResponse() {
		this.setType("GeneratePAdESResponse");
	}

	public GeneratePAdESResponse(Document doc) {
		super(doc);

		// If the element is missing or empty, the field stays null.
		NodeList nl = doc.getElementsByTagName("PAdESSignedDocumentBytes");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setPAdESSignedDocumentBytes(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GeneratePAdESResponse", doc);

		if (null != this.getPAdESSignedDocumentBytes()) {
			Element childElement = doc.createElement("PAdESSignedDocumentBytes");
			childElement.appendChild(doc.createTextNode(this.getPAdESSignedDocumentBytes()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getPAdESSignedDocumentBytes() {
		return pAdESSignedDocumentBytes;
	}

	public void setPAdESSignedDocumentBytes(String pAdESSignedDocumentBytes) {
		this.pAdESSignedDocumentBytes = pAdESSignedDocumentBytes;
	}
}
