package no.quanevan.trust.esignclientapi.errorhandler;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Turns schema errors into exceptions, so that XML breaking the schema fails the parse. Warnings
 * are ignored.
 */
public class ESignXmlErrorHandler implements ErrorHandler {

	/**
	 * Warnings are dropped and parsing goes on.
	 */
	public void warning(SAXParseException exception) throws SAXException {
	}

	/**
	 * Rethrowing makes a recoverable error stop the parse, the same as a fatal one.
	 */
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
