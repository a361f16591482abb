package no.quanevan.tt.bc.cryptlib.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;

/**
 * Fluent builder for X.509 certificates signed with RSA through the Bouncy Castle lightweight API.
 * Setters return this so calls can be chained; build() may be called repeatedly and reads the
 * current field values each time.
 */
public class X509Builder {
	private X500Name issuerDN;
	private X500Name subjectDN;
	private BigInteger serial = BigInteger.ONE;
	private KeyPair issuerPair = null;
	private KeyPair subjectPair = null;
	private String signHashAlgo = "SHA256withRSA";
	/**
	 * Both dates default to construction time, so a certificate built without setValidityDates has
	 * a zero-length validity window.
	 */
	private Date notBefore = new Date( System.currentTimeMillis() );
	private Date notAfter = new Date( System.currentTimeMillis() );
	/**
	 * One string value per OID; adding the same OID again replaces the earlier value.
	 */
	private final Map<ASN1ObjectIdentifier, String> extensions = new HashMap<ASN1ObjectIdentifier, String>();
	/**
	 * Criticality is kept apart from the values, so an OID listed here only has an effect when
	 * addExtension was also called for it.
	 */
	private final List<ASN1ObjectIdentifier> criticality = new ArrayList<ASN1ObjectIdentifier>();
	private String aiaUrl = null;
	private final List<DistributionPointName> distributionPoints = new ArrayList<DistributionPointName>();

	/**
	 * Constructs a new X509Builder object. It is initialized with default
	 * values: not-before and not-after dates set to the time of construction,
	 * sign hash algorithm SHA256withRSA and serial number = 1.
	 */
	public X509Builder() {
		// Registers the Bouncy Castle provider before any certificate or key work is done by this
		// instance.
		BCCryptoLoader.registerBCProvider();
	}

	/**
	 * Set the subject DN of generated certificate. Use this method to set the
	 * subject DN when creating a certificate signer certificate, and the
	 * complete subject DN when creating a derived certificate, like a personal
	 * certificate issued from a CA.
	 * 
	 * @param subjectDN
	 * @return
	 */
	public X509Builder setSubjectDN(X500Name subjectDN) {		
		this.subjectDN = subjectDN;
		return this;
	}
	
	/**
	 * Set the issuer DN of generated certificate. Use this method to set the
	 * issuer DN when creating personal certificates. For certificate signer
	 * (CA) certificates, this should be equal to the subject DN.
	 * 
	 * @param issuerDN
	 * @return
	 */
	public X509Builder setIssuerDN(X500Name issuerDN) {		
		this.issuerDN = issuerDN;
		return this;
	}

	/**
	 * Sets the issuer (or subject when creating a CA certificate) keypair
	 * 
	 * @param issuerPair
	 * @return
	 */
	public X509Builder setIssuerKeypair(KeyPair issuerPair) {
		this.issuerPair = issuerPair;
		return this;
	}

	/**
	 * Sets the subject keypair
	 * 
	 * @param subjectPair
	 * @return
	 */
	public X509Builder setSubjectKeypair( KeyPair subjectPair ) {
		this.subjectPair = subjectPair;
		return this;
	}

	/**
	 * Sets the serial number. This value *should* be unique for all certificates ever
	 * issued.
	 * 
	 * @param serial
	 * @return
	 */
	public X509Builder setSerialNumber( BigInteger serial ) {
		this.serial = serial;
		return this;
	}

	/**
	 * Sets the algorithm to use when signing the certificate, e.g.
	 * SHA256withRSA or SHA1withRSA.
	 * 
	 * @param hashAlgName
	 * @return
	 */
	public X509Builder setSignHashAlgorithm( String hashAlgName ) {
		signHashAlgo = hashAlgName;
		return this;
	}

	/**
	 * Sets the not-before and not-after dates in the generated certificate.
	 * The notAfter date must be after the notBefore date, but there are no
	 * other restrictions.
	 *
	 * @param notBefore
	 * @param notAfter
	 * @return
	 */
	public X509Builder setValidityDates( Date notBefore, Date notAfter ) {
		// Equal dates are rejected as well, because after() is strict.
		if( notAfter.after( notBefore ) ) {
			this.notBefore = notBefore;
			this.notAfter = notAfter;
			return this;
		}

		throw new IllegalArgumentException( "Certificate not-after date must be after not-before date" );
	}

	/**
	 * Adds a free-form extension to the certificate
	 *
	 * @param oid
	 * @param value
	 * @return
	 */
	public X509Builder addExtension( ASN1ObjectIdentifier oid, String value ) {
		this.extensions.put( oid, value );
		return this;
	}

	/**
	 * Sets the extension with specified OID as critical
	 *
	 * @param oid
	 * @return
	 */
	public X509Builder addCriticalExtension( ASN1ObjectIdentifier oid ) {
		this.criticality.add( oid );
		return this;
	}

