package no.quanevan.trust.esignclientapi.p12;

/**
 * Thrown when a keystore cannot be loaded or holds no usable key.
 */
public class KSException extends Exception
{
	/**
	 * Fixed so the serialised form stays compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 3817425904120986617L;

	public KSException(String message)
	{
		super(message);
	}
}
