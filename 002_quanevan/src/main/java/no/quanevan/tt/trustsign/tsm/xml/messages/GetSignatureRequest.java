/*
 * Carries a signer reference and a document reference for a GetSignature request, read from and
 * written to a DOM Document. The Document constructor fills the fields from the first matching
 * elements. toXML writes each non-null field as a text element under the element from toXMLHeader,
 * then hangs that element on the Document's first child.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSignature request message, which fetches the signature of a signer
 * on a document.
 */
public class GetSignatureRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -262757499898282134L;
	private String localSignerReference = null;
	private String localDocumentReference = null;

	/**
	 * Sets no message type; only the Document constructor calls setType.
	 */
	public GetSignatureRequest() {
	}

	public GetSignatureRequest(Document doc) {
		super("GetSignature", doc);

		this.setType("GetSignature");

		// getElementsByTagName searches the whole Document in document order, so the first
		// LocalSignerReference anywhere is used; an empty element has no child and leaves the
		// field null.
		NodeList nl = doc.getElementsByTagName("LocalSignerReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSignature", doc);

		// A null field is left out, so an unset reference is absent from the output rather than
		// written empty.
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

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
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
}
