/*
 * Stand-in for the outside DHC HTTP client library, which can't be had here: only the members
 * that bccryptlib and the e-signing client call.
 */
package eu.quamera.sis.common.dhc;

import java.nio.charset.StandardCharsets;

/**
 * The status, status text and body of an HTTP response.
 */
public class DHCResponse {
	private final int status;
	private final String statusText;
	private final byte[] content;

	public DHCResponse(int status, String statusText, byte[] content) {
		this.status = status;
		this.statusText = statusText;
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * The body as UTF-8 text.
	 */
	public String getContent() {
		return new String(content, StandardCharsets.UTF_8);
	}

	public byte[] getContentBytes() {
		return content;
	}
}
