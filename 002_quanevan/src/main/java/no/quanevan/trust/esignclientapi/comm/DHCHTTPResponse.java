package no.quanevan.trust.esignclientapi.comm;

/**
 * The status, status text and body (as text) of the reply to a DHCHTTPClient post.
 */
public class DHCHTTPResponse {
	/**
	 * Only the constructor sets these; there are no setters.
	 */
	private int status;
	private String statusText = null;
	private String content = null;

	public DHCHTTPResponse(int status, String statusText, String content) {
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

	public String getContent() {
		return content;
	}
}
