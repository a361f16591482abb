package no.quanevan.tt.bc.cryptlib.ocsp;

import eu.quamera.sis.common.dhc.DHCClient;
import eu.quamera.sis.common.dhc.DHCConfig;
import eu.quamera.sis.common.dhc.DHCResponse;
import eu.quamera.sis.common.dhc.types.DHCException;
import eu.quamera.sis.common.dhc.types.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import no.quanevan.tt.bc.cryptlib.util.ASN1Util;
import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;
import no.quanevan.tt.bc.cryptlib.util.HashUtil;
import no.quanevan.tt.bc.cryptlib.util.SecureRandomGenerator;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OCSPRequestor is a class that calls an OCSP server (a VA)
 * to get an OCSPResponse about the revocation status of a certificate.
 * The class uses BouncyCastle as a crypto provider.
 */
public class OCSPRequestor
{
	protected static final Logger logger = LoggerFactory.getLogger("mainLogger");

	// indicates if the OCSP request should be signed
	private boolean signOCSPRequest = false;

	// the issuer of the certificate to check, that the response's signer must be or be certified by
	private X509Certificate issuerCert = null;

	/**
	 * Registers BouncyCastle first, since the converter, verifier and signer look up the provider
	 * by the name "BC".
	 */
	public OCSPRequestor()
	{

		// load and register the Java security Provider BC
		BCCryptoLoader.registerBCProvider();  

	} // end of constructor
	

