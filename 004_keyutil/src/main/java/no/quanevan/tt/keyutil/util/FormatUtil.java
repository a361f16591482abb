package no.quanevan.tt.keyutil.util;

import no.quanevan.tt.keyutil.exception.InvalidConfigException;

/**
 * Conversions between property values, numbers and hexadecimal text.
 */
public final class FormatUtil {

	private FormatUtil() {}

	/**
	 * Parses a decimal integer given as a property value.
	 *
	 * @param value The value to parse.
	 * @return the parsed integer.
	 * @throws InvalidConfigException if the value is not a number
	 */
	public static int parseInt(String value) throws InvalidConfigException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new InvalidConfigException("Not a number: " + value);
		}
	}

	/**
	 * Encodes bytes as lower-case hexadecimal text, two characters per byte.
	 *
	 * @param bytes The bytes to encode.
	 * @return the hexadecimal string.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
