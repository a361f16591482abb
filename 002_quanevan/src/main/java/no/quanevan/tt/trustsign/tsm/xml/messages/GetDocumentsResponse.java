package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.DocumentResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetDocumentsResponse message that contains the document and / or the
 * SDO asked for in the GetDocuments request.
 */
public class GetDocumentsResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -3969431437730785128L;
	private ArrayList<DocumentResult> documentResults = null;

	public GetDocumentsResponse() {
		// Only this constructor sets the type. The Document constructor takes it from the element
		// name.
		this.setType("GetDocumentsResponse");
	}

	public GetDocumentsResponse(Document doc) {
		super(doc);

		// Only the first DocumentResults element is read; the list stays null when it is empty.
		NodeList nl = doc.getElementsByTagName("DocumentResults");
		if (nl.getLength() > 0) {
			// Matches DocumentResult elements at any depth below the list, not only its direct
			// children.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("DocumentResult");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addDocumentResult(new DocumentResult((Element)itemNl.item(i)));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("GetDocumentsResponse", doc);

		// A null or empty list writes no DocumentResults element.
		if (null != this.getDocumentResults() && !this.getDocumentResults().isEmpty()) {
			Element listElement = doc.createElement("DocumentResults");
			for (int i = 0; i < this.getDocumentResults().size(); i++) {
				// Each result builds its element in this same document, so it can be appended
				// here.
				listElement.appendChild(this.getDocumentResults().get(i).toXML(doc));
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

	public ArrayList<DocumentResult> getDocumentResults() {
		return documentResults;
	}

	/**
	 * Keeps the given list itself, not a copy, so later addDocumentResult calls add to the
	 * caller's list.
	 */
	public void setDocumentResults(ArrayList<DocumentResult> documentResults) {
		this.documentResults = documentResults;
	}

	public void addDocumentResult(DocumentResult documentResult) {
		// The list is created lazily on the first add.
		if (null == this.documentResults) {
			this.documentResults = new ArrayList<DocumentResult>();
		}
		this.documentResults.add(documentResult);
	}
}
