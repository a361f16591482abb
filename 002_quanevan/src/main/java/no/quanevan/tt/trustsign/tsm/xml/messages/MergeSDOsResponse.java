/*
 * Carries the result of a MergeSDOs call: the merged SDO as base64 text and a free-text status
 * note, parsed from and written to a DOM Document. Unlike the request, the merged bytes sit
 * directly in B64MergedSDOBytes, with no SDO wrapper element.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the MergeSDOsResponse message that contains the merged SDO and a
 * status note.
 */
public class MergeSDOsResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -1332038063207937721L;
	private String b64MergedSDOBytes = null;
	private String statusNote = null;

	public MergeSDOsResponse() {
		this.setType("MergeSDOsResponse");
	}

	public MergeSDOsResponse(Document doc) {
		super(doc);

		// The tag name differs from the request's B64SDOBytes, so this lookup does not pick up
		// request-side SDO elements.
		NodeList nl = doc.getElementsByTagName("B64MergedSDOBytes");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64MergedSDOBytes(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("StatusNote");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setStatusNote(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("MergeSDOsResponse", doc);

		// Each optional field is written only when set; a response with neither field holds only
		// the header element.
		if (null != this.getB64MergedSDOBytes()) {
			Element childElement = doc.createElement("B64MergedSDOBytes");
			childElement.appendChild(doc.createTextNode(this.getB64MergedSDOBytes()));
			root.appendChild(childElement);
		}

		if (null != this.getStatusNote()) {
			Element childElement = doc.createElement("StatusNote");
			childElement.appendChild(doc.createTextNode(this.getStatusNote()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getB64MergedSDOBytes() {
		return b64MergedSDOBytes;
	}

	public void setB64MergedSDOBytes(String b64MergedSDOBytes) {
		this.b64MergedSDOBytes = b64MergedSDOBytes;
	}

	public String getStatusNote() {
		return statusNote;
	}

	public void setStatusNote(String statusNote) {
		this.statusNote = statusNote;
	}
}
