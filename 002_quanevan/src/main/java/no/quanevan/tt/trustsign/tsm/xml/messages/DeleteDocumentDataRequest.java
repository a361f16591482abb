/*
 * Maps the DeleteDocumentData request to and from XML. It carries one field, the local document
 * reference, beside the header. The field is read from the first LocalDocumentReference element
 * anywhere in the document, and toXML writes it only when it is not null. isTransactional reports
 * true.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the DeleteDocumentData request message, which deletes the data of a
 * document in an order.
 */
public class DeleteDocumentDataRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -5659123264994068772L;
	private String localDocumentReference = null;

	public DeleteDocumentDataRequest() {
	}

	public DeleteDocumentDataRequest(Document doc) {
		super("DeleteDocumentData", doc);

		this.setType("DeleteDocumentData");

		// The first match in the whole document wins; an empty element leaves the field null.
		NodeList nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("DeleteDocumentData", doc);

		// A null reference writes a DeleteDocumentData element holding the header only.
		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}
}
