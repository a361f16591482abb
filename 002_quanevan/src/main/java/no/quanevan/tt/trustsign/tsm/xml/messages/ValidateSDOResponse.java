/*
 * Holds the result of an SDO validation, a status string and an optional error message, and maps
 * them to and from the ValidateSDOResponse element. Reading takes the first SDOStatus and
 * ValidationErrorMessage elements found anywhere in the document. Writing puts the header fields
 * first, then these two in that order, each only when it is non-null.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ValidateSDOResponse message that contains the status of the SDO
 * validated and, if it is not valid, the reason.
 */
public class ValidateSDOResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -5380367711959999477L;
	private String sdoStatus = null;
	private String validationErrorMessage = null;

	public ValidateSDOResponse() {
		this.setType("ValidateSDOResponse");
	}

	public ValidateSDOResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("SDOStatus");
		// Only the first child node's value is read. If the element starts with a child element
		// rather than text, getNodeValue yields null and the field stays null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSDOStatus(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("ValidationErrorMessage");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setValidationErrorMessage(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ValidateSDOResponse", doc);

		if (null != this.getSDOStatus()) {
			Element childElement = doc.createElement("SDOStatus");
			childElement.appendChild(doc.createTextNode(this.getSDOStatus()));
			root.appendChild(childElement);
		}

		// The error message is written whenever it is set, whatever the status value is; no check
		// ties the two together.
		if (null != this.getValidationErrorMessage()) {
			Element childElement = doc.createElement("ValidationErrorMessage");
			childElement.appendChild(doc.createTextNode(this.getValidationErrorMessage()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getSDOStatus() {
		return sdoStatus;
	}

	public void setSDOStatus(String sdoStatus) {
		this.sdoStatus = sdoStatus;
	}

	public String getValidationErrorMessage() {
		return validationErrorMessage;
	}

	public void setValidationErrorMessage(String validationErrorMessage) {
		this.validationErrorMessage = validationErrorMessage;
	}
}
