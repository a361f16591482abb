package no.quanevan.tt.keyutil.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

/**
 * Utilities for working with java.security.cert.Certificates.
 */
public final class CertificateUtil {

	private CertificateUtil() {}

	// Encoding headers
	private static final String pemCertificateHeader  = "-----BEGIN CERTIFICATE-----";
	private static final String pemCertificateFooter  = "-----END CERTIFICATE-----";
	private static final String pkcs7CertificateHeader = "-----BEGIN PKCS7-----";
	private static final String pkcs7CertificateFooter = "-----END PKCS7-----";
	private static final String pemP10Header = "-----BEGIN CERTIFICATE REQUEST-----";
	private static final String pemP10Footer = "-----END CERTIFICATE REQUEST-----";

	/**
	 * Dummy certificate, Base64 encoded.
	 */
	public static final String dummyCertificate =
			"MIIB0DCCAXoCAQAwDQYJKoZIhvcNAQEEBQAwczELMAkGA1UEBhMCTk8xDjAMBgNVBAgTBWR1bW15MQ4wDAYDVQQHEwVk" +
			"dW1teTEOMAwGA1UEChMFZHVtbXkxDjAMBgNVBAsTBWR1bW15MQ4wDAYDVQQDEwVkdW1teTEUMBIGCSqGSIb3DQEJARYF" +
			"ZHVtbXkwHhcNMDkxMDA1MTAzNDQ4WhcNMTkxMDAzMTAzNDQ4WjBzMQswCQYDVQQGEwJOTzEOMAwGA1UECBMFZHVtbXkx" +
			"DjAMBgNVBAcTBWR1bW15MQ4wDAYDVQQKEwVkdW1teTEOMAwGA1UECxMFZHVtbXkxDjAMBgNVBAMTBWR1bW15MRQwEgYJ" +
			"KoZIhvcNAQkBFgVkdW1teTBcMA0GCSqGSIb3DQEBAQUAA0sAMEgCQQCv+OjCwy7Jqt6//AppEgHXMlOorDvGI7gd4/qz" +
			"qg12sY297aRk3xzc9keXX9sTa5eYJm/Ew6zefZJkBb8hJs7VAgMBAAEwDQYJKoZIhvcNAQEEBQADQQAVu6q9gJmbA/gK" +
			"rrKopwsm5QnHrR8tkyCbpSiN6QkR+TvtStO/GkHnuMIBy6SIgj39KknuAfCegyhu9VVAuL76";

	/**
	 * Parses a byte array depending on the encoding, DER, PEM, PKCS7 or Base64. The method tries the various
	 * encoding formats until it finds one that works. An <code>IllegalArgumentException</code> is thrown if
	 * none of the supported formats work.
	 *
	 * @param certBytes Certificate as bytes.
	 * @return Certificate objects.
	 */
	public static List<Certificate> getCertificatesFromBytes(byte[] certBytes) {
		// The order matters: DER is tried before Base64, and Base64 before PEM and PKCS7, so text
		// input reaches the header checks only after the decoders have rejected it. Each failure
		// is swallowed, so the final exception carries no cause from any attempt.
		List<Certificate> certificates = null;
		try {
			certificates = getCertificatesFromDerBytes(certBytes);
			return certificates;
		} catch (Exception e) {
			// try next
		}
		try {
			certificates = getCertificatesFromBase64Bytes(certBytes);
			return certificates;
		} catch (Exception e) {
			// try next
		}
		try {
			certificates = getCertificatesFromPemBytes(certBytes);
			return certificates;
		} catch (Exception e) {
			// try next
		}
		try {
			certificates = getCertificatesFromP7BBytes(certBytes);
			return certificates;
		} catch (Exception e) {
			// No more options
		}
		// Reached only when all four parsers threw; a successful parse returns at once.
		throw new IllegalArgumentException("Unable to create certificate from bytes. " +
				"Tried DER, PEM, PKCS7 and Base64 encoding formats.");
	}

