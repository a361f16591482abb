/*
 * Carries the status answer for one order: an optional order status string and lists of
 * per-document and per-signer status records, converted to and from a DOM tree. The parsing
 * constructor lets the base class handle the common parts and then pulls each field from the whole
 * document. toXML gets the header element from the base class and appends the fields that are set,
 * in a fixed order. It attaches the finished element under the document's first child only at the
 * end. Unset fields and empty lists produce no element.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.DocumentStatus;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SignerStatus;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetOrderStatusResponse message that contains the status of the order
 * specified in the GetOrderStatus request and of its documents and signers.
 */
public class GetOrderStatusResponse extends BaseResponseMessage {
	private static final long serialVersionUID = -6311127034412093356L;
	/**
	 * Null means no OrderStatus text was parsed or set, and toXML then writes no OrderStatus
	 * element.
	 */
	private String orderStatus = null;
	/**
	 * Both lists start null and are filled through the add methods or replaced by the setters. The
	 * getters return the list held in the field, so changes a caller makes to it show up in the
	 * next toXML.
	 */
	private ArrayList<DocumentStatus> documentStatuses = null;
	private ArrayList<SignerStatus> signerStatuses = null;

	/**
	 * The empty constructor sets the message type itself; the fields are then filled through the
	 * setters.
	 */
	public GetOrderStatusResponse() {
		this.setType("GetOrderStatusResponse");
	}

	public GetOrderStatusResponse(Document doc) {
		super(doc);

		// The search covers the whole document, so the first OrderStatus element in document order
		// is used, and only its first child node's value is taken.
		NodeList nl = doc.getElementsByTagName("OrderStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setOrderStatus(nl.item(0).getFirstChild().getNodeValue());
		}

		// Only the first DocumentStatuses element is read; the list stays null when it is empty.
		nl = doc.getElementsByTagName("DocumentStatuses");
		if (nl.getLength() > 0) {
			// This returns every DocumentStatus descendant of the wrapper in document order, and
			// each one is parsed by the DocumentStatus constructor.
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("DocumentStatus");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addDocumentStatus(new DocumentStatus((Element)itemNl.item(i)));
			}
		}

		// Signer statuses are read the same way from the first SignerStatuses element: two
		// SignerStatus children give a two-entry list, and none leave it null.
		nl = doc.getElementsByTagName("SignerStatuses");
		if (nl.getLength() > 0) {
			NodeList itemNl = ((Element)nl.item(0)).getElementsByTagName("SignerStatus");
			for (int i = 0; i < itemNl.getLength(); i++) {
				this.addSignerStatus(new SignerStatus((Element)itemNl.item(i)));
			}
		}
	}

	@Override
	public Document toXML() {
		Document doc = super.toXML();

		// The header element built here becomes the message root, and every field below is
		// appended to it.
		Element root = this.toXMLHeader("GetOrderStatusResponse", doc);

		if (null != this.getOrderStatus()) {
			Element childElement = doc.createElement("OrderStatus");
			childElement.appendChild(doc.createTextNode(this.getOrderStatus()));
			root.appendChild(childElement);
		}

		// A null or empty list writes no wrapper element.
		if (null != this.getDocumentStatuses() && !this.getDocumentStatuses().isEmpty()) {
			Element listElement = doc.createElement("DocumentStatuses");
			for (int i = 0; i < this.getDocumentStatuses().size(); i++) {
				// Entries are written in list order, so the order read in by the constructor is
				// kept.
				listElement.appendChild(this.getDocumentStatuses().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		if (null != this.getSignerStatuses() && !this.getSignerStatuses().isEmpty()) {
			Element listElement = doc.createElement("SignerStatuses");
			for (int i = 0; i < this.getSignerStatuses().size(); i++) {
				listElement.appendChild(this.getSignerStatuses().get(i).toXML(doc));
			}
			root.appendChild(listElement);
		}

		// Attaching the root last means the message subtree joins the document only once it is
		// complete.
		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public ArrayList<DocumentStatus> getDocumentStatuses() {
		return documentStatuses;
	}

	public void setDocumentStatuses(ArrayList<DocumentStatus> documentStatuses) {
		this.documentStatuses = documentStatuses;
	}

	/**
	 * The parsing constructor calls this once per parsed entry, and duplicate entries are kept.
	 */
	public void addDocumentStatus(DocumentStatus documentStatus) {
		// The list is created lazily on the first add.
		if (null == this.documentStatuses) {
			this.documentStatuses = new ArrayList<DocumentStatus>();
		}
		this.documentStatuses.add(documentStatus);
	}

	public ArrayList<SignerStatus> getSignerStatuses() {
		return signerStatuses;
	}

	public void setSignerStatuses(ArrayList<SignerStatus> signerStatuses) {
		this.signerStatuses = signerStatuses;
	}

	public void addSignerStatus(SignerStatus signerStatus) {
		// The list is created lazily on the first add.
		if (null == this.signerStatuses) {
			this.signerStatuses = new ArrayList<SignerStatus>();
		}
		this.signerStatuses.add(signerStatus);
	}
}
