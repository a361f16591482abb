package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;

/**
 * The base of every request message.
 */
public abstract class BaseRequestMessage extends TrustSignMessage {
	private static final long serialVersionUID = 4620227461236391844L;

	public BaseRequestMessage() {
	}

	/**
	 * Reads the namespace and the header fields of a request of the given type.
	 */
	public BaseRequestMessage(String type, Document doc) {
		// Subclasses pass their element name here, then read their own fields from the same
		// document.
		this.setType(type);
		this.readHeader(doc);
	}
}
