package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.NotificationRecord;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetNotificationLogResponse message that contains the number of hits
 * and the notifications sent for the order specified in the GetNotificationLog request.
 */
public class GetNotificationLogResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 5103276842318843379L;
	private int searchHits = 0;
	private ArrayList<NotificationRecord> notificationRecords = null;

	public GetNotificationLogResponse() {
		this.setType("GetNotificationLogResponse");
	}

	/**
	 * Elements are found by tag name anywhere in the document, so their order does not matter
	 * here.
	 */
	public GetNotificationLogResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("SearchHits");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// Text that is not a plain integer, including surrounding whitespace, makes
			// Integer.parseInt throw NumberFormatException out of the constructor. An empty
			// element leaves the count at 0.
			this.setSearchHits(Integer.parseInt(nl.item(0).getFirstChild().getNodeValue()));
		}

		// Only the first NotificationRecords element is read; the list stays null when it is empty.
		nl = doc.getElementsByTagName("NotificationRecords");
		if (nl.getLength() > 0) {
			// Matches NotificationRecord at any depth below the wrapper, not only direct children.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("NotificationRecord");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addNotificationRecord(new NotificationRecord((Element)itemNl.item(i)));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetNotificationLogResponse", doc);

		// SearchHits is always written, as 0 when never set.
		Element hitsElement = doc.createElement("SearchHits");
		hitsElement.appendChild(doc.createTextNode(Integer.toString(this.getSearchHits())));
		root.appendChild(hitsElement);

		// A null or empty list writes no NotificationRecords element.
		if (null != this.getNotificationRecords() && !this.getNotificationRecords().isEmpty()) {
			Element listElement = doc.createElement("NotificationRecords");
			for (int i = 0; i < this.getNotificationRecords().size(); i++) {
				listElement.appendChild(this.getNotificationRecords().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public int getSearchHits() {
		return searchHits;
	}

	public void setSearchHits(int searchHits) {
		this.searchHits = searchHits;
	}

	public ArrayList<NotificationRecord> getNotificationRecords() {
		return notificationRecords;
	}

	/**
	 * The given list is stored as is, not copied, so later changes to it show in the message.
	 */
	public void setNotificationRecords(ArrayList<NotificationRecord> notificationRecords) {
		this.notificationRecords = notificationRecords;
	}

	public void addNotificationRecord(NotificationRecord notificationRecord) {
		// The list is created lazily on the first add.
		if (null == this.notificationRecords) {
			this.notificationRecords = new ArrayList<NotificationRecord>();
		}
		this.notificationRecords.add(notificationRecord);
	}
}
