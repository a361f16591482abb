/*
 * Holds the base64 text of an XML document and of the XSL that presents it, and converts both to
 * and from an XML element. Each part is optional: the constructor sets only the parts that have
 * text, and toXML writes only the non-null ones, XML bytes before XSL bytes.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the XML document type XML, the XML bytes with the XSL that presents them:
 * 
 *	<XML>
 *		<B64XMLBytes></B64XMLBytes>
 *		<B64XSLBytes></B64XSLBytes>
 *	</XML>
 */
public class XML implements IDocType {
	private static final long serialVersionUID = -4990010473165323236L;

	private String b64XMLBytes = null;
	private String b64XSLBytes = null;

	public XML() {
	}

	public XML(Element element) {
		// The search covers all descendants, and only the first match's text is used. Neither
		// string is decoded or checked here.
		NodeList nl = element.getElementsByTagName("B64XMLBytes");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64XMLBytes(nl.item(0).getFirstChild().getNodeValue());
		}

		// The XSL is read on its own, so a document can carry XML bytes with no XSL, as the
		// service test's order does.
		nl = element.getElementsByTagName("B64XSLBytes");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64XSLBytes(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	@Override
	public Element toXML(Document doc) {
		Element root = doc.createElement("XML");

		if (null != this.getB64XMLBytes()) {
			Element childElement = doc.createElement("B64XMLBytes");
			childElement.appendChild(doc.createTextNode(this.getB64XMLBytes()));
			root.appendChild(childElement);
		}

		// When only the XSL is set, the output holds B64XSLBytes with no B64XMLBytes before it.
		if (null != this.getB64XSLBytes()) {
			Element childElement = doc.createElement("B64XSLBytes");
			childElement.appendChild(doc.createTextNode(this.getB64XSLBytes()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getB64XMLBytes() {
		return b64XMLBytes;
	}

	public void setB64XMLBytes(String b64XMLBytes) {
		this.b64XMLBytes = b64XMLBytes;
	}

	public String getB64XSLBytes() {
		return b64XSLBytes;
	}

	public void setB64XSLBytes(String b64XSLBytes) {
		this.b64XSLBytes = b64XSLBytes;
	}
}
