/*
 * Carries the order deadline returned by ModifyOrderDeadline. It converts between java.util.Date
 * and XML text through DateUtility in both directions, so the text format is whatever that class
 * defines.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifyOrderDeadlineResponse message that contains the new deadline
 * of the order.
 */
public class ModifyOrderDeadlineResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 4203927371867894147L;
	/**
	 * Stays null when the response has no OrderDeadline text.
	 */
	private Date orderDeadline = null;

	public ModifyOrderDeadlineResponse() {
		this.setType("ModifyOrderDeadlineResponse");
	}

	public ModifyOrderDeadlineResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("OrderDeadline");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Conversion happens at parse time; whatever DateUtility.XMLToDate returns for the
			// text is stored.
			this.setOrderDeadline(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifyOrderDeadlineResponse", doc);

		// A null deadline writes no element.
		if (null != this.getOrderDeadline()) {
			Element childElement = doc.createElement("OrderDeadline");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getOrderDeadline())));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public Date getOrderDeadline() {
		return orderDeadline;
	}

	public void setOrderDeadline(Date orderDeadline) {
		this.orderDeadline = orderDeadline;
	}
}
