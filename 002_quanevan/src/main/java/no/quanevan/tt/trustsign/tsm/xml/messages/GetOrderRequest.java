package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the GetOrder request message, which asks for the order given in the
 * header as it was inserted.
 */
public class GetOrderRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -1415879246988622778L;

	/**
	 * Leaves the type unset; only the document constructor calls setType.
	 */
	public GetOrderRequest() {
	}

	/**
	 * There are no body fields; everything comes from the header.
	 */
	public GetOrderRequest(Document doc) {
		super("GetOrder", doc);

		this.setType("GetOrder");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetOrder", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
