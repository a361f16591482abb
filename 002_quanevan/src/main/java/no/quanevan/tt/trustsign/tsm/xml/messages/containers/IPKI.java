package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A PKI that a signer may sign with (BankID, BankIDNOMobile, BankIDNOApp, Buypass,
 * DigitalSignatur).
 */
public interface IPKI extends Serializable {

	/**
	 * Builds this PKI's element using doc as the owner document.
	 */
	public Element toXML(Document doc);

	public ArrayList<String> getCertificatePolicies();

	public ArrayList<SignerID> getSignerIDs();

	public SignerID getSignerID();

	public String getPKIVendor();
}
