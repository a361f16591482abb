/*
 * Builds and parses a GetOrders search request with up to four optional filters: order status
 * text, signer text, and a start and an end time grouped under one TimeFilter element. Parsing
 * reads each filter from the whole document and turns the times into Dates with DateUtility. toXML
 * writes only the filters that are set, in the same fixed order, and converts the times back with
 * DateUtility. A request with no filter set serializes as just the header.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetOrders request message, which searches the merchant's orders by
 * status, signer and time.
 */
public class GetOrdersRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -8163950742675012946L;
	/**
	 * Each filter stays null until it is set or parsed, and a null filter is left out of the XML
	 * rather than written empty.
	 */
	private String orderStatusFilter = null;
	private String signerFilter = null;
	/**
	 * The two bounds are independent: either may be set alone, and nothing here checks that
	 * startTime comes before endTime.
	 */
	private Date startTime = null;
	private Date endTime = null;

	public GetOrdersRequest() {
	}

	/**
	 * The parsing constructor passes the element name to the base class, then sets the type and
	 * reads the filters.
	 */
	public GetOrdersRequest(Document doc) {
		super("GetOrders", doc);

		this.setType("GetOrders");

		// These lookups span the whole document, so the first matching element in document order
		// is taken, and an element without children leaves its filter null.
		NodeList nl = doc.getElementsByTagName("OrderStatusFilter");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setOrderStatusFilter(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("SignerFilter");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSignerFilter(nl.item(0).getFirstChild().getNodeValue());
		}

		// StartTime and EndTime are looked up only inside the first TimeFilter element.
		nl = doc.getElementsByTagName("TimeFilter");
		// A TimeFilter with no child nodes is skipped, so both times stay null. nl is reused here,
		// and the two inner lookups search only below that TimeFilter.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			Element timeFilterElem = (Element)nl.item(0);
			nl = timeFilterElem.getElementsByTagName("StartTime");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				// The text is converted by DateUtility.XMLToDate, and toXML writes it back with
				// DateToXML, so the two must agree on the format for a round trip to keep the
				// value.
				this.setStartTime(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
			}

			nl = timeFilterElem.getElementsByTagName("EndTime");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setEndTime(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetOrders", doc);

		if (null != this.getOrderStatusFilter()) {
			Element childElement = doc.createElement("OrderStatusFilter");
			childElement.appendChild(doc.createTextNode(this.getOrderStatusFilter()));
			root.appendChild(childElement);
		}

		if (null != this.getSignerFilter()) {
			Element childElement = doc.createElement("SignerFilter");
			childElement.appendChild(doc.createTextNode(this.getSignerFilter()));
			root.appendChild(childElement);
		}

		// TimeFilter is left out entirely when neither time is set.
		if (null != this.getStartTime() || null != this.getEndTime()) {
			// With only endTime set, the element holds just EndTime; with both set, StartTime
			// comes first.
			Element timeFilterElement = doc.createElement("TimeFilter");
			if (null != this.getStartTime()) {
				Element childElement = doc.createElement("StartTime");
				childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getStartTime())));
				timeFilterElement.appendChild(childElement);
			}
			if (null != this.getEndTime()) {
				Element childElement = doc.createElement("EndTime");
				childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getEndTime())));
				timeFilterElement.appendChild(childElement);
			}
			root.appendChild(timeFilterElement);
		}

		// The root is attached only after all filters are added.
		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getOrderStatusFilter() {
		return orderStatusFilter;
	}

	public void setOrderStatusFilter(String orderStatusFilter) {
		this.orderStatusFilter = orderStatusFilter;
	}

	public String getSignerFilter() {
		return signerFilter;
	}

	public void setSignerFilter(String signerFilter) {
		this.signerFilter = signerFilter;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
