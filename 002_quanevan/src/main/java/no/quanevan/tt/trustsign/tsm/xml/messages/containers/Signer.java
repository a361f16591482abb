package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class represents the Signer specific XML:
 * 
 *	<Signer>
 *		<LocalSignerReference></LocalSignerReference>
 *		<AcceptedPKIs>
 *			<BankID/>
 *			<BankIDNOMobile/>
 *			<BankIDNOApp/>
 *			<Buypass/>
 *			<DigitalSignatur/>
 *		</AcceptedPKIs>
 *	</Signer>
 */
public class Signer implements Serializable {
	private static final long serialVersionUID = -7425196263178931658L;

	private String localSignerReference = null;
	/**
	 * Created in the no-argument constructor and never null afterwards.
	 */
	private ArrayList<IPKI> acceptedPKIs;

	public Signer() {
		this.acceptedPKIs = new ArrayList<IPKI>();
	}

	public Signer(Element element) {
		this();

		NodeList nl = element.getElementsByTagName("LocalSignerReference");
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			this.setLocalSignerReference(nl.item(0).getFirstChild().getNodeValue());
		}

		nl = element.getElementsByTagName("AcceptedPKIs");
		if (nl.getLength() > 0) {
			// Each child element is read back by its name, in document order; other names are
			// skipped.
			for (Node n = nl.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String name = n.getNodeName();
				if ("BankID".equals(name)) {
					this.addAcceptedPKI(new BankID((Element)n));
				} else if ("BankIDNOMobile".equals(name)) {
					this.addAcceptedPKI(new BankIDNOMobile((Element)n));
				} else if ("BankIDNOApp".equals(name)) {
					this.addAcceptedPKI(new BankIDNOApp((Element)n));
				} else if ("Buypass".equals(name)) {
					this.addAcceptedPKI(new BuyPass((Element)n));
				} else if ("DigitalSignatur".equals(name)) {
					this.addAcceptedPKI(new DigitalSignatur((Element)n));
				}
			}
		}
	}

	/**
	 * Encode (XML data block) as an XML-Element
	 * 
	 * @return XML element represented object
	 */
	public Element toXML(Document doc) {
		Element root = doc.createElement("Signer");

		if (null != this.getLocalSignerReference()) {
			Element childElement = doc.createElement("LocalSignerReference");
			childElement.appendChild(doc.createTextNode(this.getLocalSignerReference()));
			root.appendChild(childElement);
		}

		if (!this.acceptedPKIs.isEmpty()) {
			Element pkisElement = doc.createElement("AcceptedPKIs");
			// The PKI classes also attach their element under the document's first child;
			// appending it here moves it.
			for (int i = 0; i < this.acceptedPKIs.size(); i++) {
				pkisElement.appendChild(this.acceptedPKIs.get(i).toXML(doc));
			}
			root.appendChild(pkisElement);
		}

		return root;
	}

	public String getLocalSignerReference() {
		return localSignerReference;
	}

	public void setLocalSignerReference(String localSignerReference) {
		this.localSignerReference = localSignerReference;
	}

	public ArrayList<IPKI> getAcceptedPKIs() {
		return acceptedPKIs;
	}

	public void addAcceptedPKI(IPKI pki) {
		this.acceptedPKIs.add(pki);
	}
}
