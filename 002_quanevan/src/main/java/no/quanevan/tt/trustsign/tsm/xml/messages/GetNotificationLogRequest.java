package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the GetNotificationLog request message, which asks for the notifications
 * sent for the order given in the header.
 */
public class GetNotificationLogRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 341784025537933026L;

	/**
	 * The type is left unset here; only the parsing constructor calls setType.
	 */
	public GetNotificationLogRequest() {
	}

	/**
	 * Reads nothing beyond what the base constructor takes from the header.
	 */
	public GetNotificationLogRequest(Document doc) {
		super("GetNotificationLog", doc);

		this.setType("GetNotificationLog");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetNotificationLog", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
