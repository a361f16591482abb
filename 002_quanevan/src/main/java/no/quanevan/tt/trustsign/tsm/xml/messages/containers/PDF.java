/*
 * Implements IDocType for PDF documents by holding the B64DocumentBytes text and mapping it to and
 * from a PDF element with that single child.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the PDF document type XML:
 * 
 *	<PDF>
 *		<B64DocumentBytes></B64DocumentBytes>
 *	</PDF>
 */
public class PDF implements IDocType {
	private static final long serialVersionUID = 7609800471944056919L;

	private String b64DocumentBytes = null;

	public PDF() {
	}

	public PDF(Element element) {
		NodeList nl = element.getElementsByTagName("B64DocumentBytes");
		// An empty B64DocumentBytes element leaves the bytes null, and toXML then writes a PDF
		// element with no children.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64DocumentBytes(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	@Override
	public Element toXML(Document doc) {
		// The element is created in the given document but not attached; the caller appends it.
		Element root = doc.createElement("PDF");

		if (null != this.getB64DocumentBytes()) {
			Element childElement = doc.createElement("B64DocumentBytes");
			childElement.appendChild(doc.createTextNode(this.getB64DocumentBytes()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getB64DocumentBytes() {
		return b64DocumentBytes;
	}

	public void setB64DocumentBytes(String b64DocumentBytes) {
		this.b64DocumentBytes = b64DocumentBytes;
	}
}
