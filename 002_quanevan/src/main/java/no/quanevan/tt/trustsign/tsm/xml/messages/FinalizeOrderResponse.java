/*
 * A response with the header only. Its type is either fixed by the no-arg constructor or taken
 * from the element name when it is read from a Document, and toXML writes nothing beyond the
 * header.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the FinalizeOrderResponse message, which carries the header only.
 */
public class FinalizeOrderResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -1219065302972807390L;

	public FinalizeOrderResponse() {
		this.setType("FinalizeOrderResponse");
	}

	public FinalizeOrderResponse(Document doc) {
		super(doc);
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("FinalizeOrderResponse", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
