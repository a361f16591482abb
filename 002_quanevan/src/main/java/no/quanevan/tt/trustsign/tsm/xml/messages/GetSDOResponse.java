/*
 * Maps a GetSDOResponse between a DOM Document and two fields: base64 SDO text and a sealed flag.
 * The Document constructor pulls both out of the parsed tree. toXML rebuilds the same elements
 * under the element that toXMLHeader makes. It then appends that element to the first child of the
 * Document from super.toXML(), so that Document must already have a root.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSDOResponse message that contains the SDO of the document
 * specified in the GetSDO request and whether it is sealed.
 */
public class GetSDOResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -1137954402422670444L;
	private String b64SDOBytes = null;
	/**
	 * Stays false unless an SDOSealed element with text is read or the setter is called.
	 */
	private boolean sdoSealed = false;

	public GetSDOResponse() {
		this.setType("GetSDOResponse");
	}

	public GetSDOResponse(Document doc) {
		super(doc);

		// B64SDOBytes is looked up only inside the first SDO element.
		NodeList nl = doc.getElementsByTagName("SDO");
		// The SDO element must have at least one child node; otherwise the bytes lookup is skipped
		// and the field stays null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			NodeList bytesNl = ((Element)nl.item(0)).getElementsByTagName("B64SDOBytes");
			if (bytesNl.getLength() > 0 && bytesNl.item(0).getFirstChild() != null) {
				this.setB64SDOBytes(bytesNl.item(0).getFirstChild().getNodeValue());
			}
		}

		nl = doc.getElementsByTagName("SDOSealed");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The match ignores case, so "TRUE" gives true, but any other text, such as "yes", "1"
			// or " true" with a space, gives false.
			this.setSDOSealed("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSDOResponse", doc);

		// With no bytes, no SDO element is written at all, so a reader of the output also ends
		// with null.
		if (null != this.getB64SDOBytes()) {
			Element sdoElement = doc.createElement("SDO");
			Element childElement = doc.createElement("B64SDOBytes");
			childElement.appendChild(doc.createTextNode(this.getB64SDOBytes()));
			sdoElement.appendChild(childElement);
			root.appendChild(sdoElement);
		}

		// SDOSealed is always written, as "true" or "false".
		Element sdoSealedElement = doc.createElement("SDOSealed");
		sdoSealedElement.appendChild(doc.createTextNode(this.isSDOSealed() ? "true" : "false"));
		root.appendChild(sdoSealedElement);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getB64SDOBytes() {
		return b64SDOBytes;
	}

	public void setB64SDOBytes(String b64SDOBytes) {
		this.b64SDOBytes = b64SDOBytes;
	}

	public boolean isSDOSealed() {
		return sdoSealed;
	}

	public void setSDOSealed(boolean sdoSealed) {
		this.sdoSealed = sdoSealed;
	}
}
