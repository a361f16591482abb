package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SDOSignature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSDODetailsResponse message that contains the signatures of the
 * SDO specified in the GetSDODetails request.
 */
public class GetSDODetailsResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -552570400825325064L;
	private ArrayList<SDOSignature> sdoSignatures = null;

	public GetSDODetailsResponse() {
		this.setType("GetSDODetailsResponse");
	}

	/**
	 * Signatures keep the order they have in the document, and toXML writes them back in list
	 * order.
	 */
	public GetSDODetailsResponse(Document doc) {
		super(doc);

		// Only the first SDOSignatures element is read; the list stays null when it is empty.
		NodeList nl = doc.getElementsByTagName("SDOSignatures");
		if (nl.getLength() > 0) {
			// Matches SDOSignature at any depth below the first SDOSignatures element, in document
			// order.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("SDOSignature");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addSDOSignature(new SDOSignature((Element)itemNl.item(i)));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSDODetailsResponse", doc);

		// A null or empty list writes no SDOSignatures element.
		if (null != this.getSDOSignatures() && !this.getSDOSignatures().isEmpty()) {
			Element listElement = doc.createElement("SDOSignatures");
			for (int i = 0; i < this.getSDOSignatures().size(); i++) {
				listElement.appendChild(this.getSDOSignatures().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public ArrayList<SDOSignature> getSDOSignatures() {
		return sdoSignatures;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setSDOSignatures(ArrayList<SDOSignature> sdoSignatures) {
		this.sdoSignatures = sdoSignatures;
	}

	public void addSDOSignature(SDOSignature sdoSignature) {
		// The list is created lazily on the first add.
		if (null == this.sdoSignatures) {
			this.sdoSignatures = new ArrayList<SDOSignature>();
		}
		this.sdoSignatures.add(sdoSignature);
	}
}
