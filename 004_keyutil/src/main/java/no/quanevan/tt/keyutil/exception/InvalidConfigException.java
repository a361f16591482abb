package no.quanevan.tt.keyutil.exception;

/**
 * A configuration error on the command line, such as an unknown mode, a missing property or a
 * malformed value. main reports it together with the usage text.
 */
public class InvalidConfigException extends KeyUtilException {
    
    private static final long serialVersionUID = 1L;

    public InvalidConfigException(String message) {
        super(message);
    }

}
