package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifyOrderDeadline request message, which moves the deadline of an
 * order by a number of days, optionally notifying the signers.
 */
public class ModifyOrderDeadlineRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -6513148625260390200L;
	/** The number of days the deadline is moved by. */
	private int shiftValue = 0;
	private boolean notify = false;

	public ModifyOrderDeadlineRequest() {
	}

	public ModifyOrderDeadlineRequest(Document doc) {
		super("ModifyOrderDeadline", doc);

		this.setType("ModifyOrderDeadline");

		NodeList nl = doc.getElementsByTagName("ShiftValue");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Integer.parseInt accepts a leading sign, so "-2" gives -2. It throws
			// NumberFormatException on text such as " 3" or "1.5", and the constructor then fails.
			this.setShiftValue(Integer.parseInt(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = doc.getElementsByTagName("Notify");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Only a case-insensitive "true" turns notification on. A missing element or any other
			// text leaves it off.
			this.setNotify("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifyOrderDeadline", doc);

		// ShiftValue is always written, so an unset shift goes out as "0".
		Element shiftValueElement = doc.createElement("ShiftValue");
		shiftValueElement.appendChild(doc.createTextNode(Integer.toString(this.getShiftValue())));
		root.appendChild(shiftValueElement);

		// Notify is always written, as "true" or "false".
		Element notifyElement = doc.createElement("Notify");
		notifyElement.appendChild(doc.createTextNode(this.isNotify() ? "true" : "false"));
		root.appendChild(notifyElement);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}

	public int getShiftValue() {
		return shiftValue;
	}

	public void setShiftValue(int shiftValue) {
		this.shiftValue = shiftValue;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}
}
