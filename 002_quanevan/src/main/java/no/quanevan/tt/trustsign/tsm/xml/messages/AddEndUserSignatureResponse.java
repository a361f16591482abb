/*
 * Carries one integer, the count of signing processes that remain. It is read from the first
 * RemainingSignProcesses element and written back by toXML after the header. isTransactional
 * reports false.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the AddEndUserSignatureResponse message that contains the number of
 * signing processes that remain.
 */
public class AddEndUserSignatureResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -4092562456088196953L;
	/**
	 * Stays 0 when the element is absent or empty.
	 */
	private int remainingSignProcesses = 0;

	public AddEndUserSignatureResponse() {
		this.setType("AddEndUserSignatureResponse");
	}

	public AddEndUserSignatureResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("RemainingSignProcesses");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Integer.parseInt throws NumberFormatException on text that is not a plain decimal
			// int, for example " 3", and then the constructor fails.
			this.setRemainingSignProcesses(Integer.parseInt(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("AddEndUserSignatureResponse", doc);

		// Always written, so a response whose count was never set serialises as 0.
		Element remainingElement = doc.createElement("RemainingSignProcesses");
		remainingElement.appendChild(doc.createTextNode(Integer.toString(this.getRemainingSignProcesses())));
		root.appendChild(remainingElement);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public int getRemainingSignProcesses() {
		return remainingSignProcesses;
	}

	public void setRemainingSignProcesses(int remainingSignProcesses) {
		this.remainingSignProcesses = remainingSignProcesses;
	}
}
