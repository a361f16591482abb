/*
 * Carries the ModifyResult text of a ModifySignerResponse as an uninterpreted string, parsed from
 * and written to a DOM Document.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifySignerResponse message that contains the result of the
 * ModifySigner request.
 */
public class ModifySignerResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -5766070859743525690L;
	private String modifyResult = null;

	/**
	 * Only the no-argument constructor sets the type name here.
	 */
	public ModifySignerResponse() {
		this.setType("ModifySignerResponse");
	}

	public ModifySignerResponse(Document doc) {
		super(doc);

		NodeList nl = doc.getElementsByTagName("ModifyResult");
		// An absent or empty ModifyResult leaves the field null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setModifyResult(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifySignerResponse", doc);

		// A null result is omitted instead of being written as an empty element.
		if (null != this.getModifyResult()) {
			Element childElement = doc.createElement("ModifyResult");
			childElement.appendChild(doc.createTextNode(this.getModifyResult()));
			root.appendChild(childElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getModifyResult() {
		return modifyResult;
	}

	public void setModifyResult(String modifyResult) {
		this.modifyResult = modifyResult;
	}
}
