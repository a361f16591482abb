/*
 * Reads PEM text line by line, finds the first certificate or certificate request block, and
 * returns the Base64-decoded bytes between its BEGIN and END lines. readObject finds the BEGIN
 * line and passes the matching END marker to readCertificateRequest, which calls readBytes and
 * rewraps its IOException.
 */
package no.quanevan.tt.bc.cryptlib.pem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.util.encoders.Base64;

public class PEMConverter extends BufferedReader {

	public PEMConverter(final Reader rdr) {
		super(rdr);
	}

	public byte[] readObject() throws Exception {
		try {
			String line;
			while ((line = readLine()) != null) {
				// The two request checks must come before the plain certificate check, because
				// "-----BEGIN CERTIFICATE" is also a substring of both request headers.
				if (line.indexOf("-----BEGIN CERTIFICATE REQUEST") != -1) {
					return readCertificateRequest("-----END CERTIFICATE REQUEST");
				}
				if (line.indexOf("-----BEGIN NEW CERTIFICATE REQUEST") != -1) {
					return readCertificateRequest("-----END NEW CERTIFICATE REQUEST");
				}
				if (line.indexOf("-----BEGIN CERTIFICATE") != -1) {
					return readCertificateRequest("-----END CERTIFICATE");
				}
			}
			// Returns null when the stream ends without any recognised BEGIN line.
			return null;
		} catch (IOException e) {
			throw new Exception("IO exception occured reading from stream: "
					+ e.getMessage());
		}
	}

	private byte[] readBytes(final String endMarker) throws IOException {
		StringBuffer buf = new StringBuffer();
		String line;
		while ((line = readLine()) != null) {
			if (line.indexOf(endMarker) != -1) {
				break;
			}
			// Lines are trimmed and joined with no separator, so the decoder sees one continuous
			// Base64 string.
			buf.append(line.trim());
		}
		// A null line means the stream ended before the END marker, so the collected text is
		// rejected rather than decoded.
		if (line == null) {
			throw new IOException(endMarker + " not found");
		}
		return Base64.decode(buf.toString().getBytes("UTF-8"));
	}

	private byte[] readCertificateRequest(String endMarker) throws Exception {
		try {
			return readBytes(endMarker);
		} catch (IOException e) {
			throw new Exception("Problem parsing cert: " + e.getMessage());
		}
	}
}
