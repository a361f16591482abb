package no.quanevan.tt.bc.cryptlib.ds;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * This class is an implementation of the <code>javax.xml.crypto.KeySelector</code>
 * <br/>
 * It traverses the X509Data elements of a KeyInfo and collects every <code>X509Certificate</code>
 * found into a list. A certificate that is not a CA certificate is taken as the signer
 * certificate, and selection fails if no such certificate is present.
 * <br/>
 * The class also has methods that can be used to retrieve the certificates
 * found in the KeyInfo element.
 * <br/>
 *
 */
public class BCCryptoKeySelector extends KeySelector {
	/**
	 * These fields are reset at the start of each select and read through the getters afterwards.
	 * They reflect only the last call, so an instance must not be shared between concurrent
	 * validations.
	 */
	private X509Certificate signerCert = null;
	private List<X509Certificate> certificates = null;
	private boolean rootPresentInX509Data = false;
	private boolean validateIfX509IsExpired = true;

	public BCCryptoKeySelector(boolean isValidatingX509Expiry) {
		this.validateIfX509IsExpired = isValidatingX509Expiry;
	}

	/**
	 * Implementation of the select method.
	 */
	@Override
	@SuppressWarnings({ "unused", "rawtypes" })
	public BCCryptoKeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {

		// An early null return happens before the reset below, so the getters still report the
		// previous call.
		if (null == keyInfo) {
			return null;
		}

		if (null == keyInfo.getContent()) {
			return null;
		}

		boolean foundCertificate = false;
		XMLStructure kiType;
		Object[] keyInfoContent = keyInfo.getContent().toArray();
		certificates = new ArrayList<>();
		signerCert = null;
		rootPresentInX509Data = false;

		for (int i = 0; i < keyInfoContent.length; i++) {
			kiType = (XMLStructure) keyInfoContent[i];

			if (kiType instanceof X509Data) {
				X509Data x500Data = (X509Data) kiType;

				Object[] x500DataContent = x500Data.getContent().toArray();
				for (int j = 0; j < x500DataContent.length; j++) {
					Object o = x500DataContent[j];
					if (o instanceof X509Certificate) {
						X509Certificate tmpCert = (X509Certificate) o;
						certificates.add(tmpCert);
						// Self-signed is judged only by equal subject and issuer name strings, and
						// the result only sets the flag.
						if (tmpCert.getSubjectDN().getName().equals(tmpCert.getIssuerDN().getName()))
							rootPresentInX509Data = true;
						// getBasicConstraints returns -1 for a non-CA certificate. When several
						// are present, the last one found becomes the signer.
						if (tmpCert.getBasicConstraints() <= -1) {
							signerCert = (X509Certificate) o;
							foundCertificate = true;
						}
					}
				}
			}
		}

		if (null == signerCert) {
			throw new KeySelectorException("BCCryptoKeySelector failed to locate signer X509Certificate");
		}

		if (null != signerCert) {
			// Validate certificate validity if needed
			if (this.validateIfX509IsExpired) {
				try {
					// Checks against the current time, not the signing time.
					signerCert.checkValidity();
				}
				catch(CertificateExpiredException e) {
					throw new KeySelectorException("BCCryptoKeySelector failed. Signer certificate has expired [ExceptionMessage=" + e.getMessage()+"]");
				}
				catch(CertificateNotYetValidException e2) {
					throw new KeySelectorException("BCCryptoKeySelector failed. Signer certificate not yet valid [ExceptionMessage=" + e2.getMessage()+"]");	
				}
			}
		
			// Only the public key is returned; the certificate itself stays reachable through
			// getSignerCertificate.
			return new BCCryptoKeySelectorResult(signerCert.getPublicKey());
		}

		return null;
	}

	public X509Certificate getSignerCertificate() {
		return this.signerCert;
	}

	public List<X509Certificate> getCertificates() {
		return this.certificates;
	}

	public boolean isRootPresentInX509Data() {
		return this.rootPresentInX509Data;
	}
}
