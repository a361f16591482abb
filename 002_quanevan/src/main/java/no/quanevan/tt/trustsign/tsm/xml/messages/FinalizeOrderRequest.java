package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the FinalizeOrder request message, which finalizes the order given in
 * the header.
 */
public class FinalizeOrderRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -4356935765472194102L;

	public FinalizeOrderRequest() {
	}

	public FinalizeOrderRequest(Document doc) {
		// Only the header is read; the order to finalize travels there.
		super("FinalizeOrder", doc);

		this.setType("FinalizeOrder");
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		// Writes only the header.
		Element root = this.toXMLHeader("FinalizeOrder", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}
}