	/**
	 * Same as the full getCertificateStatus, always using a nonce in the request.
	 * 
	 * @param requestorCerts
	 *                the cert chain to use for signing
	 * @param requestorPK
	 *                the key to use for signing
	 * @param certToCheck
	 *                the X509certificate to check status of. 
	 * @param issuerCert
	 *                the issuer of the certificate to check, or null
	 * @param vaURL
	 *                the OCSP source responder url where the certificate to check should be verified. 
	 *                If null or empty is passed, then the AIA of certToCheck is used.
	 * @param proxyHost
	 *                host name of proxy
	 * @param proxyPort
	 *                port name of the proxy
	 * @param proxyUser
	 *                user name of the proxy
	 * @param proxyPwd
	 *                password for the proxy.
	 * @param timoutInMills
	 *                socket timeout in milliseconds
	 * @param extensions
	 *                a collection with the OIDs as strings that will be put in the ocsp request 
	 *                set it to null or empty to not request any. 
	 * @param trustStorePath 
	 *               path of the JKS trust store used for the connection
	 * @param trustStorePwd 
	 *               password of the trust store
	 * @return the parsed OCSP response data
	 * @throws CertificateStatusException
	 */
	public OCSPData getCertificateStatus(X509Certificate[] requestorCerts, 
										 PrivateKey requestorPK, 
										 X509Certificate certToCheck,
										 X509Certificate issuerCert,
										 String vaURL, 
										 String proxyHost, 
										 String proxyPort, 
										 String proxyUser, 
										 String proxyPwd, 
										 long timoutInMills,
										 List extensions, 
										 String trustStorePath,
										 String trustStorePwd			
										 ) throws CertificateStatusException
	{
		// Always asks for a nonce. A response without one is still accepted, only logged.
		return getCertificateStatus(requestorCerts, requestorPK, certToCheck, issuerCert, vaURL, 
									proxyHost, proxyPort, proxyUser, proxyPwd, timoutInMills,
									extensions, trustStorePath, trustStorePwd, true); 
		
	} // end of getCertificateStatus using nonce

	
	/**
	 * Constructs a new OCSPRequest against specified vaurl for the certificate to check, signs the request
	 * using requestorPK and requestorCerts if both are given, parses the OCSPResponse and returns an OCSPData object.
	 * 
	 * @param requestorCerts
	 *                the cert chain to use for signing
	 * @param requestorPK
	 *                the key to use for signing
	 * @param certToCheck
	 *                the X509certificate to check status of. Must not be null.
	 * @param issuerCert
	 *                the issuer of the certificate to check, or null to use the AuthorityKeyIdentifier of certToCheck;
	 *                without it the responder's certificate is not checked, and a response that includes
	 *                no certificate cannot be verified
	 * @param vaURL
	 *                the OCSP source responder url where the certificate to check should be verified. 
	 *                If null or empty is passed, then the certToCheck will be examined and the AIA is
	 *                found and that url is used as the validation authority responder.
	 * @param proxyHost
	 *                host name of proxy
	 * @param proxyPort
	 *                port name of the proxy
	 * @param proxyUser
	 *                user name of the proxy
	 * @param proxyPwd
	 *                password for the proxy.
	 * @param timoutInMills
	 *                socket timeout in milliseconds
	 * @param extensions
	 *                a collection with the OIDs as strings that will be put in the ocsp request 
	 *                set it to null or empty to not request any. 
	 * @param trustStorePath 
	 *               path of the JKS trust store used for the connection
	 * @param trustStorePwd 
	 *               password of the trust store
	 * @param useNonce 
	 * 			if we use nonce by making request to ocsp server
	 * @return the parsed OCSP response data
	 * @throws CertificateStatusException
	 */
	public OCSPData getCertificateStatus(X509Certificate[] requestorCerts, 
										 PrivateKey requestorPK, 
										 X509Certificate certToCheck,
										 X509Certificate issuerCert,
										 String vaURL, 
										 String proxyHost, 
										 String proxyPort, 
										 String proxyUser, 
										 String proxyPwd, 
										 long timoutInMills,
										 List extensions, 
										 String trustStorePath,
										 String trustStorePwd,
										 boolean useNonce									 
										 ) throws CertificateStatusException
	{
		logger.debug("inside getCertificateStatus for [vaURL="+vaURL+"], [useNonce="+useNonce+"]");

		// only when we have key and cert chain, we can sign the request to OCSP server
		signOCSPRequest = (null != requestorCerts) && (null != requestorPK);
		// Kept in a field, like signOCSPRequest above, for createOCSPRequest and
		// verifyBasicOCSPResponse to read. Concurrent calls on one instance overwrite each other's
		// values, and a direct call to verifyBasicOCSPResponse checks against the issuer of the
		// last call here.
		this.issuerCert = issuerCert;
	
		// if vaURL is null, then get vaURL from the certToCheck. (which will get url from AIA)
		if ((null == vaURL) || ("".equals(vaURL)))
		{
			// Returns null when the AIA holds no OCSP entry with a URI location. Throws when the
			// certificate has no extensions or no AIA.
			vaURL = getOcspAccessMethod(certToCheck);
		} // end of if ((null == vaURL) || ("".equals(vaURL)))

		// if we still have no url, we do not have the url to check against
		if (null == vaURL)
		{
			throw new CertificateStatusException(
					 "Failed to getCertificateStatus. Input vaURL ["
					 + vaURL + "] is invalid.");
		}
		else
		{
			try {
				// Built only to reject a malformed URL before any network work; the object is
				// discarded.
				new URL(vaURL);
			}
			catch (MalformedURLException mue) {
				throw new CertificateStatusException(
				"Failed to getCertificateStatus. Input vaURL is malformed.");
			}

		} // end of if (null == vaURL)

		if (null == certToCheck)
		{
			throw new CertificateStatusException(
					"Failed to getCertificateStatus. Input X509Certificate certToCheck is null.");
		} // end of if (null == certToCheck)
		
		byte[] nonceval = null;
		// nonceval stays null without a nonce. That null tells createOCSPRequest to leave out the
		// nonce extension and parseAndVerifyOCSPResponse to skip the nonce check.
		if(useNonce)
		{
			// get some nonce bytes
			nonceval = SecureRandomGenerator.getSecureRandom();
		}

		// The contentType and messagetypes
		String contenType = "application/ocsp-request";
		String acceptType = "application/ocsp-response";
		byte[] ocspResponse = null;

		// do the work of getting connection and post the request
		try
		{

			DHCConfig dhcConfig = new DHCConfig();
			dhcConfig.setProxyHost(proxyHost);
			dhcConfig.setProxyPort(proxyPort);
			dhcConfig.setTrustStoreType("JKS");
			dhcConfig.setTrustStorePath(trustStorePath);
			dhcConfig.setTrustStorePass(trustStorePwd);
			dhcConfig.setUrl(vaURL);
			// The cast keeps only the low 32 bits, so the timeout must not exceed
			// Integer.MAX_VALUE, 2147483647 ms or about 24.8 days.
			dhcConfig.setSocketTimeout(Integer.valueOf((int)timoutInMills));
			dhcConfig.setProxyUser(proxyUser);
			dhcConfig.setProxyPass(proxyPwd);			
			
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", contenType));
			headers.add(new NameValuePair("Accept", acceptType));
			
			OCSPReq ocspRequest = createOCSPRequest(requestorCerts, requestorPK,
					certToCheck, issuerCert, nonceval,extensions);
			
			DHCClient dhc = new DHCClient();
			DHCResponse dhcResponse = dhc.post(dhcConfig, ocspRequest.getEncoded(), headers);
			
			// Only statuses of 400 and above fail here; the body of any other status is handed on
			// to the OCSP parser.
			if (dhcResponse.getStatus() >= 400)
				throw new CertificateStatusException(dhcResponse.getStatus() + ": " + dhcResponse.getStatusText() +
						": " + dhcResponse.getContent());
			
			ocspResponse = dhcResponse.getContentBytes();
		} 

		catch (DHCException | IOException e)
		{
			throw new CertificateStatusException(
					"Failed to getCertificateStatus. Communication to ["
							+ vaURL + "] failed. Reason: "
							+ e.getMessage());
		}

		// now for this parse the response and create the result to return
		return parseAndVerifyOCSPResponse(ocspResponse, nonceval, certToCheck, extensions);

	} // end of getCertificateStatus


