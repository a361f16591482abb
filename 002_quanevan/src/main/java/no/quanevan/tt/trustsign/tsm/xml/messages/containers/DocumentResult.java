/*
 * Maps one DocumentResult element to and from four fields: a document reference, the
 * B64DocumentBytes and B64SDOBytes text, and a partial flag. The Element constructor searches all
 * descendants of the given element, not only its direct children, and takes the first match for
 * each name. toXML builds a new element in the given document and returns it unattached, leaving
 * the caller to append it.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents one document returned by GetDocuments, its bytes and / or its SDO:
 * 
 *	<DocumentResult>
 *		<LocalDocumentReference></LocalDocumentReference>
 *		<B64DocumentBytes></B64DocumentBytes>
 *		<SDO>
 *			<B64SDOBytes></B64SDOBytes>
 *		</SDO>
 *		<IsPartial>true/false</IsPartial>
 *	</DocumentResult>
 */
public class DocumentResult implements Serializable {
	private static final long serialVersionUID = 6620431784190372215L;

	private String localDocumentReference = null;
	private String b64DocumentBytes = null;
	private String b64SDOBytes = null;
	/**
	 * The flag stays false unless an IsPartial element with text is found, so a missing element
	 * reads as false.
	 */
	private boolean partial = false;

	public DocumentResult() {
	}

	public DocumentResult(Element element) {
		NodeList nl = element.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("B64DocumentBytes");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64DocumentBytes(nl.item(0).getFirstChild().getNodeValue());
		}

		// B64SDOBytes is looked up only inside the first SDO element.
		nl = element.getElementsByTagName("SDO");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// nl is reassigned here to the SDO element's descendants. The IsPartial lookup below
			// searches from element again, so this reuse does not affect it.
			nl = ((Element)nl.item(0)).getElementsByTagName("B64SDOBytes");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setB64SDOBytes(nl.item(0).getFirstChild().getNodeValue());
			}
		}

		nl = element.getElementsByTagName("IsPartial");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The match ignores case: "TRUE" or "true" gives true, while any other text, such as
			// "1" or "yes", gives false.
			this.setPartial("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// Call this with the document the element will be appended to, since DOM will not insert
		// an element created in another document.
		Element root = doc.createElement("DocumentResult");

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		if (null != this.getB64DocumentBytes()) {
			Element childElement = doc.createElement("B64DocumentBytes");
			childElement.appendChild(doc.createTextNode(this.getB64DocumentBytes()));
			root.appendChild(childElement);
		}

		// SDO is left out entirely when no bytes are set.
		if (null != this.getB64SDOBytes()) {
			Element sdoElement = doc.createElement("SDO");
			Element childElement = doc.createElement("B64SDOBytes");
			childElement.appendChild(doc.createTextNode(this.getB64SDOBytes()));
			sdoElement.appendChild(childElement);
			root.appendChild(sdoElement);
		}

		// IsPartial is always written.
		Element partialElement = doc.createElement("IsPartial");
		// A result read without IsPartial therefore comes back out with IsPartial set to "false",
		// so a round trip adds this element.
		partialElement.appendChild(doc.createTextNode(this.isPartial() ? "true" : "false"));
		root.appendChild(partialElement);

		return root;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public String getB64DocumentBytes() {
		return b64DocumentBytes;
	}

	public void setB64DocumentBytes(String b64DocumentBytes) {
		this.b64DocumentBytes = b64DocumentBytes;
	}

	public String getB64SDOBytes() {
		return b64SDOBytes;
	}

	public void setB64SDOBytes(String b64SDOBytes) {
		this.b64SDOBytes = b64SDOBytes;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}
}
