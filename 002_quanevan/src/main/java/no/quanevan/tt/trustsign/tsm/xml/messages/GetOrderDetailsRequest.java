package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the GetOrderDetails request message, which asks for the details of the
 * order given in the header.
 */
public class GetOrderDetailsRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -1956872689079179895L;

	/**
	 * The type is left unset here; only the parsing constructor calls setType.
	 */
	public GetOrderDetailsRequest() {
	}

	/**
	 * Reads nothing beyond what the base constructor takes from the header.
	 */
	public GetOrderDetailsRequest(Document doc) {
		super("GetOrderDetails", doc);

		this.setType("GetOrderDetails");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetOrderDetails", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
