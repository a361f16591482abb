/*
 * Checked exception that PKCS7Verifier throws, with a text message, whenever a signature or its
 * inputs fail verification.
 */
package no.quanevan.tt.bc.cryptlib.pkcs7;

public class PKCS7VerifierException extends Exception {

	private static final long serialVersionUID = -114655704995155465L;

	@SuppressWarnings("unused")
	public PKCS7VerifierException(){}

	public PKCS7VerifierException(String msg){
		super(msg);
	}
}
