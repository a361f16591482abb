/*
 * Builds and parses an InsertOrder request made of a description, two lists of container objects
 * (Doc and Signer) and an SODExecutionDetails block. Parsing hands each matching element to the
 * container's Element constructor. toXML asks each container for its own element through
 * toXML(doc) and nests it under a wrapper. Lists start null and are created by addDocument and
 * addSigner, so the getters return null when nothing was added.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Doc;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SODExecutionDetails;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Signer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the InsertOrder request message, which creates a new order from its
 * description, documents, signers and execution details.
 */
public class InsertOrderRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 7736290818464620955L;
	private String orderDescription = null;
	/**
	 * Null until the first addDocument or setDocuments call; setDocuments keeps the caller's list
	 * itself, so later changes to that list show up in toXML.
	 */
	private ArrayList<Doc> documents = null;
	private ArrayList<Signer> signers = null;
	private SODExecutionDetails executionDetails = null;

	public InsertOrderRequest() {
	}

	/**
	 * Sets the type after the base constructor, then reads the description, documents, signers and
	 * execution details, each independently of the others.
	 */
	public InsertOrderRequest(Document doc) {
		super("InsertOrder", doc);

		this.setType("InsertOrder");

		NodeList nl = doc.getElementsByTagName("OrderDescription");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setOrderDescription(nl.item(0).getFirstChild().getNodeValue());
		}

		// Only the first Documents element is read; the list stays null when it is empty.
		nl = doc.getElementsByTagName("Documents");
		if (nl.getLength() > 0) {
			// getElementsByTagName matches Document elements at any depth below Documents, not
			// only its direct children.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("Document");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addDocument(new Doc((Element)itemNl.item(i)));
			}
		}

		nl = doc.getElementsByTagName("Signers");
		if (nl.getLength() > 0) {
			// Signers follows the same rule as Documents: with two Signer elements, the list ends
			// with two entries in document order.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("Signer");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addSigner(new Signer((Element)itemNl.item(i)));
			}
		}

		nl = doc.getElementsByTagName("ExecutionDetails");
		// ExecutionDetails is parsed only when it has at least one child node.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setExecutionDetails(new SODExecutionDetails((Element)nl.item(0)));
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		Element root = this.toXMLHeader("InsertOrder", doc);

		if (null != this.getOrderDescription()) {
			Element childElement = doc.createElement("OrderDescription");
			childElement.appendChild(doc.createTextNode(this.getOrderDescription()));
			root.appendChild(childElement);
		}

		// A null or empty list writes no Documents element. Doc also attaches its element under
		// the document's first child; appending it here moves it.
		if (null != this.getDocuments() && !this.getDocuments().isEmpty()) {
			Element listElement = doc.createElement("Documents");
			for (int i = 0; i < this.getDocuments().size(); i++) {
				listElement.appendChild(this.getDocuments().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		// Example: two added signers yield one Signers element holding two children, in list
		// order.
		if (null != this.getSigners() && !this.getSigners().isEmpty()) {
			Element listElement = doc.createElement("Signers");
			for (int i = 0; i < this.getSigners().size(); i++) {
				listElement.appendChild(this.getSigners().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		if (null != this.getExecutionDetails()) {
			root.appendChild(this.getExecutionDetails().toXML(doc));
		}

		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		// Returns true, unlike the GetSignature and GetSigningProcesses requests.
		return true;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	public ArrayList<Doc> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<Doc> documents) {
		this.documents = documents;
	}

	public void addDocument(Doc document) {
		// The list is created lazily on the first add.
		if (null == this.documents) {
			this.documents = new ArrayList<Doc>();
		}
		this.documents.add(document);
	}

	public ArrayList<Signer> getSigners() {
		return signers;
	}

	public void setSigners(ArrayList<Signer> signers) {
		this.signers = signers;
	}

	public void addSigner(Signer signer) {
		// The list is created lazily on the first add.
		if (null == this.signers) {
			this.signers = new ArrayList<Signer>();
		}
		this.signers.add(signer);
	}

	public SODExecutionDetails getExecutionDetails() {
		return executionDetails;
	}

	public void setExecutionDetails(SODExecutionDetails executionDetails) {
		this.executionDetails = executionDetails;
	}
}
