/*
 * Holds one document entry of a signing message and converts it to and from a DOM element. The
 * Element constructor finds each known tag by name and takes the text of the first match; the
 * setters fill the same fields when a Doc is built by hand. toXML writes the fields back out in a
 * fixed order and attaches the result under the first child of the given Document, so that
 * Document needs its root element before the call. The internal id and the omitRA flag are never
 * read from XML, and the internal id is never written.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the Document specific XML: 
 * 
 *	<Document>
 *		<LocalDocumentReference></LocalDocumentReference>
 *		<Presentation>
 *			<Title></Title>
 *			<Description></Description>
 *		</Presentation>
 *		<DocType>
 *			<PDF/>
 *			<TEXT/>
 *			<XML/>
 *		</DocType>
 *		<!-- optional -->
 *		<RequiresAuthentication>true/false</RequiresAuthentication>
 *		<!-- optional -->
 *		<NumberOfNeededSigners>[NUMBER]</NumberOfNeededSigners>
 *	</Document>
 */
public class Doc implements Serializable {
	private static final long serialVersionUID = 5278882420835157541L;

	private String localDocRef = null;
	private IDocType docType = null;
	private String title = null;
	private String desc = null;
	private String signTextPrefix = null;
	/**
	 * Stays -1 until setInternalDocumentId is called; neither the XML constructor nor toXML reads
	 * or writes it.
	 */
	private int internalDocumentId = -1; // our internal id
	private String documentStatus = null;
	private boolean requiresAuthentication = false;
	/**
	 * Null means the tag was absent; toXML writes the tag only for values above zero, so a count
	 * of 0 or a negative count is dropped on output.
	 */
	private Integer numberOfNeededSigners = null;

	/**
	 * When true, toXML leaves out RequiresAuthentication entirely; when false the tag is written
	 * even when requiresAuthentication is false, with the text "false".
	 */
	private boolean omitRA = false; // omits the RequiresAuthentication tag

	public Doc() {
	}
	
	public Doc(Element element) {
		// getElementsByTagName searches all descendants, not only direct children, and each lookup
		// here keeps just the first match; an element with no child node, such as an empty tag, is
		// treated as absent.
		NodeList nl = element.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocRef(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("Presentation");
		// The nested lookups run only when Presentation has a first child; nl is reused for them
		// and is reassigned before the DocType lookup, so the outer list is not needed afterwards.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// handle presentation
			Element presentationELem = (Element)nl.item(0);
			nl = presentationELem.getElementsByTagName("Title");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setTitle(nl.item(0).getFirstChild().getNodeValue());
			}

			nl = presentationELem.getElementsByTagName("Description");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setDesc(nl.item(0).getFirstChild().getNodeValue());
			}

