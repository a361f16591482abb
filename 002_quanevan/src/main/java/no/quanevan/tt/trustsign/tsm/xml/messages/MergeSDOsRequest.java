package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the MergeSDOs request message, which merges several SDOs into one. Each
 * SDO is written as its own SDO element in the message.
 */
public class MergeSDOsRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 7234479328387748689L;
	private ArrayList<String> sdos = null;

	public MergeSDOsRequest() {
	}

	public MergeSDOsRequest(Document doc) {
		super("MergeSDOs", doc);

		this.setType("MergeSDOs");

		// Each SDO element is one SDO; one without B64SDOBytes text is skipped.
		NodeList nl = doc.getElementsByTagName("SDO");
		for (int i = 0; i < nl.getLength(); i++) {
			// Within each SDO, only the first B64SDOBytes at any depth is used, so one SDO element
			// yields at most one entry.
			NodeList bytesNl = ((Element)nl.item(i)).getElementsByTagName("B64SDOBytes");
			if (bytesNl.getLength() > 0 && bytesNl.item(0).getFirstChild() != null) {
				this.addSDO(bytesNl.item(0).getFirstChild().getNodeValue());
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("MergeSDOs", doc);

		// Each SDO is written directly in the message, with no wrapper element.
		if (null != this.getSDOs()) {
			for (int i = 0; i < this.getSDOs().size(); i++) {
				Element sdoElement = doc.createElement("SDO");
				Element childElement = doc.createElement("B64SDOBytes");
				childElement.appendChild(doc.createTextNode(this.getSDOs().get(i)));
				sdoElement.appendChild(childElement);
				root.appendChild(sdoElement);
			}
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public ArrayList<String> getSDOs() {
		return sdos;
	}

	public void setSDOs(ArrayList<String> sdos) {
		// The list is stored as given, so addSDO appends to the caller's list.
		this.sdos = sdos;
	}

	public void addSDO(String b64SDOBytes) {
		// The list is created lazily on the first add.
		if (null == this.sdos) {
			this.sdos = new ArrayList<String>();
		}
		this.sdos.add(b64SDOBytes);
	}
}
