/*
 * Parses an XML string into a namespace-aware DOM Document, reading it through a StringReader so
 * no byte decoding takes place.
 */
package no.quanevan.trust.esignclientapi.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class String2Document {

	/**
	 * Parses the XML string into a namespace-aware Document.
	 */
	public Document createDocumentFromString(String xml) throws Exception {
		// A new factory is built on every call.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
