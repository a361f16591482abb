package no.quanevan.tt.trustsign.tsm.xml.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base of every response message. Its type is the name of the message element.
 */
public abstract class BaseResponseMessage extends TrustSignMessage {
	private static final long serialVersionUID = -5243365384101871155L;

	public BaseResponseMessage() {
	}

	public BaseResponseMessage(Document doc) {
		Element message = this.readHeader(doc);
		// When readHeader returns null, the type stays unset. getNodeName includes any prefix.
		if (null != message) {
			this.setType(message.getNodeName());
		}
	}
}
