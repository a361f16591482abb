package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the GetDocumentsRequest message, which can be used in order to fetch either
 * the document itself <b>and</b> / <b>or</b> a signed version of the document in the form of an SDO.
 */
public class GetDocumentsRequest extends BaseRequestMessage {
	private static final long serialVersionUID = 3864436022760762923L;
	private String localDocumentReference = null;
	private boolean returnDocument = false;
	private boolean returnSDO = false;
	private boolean returnPartialSDO = false;
	
	public GetDocumentsRequest() {}
	
	/**
	 * Both flags are set only on a case-insensitive "true". Any other text, including "TRUE " with
	 * a space, leaves them false.
	 */
	public GetDocumentsRequest(Document doc) {
		super("GetDocuments", doc);
		
		this.setType("GetDocuments");
		
		NodeList nl = doc.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());			
		}
		
		nl = doc.getElementsByTagName("ReturnDocument");
		
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			String returnDoc = nl.item(0).getFirstChild().getNodeValue();
			if ("true".equalsIgnoreCase(returnDoc)) {
				this.setReturnDocument(true);
			}
		}
		
		nl = doc.getElementsByTagName("ReturnSDO");
		
		// The returnPartial attribute is read only when ReturnSDO has text content. On an empty
		// <ReturnSDO/>, returnPartialSDO stays false even if the attribute says true.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			Element returnSDOElement = (Element)nl.item(0);
			
			String returnSDO = returnSDOElement.getFirstChild().getNodeValue();
			if ("true".equalsIgnoreCase(returnSDO)) {
				this.setReturnSDO(true);
			}
			
			// getAttribute gives an empty string, not null, for an attribute that is missing. That
			// case still fails the "true" test.
			String returnPartial = returnSDOElement.getAttribute("returnPartial");
			if ("true".equalsIgnoreCase(returnPartial)) {
				this.setReturnPartialSDO(true);
			}
		}
	}
	
	@Override
	public Document toXML() {
		Document doc = super.toXML();
		
		Element root = this.toXMLHeader("GetDocuments", doc);
		
		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			
			root.appendChild(childElement);
		}
			
		// ReturnDocument is always written.
		Element retDocElement = doc.createElement("ReturnDocument");
		// Booleans are written as the literals "true" and "false", which match the
		// case-insensitive parse in the constructor.
		String retdoc = "false";
		if (returnDocument) {
			retdoc = "true";
		}
		retDocElement.appendChild(doc.createTextNode(retdoc));
		root.appendChild(retDocElement);
		
		// ReturnSDO is always written and carries the returnPartial flag as an attribute.
		Element retSDOElement = doc.createElement("ReturnSDO");
		String retsdo = "false";
		if (returnSDO) {
			retsdo = "true";
		}
		retSDOElement.appendChild(doc.createTextNode(retsdo));
		
		String retsdopart = "false";
		if (returnPartialSDO) {
			retsdopart = "true";
		}
		// The attribute is always written, even when ReturnSDO is false. A round trip through the
		// constructor keeps it only if ReturnSDO is true.
		retSDOElement.setAttribute("returnPartial", retsdopart);
		
		root.appendChild(retSDOElement);
		// The request body is added under the document's first child, as in the other messages.
		doc.getFirstChild().appendChild(root);
		return doc;
	}

	@Override
	public boolean isTransactional() {
		// This is a read-only fetch, so it is not transactional.
		return false;
	}

	/**
	 * Returns the local document reference of the document to be fetched.
	 * @return The document reference of which the document is to be fetched.
	 */
	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	/**
	 * Sets the local document reference of the document to be fetched.
	 * @param localDocumentReference: The local document reference to fetch the document for.
	 */
	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	/**
	 * Returns the flag specifying whether the document should be returned in the response.
	 * @return The flag specifying whether the document is to be returned.
	 */
	public boolean returnDocument() {
		return returnDocument;
	}

	/** 
	 * Sets the flag specifying whether the document is to be returned.
	 * @param returnDocument: True if the document should be returned, false otherwise.
	 */
	public void setReturnDocument(boolean returnDocument) {
		this.returnDocument = returnDocument;
	}

	/**
	 * Returns the flag specifying whether the SDO should be returned for the document.
	 * @return The flag specifying whether the SDO should be returned.
	 */
	public boolean returnSDO() {
		return returnSDO;
	}

	/**
	 * Sets the flag specifying whether the SDO should be returned for the document.
	 * @param returnSDO: True if the SDO for the document should be returned, false otherwise
	 */
	public void setReturnSDO(boolean returnSDO) {
		this.returnSDO = returnSDO;
	}

	/**
	 * Returns the flag specifying whether the partial SDO should be returned for the document.
	 * @return The flag specifying whether the partial SDO should be returned.
	 */
	public boolean returnPartialSDO() {
		return returnPartialSDO;
	}

	/**
	 * Sets the flag specifying whether the partial SDO should be returned.
	 * @param returnPartialSDO: True if the partial SDO should be returned, false otherwise.
	 */
	public void setReturnPartialSDO(boolean returnPartialSDO) {
		this.returnPartialSDO = returnPartialSDO;
	}
}
