/*
 * Holds the error code and error text of a failed request, both as plain strings. The Document
 * constructor reads the header, then the first ErrorCode and the first ErrorText element. toXML
 * writes each of them only when it is set. isTransactional reports false.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ErrorResponse the ESign service returns, for any request, when it fails: an error code
 * and an error text beside the header.
 */
public class ErrorResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -6787281392394542035L;
	private String errorCode = null;
	private String errorText = null;

	public ErrorResponse() {
		this.setType("ErrorResponse");
	}

	/**
	 * The type comes from the message element's name, through BaseResponseMessage, not from a
	 * fixed string.
	 */
	public ErrorResponse(Document doc) {
		super(doc);

		// Only the first text child is read; an ErrorCode with no content leaves the field null.
		NodeList nl = doc.getElementsByTagName("ErrorCode");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setErrorCode(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("ErrorText");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setErrorText(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ErrorResponse", doc);

		// A null code or text writes no element, so an empty ErrorResponse carries the header
		// alone.
		if (null != this.getErrorCode()) {
			Element childElement = doc.createElement("ErrorCode");
			childElement.appendChild(doc.createTextNode(this.getErrorCode()));
			root.appendChild(childElement);
		}

		if (null != this.getErrorText()) {
			Element childElement = doc.createElement("ErrorText");
			childElement.appendChild(doc.createTextNode(this.getErrorText()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
