/*
 * Unchecked exception for failures in key generation and import; KeyUtil.main catches it, prints
 * its message and exits with status 1.
 */
package no.quanevan.tt.keyutil.exception;

public class KeyUtilException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    public KeyUtilException(String message) {
        super(message);
    }
    
    public KeyUtilException(Throwable cause) {
        super(cause);
    }
    
    public KeyUtilException(String message, Throwable cause) {
        super(message, cause);
    }

}
