package no.quanevan.tt.trustsign.tsm.xml.messages;

import java.io.Serializable;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.quanevan.tt.trustsign.tsm.xml.util.DateUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The base of every TrustSign message: the namespace, the message type and the header fields
 * that every request and response carries.
 * 
 *	<TrustSignMessage xmlns="namespace">
 *		<Name>
 *			<MessageID/><MerchantID/><OrderID/><Time/><TransRef/><AdditionalInfo/>
 *			...body...
 *		</Name>
 *	</TrustSignMessage>
 */
public abstract class TrustSignMessage implements Serializable {
	/**
	 * Changing this breaks deserialization of serialized subclass instances made before the
	 * change.
	 */
	private static final long serialVersionUID = -2460912391467405126L;
	private String namespace = null;
	private String type = null;
	private String messageID = null;
	private String merchantID = null;
	private String orderID = null;
	private Date time = null;
	private String transRef = null;
	private String additionalInfo = null;

	/**
	 * Returns a new Document whose only node is the TrustSignMessage root element, carrying the
	 * namespace as its xmlns attribute.
	 */
	public Document toXML() {
		Document doc;
		try {
			// The builder uses default factory settings. The namespace is written as a plain xmlns
			// attribute, not through namespace-aware DOM calls.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown unchecked, so toXML declares no checked
			// exception.
			throw new IllegalStateException("Unable to create XML document: " + e.getMessage(), e);
		}
		Element root = doc.createElement("TrustSignMessage");
		if (null != this.getNamespace()) {
			root.setAttribute("xmlns", this.getNamespace());
		}
		doc.appendChild(root);
		return doc;
	}

	/**
	 * Returns a new, unattached element of the given name holding the header fields that are set.
	 */
	public Element toXMLHeader(String name, Document doc) {
		// Children follow a fixed order: MessageID, MerchantID, OrderID, Time, TransRef,
		// AdditionalInfo.
		Element header = doc.createElement(name);
		appendText(header, "MessageID", this.getMessageID());
		appendText(header, "MerchantID", this.getMerchantID());
		appendText(header, "OrderID", this.getOrderID());
		if (null != this.getTime()) {
			appendText(header, "Time", DateUtility.DateToXML(this.getTime()));
		}
		appendText(header, "TransRef", this.getTransRef());
		appendText(header, "AdditionalInfo", this.getAdditionalInfo());
		return header;
	}

	/**
	 * Adds nothing when value is null, so unset fields produce no empty elements.
	 */
	private static void appendText(Element parent, String name, String value) {
		if (null != value) {
			Element childElement = parent.getOwnerDocument().createElement(name);
			childElement.appendChild(parent.getOwnerDocument().createTextNode(value));
			parent.appendChild(childElement);
		}
	}

	/**
	 * Reads the namespace from the root's xmlns and the header fields from the direct children of
	 * the message element (the root's first element child), which it returns.
	 */
	protected Element readHeader(Document doc) {
		Element root = doc.getDocumentElement();
		// getAttribute returns an empty string, not null, when xmlns is absent.
		this.setNamespace(root.getAttribute("xmlns"));
		Element message = null;
		// Skips text and comment nodes, such as whitespace, that come before the first element.
		for (Node n = root.getFirstChild(); n != null && message == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				message = (Element) n;
			}
		}
		// With no element child, the header fields keep their previous values and null is
		// returned.
		if (null == message) {
			return null;
		}
		// Only direct children are read, so header names nested deeper in the body are not picked
		// up. Unknown names are ignored, and a repeated name keeps the last value.
		for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Empty elements are skipped and leave their field unchanged.
			if (n.getNodeType() != Node.ELEMENT_NODE || n.getFirstChild() == null) {
				continue;
			}
			String value = n.getFirstChild().getNodeValue();
			String name = n.getNodeName();
			if ("MessageID".equals(name)) {
				this.setMessageID(value);
			} else if ("MerchantID".equals(name)) {
				this.setMerchantID(value);
			} else if ("OrderID".equals(name)) {
				this.setOrderID(value);
			} else if ("Time".equals(name)) {
				this.setTime(DateUtility.XMLToDate(value));
			} else if ("TransRef".equals(name)) {
				this.setTransRef(value);
			} else if ("AdditionalInfo".equals(name)) {
				this.setAdditionalInfo(value);
			}
		}
		return message;
	}

	public abstract boolean isTransactional();

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getTransRef() {
		return transRef;
	}

	public void setTransRef(String transRef) {
		this.transRef = transRef;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
