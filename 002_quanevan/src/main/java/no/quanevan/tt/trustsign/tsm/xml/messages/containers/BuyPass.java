package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class represents the <Buypass/> specific XML
 */
public class BuyPass implements IPKI {
	/**
	 * Serialized form of the class; changing the fields without updating this value breaks reading
	 * older serialized instances.
	 */
	private static final long serialVersionUID = 1964412754814300597L;
	
	/**
	 * Both lists are created in the no-argument constructor and are never null afterwards.
	 */
	private ArrayList<String> certificatePolicies;	
	private ArrayList<SignerID> signerIDs;
	
	public BuyPass () {
		this.certificatePolicies = new ArrayList<String>();
		this.signerIDs = new ArrayList<SignerID>();
	}
	
	public BuyPass(Element element) {
		this();
		
		// getElementsByTagName searches all descendants, so CertificatePolicy elements nested
		// deeper than direct children are collected too, in document order.
		NodeList nl = element.getElementsByTagName("CertificatePolicy");
		if (null != nl && nl.getLength() > 0) {
			for (int i = 0 ; i < nl.getLength(); i++) {
				this.addCertificatePolicy(nl.item(i).getTextContent());
		    }
		}
		
		nl = element.getElementsByTagName("SignerID");
		// Only the first SignerID is checked for content; if it is empty, none of the SignerID
		// elements are read, even later non-empty ones.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			for (int i = 0 ; i < nl.getLength(); i++) {
				this.addSignerID(new SignerID((Element)nl.item(i)));
		    }
		}
	}
	
	/**
	 * Encode (XML signer data block) as an XML-Document
	 * 
	 * @return XML element represented object
	 */
	@Override
	public Element toXML(Document doc) {
		// The element name is spelled "Buypass", unlike the class name, and matches the value
		// returned by getPKIVendor.
		Element root = doc.createElement("Buypass");
		
		Element childElement = null;
		if (!(this.getCertificatePolicies().isEmpty())) {
			for(int i = 0 ; i < this.getCertificatePolicies().size() ; i++) {
				childElement = doc.createElement("CertificatePolicy");
				childElement.appendChild(doc.createTextNode(this.getCertificatePolicies().get(i)));
				root.appendChild(childElement);
			}
		}	
		
		for (int i=0;i<this.signerIDs.size();i++) {
			root.appendChild(signerIDs.get(i).toXML(doc));
		}
		
		// Side effect: the element is also attached under the document's first child, so a caller
		// appending it elsewhere moves it.
		doc.getFirstChild().appendChild(root);
		return root;
	}

	/**
	 * @return the certificatePolicies
	 */
	@Override
	public ArrayList<String> getCertificatePolicies() {
		// Returns the live list, so changes by the caller alter this object.
		return certificatePolicies;
	}

	/**
	 * @param certificatePolicy the certificatePolicy to add
	 */
	public void addCertificatePolicy(String certificatePolicy) {
		this.certificatePolicies.add(certificatePolicy);
	}

	/**
	 * @return the signerIDs
	 */
	@Override
	public ArrayList<SignerID> getSignerIDs() {
		return signerIDs;
	}

	/**
	 * @param signerId the signerId to add
	 */
	public void addSignerID(SignerID signerId) {
		this.signerIDs.add(signerId);
	}

	/**
	 * Get the first signerId (used for users with only one signer Id) 
	 * 
	 * @return the signerID
	 */
	@Override
	public SignerID getSignerID() {
		// Returns null when no signer ID has been added.
		if (signerIDs.size() > 0) {
			return signerIDs.get(0);
		}
		return null;
	}

	/**
	 * Set the signerId - replacing whatever is there
	 * 
	 * @param signerID the signerID to set
	 */
	public void setSignerID(SignerID signerID) {
		// Clearing first leaves exactly one entry, the given one, even if it is null.
		this.signerIDs.clear();
		this.signerIDs.add(signerID);
	}

	/**
	 * Returns service id for the PKI (Public Key Infrastructure) vendor
	 * 
	 * @return the PKI vendor service id
	 */
	@Override
	public String getPKIVendor() {
		return "Buypass";
	}	
}
