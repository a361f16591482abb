/*
 * Stand-in for the outside DHC HTTP client library, which can't be had here: only the members
 * that bccryptlib and the e-signing client call.
 */
package eu.quamera.sis.common.dhc.types;

/**
 * An HTTP header: a name and its value.
 */
public class NameValuePair {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
