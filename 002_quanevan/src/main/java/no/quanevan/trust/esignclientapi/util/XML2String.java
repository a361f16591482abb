package no.quanevan.trust.esignclientapi.util;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Turns a DOM Document back into XML text.
 */
public class XML2String {

	/**
	 * Serialises the Document with an identity Transformer, so an xmlns set as a plain attribute
	 * is written out as it is.
	 */
	public static String document2String(Document doc) throws TransformerException {
		// With no output properties set, the default XML output applies, including the XML
		// declaration.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter sw = new StringWriter();
		trans.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}
}