	/**
	* Parses and verifies an OCSP Basic Response and fills in the response data.
	* The signer is checked against the issuer that getCertificateStatus was given.
	*
	* @param bOcso
	*          the Basic OCSP response  
	* @param certToCheck
	*          the certificate to check.  
	* @param extensions
	*          list of extensions to get out of the basic response   
	* @param responseData
	*          the object receiving the parsed data
	* @throws CertificateStatusException 
	*
	*/
	public void verifyBasicOCSPResponse(byte[] bOcso, 
										X509Certificate certToCheck,
										List extensions, 
										OCSPData responseData) throws CertificateStatusException
	{
		BasicOCSPResp br = null;
		X509CertificateHolder[] certs = null;
		
		try {
			BasicOCSPResponse b = BasicOCSPResponse.getInstance(ASN1Util.byteArrayToDer(bOcso));
			br = new BasicOCSPResp(b);
		} catch (Exception e) {
			throw new CertificateStatusException(
					"verifyBasicOCSPResponse failed. Failed to parse BasicOCSPResponse: "
							+ e.getMessage());	
		}
		
		try
		{
			certs = br.getCerts();
		} catch (Exception e) {
			throw new CertificateStatusException(
					"verifyBasicOCSPResponse failed. Failed to get Certs from BasicOCSPResponse: "
							+ e.getMessage());	
		}

		// now, check the signature: with the responder's certificate, the first one included, or,
		// when none is included, with the issuer's, which then must have signed the response itself.
		X509Certificate vacert = issuerCert;

		try {
			if (null != certs && certs.length > 0) {
				JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter();
				jcaX509CertificateConverter.setProvider("BC");
				// Only the first included certificate is taken as the responder's; further ones
				// are ignored.
				vacert = jcaX509CertificateConverter.getCertificate(certs[0]);
				// a responder other than the issuer must hold a certificate that the issuer signed
				if (null != issuerCert && !vacert.equals(issuerCert)) {
					// verify throws on a bad signature, and the catch below turns that into a
					// CertificateStatusException.
					vacert.verify(issuerCert.getPublicKey());
				}
			}

			// Null only when the response includes no certificate and no issuer was given.
			if (null == vacert) {
				throw new CertificateStatusException("the response includes no certificate and the issuer is not known");
			}
			JcaContentVerifierProviderBuilder verifierProviderBuilder = new JcaContentVerifierProviderBuilder();
			verifierProviderBuilder.setProvider("BC");
			if (!br.isSignatureValid(verifierProviderBuilder.build(vacert.getPublicKey()))) {
				throw new CertificateStatusException("verifyBasicOCSPResponse failed. BasicOCSPReponse signature did not verify: ");
			}
		} catch (Exception ee) {
			// Also wraps the exceptions thrown just above. Every failure in this block, including
			// a rejected responder certificate, therefore reports that the signature did not
			// verify.
			throw new CertificateStatusException("verifyBasicOCSPResponse failed. BasicOCSPReponse signature did not verify: "
				+ ee.getMessage());
		}

		// Extract the response
		SingleResp[] singleResponses = br.getResponses();

		// Only the first single response is examined; the serial, issuer name hash and status all
		// come from it.
		if (null == singleResponses)
		{
			throw new CertificateStatusException(
					"Did not get valid response from VA. SingleResponses is null");
		}

		// switch to CertID for more methods
		CertificateID certId = singleResponses[0].getCertID();

		// check the serial number
		if (!(certToCheck.getSerialNumber().toString()
				.equals(certId.getSerialNumber().toString())))
		{
			
			throw new CertificateStatusException(
					"Failed to get CertificateStatus. Mismatch between X509 serialnumbers.");

		}

		// check the name hash
		byte[] respIssuerNameHash = null;
		byte[] signerIssuerNH = null;
		try
		{
			// The key hash of the CertID is not compared; only the serial and the issuer name hash
			// tie the response to certToCheck.
			respIssuerNameHash = certId.getIssuerNameHash();

			// need to get the Issuer name of the certToCheck. We assume you pass
			// in the certToCheck that was used to create the OCSP request
			Certificate c = Certificate.getInstance(ASN1Util.byteArrayToDer(certToCheck.getEncoded()));

			// Always SHA-1, like the CertID in the request. The response's hash algorithm is not
			// read, so an answer hashed another way fails this comparison.
			signerIssuerNH = getNameHash(c.getIssuer());

			// now compare the hashes
			boolean isMatch = matches(respIssuerNameHash, signerIssuerNH);

			if (!isMatch)
			{
				
				throw new CertificateStatusException(
						"Failed to get CertificateStatus. Mismatch in X509 IssuerNamehash between certificate to check and OCSP SingleResponse CertID.");
			}
		} catch(CertificateStatusException ce) {
			// Rethrown unchanged so the mismatch message is not replaced by the generic parse
			// failure below.
			throw ce;	
		} catch (Exception e)
		{
		
			throw new CertificateStatusException(
					"Failed to validate OCSP Response. Failed to parse input X509 certificate to check");

		}

		// OK, at this point we can return the certificatestatus
		Object cs = singleResponses[0].getCertStatus(); // keep it as an
														// Object for now...

		// save last update, proudcedAt time, nextUpdate in the response object
		responseData.setNextUpdate(singleResponses[0].getNextUpdate());
		responseData.setThisUpdate(singleResponses[0].getThisUpdate());
		// parseAndVerifyOCSPResponse already set producedAt; setting it here covers direct callers
		// of this method.
		responseData.setProducedAt(br.getProducedAt());

		// BouncyCastle reports a good status as null, so 0 means good, 1 revoked and 2 unknown.
		if (cs == null)
		{
			// good
			responseData.setCertificateStatus(0);
		} else
		{
			// A revoked status returns RevokedInfo
			if (cs instanceof RevokedStatus)
			{
				
				RevokedStatus rs = (RevokedStatus) cs;

				// save the ResponseData for this case (revoked)
				responseData.setCertificateStatus(1);

				// -1 stands for a revocation without a reason code and maps to "Not Available". So
				// does any code without a name in getRevokeReason, such as 7.
				responseData.setRevokeReason(getRevokeReason(rs.hasRevocationReason()
						? rs.getRevocationReason() : -1));

				responseData.setRevocationTime(rs.getRevocationTime());


				// Returning here skips the extension parsing, so requested extensions are only
				// filled in for a good status.
				return; // we're done
			}

			// this is UnknownInfo
			if (cs instanceof UnknownStatus)
			{
				
				responseData.setCertificateStatus(2);

				
				return; // we're done
			} // end of if(cs instanceof UnknownStatus)
		} // end of if (cs == null)


		// if no extensions were requested, skip the following code.
		if(!((null == extensions) || (extensions.isEmpty())))
		{
			// parse through the extensions
			if (singleResponses[0].hasExtensions())
			{
				// Entries must be OID strings, or the cast fails. When the single response carries
				// no extensions at all, nothing is added for the requested OIDs, not even null
				// entries.
				for (int i = 0; i < extensions.size(); i++)
				{
					String extOidVal = (String) extensions.get(i);

					// convert to the ASN1ObjectIdentifier type
					ASN1ObjectIdentifier ext_requested = new ASN1ObjectIdentifier(
							extOidVal);

					// see if we can get it back
					Extension extType = singleResponses[0]
							.getExtension(ext_requested);

					if (extType != null)
					{
						ASN1Primitive dob = null;
						try
						{
							// A value that fails to parse is recorded as an "EXTERR:" entry
							// instead of failing the whole response.
							dob = makeObj(extType.getExtnValue().getOctets());

							// Parse the dob and put in the list ....
							responseData.addExtension(extOidVal, dob.toString());


						}

						catch (Exception e)
						{
							// if there is an issue
							responseData.addExtension(extOidVal, "EXTERR:"
									+ e.getMessage());

						}

					} else
					{
						// the response came back w/o the extension that was requested.
						responseData.addExtension(extOidVal, null);

					}
				} // end of processing each extension

			} // end of if(singleResponses[0].hasExtensions())
		
		} // end of ((null == extensions)||(extensions.isEmpty()))

	} // end of verifyBasicOCSPResponse
	
