/*
 * Represents one SDO signature as five strings and three dates, read from and written to an
 * SDOSignature element. The Element constructor takes the first matching descendant for each name
 * and parses ValidFrom, ValidTo and SigningTime with DateUtility.XMLToDate. toXML builds a new
 * element in the given document, formats the dates with DateUtility.DateToXML, omits every null
 * field and returns the element unattached. Each field is handled on its own, so any subset may be
 * present.
 */
package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.Date;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents one signature in an SDO, with the certificate that made it:
 * 
 *	<SDOSignature>
 *		<CN></CN>
 *		<O></O>
 *		<IssuerCN></IssuerCN>
 *		<PKIVendor></PKIVendor>
 *		<UniqueId></UniqueId>
 *		<ValidFrom></ValidFrom>
 *		<ValidTo></ValidTo>
 *		<SigningTime></SigningTime>
 *	</SDOSignature>
 */
public class SDOSignature implements Serializable {
	private static final long serialVersionUID = 1082848108951760903L;

	/**
	 * The field names follow the element names: cn holds the CN text and o holds the O text, both
	 * copied unchanged.
	 */
	private String cn = null;
	private String o = null;
	private String issuerCN = null;
	private String pkiVendor = null;
	private String uniqueId = null;
	/**
	 * The three dates are stored as Date objects, so their output text is whatever DateToXML
	 * produces, not the string that was read.
	 */
	private Date validFrom = null;
	private Date validTo = null;
	private Date signingTime = null;

	public SDOSignature() {
	}

	public SDOSignature(Element element) {
		// Tag names match exactly, so looking up CN does not pick up IssuerCN. A CN element nested
		// at any depth below this element would still be taken.
		NodeList nl = element.getElementsByTagName("CN");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setCN(nl.item(0).getFirstChild().getNodeValue());
		}

		// The name O is matched case-sensitively, so an element named in lower case would be
		// ignored.
		nl = element.getElementsByTagName("O");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setO(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("IssuerCN");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setIssuerCN(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("PKIVendor");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setPKIVendor(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("UniqueId");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setUniqueId(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("ValidFrom");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			// XMLToDate is called only when ValidFrom has a child node; an empty element leaves
			// the date null.
			this.setValidFrom(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("ValidTo");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setValidTo(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}

		nl = element.getElementsByTagName("SigningTime");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setSigningTime(DateUtility.XMLToDate(nl.item(0).getFirstChild().getNodeValue()));
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		// Children are written in field order, CN through SigningTime, whatever order they had on
		// input.
		Element root = doc.createElement("SDOSignature");

		if (null != this.getCN()) {
			Element childElement = doc.createElement("CN");
			childElement.appendChild(doc.createTextNode(this.getCN()));
			root.appendChild(childElement);
		}

		if (null != this.getO()) {
			Element childElement = doc.createElement("O");
			childElement.appendChild(doc.createTextNode(this.getO()));
			root.appendChild(childElement);
		}

		if (null != this.getIssuerCN()) {
			Element childElement = doc.createElement("IssuerCN");
			childElement.appendChild(doc.createTextNode(this.getIssuerCN()));
			root.appendChild(childElement);
		}

		// PKIVendor is copied as plain text, with no check against any list of vendors.
		if (null != this.getPKIVendor()) {
			Element childElement = doc.createElement("PKIVendor");
			childElement.appendChild(doc.createTextNode(this.getPKIVendor()));
			root.appendChild(childElement);
		}

		if (null != this.getUniqueId()) {
			Element childElement = doc.createElement("UniqueId");
			childElement.appendChild(doc.createTextNode(this.getUniqueId()));
			root.appendChild(childElement);
		}

		// Each date is null-checked before formatting, because DateToXML is given the Date
		// directly.
		if (null != this.getValidFrom()) {
			Element childElement = doc.createElement("ValidFrom");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getValidFrom())));
			root.appendChild(childElement);
		}

		if (null != this.getValidTo()) {
			Element childElement = doc.createElement("ValidTo");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getValidTo())));
			root.appendChild(childElement);
		}

		if (null != this.getSigningTime()) {
			Element childElement = doc.createElement("SigningTime");
			childElement.appendChild(doc.createTextNode(DateUtility.DateToXML(this.getSigningTime())));
			root.appendChild(childElement);
		}

		return root;
	}

	public String getCN() {
		return cn;
	}

	public void setCN(String cn) {
		this.cn = cn;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getIssuerCN() {
		return issuerCN;
	}

	public void setIssuerCN(String issuerCN) {
		this.issuerCN = issuerCN;
	}

	public String getPKIVendor() {
		return pkiVendor;
	}

	public void setPKIVendor(String pkiVendor) {
		this.pkiVendor = pkiVendor;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}
}
