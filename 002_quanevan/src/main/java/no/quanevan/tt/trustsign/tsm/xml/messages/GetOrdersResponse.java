package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetOrdersResponse message that contains the OrderIDs of the orders
 * found by the GetOrders request.
 */
public class GetOrdersResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 2209847766052165617L;
	private ArrayList<String> orderResults = null;

	public GetOrdersResponse() {
		this.setType("GetOrdersResponse");
	}

	public GetOrdersResponse(Document doc) {
		super(doc);

		// Only the first OrderResults element is read; the list stays null when it is empty. An
		// OrderResult without a ResultOrderID is skipped.
		NodeList nl = doc.getElementsByTagName("OrderResults");
		if (nl.getLength() > 0) {
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("OrderResult");
			for (int i = 0; i < itemNl.getLength(); i++) {
				// Only the first ResultOrderID of each OrderResult is taken, matched at any depth
				// inside it.
				NodeList idNl = ((Element)itemNl.item(i)).getElementsByTagName("ResultOrderID");
				if (idNl.getLength() > 0 && idNl.item(0).getFirstChild() != null) {
					this.addOrderResult(idNl.item(0).getFirstChild().getNodeValue());
				}
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetOrdersResponse", doc);

		// A null or empty list writes no OrderResults element.
		if (null != this.getOrderResults() && !this.getOrderResults().isEmpty()) {
			Element listElement = doc.createElement("OrderResults");
			for (int i = 0; i < this.getOrderResults().size(); i++) {
				// Each ID gets its own OrderResult holding a single ResultOrderID, the shape the
				// constructor reads back.
				Element resultElement = doc.createElement("OrderResult");
				Element idElement = doc.createElement("ResultOrderID");
				idElement.appendChild(doc.createTextNode(this.getOrderResults().get(i)));
				resultElement.appendChild(idElement);
				listElement.appendChild(resultElement);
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

	public ArrayList<String> getOrderResults() {
		return orderResults;
	}

	/**
	 * The caller's list is stored, not copied.
	 */
	public void setOrderResults(ArrayList<String> orderResults) {
		this.orderResults = orderResults;
	}

	/**
	 * Duplicates are kept, and IDs stay in call order.
	 */
	public void addOrderResult(String orderID) {
		// The list is created lazily on the first add.
		if (null == this.orderResults) {
			this.orderResults = new ArrayList<String>();
		}
		this.orderResults.add(orderID);
	}
}
