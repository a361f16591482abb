/*
 * Stand-in for the outside DHC HTTP client library, which can't be had here: only the members
 * that bccryptlib and the e-signing client call.
 */
package eu.quamera.sis.common.dhc.types;

/**
 * Thrown when a request cannot be made.
 */
public class DHCException extends Exception {
	private static final long serialVersionUID = 1L;

	public DHCException(String message, Throwable cause) {
		super(message, cause);
	}
}