	/**
	 * Reads only the first ASN.1 object of the encoding; null in gives null out.
	 */
	private ASN1Primitive makeObj(byte[] encoding) throws IOException {
	    if (encoding == null) {
	        return null;
	    }
	    ByteArrayInputStream  bIn = new ByteArrayInputStream(encoding);
	    ASN1InputStream aIn = new ASN1InputStream(bIn);
	    return aIn.readObject();
	}
	
	// match two byte arrays to see if they mirror each other
	private static boolean matches(byte[] a, byte[] b)
	{
		// Both arrays must be non-null. True only for equal length and equal bytes in the same
		// order.
		if (a.length != b.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}

	private byte[] getAuthorityKeyIdentifier(X509Certificate certToCheck,
			X509Certificate issuer) throws CertificateStatusException
	{
		// with an issuer given, the key hash is the SHA-1 of the issuer's public key bits
		if (null != issuer)
		{
			try
			{
				PublicKey issuerKey = issuer.getPublicKey();
				ASN1InputStream aIn = new ASN1InputStream(issuerKey.getEncoded());
				
				SubjectPublicKeyInfo info =  SubjectPublicKeyInfo.getInstance(aIn.readObject());
				// Hashes the content of the subjectPublicKey BIT STRING, without its tag, length
				// and unused-bits byte, as the OCSP CertID issuerKeyHash is defined.
				byte[] subjectPubKeyInfoHash = HashUtil.hash(info.getPublicKeyData().getBytes(), "SHA-1"); 
	
				ASN1OctetString issuerKeyHash = new DEROctetString(subjectPubKeyInfoHash);
				return issuerKeyHash.getOctets();

			} catch (java.lang.Throwable t) {
	
				throw new CertificateStatusException(
						"Failed to getAuthorityKeyIdentifier. Hashing SubjectPublicKeyInfo PublicKeyData failed: "
						+ t.getMessage());
			} // end of catch Throwable 
			
		} // end of if (null != issuer)
		
		
		// Without an issuer, the key identifier from certToCheck's AuthorityKeyIdentifier is sent
		// as the key hash. It matches the responder's only when the CA derived its key identifier
		// as the SHA-1 of its public key.
		Certificate certStruct = null;

		try
		{
			certStruct = Certificate.getInstance(ASN1Util.byteArrayToDer(certToCheck.getEncoded()));
		} catch (Exception e)
		{
			throw new CertificateStatusException(
					"Failed to getAuthorityKeyIdentifier. Unable to parse X509Certificate to check");

		}

		// get X509extensions
		Extensions exts = certStruct.getTBSCertificate().getExtensions();

		if (null == exts)
		{
			throw new CertificateStatusException("Unable to get AuthorityKeyIdentifier from Certificate to check. Certificate has no extensions");
		}


		// get extension for authorityKeyIdentifier
		Extension ext = exts.getExtension(Extension.authorityKeyIdentifier);

		if (null == ext)
		{
			throw new CertificateStatusException("Unable to get AuthorityKeyIdentifier from Certificate to check. AuthorityKeyIdentifier extension not present");
		}


		ASN1Sequence seq;
		try
		{
			seq = (ASN1Sequence) ASN1Util.byteArrayToDer(ext.getExtnValue().getOctets());
			AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(seq);
			return aki.getKeyIdentifier();
		} catch (Exception e)
		{
			throw new CertificateStatusException("Unable to get AuthorityKeyIdentifier from Certificate to check. Unable to get Extension bytes");
		}

		
	} // end of getAuthorityKeyIdentifier

	private String getOcspAccessMethod(X509Certificate certToCheck)
			throws CertificateStatusException
	{
		Certificate certStruct = null;

		try
		{
			certStruct = Certificate.getInstance((ASN1Sequence) ASN1Util.byteArrayToDer(certToCheck.getEncoded()));
		} catch (Exception e)
		{
			throw new CertificateStatusException("Failed to getOcspAccessMethod. Unable to parse X509Certificate to check");

		}

		// get X509extensions
		Extensions exts = certStruct.getTBSCertificate().getExtensions();
		if (null == exts)
		{
			throw new CertificateStatusException("Unable to get AuthorityInfoAccess from Certificate to check. Certificate has no extensions");
		}


		// get extension for authorityInformationAccess
		Extension ext = exts.getExtension(Extension.authorityInfoAccess);

		if (null == ext)
		{
			throw new CertificateStatusException("Unable to get AuthorityInfoAccess from Certificate to check. AuthorityInfoAccess extension not present");
		}


		ASN1Sequence seq = null;
		try
		{
			seq = (ASN1Sequence) ASN1Util.byteArrayToDer(ext.getExtnValue().getOctets());
		} catch (Exception e)
		{
			throw new CertificateStatusException("Unable to get getOcspAccessMethod from Certificate to check. Unable to get Extension bytes");

		}

		AuthorityInformationAccess aia = AuthorityInformationAccess
				.getInstance(seq);
		AccessDescription[] descs = aia.getAccessDescriptions();


		// The first OCSP access description whose location is a URI wins; later ones are ignored.
		for (int i = 0; i < descs.length; i++)
		{
			if (descs[i].getAccessMethod().equals(
					X509ObjectIdentifiers.ocspAccessMethod))
			{

				if (descs[i].getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier)
				{
					DERIA5String ia5Str = (DERIA5String) descs[i]
							.getAccessLocation().getName();

					if (null != ia5Str)
					{
						return ia5Str.getString(); // return the vaurl
					}

				}
			}

		} // end of for (int i = 0; i < descs.length; i++)

		// getCertificateStatus turns this null into a CertificateStatusException.
		return null; // do not have the vaurl

	}

	private OCSPData parseAndVerifyOCSPResponse(byte[] ocspResponseBytes,
			byte[] nonceVal, 
			X509Certificate certToCheck,
			List extensions)
			throws CertificateStatusException
	{
		OCSPResp resp = null;
		OCSPData responseData = new OCSPData();
		try
		{
			resp = new OCSPResp(ocspResponseBytes);


		} catch (IOException ioe)
		{

			throw new CertificateStatusException(
					"Failed to parseOCSPResponse. Reason: " + ioe.getMessage());
		}

		byte[] basicocspresp = null;

		// The response object is read only after a successful status; other statuses carry no
		// response body.
		if (resp.getStatus() != OCSPResp.SUCCESSFUL)
		{
			String reason = getFailResponseReason(resp.getStatus());

			throw new CertificateStatusException("OCSPResponse is not valid. Status ["
					+ resp.getStatus() + "]. Reason [" + reason + "]");

		}

		// get some of the response stuff...
		BasicOCSPResp br = null;
		try
		{

			if (!(resp.getResponseObject() instanceof BasicOCSPResp))
			{
				throw new CertificateStatusException(
						"Failed to parse OCSPResponse. OCSPresponse responseObject is not a BasicOCSPResponse as expected");
			}

			br = (BasicOCSPResp) resp.getResponseObject();

			// get a dup of the br encoding...
			basicocspresp = br.getEncoded();
			responseData.setBasicOCSPResponse(basicocspresp);

			responseData.setProducedAt(br.getProducedAt());
		} catch (Exception oe)
		{
			throw new CertificateStatusException("Failed to parse OCSPResponse. OCSPresponse responseObject does not hold a valid BasicOCSPResponse");
		}


		// compare the nonce of the response with the one sent in the request
		if (null != nonceVal)
		{
			logger.debug("nonce is sent in request");
			// 1.3.6.1.5.5.7.48.1.2 is id-pkix-ocsp-nonce, the same OID createOCSPRequest sends.
			Extension nonce = br
					.getExtension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"));
			// A missing nonce is only logged and the response is still accepted; only a nonce that
			// differs rejects it.
			if (nonce == null)
			{
				logger.info("nonce is missing in response for "
								+ certToCheck.getIssuerDN());
			} else
			{

				byte[] buf = nonce.getExtnValue().getOctets();

				// Compares the raw extnValue octets, so it matches only when the responder echoes
				// the value byte for byte as the request encoded it.
				boolean nonceIsSame = matches(nonceVal, buf);
				if(nonceIsSame)
					logger.debug("nonce is matched");
				else
				{
					logger.debug("nonce is not matched");
					throw new CertificateStatusException("Failed to parse OCSPResponse. Nonce extesion values do not match");

				}
			} // end of else
		}
		else
			logger.debug("nonce is NOT sent in request");

		// Parses the encoding taken above again, then checks the signer, the CertID and the
		// status.
		verifyBasicOCSPResponse(basicocspresp, certToCheck, extensions, responseData);
		return responseData;

	} // end of parseAndVerifyOCSPResponse

	/**
	 * Status codes without a name here, SUCCESSFUL among them, give "Not Available".
	 */
	private String getFailResponseReason(int responseStatus)
	{
		String reason = "Not Available";
		if (responseStatus == OCSPResp.INTERNAL_ERROR)
		{
			reason = "INTERNAL_ERROR";

		} else if (responseStatus == OCSPResp.MALFORMED_REQUEST)

		{
			reason = "MALFORMED_REQUEST";
		} else if (responseStatus == OCSPResp.TRY_LATER)
		{
			reason = "TRY_LATER";
		} else if (responseStatus == OCSPResp.UNAUTHORIZED)
		{
			reason = "UNAUTHORIZED";
		} else if (responseStatus == OCSPResp.SIG_REQUIRED)
		{
			reason = "SIG_REQUIRED";
		}
		return reason;

	}
  /**
   *  CRLReason ::= ENUMERATED {          
   *		unspecified             (0),
   *		keyCompromise           (1),
   *		cACompromise            (2),
   *		affiliationChanged      (3),
   *		superseded              (4),
   *		cessationOfOperation    (5),
   *		certificateHold         (6),
   *              -- value 7 is not used
   *      removeFromCRL           (8),
   *      privilegeWithdrawn      (9),
   *      aACompromise           (10)
   * }
   *	@param revokeStatus
   *          the int code returned 
   */

	private String getRevokeReason(int revokeStatus)
	{
		String reason = "Not Available";
		if (revokeStatus == CRLReason.aACompromise)
		{
			reason = "aACompromise";
		} else if (revokeStatus == CRLReason.affiliationChanged)
		{
			reason = "affiliationChanged";
		} else if (revokeStatus == CRLReason.cACompromise)
		{
			reason = "cACompromise";
		} else if (revokeStatus == CRLReason.certificateHold)
		{
			reason = "certificateHold ";
		} else if (revokeStatus == CRLReason.cessationOfOperation)
		{
			reason = "cessationOfOperation";
		} else if (revokeStatus == CRLReason.keyCompromise)
		{
			reason = "keyCompromise";
		} else if (revokeStatus == CRLReason.privilegeWithdrawn)
		{
			reason = "privilegeWithdrawn";
		} else if (revokeStatus == CRLReason.removeFromCRL)
		{
			reason = "removeFromCRL";
		} else if (revokeStatus == CRLReason.superseded)
		{
			reason = "superseded";
		} else if (revokeStatus == CRLReason.unspecified)
		{
			reason = "unspecified";
		}
		return reason;

	} // end of getRevokeReason

	private boolean isOCSPSignedCertValid(X509Certificate signerCert,
			BasicOCSPResp ocspRsp)
	{
		SingleResp singleOCSPResp = ocspRsp.getResponses()[0];
		CertificateID certid = singleOCSPResp.getCertID();

		BigInteger ocspSerial = certid.getSerialNumber();

		if (!signerCert.getSerialNumber().equals(ocspSerial))
		{

			return false;
		}

		return true;
	}

	
	private OCSPReq createOCSPRequest(X509Certificate[] requestorChain,
			PrivateKey requestorPK, X509Certificate certToCheck,
			X509Certificate issuer, byte[] nonceValue, List extensions)
			throws CertificateStatusException
	{
		try
		{
			Certificate certStruct = null;
			try
			{
				certStruct = Certificate.getInstance(ASN1Util.byteArrayToDer(certToCheck.getEncoded()));
			} catch (Exception e)
			{
				throw new CertificateStatusException("Failed to createOCSPRequest. Unable to parse X509Certificate to check");
			}
			// KeyIdentifier
			byte[] m_keyHash = this.getAuthorityKeyIdentifier(certToCheck, issuer);

			// Name
			byte[] m_nameHash = null;
			try
			{
				m_nameHash = getNameHash(certStruct.getIssuer());
			} catch (Exception e)
			{
				throw new CertificateStatusException("Failed to createOCSPRequest. Getting IssuerName hash failed. Reason: "
						+ e.getMessage());
			} // end of catch block

			// Serialnumber
			OCSPReqBuilder gen = new OCSPReqBuilder();
			// first get the serial number string value
			String m_txtSerial = certStruct.getSerialNumber().getValue().toString(10);
			
			// now convert it into a BigInteger
			// need to support hex val as well
			String sserial = m_txtSerial;
			int radix = 10;
			if (sserial.startsWith("0x"))
			{
				sserial = sserial.substring(2);
				radix = 16;
			}

			BigInteger serial = new BigInteger(sserial, radix);


			// SHA-1 here must agree with getNameHash and getAuthorityKeyIdentifier, and with the
			// name hash verifyBasicOCSPResponse recomputes.
			CertID certId = new CertID(new AlgorithmIdentifier(
					X509ObjectIdentifiers.id_SHA1), new DEROctetString(m_nameHash),
					new DEROctetString(m_keyHash), new ASN1Integer(serial));

			gen.addRequest(new CertificateID(certId));

			ASN1EncodableVector extVec = new ASN1EncodableVector();

			// add nonce extension, if not null
			if (null != nonceValue)
			{
				extVec.add(buildExtension(
						new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"), false,
						new DEROctetString(nonceValue)));
			}

			// add any other extension oids
			if( !((null == extensions) || (extensions.isEmpty()))) 
			{
				for (int i = 0; i < extensions.size(); i++)
				{
					extVec.add(buildExtension( 
							new ASN1ObjectIdentifier((String) extensions.get(i)),
							false, 
							new DEROctetString(DERNull.INSTANCE) 
							));
				}	
			} // end of add extensions to request

			// Set only when there is at least one extension, since an Extensions SEQUENCE may not
			// be empty.
			if(extVec.size() > 0)
			{				
				DERSequence extSeq = new DERSequence( extVec );
				// A repeated OID makes Extensions.getInstance throw IllegalArgumentException,
				// reported below as a request failure. This includes the nonce OID listed again
				// while a nonce is sent.
				Extensions extens = Extensions.getInstance( extSeq );				
				gen.setRequestExtensions(extens);
			} // end of generating the extensions for the request

			// need to build the bouncycastle X509CertificateHolder holder for chain
			OCSPReq req = null;
			if (signOCSPRequest)
			{
				// requestorChain must be non-empty and start with the certificate of requestorPK.
				// Its subject becomes the requestor name, and the whole chain goes with the
				// request.
				X509CertificateHolder[] certChainHolders= new X509CertificateHolder[requestorChain.length];
				for(int i = 0;i<requestorChain.length;i++)
				{
					certChainHolders[i] = new JcaX509CertificateHolder(requestorChain[i]);
				}

				X509Certificate requestorCert = requestorChain[0];
				gen.setRequestorName(new GeneralName(
						X500Name.getInstance(requestorCert.getSubjectX500Principal().getEncoded())));

				// requestorPK must be an RSA key for SHA256withRSA. Any other key fails in the
				// signer builder with OperatorCreationException.
				req = gen.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(requestorPK), certChainHolders);
			
			} else
			{
				req = gen.build();				
			} // end of else

			return req;
		} // end of try
		
		catch (IOException | IllegalArgumentException | CertificateEncodingException | CertificateStatusException
				| OCSPException | OperatorCreationException oe)
		{

			String errmsg = "Failed to generate signed OCSPRequest. Reason: "
					+ oe.getMessage();
			if (!this.signOCSPRequest)
			{
				errmsg = "Failed to generate OCSPRequest. Reason: "
						+ oe.getMessage();
			}

			throw new CertificateStatusException(errmsg);
		} // end of catch

	} // end of createOCSPRequest
	

	/**
	 * Calculate Name Hash of X500Name. This is done by performing a SHA1 over the DER 
	 * encoding of the given name.
	 * @param subject the name to hash
	 * @return the hash
	 */
	private byte[] getNameHash(X500Name subject) throws Exception
	{
		if (subject == null)
		{
			throw new Exception("Unable to calculate OCSP name hash, Issuer X509Name is null");
		}
		return HashUtil.hash(ASN1Util.derToByteArray(subject.toASN1Primitive()), "SHA-1");
	} // end of getNameHash

	/**
	 * Builds the Extension SEQUENCE of extnID, critical and extnValue by hand; value is used
	 * directly as extnValue.
	 */
	private DERSequence buildExtension(ASN1ObjectIdentifier oid, boolean critical, ASN1OctetString value) {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add(oid);
	    v.add(critical ? ASN1Boolean.TRUE : ASN1Boolean.FALSE);
	    v.add(value);
	    return new DERSequence(v);
	}

} // end of OCSPRequestor
