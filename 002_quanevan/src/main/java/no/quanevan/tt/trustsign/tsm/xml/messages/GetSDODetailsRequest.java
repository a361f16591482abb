/*
 * Builds and parses a GetSDODetails request: a local document reference, written only when set,
 * and a verify flag that is always written. On parsing, both values are read from anywhere in the
 * document.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSDODetails request message, which fetches the signatures of the
 * SDO of a document, optionally verifying the SDO.
 */
public class GetSDODetailsRequest extends BaseRequestMessage {
	private static final long serialVersionUID = -7378069210250763252L;
	private String localDocumentReference = null;
	/**
	 * Defaults to false. Parsing sets it to true only for text equal to "true" ignoring case, so
	 * "1" or "yes" read as false.
	 */
	private boolean verifySDO = false;

	public GetSDODetailsRequest() {
	}

	public GetSDODetailsRequest(Document doc) {
		super("GetSDODetails", doc);

		this.setType("GetSDODetails");

		// The first LocalDocumentReference element in document order is used. A missing or empty
		// one leaves the reference null, and toXML then omits it.
		NodeList nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = doc.getElementsByTagName("VerifySDO");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setVerifySDO("true".equalsIgnoreCase(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSDODetails", doc);

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		// VerifySDO is always written, as "true" or "false".
		Element verifySDOElement = doc.createElement("VerifySDO");
		// Writing false explicitly means a round trip always yields a VerifySDO element, even when
		// the source had none.
		verifySDOElement.appendChild(doc.createTextNode(this.isVerifySDO() ? "true" : "false"));
		root.appendChild(verifySDOElement);

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public boolean isVerifySDO() {
		return verifySDO;
	}

	public void setVerifySDO(boolean verifySDO) {
		this.verifySDO = verifySDO;
	}
}
