/*
 * Carries the outcome of a ModifySigningProcess call as three optional text fields and converts
 * them to and from XML. The Document constructor lets the superclass read the document first, then
 * copies the text of the first ModifyStatus, NewStatus and StatusText elements found anywhere in
 * it. toXML writes the header fields first, then these three in that order, skipping any that are
 * null.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifySigningProcessResponse message that contains the outcome of
 * the ModifySigningProcess request and the new status of the signing process.
 */
public class ModifySigningProcessResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 1649553631257208703L;
	private String modifyStatus = null;
	private String newStatus = null;
	private String statusText = null;

	public ModifySigningProcessResponse() {
		// Only this no-argument constructor sets the type. The Document constructor does not call
		// setType.
		this.setType("ModifySigningProcessResponse");
	}

	public ModifySigningProcessResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("ModifyStatus");
		// An element with no child node, such as an empty ModifyStatus, is passed over, so its
		// field stays null and is left out again by toXML.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setModifyStatus(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("NewStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setNewStatus(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("StatusText");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setStatusText(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifySigningProcessResponse", doc);

		if (null != this.getModifyStatus()) {
			Element childElement = doc.createElement("ModifyStatus");
			childElement.appendChild(doc.createTextNode(this.getModifyStatus()));
			root.appendChild(childElement);
		}

		if (null != this.getNewStatus()) {
			Element childElement = doc.createElement("NewStatus");
			childElement.appendChild(doc.createTextNode(this.getNewStatus()));
			root.appendChild(childElement);
		}

		if (null != this.getStatusText()) {
			Element childElement = doc.createElement("StatusText");
			childElement.appendChild(doc.createTextNode(this.getStatusText()));
			root.appendChild(childElement);
		}

		// The finished element goes under the document's first child, so the document returned by
		// the superclass must already have a root.
		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getModifyStatus() {
		return modifyStatus;
	}

	public void setModifyStatus(String modifyStatus) {
		this.modifyStatus = modifyStatus;
	}

	public String getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}
