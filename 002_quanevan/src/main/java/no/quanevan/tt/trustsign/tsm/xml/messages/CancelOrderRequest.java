package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the CancelOrder request message, which cancels the order given in the
 * header.
 */
public class CancelOrderRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 1756415776241351712L;

	public CancelOrderRequest() {
	}

	public CancelOrderRequest(Document doc) {
		// Only the header is read; the order to cancel travels there.
		super("CancelOrder", doc);

		this.setType("CancelOrder");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		// Writes only the header.
		Element root = this.toXMLHeader("CancelOrder", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}
}