	/**
	 * Generates and signs the certificate from the configured values.
	 * A version 1 certificate (without extensions) is built when the subject
	 * DN equals the issuer DN, otherwise a version 3 certificate.
	 *
	 * @return
	 * @throws CertificateException
	 * @throws IOException
	 * @throws NoSuchProviderException
	 * @throws OperatorCreationException
	 */
	public X509Certificate build() throws CertificateException, IOException, NoSuchProviderException, OperatorCreationException {
		// The holder is re-parsed through the JCA factory so callers get a standard
		// java.security.cert.X509Certificate.
		X509CertificateHolder certificate = generateCertificate();
		InputStream in = new ByteArrayInputStream( certificate.toASN1Structure().getEncoded() );
		CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
		return (X509Certificate) cf.generateCertificate( in );
	}

	private X509CertificateHolder generateCertificate() throws IOException, OperatorCreationException {
		// Requires subjectPair, issuerPair, subjectDN and issuerDN to be set; any of them left
		// null throws NullPointerException here or just below.
		SubjectPublicKeyInfo subjectPubKeyInfo = generatePublicKeyInfo( subjectPair.getPublic() );
		X509CertBuilderType certBuilder;
		// DNs are compared by their string form, so a self-issued certificate gets a v1 builder
		// and every extension added below is dropped silently.
		if( subjectDN.toString().equals( issuerDN.toString() ) ) {
			certBuilder = initV1CertBuilder( subjectPubKeyInfo );
		} else {
    		certBuilder = initV3CertBuilder( subjectPubKeyInfo );
		}

		SubjectPublicKeyInfo issuerPubKeyInfo = generatePublicKeyInfo( issuerPair.getPublic() );
		// The extension steps only add entries to the builder; signing must come last because the
		// signature covers them.
		addKeyIdentifiers( subjectPubKeyInfo, issuerPubKeyInfo, certBuilder );
		addCRLDistributionPoints( certBuilder );
		addAuthorityInformationAccess( certBuilder );
		addExtensions( certBuilder );
		ContentSigner sigGen = generateContentSignerBuilder( issuerPair.getPrivate() );
		return certBuilder.build( sigGen );
	}

	private ContentSigner generateContentSignerBuilder( PrivateKey issuerPrivateKey ) throws OperatorCreationException, IOException {
		// The JCA private key is turned into a Bouncy Castle key parameter through its encoded
		// form. The signer is RSA-only, so the issuer key must be RSA and signHashAlgo an RSA
		// signature name.
		AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey( issuerPrivateKey.getEncoded() );
		AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find( signHashAlgo );
		// The digest is derived from the signature algorithm; for example SHA256withRSA gives
		// SHA-256.
		AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find( sigAlgId );
		return new BcRSAContentSignerBuilder( sigAlgId, digAlgId ).build( privateKeyParam );
	}

	/**
	 * Sets the Authority Information Access URL. This will be added to the
	 * generated certificate as a caIssuers access description. Use this method
	 * to set the URI where the issuer certificate can be found.
	 * 
	 * @param url
	 * @return
	 */
	public X509Builder setAuthorityInformationAccessUrl( String url ) {
		this.aiaUrl = url;
		return this;
	}

	/**
	 * Adds a CRL distribution point to the generated certificate. Use this method to
	 * add complete CRL Repository URI to the certificate. This method must be called
	 * multiple times if more than one CRL Repository URI is to be added. The full URI
	 * specified will be translated to a DistributionPointName containing a list of
	 * a single type GeneralName. The URI *must* be prefixed by either http:// or ldap://.
	 * 
	 * @param url
	 * @return
	 */
	public X509Builder addCRLSitributionPoint( String url ) {
		distributionPoints.add( new DistributionPointName( new GeneralNames( new GeneralName( GeneralName.uniformResourceIdentifier, url ) ) ) );
		return this;
	}

	private X509Builder addAuthorityInformationAccess( X509CertBuilderType builder ) throws CertIOException {
		if( null != aiaUrl ) {
			// Adds a single caIssuers entry. The extension is non-critical and is written only
			// when a URL was set.
			AccessDescription caIssuers = new AccessDescription( AccessDescription.id_ad_caIssuers, new GeneralName( GeneralName.uniformResourceIdentifier, new DERIA5String( aiaUrl ) ) );
			ASN1EncodableVector aiaVector = new ASN1EncodableVector();
			aiaVector.add( caIssuers );
			builder.addExtension( Extension.authorityInfoAccess, false, new DERSequence( aiaVector ) );
		}

		return this;
	}

