package no.quanevan.tt.bc.cryptlib.ds;

/**
 * <p>XMLDSParseException represents an error while parsing an XML Digital Signature.</p>
 */
public class XMLDSParseException extends Exception {

	/**
	 * Kept fixed so serialized instances stay readable across rebuilds of this class.
	 */
	private static final long serialVersionUID = -6120398544301962147L;

	/**
	 * <p>Constructs an XMLDSParseException with the specified detail message.</p>
	 *
	 * @param msg The string with the detailed description of the exception.
	 */
	public XMLDSParseException(final String msg) {
		super(msg);
	}

}
