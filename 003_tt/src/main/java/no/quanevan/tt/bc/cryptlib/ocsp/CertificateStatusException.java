package no.quanevan.tt.bc.cryptlib.ocsp;

/**
 * <p>CertificateStatusException represents an error while getting the status of a certificate from an OCSP responder.</p>
 */
public class CertificateStatusException extends Exception
{
	/**
	 * Kept fixed so serialized instances stay readable across rebuilds of this class.
	 */
	private static final long serialVersionUID = 2286409913473211905L;

	/**
	 * <p>Constructs a CertificateStatusException with the specified detail message.</p>
	 *
	 * @param msg The string with the detailed description of the exception.
	 */
	public CertificateStatusException(final String msg)
	{
		super(msg);
	}

}
