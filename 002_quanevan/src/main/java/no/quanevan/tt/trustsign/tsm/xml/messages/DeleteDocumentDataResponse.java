/*
 * A response with the header only. Its type comes from the message element's name when it is read
 * from a Document, and from the no-arg constructor otherwise; toXML adds nothing beyond the
 * header.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the DeleteDocumentDataResponse message, which carries the header only.
 */
public class DeleteDocumentDataResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -5466632002893347641L;

	public DeleteDocumentDataResponse() {
		this.setType("DeleteDocumentDataResponse");
	}

	public DeleteDocumentDataResponse(Document doc) {
		super(doc);
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("DeleteDocumentDataResponse", doc);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
