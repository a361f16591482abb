/*
 * Parses and writes the single SignedJWT text of a MerchantSignDocumentResponse, keeping the token
 * as an opaque string.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the MerchantSignDocumentResponse message that contains the signed JWT.
 */
public class MerchantSignDocumentResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 1148687811654764621L;
	private String signedJWT = null;

	/**
	 * The Document constructor does not call setType; only this one does.
	 */
	public MerchantSignDocumentResponse() {
		this.setType("MerchantSignDocumentResponse");
	}

	public MerchantSignDocumentResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("SignedJWT");
		// An absent or empty SignedJWT leaves the field null, and toXML then omits the element.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSignedJWT(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("MerchantSignDocumentResponse", doc);

		// The whole token goes into one text node, whose markup characters the DOM escapes when it
		// is serialized.
		if (null != this.getSignedJWT()) {
			Element childElement = doc.createElement("SignedJWT");
			childElement.appendChild(doc.createTextNode(this.getSignedJWT()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		// Fixed at false for this response.
		return false;
	}

	public String getSignedJWT() {
		return signedJWT;
	}

	public void setSignedJWT(String signedJWT) {
		this.signedJWT = signedJWT;
	}
}
