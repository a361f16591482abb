/*
 * Maps the AddEndUserSignature request between a DOM Document and three string fields: signer
 * reference, document reference and base64 signature. The Document constructor reads the header
 * through the base class, then takes the first matching element for each field. toXML has
 * toXMLHeader build the message element, adds a child for each non-null field, then appends that
 * element under the first child of the document from super.toXML(). isTransactional reports true.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the AddEndUserSignature request message, which adds the signature of a
 * signer on a document.
 */
public class AddEndUserSignatureRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 8661258405723261834L;
	private String localSignerReference = null;
	private String localDocumentReference = null;
	private String b64Signature = null;

	public AddEndUserSignatureRequest() {
	}

	public AddEndUserSignatureRequest(Document doc) {
		super("AddEndUserSignature", doc);

		this.setType("AddEndUserSignature");

		// getElementsByTagName searches the whole document, so the first match in document order
		// is used. An element that is absent or empty leaves the field null.
		NodeList nl = doc.getElementsByTagName("LocalSignerReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("B64Signature");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64Signature(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("AddEndUserSignature", doc);

		// Null fields are left out, so a request read with a missing element writes none back for
		// it.
		if (null != this.getLocalSignerReference()) {
			Element childElement = doc.createElement("LocalSignerReference");
			childElement.appendChild(doc.createTextNode(this.getLocalSignerReference()));
			root.appendChild(childElement);
		}

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		if (null != this.getB64Signature()) {
			Element childElement = doc.createElement("B64Signature");
			childElement.appendChild(doc.createTextNode(this.getB64Signature()));
			root.appendChild(childElement);
		}

		// Appended only after all its children are built; the document's first child comes from
		// super.toXML().
		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}

	public String getLocalSignerReference() {
		return localSignerReference;
	}

	public void setLocalSignerReference(String localSignerReference) {
		this.localSignerReference = localSignerReference;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public String getB64Signature() {
		return b64Signature;
	}

	public void setB64Signature(String b64Signature) {
		this.b64Signature = b64Signature;
	}
}
