/*
 * Represents a GetPAdES request that names one document by its local reference, with an optional
 * language string and a flag for including SSN data, converted to and from XML. Parsing reads each
 * value from the whole document. toXML writes the reference and the language only when they are
 * set, but it always writes the flag.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetPAdES request message, which fetches a document of an order as a
 * PAdES document, optionally with the signers' SSN.
 */
public class GetPAdESRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -2648820047883111906L;
	private String localDocumentReference = null;
	private String language = null;
	/**
	 * Defaults to false, and stays false when the IncludeSSN element is missing or empty.
	 */
	private boolean includeSSN = false;

	public GetPAdESRequest() {
	}

	public GetPAdESRequest(Document doc) {
		super("GetPAdES", doc);

		this.setType("GetPAdES");

		// The first LocalDocumentReference anywhere in the document is used, and only its first
		// child node's value is taken.
		NodeList nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		// The language is kept as plain text and not checked against any list of values.
		nl = doc.getElementsByTagName("Language");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLanguage(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("IncludeSSN");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The match ignores case, so "TRUE" gives true, while any other text such as "yes" or
			// "1" gives false.
			this.setIncludeSSN("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetPAdES", doc);

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		if (null != this.getLanguage()) {
			Element childElement = doc.createElement("Language");
			childElement.appendChild(doc.createTextNode(this.getLanguage()));
			root.appendChild(childElement);
		}

		// IncludeSSN is always written, as "true" or "false".
		Element includeSSNElement = doc.createElement("IncludeSSN");
		// Because false is written explicitly, a parsed request that lacked the element comes back
		// out with IncludeSSN false.
		includeSSNElement.appendChild(doc.createTextNode(this.isIncludeSSN() ? "true" : "false"));
		root.appendChild(includeSSNElement);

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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isIncludeSSN() {
		return includeSSN;
	}

	public void setIncludeSSN(boolean includeSSN) {
		this.includeSSN = includeSSN;
	}
}