	private void addKeyIdentifiers( SubjectPublicKeyInfo subjectKeyInfo, SubjectPublicKeyInfo issuerKeyInfo, X509CertBuilderType builder ) throws OperatorCreationException, CertIOException {
		// Key identifiers use a SHA-1 hash of the key info no matter which algorithm signs the
		// certificate.
		DigestCalculator digCalc = new BcDigestCalculatorProvider().get( new AlgorithmIdentifier( OIWObjectIdentifiers.idSHA1 ) );
		X509ExtensionUtils x509ExtensionUtils = new X509ExtensionUtils( digCalc );
		builder.addExtension( Extension.subjectKeyIdentifier, false, x509ExtensionUtils.createSubjectKeyIdentifier( subjectKeyInfo ) );
		// The authority key identifier is built from the issuer public key alone, with no issuer
		// name or serial.
		builder.addExtension( Extension.authorityKeyIdentifier, false, x509ExtensionUtils.createAuthorityKeyIdentifier( issuerKeyInfo ) );
	}

	private void addCRLDistributionPoints( X509CertBuilderType builder ) throws CertIOException {
		// No extension is written when no distribution points were added; an empty CRLDistPoint is
		// never emitted.
		if( !distributionPoints.isEmpty() ) {
			DistributionPoint[] distPoints = new DistributionPoint[distributionPoints.size()];
			for( int i = 0; i < distPoints.length; i++ ) {
				// Only the name is filled in; the reasons and CRL issuer fields stay absent.
				distPoints[i] = new DistributionPoint( distributionPoints.get( i ), null, null );
			}

			builder.addExtension( Extension.cRLDistributionPoints, false, new CRLDistPoint( distPoints ) );
		}
	}

	private X509Builder addExtensions( X509CertBuilderType builder ) throws CertIOException {
		if( null != extensions ) {
			for( ASN1ObjectIdentifier k : extensions.keySet() ) {
				// Every free-form value is encoded as a PrintableString, so characters outside
				// that set will fail. HashMap iteration gives no fixed order for these extensions.
				builder.addExtension( k, criticality.contains( k ), new DERPrintableString( extensions.get( k ) ) );
			}
		}

		return this;
	}

	private X509CertBuilderType initV3CertBuilder( SubjectPublicKeyInfo subjectPubKeyInfo ) {
		return new V3CertBuilder(
				issuerDN, // Issuer
				serial, // Serial number
				notBefore, // Valid from
				notAfter, // Valid to
				subjectDN,
				subjectPubKeyInfo
		);
	}

	private X509CertBuilderType initV1CertBuilder( SubjectPublicKeyInfo subjectPubKeyInfo ) {
		return new V1CertBuilder(
			issuerDN, // Issuer
			serial, // Serial number
			notBefore, // Valid from
			notAfter, // Valid to
			subjectDN,
			subjectPubKeyInfo
		);
	}

	private SubjectPublicKeyInfo generatePublicKeyInfo( PublicKey publicKey ) {
		byte[] encodedPublicKey = publicKey.getEncoded();
		return SubjectPublicKeyInfo.getInstance( ASN1Sequence.getInstance( encodedPublicKey ) );
	}

	/**
	 * Adapts the Bouncy Castle v3 builder to the common interface so generateCertificate can treat
	 * both versions the same way.
	 */
	private class V3CertBuilder extends X509v3CertificateBuilder implements X509CertBuilderType {
		public V3CertBuilder( X500Name issuer, BigInteger serial, Date notBefore, Date notAfter, X500Name subject,
				SubjectPublicKeyInfo subjectPublicKeyInfo ) {
			super( issuer, serial, notBefore, notAfter, subject, subjectPublicKeyInfo );
		}

		@Override
		public X509v3CertificateBuilder addExtension( ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value ) throws CertIOException {
			super.addExtension( oid, critical, value );
			// Returning null breaks chaining on this builder; nothing here chains the result.
			return null; // Return value is not used by callers
		}
	}

	/**
	 * Adapts the v1 builder to the interface. build(ContentSigner) is inherited from
	 * X509v1CertificateBuilder.
	 */
	private class V1CertBuilder extends X509v1CertificateBuilder implements X509CertBuilderType {
		public V1CertBuilder( X500Name issuer, BigInteger serial, Date notBefore, Date notAfter, X500Name subject,
				SubjectPublicKeyInfo subjectPublicKeyInfo ) {
			super( issuer, serial, notBefore, notAfter, subject, subjectPublicKeyInfo );
		}

		@Override
		public X509v3CertificateBuilder addExtension( ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value ) throws CertIOException
		{
			return null; // Version 1 certificates carry no extensions
		}
	}

	/**
	 * The return type of addExtension matches X509v3CertificateBuilder, so the v3 subclass
	 * satisfies the interface by overriding it.
	 */
	private interface X509CertBuilderType {
		X509v3CertificateBuilder addExtension( ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value ) throws CertIOException;
		X509CertificateHolder build( ContentSigner signer );
	}
}
