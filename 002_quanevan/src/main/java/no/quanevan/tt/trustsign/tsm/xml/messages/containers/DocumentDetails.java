package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the details of one document of an order:
 * 
 *	<DocumentDetails>
 *		<Document></Document>
 *	</DocumentDetails>
 */
public class DocumentDetails implements Serializable {
	private static final long serialVersionUID = -1830646935236001497L;

	private Doc document = null;

	public DocumentDetails() {
	}

	/**
	 * Takes the first Document element among all descendants. One with no child nodes is skipped
	 * and leaves document null.
	 */
	public DocumentDetails(Element element) {
		NodeList nl = element.getElementsByTagName("Document");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setDocument(new Doc((Element)nl.item(0)));
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// An unset document gives an empty DocumentDetails element. The result is unattached, and
		// the caller appends it.
		Element root = doc.createElement("DocumentDetails");

		if (null != this.getDocument()) {
			// Doc also attaches its element under the document's first child; appending it here
			// moves it.
			root.appendChild(this.getDocument().toXML(doc));
		}

		return root;
	}

	public Doc getDocument() {
		return document;
	}

	public void setDocument(Doc document) {
		this.document = document;
	}
}
