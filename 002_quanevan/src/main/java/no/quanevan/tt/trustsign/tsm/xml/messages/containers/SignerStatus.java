/*
 * Converts one signer's status between a DOM element and two strings, the signer's local reference
 * and its status text. The element constructor reads the first matching descendant of each. toXML
 * writes back only the non-null ones, reference first, into a new SignerStatus element that it
 * leaves for the caller to attach.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the status of one signer of an order:
 * 
 *	<SignerStatus>
 *		<LocalSignerReference></LocalSignerReference>
 *		<Status></Status>
 *	</SignerStatus>
 */
public class SignerStatus implements Serializable {
	private static final long serialVersionUID = -5095244366948956485L;

	private String localSignerReference = null;
	private String status = null;

	public SignerStatus() {
	}

	public SignerStatus(Element element) {
		// The search covers all descendants, not only direct children. An element with no text
		// child leaves the field null.
		NodeList nl = element.getElementsByTagName("LocalSignerReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		// The status is kept exactly as sent and is not checked against any fixed set of values.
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
		Element root = doc.createElement("SignerStatus");

		// Null fields are left out, so a status built with the no-argument constructor gives an
		// empty SignerStatus element.
		if (null != this.getLocalSignerReference()) {
			Element childElement = doc.createElement("LocalSignerReference");
			childElement.appendChild(doc.createTextNode(this.getLocalSignerReference()));
			root.appendChild(childElement);
		}

		if (null != this.getStatus()) {
			Element childElement = doc.createElement("Status");
			childElement.appendChild(doc.createTextNode(this.getStatus()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getLocalSignerReference() {
		return localSignerReference;
	}

	public void setLocalSignerReference(String localSignerReference) {
		this.localSignerReference = localSignerReference;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
