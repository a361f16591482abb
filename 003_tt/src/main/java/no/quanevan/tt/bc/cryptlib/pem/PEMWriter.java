/*
 * Writes certificates, CRLs, keys and CMS ContentInfo objects as PEM blocks to the wrapped Writer.
 * writeObject picks the block label and DER encoding from the object's runtime type. It then
 * writes a BEGIN header, the Base64 body split into lines, and an END footer, in that order.
 * IOExceptions from the writer are rethrown as plain Exceptions that carry only the message.
 * Output stays in the buffer until the caller flushes or closes the writer.
 */
package no.quanevan.tt.bc.cryptlib.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.util.encoders.Base64;

public class PEMWriter extends BufferedWriter {

	/**
	 * Create a buffered instance of a PEM writer, which will write
	 * to the passed in Writer
	 *
	 * @param out
	 *        Writer object to write PEM output to
	 */
	public PEMWriter(final Writer out) {
		super(out);
	}

	/**
	 * Base64-encodes the bytes and writes them 64 characters per line, ending each line with
	 * newLine; for example, 100 encoded characters give one line of 64 and one of 36. On the last
	 * chunk the inner loop stops early, and index counts the characters filled, so characters left
	 * in buf from the previous chunk are never written.
	 */
	private void writeEncoded(byte[] bytes) throws Exception {
		char[] buf = new char[64];
		bytes = Base64.encode(bytes);
		for (int i = 0; i < bytes.length; i += buf.length) {
			int index = 0;
			while (index != buf.length) {
				if ((i + index) >= bytes.length) {
					break;
				}
				buf[index] = (char) bytes[i + index];
				index++;
			}
			try {
				write(buf, 0, index);
				newLine();
			} catch (IOException e) {
				throw new Exception("IO exception occured: " + e.getMessage());
			}
		}
	}

	/**
	 * Branches are tried in the order shown. An unsupported type throws before any header is
	 * written, so nothing reaches the stream for it.
	 */
	public void writeObject(Object o) throws Exception {
		String type;
		byte[] encoding = null;
		if (o instanceof X509Certificate) {
			type = "CERTIFICATE";
			try {
				encoding = ((X509Certificate) o).getEncoded();
			} catch (CertificateEncodingException e) {
				throw new Exception("Cannot encode object: " + e.getMessage());
			}
		} else if (o instanceof X509CRL) {
			type = "X509 CRL";
			try {
				encoding = ((X509CRL) o).getEncoded();
			} catch (CRLException e) {
				throw new Exception("Cannot encode object: " + e.getMessage());
			}
		} else if (o instanceof KeyPair) {
			// For a key pair, only the private key is written; the public key is never written.
			this.writeObject(((KeyPair) o).getPrivate());
			return;
		} else if (o instanceof PrivateKey) {
			type = "PRIVATE KEY";
			encoding = ((PrivateKey) o).getEncoded();
		} else if (o instanceof PublicKey) {
			type = "PUBLIC KEY";
			encoding = ((PublicKey) o).getEncoded();
		} else if (o instanceof ContentInfo) {
			type = "PKCS7";
			try {
				// The ContentInfo is written in its DER form rather than any BER form it may have
				// been built with.
				encoding = ((ContentInfo) o).getEncoded("DER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			throw new Exception("unknown object passed - can't encode.");
		}
		// The header, body and footer must be written in this order to form one PEM block whose
		// BEGIN and END labels match.
		writeHeader(type);
		writeEncoded(encoding);
		writeFooter(type);
	}

	private void writeHeader(final String type) throws Exception {
		try {
			write("-----BEGIN " + type + "-----");
			newLine();
		} catch (IOException e) {
			throw new Exception("IO exception occured: " + e.getMessage());
		}
	}

	private void writeFooter(final String type) throws Exception {
		try {
			write("-----END " + type + "-----");
			newLine();
		} catch (IOException e) {
			throw new Exception("IO exception occured: " + e.getMessage());
		}
	}
}
