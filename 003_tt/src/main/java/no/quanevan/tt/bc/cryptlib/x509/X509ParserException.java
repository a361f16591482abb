/*
 * Checked exception with an optional message, declared where X509Util builds a parser.
 */
package no.quanevan.tt.bc.cryptlib.x509;

public class X509ParserException extends Exception {
	private static final long serialVersionUID = 4144764424066256437L;

	public X509ParserException() {
		super();
	}

	public X509ParserException( String msg ) {
		super( msg );
	}
}
