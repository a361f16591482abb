/*
 * Wraps one Signer container for a ModifySigner request, handing parsing and writing to Signer's
 * Element constructor and its toXML(doc).
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Signer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the ModifySigner request message, which replaces a signer of an order.
 */
public class ModifySignerRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 4487153448892097408L;
	private Signer signer = null;

	public ModifySignerRequest() {
	}

	public ModifySignerRequest(Document doc) {
		super("ModifySigner", doc);

		this.setType("ModifySigner");

		NodeList nl = doc.getElementsByTagName("Signer");
		// The search covers the whole Document: the first Signer element anywhere is taken, and
		// only if it has a child node.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSigner(new Signer((Element)nl.item(0)));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("ModifySigner", doc);

		if (null != this.getSigner()) {
			// The Signer element goes straight under the header element, with no wrapper.
			root.appendChild(this.getSigner().toXML(doc));
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return true;
	}

	public Signer getSigner() {
		return signer;
	}

	public void setSigner(Signer signer) {
		this.signer = signer;
	}
}
