/*
 * Converts the result of one signing process, a signer together with a document, between a DOM
 * element and five fields. The element constructor reads each field separately from the first
 * matching descendant, so any field can be missing and stay null. toXML writes the non-null fields
 * back in a fixed order into a new, unattached element. The signing time is the only field that is
 * not a plain string; DateUtility converts it to and from xs:dateTime text.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents one signing process (a signer and a document) of an order:
 * 
 *	<SigningProcessResult>
 *		<LocalSignerReference></LocalSignerReference>
 *		<LocalDocumentReference></LocalDocumentReference>
 *		<SigningProcessStatus></SigningProcessStatus>
 *		<SigningTime></SigningTime>
 *		<SignURL></SignURL>
 *	</SigningProcessResult>
 */
public class SigningProcessResult implements Serializable {
	private static final long serialVersionUID = 2823547892094984392L;

	/**
	 * Together with localDocumentReference, this names the signer-and-document pair that the
	 * result describes.
	 */
	private String localSignerReference = null;
	private String localDocumentReference = null;
	private String signingProcessStatus = null;
	/**
	 * Null when the document has no SigningTime element, and also when that element is empty.
	 */
	private Date signingTime = null;
	private String signURL = null;

	public SigningProcessResult() {
	}

	public SigningProcessResult(Element element) {
		// Each lookup below uses only the first match and only its first child node. An element
		// with no text child leaves its field at null rather than setting it to an empty string.
		NodeList nl = element.getElementsByTagName("LocalSignerReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("LocalDocumentReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalDocumentReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("SigningProcessStatus");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSigningProcessStatus(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("SigningTime");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// A SigningTime that is not an xs:dateTime makes DateUtility throw
			// IllegalArgumentException. The exception escapes the constructor, so no partly built
			// object is returned.
			this.setSigningTime(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("SignURL");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// The URL is kept as plain text and is neither parsed nor checked.
			this.setSignURL(nl.item(0).getFirstChild().getNodeValue());
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// Children are appended in the same order as the class comment shows. Rearranging the
		// blocks below changes the element order in the output.
		Element root = doc.createElement("SigningProcessResult");

		if (null != this.getLocalSignerReference()) {
			Element childElement = doc.createElement("LocalSignerReference");
			childElement.appendChild(doc.createTextNode(this.getLocalSignerReference()));
			root.appendChild(childElement);
		}

		if (null != this.getLocalDocumentReference()) {
			Element childElement = doc.createElement("LocalDocumentReference");
			childElement.appendChild(doc.createTextNode(this.getLocalDocumentReference()));
			root.appendChild(childElement);
		}

		if (null != this.getSigningProcessStatus()) {
			Element childElement = doc.createElement("SigningProcessStatus");
			childElement.appendChild(doc.createTextNode(this.getSigningProcessStatus()));
			root.appendChild(childElement);
		}

		if (null != this.getSigningTime()) {
			Element childElement = doc.createElement("SigningTime");
			// Written in the default time zone, with its offset, so the text describes the same
			// instant that the constructor reads back.
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getSigningTime())));
			root.appendChild(childElement);
		}

		// A null URL is left out, so the output can hold between zero and five child elements.
		if (null != this.getSignURL()) {
			Element childElement = doc.createElement("SignURL");
			childElement.appendChild(doc.createTextNode(this.getSignURL()));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getLocalSignerReference() {
		return localSignerReference;
	}

	public void setLocalSignerReference(String localSignerReference) {
		this.localSignerReference = localSignerReference;
	}

	public String getLocalDocumentReference() {
		return localDocumentReference;
	}

	public void setLocalDocumentReference(String localDocumentReference) {
		this.localDocumentReference = localDocumentReference;
	}

	public String getSigningProcessStatus() {
		return signingProcessStatus;
	}

	public void setSigningProcessStatus(String signingProcessStatus) {
		this.signingProcessStatus = signingProcessStatus;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	public String getSignURL() {
		return signURL;
	}

	public void setSignURL(String signURL) {
		this.signURL = signURL;
	}
}
