/*
 * Carries one B64SDOBytes string in the ValidateSDO request and converts it to and from XML. The
 * string is nested as SDO/B64SDOBytes after the header element that toXML builds.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ValidateSDO request message, which validates an SDO.
 */
public class ValidateSDORequest extends BaseRequestMessage {
	private static final long serialVersionUID = 3343823201876780866L;
	private String b64SDOBytes = null;

	public ValidateSDORequest() {
	}

	public ValidateSDORequest(Document doc) {
		super("ValidateSDO", doc);

		this.setType("ValidateSDO");

		// B64SDOBytes is looked up only inside the first SDO element.
		NodeList nl = doc.getElementsByTagName("SDO");
		// The first SDO element must have some child node, even whitespace text, before its
		// descendants are searched. An empty SDO element leaves the bytes null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			NodeList bytesNl = ((Element)nl.item(0)).getElementsByTagName("B64SDOBytes");
			if (bytesNl.getLength() > 0 && bytesNl.item(0).getFirstChild() != null) {
				this.setB64SDOBytes(bytesNl.item(0).getFirstChild().getNodeValue());
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ValidateSDO", doc);

		// With no bytes set, the SDO wrapper is omitted as well, so the output never holds an
		// empty SDO element.
		if (null != this.getB64SDOBytes()) {
			Element sdoElement = doc.createElement("SDO");
			Element childElement = doc.createElement("B64SDOBytes");
			childElement.appendChild(doc.createTextNode(this.getB64SDOBytes()));
			sdoElement.appendChild(childElement);
			root.appendChild(sdoElement);
		}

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
}
