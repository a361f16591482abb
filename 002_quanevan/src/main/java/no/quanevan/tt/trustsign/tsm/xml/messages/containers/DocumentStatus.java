/*
 * Maps the DocumentStatus element to a document reference and a status string, and back. The
 * Element constructor takes the text of the first matching descendant for each field. toXML
 * returns a new, unattached element built in the given document, with one child for each non-null
 * field, the reference first.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the status of one document of an order:
 * 
 *	<DocumentStatus>
 *		<LocalDocumentReference></LocalDocumentReference>
 *		<Status></Status>
 *	</DocumentStatus>
 */
public class DocumentStatus implements Serializable {
	private static final long serialVersionUID = -8508539142733804506L;

	private String localDocumentReference = null;
	private String status = null;

	public DocumentStatus() {
	}

	public DocumentStatus(Element element) {
		NodeList nl = element.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		// getElementsByTagName matches whole names, so "Status" does not match a longer name that
		// contains it. It does match a Status element nested at any depth below this element.
		nl = element.getElementsByTagName("Status");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setStatus(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		Element root = doc.createElement("DocumentStatus");

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		// The status is free text here; no check limits it to particular values.
		if (null != this.getStatus()) {
			Element childElement = doc.createElement("Status");
			childElement.appendChild(doc.createTextNode(this.getStatus()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