	/**
	 * Converts an ASN.1 DER encoded byte array to Certificates.
	 *
	 * @param derBytes Certificate in ASN.1 DER
	 * @return Certificate objects
	 */
	public static List<Certificate> getCertificatesFromDerBytes(byte[] derBytes) {
		CertificateFactory certificateFactory = null;
		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new RuntimeException("Unable to get X.509 CertificateFacory", e);
		}
		List<Certificate> certificate;
		try {
			// generateCertificates accepts a stream holding several certificates, which is why
			// every parser here returns a list rather than a single certificate.
			certificate = (List<Certificate>) certificateFactory.generateCertificates(new ByteArrayInputStream(derBytes));
		} catch (CertificateException e) {
			// Parse failures are rethrown as unchecked IllegalArgumentException, which is what
			// lets getCertificatesFromBytes catch them and try the next format.
			throw new IllegalArgumentException("Unable to convert bytes to certificate using DER encoding: " + e.getMessage(), e);
		}
		return certificate;
	}

	/**
	 * Converts a PEM encoded byte array to Certificates.
	 *
	 * @param pemBytes Certificate as PEM encoded byte array
	 * @return Certificate objects.
	 */
	public static List<Certificate> getCertificatesFromPemBytes(byte[] pemBytes) {
		// Decoded with the platform default charset; PEM text is ASCII, so any ASCII-compatible
		// default gives the same string.
		String pemCert = new String(pemBytes);
		// Trimming first lets surrounding blank lines or trailing newlines pass the exact
		// startsWith and endsWith checks.
		pemCert = pemCert.trim();
		if (!pemCert.startsWith(pemCertificateHeader)) {
			throw new IllegalArgumentException("No PEM certificate. Unable to find PEM header.");
		}
		if (!pemCert.endsWith(pemCertificateFooter)) {
			throw new IllegalArgumentException("No PEM certificate.  Unable to find PEM footer.");
		}
		// replace removes every occurrence, so a file with several concatenated PEM blocks becomes
		// one Base64 run of all bodies, and the decoder then reads the certificates one after
		// another.
		pemCert = pemCert.replace(pemCertificateHeader, "");
		pemCert = pemCert.replace(pemCertificateFooter, "");
		// Strips line breaks and any other whitespace so the Base64 decoder gets one unbroken
		// string.
		pemCert = pemCert.replaceAll("\\p{Space}", "");
		return getCertificatesFromBase64Bytes(pemCert.getBytes());
	}

	/**
	 * Converts a PKCS7 (p7b) encoded byte array to Certificates.
	 *
	 * @param p7bBytes Certificate as PKCS7 encoded byte array
	 * @return Certificate objects.
	 */
	public static List<Certificate> getCertificatesFromP7BBytes(byte[] p7bBytes) {
		// Same steps as the PEM parser, except the body decodes to a single PKCS7 structure, which
		// the X.509 factory also accepts and unpacks into its certificates.
		String pkcs7Cert = new String(p7bBytes);
		pkcs7Cert = pkcs7Cert.trim();
		if (!pkcs7Cert.startsWith(pkcs7CertificateHeader)) {
			throw new IllegalArgumentException("No P7B certificate. Unable to find PKCS7 header.");
		}
		if (!pkcs7Cert.endsWith(pkcs7CertificateFooter)) {
			throw new IllegalArgumentException("No P7B certificate.  Unable to find PKCS7 footer.");
		}
		pkcs7Cert = pkcs7Cert.replace(pkcs7CertificateHeader, "");
		pkcs7Cert = pkcs7Cert.replace(pkcs7CertificateFooter, "");
		pkcs7Cert = pkcs7Cert.replaceAll("\\p{Space}", "");
		byte[] derBytes = Base64.decode(pkcs7Cert.getBytes());
		return getCertificatesFromDerBytes(derBytes);
	}

	/**
	 * Converts a Base64 encoded byte array to Certificates.
	 *
	 * @param base64Bytes Certificate as Base64 encoded byte array.
	 * @return Certificate objects representing the certificates.
	 */
	public static List<Certificate> getCertificatesFromBase64Bytes(byte[] base64Bytes) {
		// The decoder throws on characters outside the Base64 alphabet, so text such as PEM falls
		// through to the next parser in getCertificatesFromBytes.
		byte[] cert = Base64.decode(base64Bytes);
		return getCertificatesFromDerBytes(cert);
	}

	/**
	 * Encodes a byte array on PEM format, wrapping the request in the typical
	 * PEM headers.
	 *
	 * @param p10 Certificate Signing Request on DER format
	 * @return The P10 (certificate request) as string on PEM format.
	 */
	public static String p10BytesToPem(byte[] p10) {
		try {
			// Base64 output is pure ASCII, so ISO-8859-1 maps each byte to one char. Only the
			// header and footer lines are added; the body stays one long line without wrapping.
			String pem = new String(Base64.encode(p10), "ISO-8859-1");
			return pemP10Header + '\n' + pem + '\n' + pemP10Footer;
		} catch (IOException e) {
			throw new IllegalArgumentException("Unable to Base64 encode bytes.", e);
		}
	}

	/**
	 * Returns the P10 (certificate request) from a string on PEM format. The string must contain the
	 * typical PEM header and footer.
	 *
	 * @param pemP10Bytes The P10 (certificate request) as string on PEM format.
	 * @return Returns the P10 as a byte array in DER format.
	 */
	public static byte[] getP10FromPemBytes(byte[] pemP10Bytes) {
		// Uses the same header, footer and whitespace handling as the certificate PEM parser, but
		// returns the raw DER bytes without parsing them.
		String pemP10 = new String(pemP10Bytes);
		pemP10 = pemP10.trim();
		if (!pemP10.startsWith(pemP10Header)) {
			throw new IllegalArgumentException("No PEM certificate. Unable to find PEM header.");
		}
		if (!pemP10.endsWith(pemP10Footer)) {
			throw new IllegalArgumentException("No PEM certificate.  Unable to find PEM footer.");
		}
		pemP10 = pemP10.replace(pemP10Header, "");
		pemP10 = pemP10.replace(pemP10Footer, "");
		pemP10 = pemP10.replaceAll("\\p{Space}", "");
		return getP10FromBase64String(pemP10);
	}

	/**
	 * Decodes a Base64 encoded certificate request.
	 *
	 * @param base64String Certificate request as a Base64 encoded string
	 * @return Returns the certificate request as bytes on DER format.
	 */
	public static byte[] getP10FromBase64String(String base64String) {
		return Base64.decode(base64String);
	}
}
