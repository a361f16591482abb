package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the InsertOrderResponse message, which carries the header only: the
 * OrderID the service gave the new order.
 */
public class InsertOrderResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -1076248140015159313L;

	public InsertOrderResponse() {
		this.setType("InsertOrderResponse");
	}

	/**
	 * Everything read comes from the base class, and no further elements are parsed here.
	 */
	public InsertOrderResponse(Document doc) {
		super(doc);
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("InsertOrderResponse", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
