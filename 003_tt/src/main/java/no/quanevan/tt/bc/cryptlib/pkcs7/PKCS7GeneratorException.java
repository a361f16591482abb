package no.quanevan.tt.bc.cryptlib.pkcs7;

/**
 * <p>PKCS7GeneratorException represents an error with the PKCS7Generator.</p>
 */
public class PKCS7GeneratorException extends Exception {

    /**
     * A fixed serial version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = -4048411284629823461L;

    /**
     * <p>Constructs a default PKCS7GeneratorException.</p>
     */
    public PKCS7GeneratorException() {
        super();
    }

    /**
     * <p>Constructs a PKCS7GeneratorException with the specified detail message.</p>
     *
     * @param msg The string with the detailed description of the exception.
     *            Can be retrieved later using the getMessage() method.
     */
    public PKCS7GeneratorException(final String msg) {
        super(msg);
    }

}
