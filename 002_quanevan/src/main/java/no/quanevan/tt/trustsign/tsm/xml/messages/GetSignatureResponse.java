/*
 * Holds a base64 signature and a base64 OCSP response as plain strings, parsed from a DOM Document
 * and written back by toXML. No decoding happens here; the text is stored and emitted as is.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSignatureResponse message that contains the signature and its
 * OCSP response.
 */
public class GetSignatureResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 2518805127294579169L;
	private String b64Signature = null;
	private String b64OCSP = null;

	/**
	 * Only this constructor sets the type; the Document constructor leaves it to the base class.
	 */
	public GetSignatureResponse() {
		this.setType("GetSignatureResponse");
	}

	public GetSignatureResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("B64Signature");
		// Takes only the first child node's value; if that child is an element rather than text,
		// the DOM gives null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64Signature(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("B64OCSP");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setB64OCSP(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSignatureResponse", doc);

		// Each field is written only when non-null, the signature first and then the OCSP
		// response.
		if (null != this.getB64Signature()) {
			Element childElement = doc.createElement("B64Signature");
			childElement.appendChild(doc.createTextNode(this.getB64Signature()));
			root.appendChild(childElement);
		}

		if (null != this.getB64OCSP()) {
			Element childElement = doc.createElement("B64OCSP");
			childElement.appendChild(doc.createTextNode(this.getB64OCSP()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getB64Signature() {
		return b64Signature;
	}

	public void setB64Signature(String b64Signature) {
		this.b64Signature = b64Signature;
	}

	public String getB64OCSP() {
		return b64OCSP;
	}

	public void setB64OCSP(String b64OCSP) {
		this.b64OCSP = b64OCSP;
	}
}
