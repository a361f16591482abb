/*
 * A response with the header only. The Document constructor leaves the type to
 * BaseResponseMessage, which takes it from the message element's name; toXML writes an empty
 * CancelOrderResponse element after the header.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the CancelOrderResponse message, which carries the header only.
 */
public class CancelOrderResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 5966593880782240214L;

	public CancelOrderResponse() {
		// Only this constructor sets the type outright.
		this.setType("CancelOrderResponse");
	}

	public CancelOrderResponse(Document doc) {
		super(doc);
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("CancelOrderResponse", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
