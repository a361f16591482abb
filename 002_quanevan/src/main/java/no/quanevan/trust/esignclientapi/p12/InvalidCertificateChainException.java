package no.quanevan.trust.esignclientapi.p12;

/**
 * Thrown when a keystore's certificate chain is invalid, incomplete or does not match its key.
 */
public class InvalidCertificateChainException extends Exception
{
	/**
	 * Fixed so the serialised form stays compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = -5246793018873451920L;

	public InvalidCertificateChainException(String message)
	{
		super(message);
	}
}
