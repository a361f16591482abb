package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the GetOrderStatus request message, which asks for the status of the
 * order given in the header and of its documents and signers.
 */
public class GetOrderStatusRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -2203165432276570553L;

	/**
	 * The type is left unset here; only the parsing constructor calls setType.
	 */
	public GetOrderStatusRequest() {
	}

	/**
	 * Reads nothing beyond what the base constructor takes from the header.
	 */
	public GetOrderStatusRequest(Document doc) {
		super("GetOrderStatus", doc);

		this.setType("GetOrderStatus");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetOrderStatus", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
