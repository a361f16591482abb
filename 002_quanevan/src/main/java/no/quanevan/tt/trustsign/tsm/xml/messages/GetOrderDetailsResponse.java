package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.util.ArrayList;
import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.messages.containers.DocumentDetails;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SODExecutionDetails;
import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetOrderDetailsResponse message that contains the description,
 * creation time, status, status note, document details and execution details of the order
 * specified in the GetOrderDetails request.
 */
public class GetOrderDetailsResponse extends BaseResponseMessage {
	private static final long serialVersionUID = 2572029287492113424L;
	public Date creationTime = null;
	public String orderDescription = null;
	public String orderStatus = null;
	private String statusNote = null;
	public ArrayList<DocumentDetails> documentDetails = null;
	public SODExecutionDetails executionDetails = null;
	
	public GetOrderDetailsResponse() {
		this.setType("GetOrderDetailsResponse");
	}
	
	/**
	 * Tags are searched across the whole document, so a DocumentDetails or ExecutionDetails
	 * element elsewhere with the same tag name could be picked up.
	 */
	public GetOrderDetailsResponse(Document doc) {
		super(doc);
		
		NodeList nl = doc.getElementsByTagName("OrderDescription");		
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {			
			this.setOrderDescription(nl.item(0).getFirstChild().getNodeValue());			
		}
		
		nl = doc.getElementsByTagName("CreationTime");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			String time = nl.item(0).getFirstChild().getNodeValue();
			// The value is converted by DateUtility.XMLToDate. A value that cannot be parsed is
			// handled according to that utility.
			Date creationTimeInput = DateUtility.XMLToDate(time);
			this.setCreationTime(creationTimeInput);
		}
		
		nl = doc.getElementsByTagName("OrderStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setOrderStatus(nl.item(0).getFirstChild().getNodeValue());			
		}
		
		nl = doc.getElementsByTagName("StatusNote");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setStatusNote(nl.item(0).getFirstChild().getNodeValue());			
		}
		
		// Only the first Documents element is used. A Documents element with no DocumentDetails
		// leaves documentDetails null rather than an empty list.
		nl = doc.getElementsByTagName("Documents");
		if (nl.getLength() > 0) {
			Element docsElem = (Element)nl.item(0);
			// getElementsByTagName also matches nested descendants, so every DocumentDetails under
			// Documents is collected in document order.
			NodeList documentElements = docsElem.getElementsByTagName("DocumentDetails");
			if (null != documentElements && documentElements.getLength() > 0) {
				this.documentDetails = new ArrayList<DocumentDetails>();
				for (int i = 0; i < documentElements.getLength(); i++) {
					this.documentDetails.add(new DocumentDetails((Element)documentElements.item(i)));
				}
			}
		}
		
		nl = doc.getElementsByTagName("ExecutionDetails");
		// ExecutionDetails needs at least one child node. An empty element leaves executionDetails
		// null.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.executionDetails = new SODExecutionDetails((Element)nl.item(0));
		}
	}
	
	@Override
	public Document toXML() {
		Document doc = super.toXML();
		
		Element root = this.toXMLHeader("GetOrderDetailsResponse", doc);
		
		if (null != this.getOrderDescription()) {
			Element childElement = doc.createElement("OrderDescription");
			childElement.appendChild(doc.createTextNode(this.getOrderDescription()));
			
			root.appendChild(childElement);
		}
		
		if (null != this.getCreationTime()) {
			Element childElement = doc.createElement("CreationTime");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getCreationTime())));
			
			root.appendChild(childElement);
		}
		
		if (null != this.getOrderStatus()) {
			Element childElement = doc.createElement("OrderStatus");
			childElement.appendChild(doc.createTextNode(this.getOrderStatus()));
			
			root.appendChild(childElement);
		}
		
		if (null != this.getStatusNote()) {
			Element childElement = doc.createElement("StatusNote");
			childElement.appendChild(doc.createTextNode(this.getStatusNote()));
			
			root.appendChild(childElement);
		}
		
		// A null or empty list writes no Documents element. On reading back, the field therefore
		// comes out null in both cases.
		if (null != this.documentDetails && !this.documentDetails.isEmpty()) {
			Element documentsElem = doc.createElement("Documents");

			// Each DocumentDetails builds its own element against the same document, so the nodes
			// can be appended without importNode.
			for (int i = 0; i < this.documentDetails.size(); i++) {
				documentsElem.appendChild(this.documentDetails.get(i).toXML(doc));
			}
			
			root.appendChild(documentsElem);
		}
		
		if (null != this.executionDetails) {
			root.appendChild(this.executionDetails.toXML(doc));
		}
		
		doc.getFirstChild().appendChild(root);
		
		return doc;
	}
	
	/**
	 * Adds DocumentDetail to GetOrderDetailsResponse message.
	 * @param d: The DocumentDetails to be added.
	 */
	public void addDocumentDetails(DocumentDetails d) {
		// The list is created lazily, so adding to a response that was built without Documents
		// works.
		if (null == this.documentDetails)
			this.documentDetails = new ArrayList<DocumentDetails>();
		
		this.documentDetails.add(d);
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
		
	/** 
	 * Returns the order description set for this Order.
	 * @return The description set for this Order.
	 */
	public String getOrderDescription() {
		return orderDescription;
	}

	/**
	 * Sets the order description for this Order.
	 * @param orderDescription: The order description to be set
	 */
	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	/**
	 * Returns the order status for this Order.
	 * @return The order status for this Order.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}

	/** 
	 * Sets the order status for this Order.
	 * @param orderStatus: The order status for this Order.
	 */
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Returns the SODExecutionDetails for this message.
	 * @return The SODExecutionDetails for this message.
	 */
	public SODExecutionDetails getExecutionDetails() {
		return executionDetails;
	}

	/**
	 * Sets the SODExecutionDetails for this message.
	 * @param executionDetails: The SODExecutionDetails for this message.
	 */
	public void setExecutionDetails(SODExecutionDetails executionDetails) {
		this.executionDetails = executionDetails;
	}

	/**
	 * Returns the creation time for this Order.
	 * @return The creation time for this Order.
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/** 
	 * Sets the creation time for this Order.
	 * @param creationTime: The creation time for this Order.
	 */
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Returns the DocumentDetails for this message.
	 * @return The DocumentDetails for this message.
	 */
	public ArrayList<DocumentDetails> getDocumentDetails() {
		return documentDetails;
	}

	/**
	 * Sets the DocumentDetails for this message.
	 * @param documentDetails: The DocumentDetails for this message.
	 */
	public void setDocumentDetails(ArrayList<DocumentDetails> documentDetails) {
		this.documentDetails = documentDetails;
	}

	public String getStatusNote() {
		return statusNote;
	}

	public void setStatusNote(String statusNote) {
		this.statusNote = statusNote;
	}
}
