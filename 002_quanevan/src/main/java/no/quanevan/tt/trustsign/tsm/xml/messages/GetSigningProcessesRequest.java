/*
 * Reads and writes the one optional status filter of a GetSigningProcesses request, kept as free
 * text with no check on its value.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSigningProcesses request message, which fetches the signing
 * processes of an order, optionally filtered on their status.
 */
public class GetSigningProcessesRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -2562959875838689463L;
	private String signingProcessStatusFilter = null;

	/**
	 * Sets no type; only the Document constructor calls setType, after the base class has read the
	 * Document.
	 */
	public GetSigningProcessesRequest() {
	}

	public GetSigningProcessesRequest(Document doc) {
		super("GetSigningProcesses", doc);

		this.setType("GetSigningProcesses");

		NodeList nl = doc.getElementsByTagName("SigningProcessStatusFilter");
		// With no SigningProcessStatusFilter element, or an empty one, the filter stays null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSigningProcessStatusFilter(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSigningProcesses", doc);

		// A null filter writes no element, so the output carries no filter at all.
		if (null != this.getSigningProcessStatusFilter()) {
			Element childElement = doc.createElement("SigningProcessStatusFilter");
			childElement.appendChild(doc.createTextNode(this.getSigningProcessStatusFilter()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getSigningProcessStatusFilter() {
		return signingProcessStatusFilter;
	}

	public void setSigningProcessStatusFilter(String signingProcessStatusFilter) {
		this.signingProcessStatusFilter = signingProcessStatusFilter;
	}
}
