/*
 * Carries a MerchantSignDocument request: a description, one document body of type PDF, TEXT or
 * XML held through the IDocType interface, and a PKI type name. Parsing picks the body class from
 * the tag found inside DocType. toXML wraps whatever IDocType.toXML(doc) returns in a new DocType
 * element, so the concrete class decides the inner tag.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.IDocType;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.PDF;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Text;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the MerchantSignDocument request message, which has the merchant sign a
 * document with the given PKI type.
 */
public class MerchantSignDocumentRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 4428303479973168576L;
	private String description = null;
	/**
	 * Holds at most one body; each setDocType call replaces the previous one.
	 */
	private IDocType docType = null;
	private String merchantSigningPKIType = null;

	public MerchantSignDocumentRequest() {
	}

	public MerchantSignDocumentRequest(Document doc) {
		super("MerchantSignDocument", doc);

		this.setType("MerchantSignDocument");

		// The lookup spans the whole Document, but toXML writes Description before DocType, so in
		// its own output the top-level Description is found first.
		NodeList nl = doc.getElementsByTagName("Description");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setDescription(nl.item(0).getFirstChild().getNodeValue());
		}

		// As in Doc, a later type replaces an earlier one: XML wins over TEXT, and TEXT over PDF.
		nl = doc.getElementsByTagName("DocType");
		if (nl.getLength() > 0) {
			Element docTypeElem = (Element)nl.item(0);
			NodeList typeNl = docTypeElem.getElementsByTagName("PDF");
			// Each candidate needs a child node; an empty PDF element is ignored and does not
			// block TEXT or XML.
			if (typeNl.getLength() > 0 && typeNl.item(0).getFirstChild() != null) {
				this.setDocType(new PDF((Element)typeNl.item(0)));
			}
			typeNl = docTypeElem.getElementsByTagName("TEXT");
			if (typeNl.getLength() > 0 && typeNl.item(0).getFirstChild() != null) {
				this.setDocType(new Text((Element)typeNl.item(0)));
			}
			typeNl = docTypeElem.getElementsByTagName("XML");
			if (typeNl.getLength() > 0 && typeNl.item(0).getFirstChild() != null) {
				this.setDocType(new XML((Element)typeNl.item(0)));
			}
		}

		// The element is named SigningPKIType while the field is merchantSigningPKIType; both the
		// constructor and toXML use that tag.
		nl = doc.getElementsByTagName("SigningPKIType");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setMerchantSigningPKIType(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("MerchantSignDocument", doc);

		if (null != this.getDescription()) {
			Element childElement = doc.createElement("Description");
			childElement.appendChild(doc.createTextNode(this.getDescription()));
			root.appendChild(childElement);
		}

		if (null != this.getDocType()) {
			Element docTypeElement = doc.createElement("DocType");
			docTypeElement.appendChild(this.getDocType().toXML(doc));
			root.appendChild(docTypeElement);
		}

		if (null != this.getMerchantSigningPKIType()) {
			Element childElement = doc.createElement("SigningPKIType");
			childElement.appendChild(doc.createTextNode(this.getMerchantSigningPKIType()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		// Returns true, as InsertOrder does.
		return true;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IDocType getDocType() {
		return docType;
	}

	public void setDocType(IDocType docType) {
		this.docType = docType;
	}

	public String getMerchantSigningPKIType() {
		return merchantSigningPKIType;
	}

	public void setMerchantSigningPKIType(String merchantSigningPKIType) {
		this.merchantSigningPKIType = merchantSigningPKIType;
	}
}
