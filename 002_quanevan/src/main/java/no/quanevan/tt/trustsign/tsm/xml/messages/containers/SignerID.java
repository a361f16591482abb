/*
 * Converts a signer's identifier, a type and a value, between a DOM element and two string fields.
 * The element constructor takes each one from the text of the first matching descendant. toXML
 * writes only the non-null fields into a new SignerID element, which it does not attach.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the SignerID specific XML:
 * 
 *	<SignerID>
 *		<IDType></IDType>
 *		<IDValue></IDValue>
 *	</SignerID>
 */
public class SignerID implements Serializable {
	private static final long serialVersionUID = -3180573287796183539L;

	private String idType = null;
	private String idValue = null;

	public SignerID() {
	}

	public SignerID(Element element) {
		// An absent or empty IDType leaves idType null, so a later toXML leaves it out rather than
		// writing an empty element.
		NodeList nl = element.getElementsByTagName("IDType");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setIDType(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("IDValue");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setIDValue(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		Element root = doc.createElement("SignerID");

		// An empty string is not null, so it is still written, as an element holding empty text.
		if (null != this.getIDType()) {
			Element childElement = doc.createElement("IDType");
			childElement.appendChild(doc.createTextNode(this.getIDType()));
			root.appendChild(childElement);
		}

		if (null != this.getIDValue()) {
			Element childElement = doc.createElement("IDValue");
			childElement.appendChild(doc.createTextNode(this.getIDValue()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getIDType() {
		return idType;
	}

	public void setIDType(String idType) {
		this.idType = idType;
	}

	public String getIDValue() {
		return idValue;
	}

	public void setIDValue(String idValue) {
		this.idValue = idValue;
	}
}
