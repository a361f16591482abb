package no.quanevan.tt.trustsign.tsm.xml.messages.containers;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The kind of a document: PDF, TEXT or XML.
 */
public interface IDocType extends Serializable {

	/**
	 * Builds this document type's element using doc as the owner document.
	 */
	public Element toXML(Document doc);
}