			nl = presentationELem.getElementsByTagName("SignTextPrefix");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setSignTextPrefix(nl.item(0).getFirstChild().getNodeValue());
			}
		}
		
		nl = element.getElementsByTagName("DocType");
		if (null != nl && nl.getLength() > 0) {		
			Element docTypeELem = (Element)nl.item(0);
			// The three checks are independent and each later match overwrites the earlier
			// setDocType, so if several are present XML beats TEXT, which beats PDF. A self-closed
			// tag like <PDF/> has no first child and is skipped, leaving docType null.
			nl = docTypeELem.getElementsByTagName("PDF");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setDocType(new PDF((Element)nl.item(0)));
			}
			nl = docTypeELem.getElementsByTagName("TEXT");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setDocType(new Text((Element)nl.item(0)));
			}
			nl = docTypeELem.getElementsByTagName("XML");
			if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
				this.setDocType(new XML((Element)nl.item(0)));
			}
		}
		
		nl = element.getElementsByTagName("RequiresAuthentication");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			String reqAuth = nl.item(0).getFirstChild().getNodeValue();
			// Any other text, for example "yes" or "1", leaves the flag at its default of false.
			if ("true".equalsIgnoreCase(reqAuth)) {
				this.setRequiresAuthentication(true);
			}
		}

		nl = element.getElementsByTagName("NumberOfNeededSigners");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The text is parsed as a decimal int without trimming, so non-numeric or
			// whitespace-padded content throws NumberFormatException out of the constructor.
			this.setNumberOfNeededSigners(new Integer(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("DocumentStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setDocumentStatus(nl.item(0).getFirstChild().getNodeValue());
		}
	}
	
	/**
	 * Encode (XML data block) as an XML-Document
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {		
		Element root = doc.createElement("Document");

		Element childElement = null;
		if (null != this.getLocalDocRef()) {
			childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocRef()));
			root.appendChild(childElement);
		}			
		
		// "Title" is mandatory, "Description" is optional
		if (null != this.getTitle()) {
			// Description and SignTextPrefix are only written inside Presentation, so they are
			// lost on output when title is null, even if they were set.
			Element presentationElement = doc.createElement("Presentation");
			childElement = doc.createElement("Title");
			childElement.appendChild(doc.createTextNode(this.getTitle()));
			presentationElement.appendChild(childElement);			

			if (null != this.getDesc()) {
				childElement = doc.createElement("Description");
				childElement.appendChild(doc.createTextNode(this.getDesc()));
				presentationElement.appendChild(childElement);			
			}

			if (null != this.getSignTextPrefix()) {
				childElement = doc.createElement("SignTextPrefix");
				childElement.appendChild(doc.createTextNode(this.getSignTextPrefix()));
				presentationElement.appendChild(childElement);
			}

			root.appendChild(presentationElement);
		}
		
		if (null != this.getDocType()) {
			Element docTypeElement = doc.createElement("DocType");
			// The doc type builds its own element, and this method wraps it in a DocType element.
			docTypeElement.appendChild(this.getDocType().toXML(doc));
			root.appendChild(docTypeElement);
		}

		if (!omitRA) {
			Element reqAuthElement = doc.createElement("RequiresAuthentication");
			reqAuthElement.appendChild(doc.createTextNode(requiresAuthentication() ? "true" : "false"));
			root.appendChild(reqAuthElement);
		}

		// only added when set to a positive number
		if (numberOfNeededSigners != null && numberOfNeededSigners > 0) {
			Element numberOfNeededSignersElement = doc.createElement("NumberOfNeededSigners");
			numberOfNeededSignersElement.appendChild(doc.createTextNode(this.getNumberOfNeededSigners().toString()));
			root.appendChild(numberOfNeededSignersElement);
		}

		if (null != this.getDocumentStatus()) {
			childElement = doc.createElement("DocumentStatus");
			childElement.appendChild(doc.createTextNode(this.getDocumentStatus()));
			root.appendChild(childElement);
		}

		// The new element is appended to whatever node comes first in the Document; on a Document
		// with no children getFirstChild returns null and this call throws NullPointerException.
		doc.getFirstChild().appendChild(root);
		return root;
	}
	
	/**
	 * @return the internalDocumentId
	 */
	public int getInternalDocumentId() {
		return internalDocumentId;
	}

	/**
	 * @param internalDocumentId the internalDocumentId to set
	 */
	public void setInternalDocumentId(int internalDocumentId) {
		this.internalDocumentId = internalDocumentId;
	}

	/**
	 * @return the localDocRef
	 */
	public String getLocalDocRef() {
		return localDocRef;
	}

	/**
	 * @param localDocRef the localDocRef to set
	 */
	public void setLocalDocRef(String localDocRef) {
		this.localDocRef = localDocRef;
	}

	/**
	 * @return the docType
	 */
	public IDocType getDocType() {
		return docType;
	}

	/**
	 * @param docType the docType to set
	 */
	public void setDocType(IDocType docType) {
		this.docType = docType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the description
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param description the description to set
	 */
	public void setDesc(String description) {
		this.desc = description;
	}

	/**
	 * @return the signTextPrefix
	 */
	public String getSignTextPrefix() {
		return signTextPrefix;
	}

	/**
	 * @param signTextPrefix the signTextPrefix to set
	 */
	public void setSignTextPrefix(String signTextPrefix) {
		this.signTextPrefix = signTextPrefix;
	}

	/**
	 * @return the documentStatus
	 */
	public String getDocumentStatus() {
		return this.documentStatus;
	}

	/**
	 * @param documentStatus the documentStatus to set
	 */
	public void setDocumentStatus(String documentStatus) {
		this.documentStatus = documentStatus;
	}

	/**
	 * @return the requiresAuthentication
	 */
	public boolean requiresAuthentication() {
		return requiresAuthentication;
	}

	/**
	 * @param requiresAuthentication the requiresAuthentication to set
	 */
	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	/**
	 * @return true if requiresAuthentication should be omitted
	 */
	public boolean omitRA() {
		return omitRA;
	}

	/**
	 * @param omitRA true if requiresAuthentication should be omitted
	 */
	public void setOmitRA(boolean omitRA) {
		this.omitRA = omitRA;
	}

	/**
	 * Null removes the tag from toXML output, just as a value of 0 or less does.
	 */
	public void setNumberOfNeededSigners(Integer numberOfNeededSigners) {
		this.numberOfNeededSigners = numberOfNeededSigners;
	}

	public Integer getNumberOfNeededSigners() {
		return this.numberOfNeededSigners;
	}

}
