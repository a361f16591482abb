/*
 * Builds and parses a GetSDO request that names a document by its local reference and carries a
 * flag asking for SSN data in the reply. The reference is optional on both paths, while the flag
 * defaults to false and is always serialized.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSDO request message, which fetches the SDO (signed document
 * object) of a document in an order, optionally with the signers' SSN.
 */
public class GetSDORequest extends BaseRequestMessage {
	private static final long serialVersionUID = 8240461055554707067L;
	private String localDocumentReference = null;
	/**
	 * Parsed with a case-insensitive match against "true", so "True" sets it and any other text,
	 * including "1", sets it false. A missing element keeps the default.
	 */
	private boolean returnSSN = false;

	public GetSDORequest() {
	}

	public GetSDORequest(Document doc) {
		super("GetSDO", doc);

		this.setType("GetSDO");

		// The lookup covers the whole document and takes the first match's first child node value.
		// Without one, the reference stays null.
		NodeList nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("ReturnSSN");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setReturnSSN("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSDO", doc);

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		// ReturnSSN is always written, as "true" or "false".
		Element returnSSNElement = doc.createElement("ReturnSSN");
		// Because the flag is always written, a parsed request without ReturnSSN serializes with
		// ReturnSSN false.
		returnSSNElement.appendChild(doc.createTextNode(this.isReturnSSN() ? "true" : "false"));
		root.appendChild(returnSSNElement);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public boolean isReturnSSN() {
		return returnSSN;
	}

	public void setReturnSSN(boolean returnSSN) {
		this.returnSSN = returnSSN;
	}
}
