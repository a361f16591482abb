package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SigningProcessResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetSigningProcessesResponse message that contains the signing
 * processes of the order specified in the GetSigningProcesses request.
 */
public class GetSigningProcessesResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 4305725680438553509L;
	private ArrayList<SigningProcessResult> signingProcessResults = null;

	public GetSigningProcessesResponse() {
		this.setType("GetSigningProcessesResponse");
	}

	public GetSigningProcessesResponse(Document doc) {
		super(doc);

		// Only the first SigningProcessResults element is read; the list stays null when it is empty.
		NodeList nl = doc.getElementsByTagName("SigningProcessResults");
		if (nl.getLength() > 0) {
			// SigningProcessResult elements are matched at any depth under the first wrapper, in
			// document order, and the list keeps that order.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("SigningProcessResult");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addSigningProcessResult(new SigningProcessResult((Element)itemNl.item(i)));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetSigningProcessesResponse", doc);

		// A null or empty list writes no SigningProcessResults element.
		if (null != this.getSigningProcessResults() && !this.getSigningProcessResults().isEmpty()) {
			Element listElement = doc.createElement("SigningProcessResults");
			for (int i = 0; i < this.getSigningProcessResults().size(); i++) {
				// Results are written in list order, and each one builds its element against this
				// same document.
				listElement.appendChild(this.getSigningProcessResults().get(i).toXML(doc));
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

	public ArrayList<SigningProcessResult> getSigningProcessResults() {
		return signingProcessResults;
	}

	public void setSigningProcessResults(ArrayList<SigningProcessResult> signingProcessResults) {
		// The given list is stored as is, not copied, so later changes by the caller show through
		// here, and addSigningProcessResult appends to it.
		this.signingProcessResults = signingProcessResults;
	}

	public void addSigningProcessResult(SigningProcessResult signingProcessResult) {
		// The list is created lazily on the first add.
		if (null == this.signingProcessResults) {
			this.signingProcessResults = new ArrayList<SigningProcessResult>();
		}
		this.signingProcessResults.add(signingProcessResult);
	}
}
