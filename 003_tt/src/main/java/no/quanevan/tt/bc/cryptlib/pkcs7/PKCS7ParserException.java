/*
 * Checked exception that PKCS7Parser raises with a text message when reading certificates or the
 * signing time fails.
 */
package no.quanevan.tt.bc.cryptlib.pkcs7;

public class PKCS7ParserException extends Exception {

	private static final long serialVersionUID = 7930773530344909364L;

	@SuppressWarnings("unused")
	public PKCS7ParserException(){}

	public PKCS7ParserException(String msg){
			super(msg);
	}

}
