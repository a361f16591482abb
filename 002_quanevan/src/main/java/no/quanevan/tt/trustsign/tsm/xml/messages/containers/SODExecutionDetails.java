/*
 * Converts an order's execution details between a DOM element and two fields, an optional deadline
 * and a display flag. The element constructor reads them and toXML writes them back into a new
 * element. DateUtility turns the deadline into xs:dateTime text and back, so a deadline written by
 * toXML is parsed again by the constructor.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the ExecutionDetails of an order:
 * 
 *	<ExecutionDetails>
 *		<OrderDeadline></OrderDeadline>
 *		<DisplayProcessInfo>true/false</DisplayProcessInfo>
 *	</ExecutionDetails>
 */
public class SODExecutionDetails implements Serializable {
	private static final long serialVersionUID = 3349207518612640372L;

	/**
	 * Null means no deadline, and toXML then leaves out the OrderDeadline element.
	 */
	private Date orderDeadline = null;
	/**
	 * Stays false when DisplayProcessInfo is absent or empty, because the constructor only sets it
	 * when text is present.
	 */
	private boolean displayProcessInfo = false;

	public SODExecutionDetails() {
	}

	public SODExecutionDetails(Element element) {
		// getElementsByTagName searches all descendants, so the first OrderDeadline at any depth
		// is used. An empty element has no first child and leaves the deadline null.
		NodeList nl = element.getElementsByTagName("OrderDeadline");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Text that is not an xs:dateTime makes DateUtility throw IllegalArgumentException,
			// which leaves the constructor unhandled.
			this.setOrderDeadline(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("DisplayProcessInfo");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Only "true", in any letter case, gives true, so "TRUE" gives true while "yes" or "1"
			// give false.
			this.setDisplayProcessInfo("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// Created by doc but not attached to it; the caller appends the returned element where it
		// belongs.
		Element root = doc.createElement("ExecutionDetails");

		if (null != this.getOrderDeadline()) {
			Element childElement = doc.createElement("OrderDeadline");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getOrderDeadline())));
			root.appendChild(childElement);
		}

		// DisplayProcessInfo is always written.
		Element displayElement = doc.createElement("DisplayProcessInfo");
		displayElement.appendChild(doc.createTextNode(this.isDisplayProcessInfo() ? "true" : "false"));
		root.appendChild(displayElement);

		return root;
	}

	public Date getOrderDeadline() {
		return orderDeadline;
	}

	public void setOrderDeadline(Date orderDeadline) {
		this.orderDeadline = orderDeadline;
	}

	public boolean isDisplayProcessInfo() {
		return displayProcessInfo;
	}

	public void setDisplayProcessInfo(boolean displayProcessInfo) {
		this.displayProcessInfo = displayProcessInfo;
	}
}
