/*
 * Holds the three body fields of the ModifySigningProcess request and converts them to and from
 * XML. The Document constructor hands the document to the superclass, then copies the text of the
 * first element of each field's name. toXML takes the superclass document, builds the header
 * element with toXMLHeader, appends one child for each non-null field and attaches the result
 * under the document's first child.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifySigningProcess request message, which requests a change of the
 * signing process of a signer for a document.
 */
public class ModifySigningProcessRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -6784408063684178262L;
	private String localSignerReference = null;
	private String localDocumentReference = null;
	private String requestedModification = null;

	public ModifySigningProcessRequest() {
	}

	public ModifySigningProcessRequest(Document doc) {
		super("ModifySigningProcess", doc);

		this.setType("ModifySigningProcess");

		NodeList nl = doc.getElementsByTagName("LocalSignerReference");
		// getElementsByTagName searches the whole document, so a same-named element anywhere else
		// in it would be taken first. Only the first child node's value is read, and an element
		// with no children is skipped, which leaves the field null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("RequestedModification");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setRequestedModification(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		// The header element is created in this same document, because DOM refuses to append nodes
		// from another document. The body children are added to it before it is attached at the
		// end.
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifySigningProcess", doc);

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

		if (null != this.getRequestedModification()) {
			Element childElement = doc.createElement("RequestedModification");
			childElement.appendChild(doc.createTextNode(this.getRequestedModification()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		// This is a constant: the request reports true, while its response type reports false.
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

	public String getRequestedModification() {
		return requestedModification;
	}

	public void setRequestedModification(String requestedModification) {
		this.requestedModification = requestedModification;
	}
}
