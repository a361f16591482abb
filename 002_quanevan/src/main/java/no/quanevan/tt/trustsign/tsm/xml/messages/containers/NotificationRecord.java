/*
 * Represents one notification record as four strings and a sent time, and converts it to and from
 * a NotificationRecord element. The Element constructor copies the text of the first matching
 * descendant for each name and turns the sent time into a Date with DateUtility.XMLToDate. toXML
 * builds the element in the given document, writes the time back with DateUtility.DateToXML, skips
 * every null field and returns the element unattached.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents one notification sent for an order:
 * 
 *	<NotificationRecord>
 *		<Recipient></Recipient>
 *		<ChannelType></ChannelType>
 *		<EndPoint></EndPoint>
 *		<NotificationSentTime></NotificationSentTime>
 *		<NotificationStatus></NotificationStatus>
 *	</NotificationRecord>
 */
public class NotificationRecord implements Serializable {
	private static final long serialVersionUID = -4065344614623198886L;

	private String recipient = null;
	private String channelType = null;
	private String endPoint = null;
	/**
	 * The time is kept as a Date rather than text, so it passes through DateUtility in both
	 * directions. Its text on output comes from DateToXML, not from the string that was read.
	 */
	private Date notificationSentTime = null;
	private String notificationStatus = null;

	public NotificationRecord() {
	}

	public NotificationRecord(Element element) {
		// Each lookup is independent, so the children may come in any order in the input, and only
		// the first occurrence of each name counts.
		NodeList nl = element.getElementsByTagName("Recipient");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setRecipient(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("ChannelType");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setChannelType(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("EndPoint");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setEndPoint(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("NotificationSentTime");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The conversion runs only when the element has a child node. An empty
			// NotificationSentTime leaves the field null without calling XMLToDate.
			this.setNotificationSentTime(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("NotificationStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setNotificationStatus(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// Children are written in field order (Recipient, ChannelType, EndPoint,
		// NotificationSentTime, NotificationStatus), and absent ones drop out without changing the
		// order of the rest.
		Element root = doc.createElement("NotificationRecord");

		if (null != this.getRecipient()) {
			Element childElement = doc.createElement("Recipient");
			childElement.appendChild(doc.createTextNode(this.getRecipient()));
			root.appendChild(childElement);
		}

		if (null != this.getChannelType()) {
			Element childElement = doc.createElement("ChannelType");
			childElement.appendChild(doc.createTextNode(this.getChannelType()));
			root.appendChild(childElement);
		}

		if (null != this.getEndPoint()) {
			Element childElement = doc.createElement("EndPoint");
			childElement.appendChild(doc.createTextNode(this.getEndPoint()));
			root.appendChild(childElement);
		}

		// The time is null-checked first, because DateToXML is given the Date directly and is
		// called only for a time that is set.
		if (null != this.getNotificationSentTime()) {
			Element childElement = doc.createElement("NotificationSentTime");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getNotificationSentTime())));
			root.appendChild(childElement);
		}

		if (null != this.getNotificationStatus()) {
			Element childElement = doc.createElement("NotificationStatus");
			childElement.appendChild(doc.createTextNode(this.getNotificationStatus()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public Date getNotificationSentTime() {
		return notificationSentTime;
	}

	public void setNotificationSentTime(Date notificationSentTime) {
		this.notificationSentTime = notificationSentTime;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
}
