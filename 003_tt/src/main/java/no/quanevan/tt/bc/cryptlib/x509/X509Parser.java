package no.quanevan.tt.bc.cryptlib.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import no.quanevan.tt.bc.cryptlib.util.ASN1Util;
import no.quanevan.tt.bc.cryptlib.util.HashUtil;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * Parse single blob x509 to object of x509 certificate.
 */
public class X509Parser {

    private X509Certificate cert = null;
    private org.bouncycastle.asn1.x509.Certificate bcX509 = null;

    protected static final String CERTIFICATE_POLICIES = Extension.certificatePolicies.getId();

    protected static final String BASIC_CONSTRAINTS = Extension.basicConstraints.getId();
    protected static final String POLICY_MAPPINGS = Extension.policyMappings.getId();
    protected static final String SUBJECT_ALTERNATIVE_NAME = Extension.subjectAlternativeName.getId();
    protected static final String NAME_CONSTRAINTS = Extension.nameConstraints.getId();
    protected static final String KEY_USAGE = Extension.keyUsage.getId();
    protected static final String INHIBIT_ANY_POLICY = Extension.inhibitAnyPolicy.getId();
    protected static final String ISSUING_DISTRIBUTION_POINT = Extension.issuingDistributionPoint.getId();
    protected static final String DELTA_CRL_INDICATOR = Extension.deltaCRLIndicator.getId();
    protected static final String POLICY_CONSTRAINTS = Extension.policyConstraints.getId();
    protected static final String FRESHEST_CRL = Extension.freshestCRL.getId();
    protected static final String CRL_DISTRIBUTION_POINTS = Extension.cRLDistributionPoints.getId();
    protected static final String AUTHORITY_KEY_IDENTIFIER = Extension.authorityKeyIdentifier.getId();

    public static final String KEYUSAGE_DIGITALSIGNATURE = "digitalsignature";
    public static final String KEYUSAGE_NONREPUDIATION = "nonrepudiation";
    public static final String KEYUSAGE_KEYENCIPHERMENT = "keyencipherment";
    public static final String KEYUSAGE_DATAENCIPHERMENT = "dataencipherment";
    public static final String KEYUSAGE_KEYAGREEMENT = "keyagreement";
    public static final String KEYUSAGE_KEYCERTSIGN = "keycertsign";
    public static final String KEYUSAGE_CRLSIGN = "crlsign";
    public static final String KEYUSAGE_ENCIPHERONLY = "encipheronly";
    public static final String KEYUSAGE_DECIPHERONLY = "decipheronly";

    public static final String EXT_KEYUSAGE_SERVERAUTH = "serverauth";
    public static final String EXT_KEYUSAGE_CLIENTAUTH = "clientauth";
    public static final String EXT_KEYUSAGE_CODESIGNING = "codesigning";
    public static final String EXT_KEYUSAGE_EMAILPROTECTION = "emailprotection";
    public static final String EXT_KEYUSAGE_MSSGC = "mssgc";
    public static final String EXT_KEYUSAGE_NSSGC = "nssgc";
    public static final String EXT_KEYUSAGE_OCSPSIGNING = "ocspsigning";
    public static final String EXT_KEYUSAGE_TIMESTAMPING = "timestamping";


    public static final ASN1ObjectIdentifier SERIAL_NUMBER = BCStyle.SN;

    public static final ASN1ObjectIdentifier COMMON_NAME = BCStyle.CN;

    public static final ASN1ObjectIdentifier ORGANISATIONAL_UNIT= BCStyle.OU;

    /**
     * This is the extended key usage OID for OCSP signing, kept as a dotted string.
     */
    public static final String OCSP_RESPONSE_SIGNING = "1.3.6.1.5.5.7.3.9";

    /**
     * Create instance of a parsed x509 certificate.
     *
     * @param certificate the X509Certificate to parse
     * @throws InstantiationException if certificate equals null or
     *                                certificate is invalid
     */
    public X509Parser(X509Certificate certificate) throws InstantiationException {
        // Null is rejected up front, so the cert field is never null in a constructed instance.
        if (null == certificate) {
            throw new InstantiationException(
                    "Failed to contruct no.quanevan.tt.bc.crypto.x509.X509Parser. Input X509Certificate is null");
        }

        cert = certificate;

        try {
            // The certificate is re-parsed into BouncyCastle form once. Every TBS-based getter
            // relies on bcX509 being set, and any failure here aborts construction.
            bcX509 = org.bouncycastle.asn1.x509.Certificate.getInstance(ASN1Util.byteArrayToDer(certificate.getEncoded()));
        } catch (Exception ioe) {
            throw new InstantiationException(
                    "Failed to contruct no.quanevan.tt.bc.crypto.x509.X509Parser. Reason: " + ioe.getMessage());
        }
    }

    /**
     * Hashes the whole DER encoding and formats it as lowercase, colon-separated, two-digit hex.
     * Example: bytes 0x0A 0xFF give "0a:ff". The algorithm name goes to MessageDigest, and an
     * unknown name throws NoSuchAlgorithmException.
     */
    public String doFingerprint(String algorithm) throws Exception {
        byte[] certificateBytes = cert.getEncoded();

        StringBuffer buffer = new StringBuffer();
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(certificateBytes);
        byte[] digest = md.digest();

        for (int i = 0; i < digest.length; i++) {
            if (i != 0) {
                buffer.append(":");
            }
            int b0 = digest[i] & 0xff;
            String hex = Integer.toHexString(b0);
            // Integer.toHexString drops leading zeros, so single-digit bytes are padded to keep
            // two characters per byte.
            if (hex.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hex);
        }

        return buffer.toString();
    }

    public String getNemIDPid() {
        return removePidColonFromPid();

    }

    public String getNemIDRid() {
        return removeRidColonFromPid();

    }

    /**
     * Extracts the last part of the SerialNumber in the subject distinguished name. Example: SerialNumber=PID
     * :0000-0000-0-000000000000 Extracts: 0000-0000-0-000000000000
     */
    private String removePidColonFromPid() {
        String serialNumber = extractSerialNumber();
        if (null == serialNumber) {
            return null;
        }
        // Only a value that starts with "PID:" counts as a PID; a RID-style value such as
        // "CVR:...-RID:..." returns null here instead of a partial string.
        if (serialNumber.startsWith("PID:")) {
            return extractSerialNumber().substring("PID:".length());
        }
        return null;
    }

    /**
     * Extracts the part after "RID:" of the SerialNumber in the subject distinguished name. Example: SerialNumber=
     * CVR:00000000-RID:0000000000 Extracts: 0000000000
     *
     * @return String The RID identifier from the SerialNumber component
     */
    private String removeRidColonFromPid() {
        String serialNumber = extractSerialNumber();
        if (null == serialNumber) {
            return null;
        }
        // The RID may sit after other text (for example after a CVR part), so the search looks
        // anywhere in the value, not just at the start. "CVR:12-RID:345" gives "345".
        if (serialNumber.indexOf("RID:") > -1) {
            return extractSerialNumber().substring(
                    serialNumber.indexOf("RID:") + "RID:".length());
        }
        return null;


    }

    private String extractSerialNumber() {
        // Both NemID lookups read the SERIALNUMBER attribute of the subject DN, so PID and RID
        // parsing share one source and return null when it is absent.
        return getElementInX500Name(SERIAL_NUMBER);
    }

    public String getSubjectCommonName() {
        return getElementInX500Name(COMMON_NAME);
    }


    public boolean isNemIDYouthCertificate() {
        String ou = getOrganizationUnit();
        if(null == ou){
            return false;
        }
        // A youth certificate is recognised only by the OU text prefix "Ung mellem 15 og 18", so a
        // change in that text stops detection.
        if(ou.startsWith("Ung mellem 15 og 18")){
            return true;
        }
        return false;

    }

    public String getOrganizationUnit() {
        return getElementInX500Name(ORGANISATIONAL_UNIT);
    }

    /**
     * This parses the subject DN from its string form with BCStyle. getCommonName and the other
     * getters read the DER subject from bcX509 instead, so the two paths can differ in escaping or
     * attribute naming.
     */
    public String getElementInX500Name(ASN1ObjectIdentifier element) {

        // When the string form contains a name BCStyle cannot map, the X500Name constructor may
        // throw. Callers such as getSubjectCommonName do not catch this.
        X500Name name = new X500Name(BCStyle.INSTANCE, cert.getSubjectDN().getName());

        ASN1Encodable elementValue = searchRDNFromArray(name.getRDNs(), element);
        if(elementValue == null){
            return null;
        }
        // IETFUtils.valueToString returns the RFC 4514 text form, so special characters in the
        // value come back escaped.
        return IETFUtils.valueToString(elementValue);
    }



    /**
     * Checks whether the subject common name is the NemID pseudonym.
     *
     * @return true if the subject common name equals "Pseudonym"
     */
    public boolean hasNemIDPseudonym() {
        // The comparison is exact and case-sensitive, and a missing CN gives false.
        return "Pseudonym".equals(getSubjectCommonName());
    }

    /**
     * Extracts the email address from a X509.
     *
     * @return The e-mail address as String
     */
    public String getEmailAddress() {
        String email = null;

        try {
            Collection<List<?>> sans = cert.getSubjectAlternativeNames();

            if (sans != null) {
                for (List<?> san : sans) {
                    // Entries from getSubjectAlternativeNames are [type, value] lists, and type 1
                    // is rfc822Name, whose value is a String. Only the first e-mail name is
                    // returned, and null is returned when there is none.
                    if (san.size() == 2 && ((Integer) san.get(0)).intValue() == GeneralName.rfc822Name) {
                        email = (String) san.get(1);

                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // A parse failure of the SAN extension is rethrown unchecked, so callers see
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        return email;
    }


    /**
     * Extracts the keyUsage list from a X509.
     *
     * @return The keyUsage list
     */
    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }


    public String getFingerPrint() {
        return null;

    }


    /**
     * Returns the KeyUsage names for the given X509 certificate
     *
     * @return Array of String available KeyUsages in the X509 bytes
     */
    public String[] getKeyUsageNames() {

        ArrayList<String> b = new ArrayList<String>();

        boolean[] ku = getKeyUsage();
        if (ku == null) {
            return null;
        }
        // Indices follow the KeyUsage bit order, from digitalSignature at bit 0 to decipherOnly at
        // bit 8. The names are added in that order.
        if (ku[0]) {
            b.add(KEYUSAGE_DIGITALSIGNATURE);
        }
        if (ku[1]) {
            b.add(KEYUSAGE_NONREPUDIATION);
        }
        if (ku[2]) {
            b.add(KEYUSAGE_KEYENCIPHERMENT);
        }
        if (ku[3]) {
            b.add(KEYUSAGE_DATAENCIPHERMENT);
        }
        if (ku[4]) {
            b.add(KEYUSAGE_KEYAGREEMENT);
        }
        if (ku[5]) {
            b.add(KEYUSAGE_KEYCERTSIGN);
        }
        if (ku[6]) {
            b.add(KEYUSAGE_CRLSIGN);
        }
        if (ku[7]) {
            b.add(KEYUSAGE_ENCIPHERONLY);
        }
        if (ku[8]) {
            b.add(KEYUSAGE_DECIPHERONLY);
        }

        // A present extension with no bits set returns null, like a missing extension, never an
        // empty array.
        if (b.isEmpty()) {
            return null;
        }

        Object[] t = b.toArray();
        String[] res = new String[t.length];
        System.arraycopy(t, 0, res, 0, t.length);

        return res;

    }


    /**
     * Retrieve the Commonname from the x509 certificate.
     *
     * @return String The commonname of the x509 certificate
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the commonname from the x509 Certificate
     */
    public String getCommonName()
            throws X509ParserException {
        try {
            org.bouncycastle.asn1.x509.TBSCertificate tbs = this.bcX509.getTBSCertificate();
            ASN1Encodable commonName = searchRDNFromArray(tbs.getSubject().getRDNs(), BCStyle.CN);
            if(commonName == null){
                return null;
            }
            return IETFUtils.valueToString(commonName);
        } catch (final Exception ioe) {
            throw new X509ParserException(
                    "Failed to extract CommonName (CN) from X509Certificate. Reason: " + ioe.getMessage());
        }
    }

    /**
     * Helper function to extract the Organization Name from the X509
     * Certificate.
     *
     * @return String containing the Organization Name. Returns null if not
     *         available
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the Organization Name from the X509
     *                             Certificate.
     */
    public String getOrganizationName()
            throws X509ParserException {
        try {
            org.bouncycastle.asn1.x509.TBSCertificate tbs = this.bcX509.getTBSCertificate();
            ASN1Encodable orgName = searchRDNFromArray(tbs.getSubject().getRDNs(), BCStyle.O);
            if(orgName == null){
                return null;
            }
            return IETFUtils.valueToString(orgName);
        } catch (final Exception ioe) {
            throw new X509ParserException(
                    "Failed to extract OrganizationName from X509Certificate. Reason: " + ioe.getMessage());
        }
    }

    /**
     * Retrieve the Country (C) from the x509 certificate.
     *
     * @return String the Country reference of the x509 certificate. Null
     *         if not available
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the country from the x509 Certificate
     */
    public String getCountry()
            throws X509ParserException {
        try {
            org.bouncycastle.asn1.x509.TBSCertificate tbs = this.bcX509.getTBSCertificate();

            if (null == tbs.getSubject()) {
                return null;
            }

            ASN1Encodable country = searchRDNFromArray(tbs.getSubject().getRDNs(), BCStyle.C);

            if(country == null){
                return null;
            }

            return IETFUtils.valueToString(country);
        } catch (final Exception ioe) {
            throw new X509ParserException(
                    "Failed to extract Country (C) from X509Certificate IssuerDN. Reason: " + ioe.getMessage());
        }
    }

    /**
     * Helper function to extract the Subject Serial (SERIALNUMBER) from the
     * X509 Certificate.
     *
     * @return String containing the Subject Serial. Returns "NA" if not
     *         available
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the Subject Serial from the X509
     *                             Certificate.
     */
    public String getSubjectSerial()
            throws X509ParserException {
        try {
            org.bouncycastle.asn1.x509.TBSCertificate tbs = this.bcX509.getTBSCertificate();

            // "NA" stands for both a missing TBS structure and a missing SERIALNUMBER attribute,
            // so callers cannot tell the two apart.
            if (null == tbs) {
                return "NA";
            }

            ASN1Encodable subjectSerialNumber = searchRDNFromArray(tbs.getSubject().getRDNs(), BCStyle.SN);
            if(subjectSerialNumber == null){
                return "NA";
            }
            return IETFUtils.valueToString(subjectSerialNumber);
        } catch (final Exception ioe) {
            throw new X509ParserException(
                    "Failed to extract SubjectSerial (SERIALNUMBER) from X509Certificate. Reason: " + ioe.getMessage());
        }
    }

    /**
     * Extract the size of the RSA PublicKey in bits of a x509 certificate.
     *
     * @return String Size of the RSA PublicKey in the x509 certificate
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the PublicKey Size from the X509 Certificate
     */
    public String getRSAPublicKeySize()
            throws X509ParserException {
        PublicKey pub = cert.getPublicKey();
        // Only RSA keys are supported; any other algorithm throws. The result is the modulus bit
        // length as a decimal string, for example "2048".
        if (pub.getAlgorithm().equalsIgnoreCase("RSA")) {
            if (null == ((RSAPublicKey) pub).getModulus()) {
                return null;
            }
            return "" + ((RSAPublicKey) pub).getModulus().bitLength();
        } else {
            throw new X509ParserException(
                    "Failed to extract RSAPublicKeySize from X509Certificate. Invalid PublicKey Algorithm (" + pub.
                            getAlgorithm() + ")");
        }
    }

    /**
     * Retrieve the Policy Identifiers from the x509 certificate.
     *
     * @return String Array with the Policy Identifiers which are available
     *         from the x509 certificate
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the Policy Identifiers from the x509 Certificate
     */
    public String[] getPolicyIdentifiers()
            throws X509ParserException {
        // The certificatePolicies extension is a SEQUENCE of PolicyInformation. Only each policy
        // OID is kept; qualifiers are dropped.
        ASN1Sequence certPolicies = (ASN1Sequence) getExtensionValue(cert, CERTIFICATE_POLICIES);
        if (certPolicies == null) {
            return null;
        }

        Enumeration e = certPolicies.getObjects();
        ArrayList tmp = new ArrayList();

        while (e.hasMoreElements()) {
            PolicyInformation pInfo = PolicyInformation.getInstance(e.nextElement());
            ASN1ObjectIdentifier pOid = pInfo.getPolicyIdentifier();
            tmp.add(pOid.getId());
        }

        // An extension with no policies gives null, the same result as no extension at all.
        if (tmp.isEmpty()) {
            return null;
        }
        Object[] t = tmp.toArray();
        String[] res = new String[t.length];
        System.arraycopy(t, 0, res, 0, t.length);

        return res;

    }

    /*
     * Extract the value of the given extension, if it exists
     *
     */
    protected static ASN1Primitive getExtensionValue(X509Extension ext, String oid)
            throws X509ParserException {
        byte[] bytes = ext.getExtensionValue(oid);
        if (bytes == null) {
            return null;
        }

        return getObject(oid, bytes);
    }

    /**
     * getExtensionValue on X509Extension returns the DER OCTET STRING that wraps extnValue. The
     * outer read removes that wrapper and the second read decodes the extension's own structure,
     * so neither step can be skipped.
     */
    private static ASN1Primitive getObject(String oid, byte[] ext)
            throws X509ParserException {
        try {
            ASN1InputStream aIn = new ASN1InputStream(ext);
            // The cast assumes the outer object is an OCTET STRING. Any other type fails with
            // ClassCastException, which the IOException handler does not catch.
            ASN1OctetString octs = (ASN1OctetString) aIn.readObject();

            aIn = new ASN1InputStream(octs.getOctets());

            return aIn.readObject();
        } catch (IOException e) {
            throw new X509ParserException("Exception processing extension " + oid + ": " + e.getMessage());
        }
    }

    /**
     * Retrieve the x509 Certificate SubjectDN.
     *
     * @return String the x509 Certificate SubjectDN
     */
    public String getSubjectName() {

        return this.cert.getSubjectDN().getName();
    }

    /**
     * Retrieve the x509 Certificate IssuerDN.
     *
     * @return String the x509 Certificate IssuerDN
     */
    public String getIssuerName() {
        return this.cert.getIssuerDN().getName();
    }

    /**
     * Retrieve the AuthorityKeyIdentifier from the x509 certificate
     * extensions.
     *
     * @return byte[] The AuthorityKeyIdentifier
     * @throws X509ParserException Exception thrown on errors when extracting
     *                             the AuthorityKeyIdentifier from the x509 Certificate
     */
    public byte[] getAuthoriyKeyIdentifier()
            throws X509ParserException {
        Extensions exts = this.bcX509.getTBSCertificate().getExtensions();
        // Extract AuthorityKeyIdentifier
        if (null != exts) {
            Extension ext = exts.getExtension(Extension.authorityKeyIdentifier);
            if (ext != null) {
                ASN1Sequence seq = null;
                try {
                    // extnValue here comes from the BouncyCastle structure, which holds the inner
                    // bytes directly, so only one decode is needed, unlike getObject.
                    seq = (ASN1Sequence) ASN1Util.byteArrayToDer(ext.getExtnValue().getOctets());
                } catch (final IOException ioe) {
                    throw new X509ParserException(
                            "Failed to extract AuthorityKeyIdentifier from X509Certificate. Invalid AuthorityKeyIdentifier Extension bytes in X509: " + ioe
                                    .getMessage());
                }

                AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(seq);
                // Returns null when the extension carries only issuer and serial and no
                // keyIdentifier.
                return aki.getKeyIdentifier();
            }
        }
        return null;
    }

    /**
     * Retrieve the OCSPResponderURIs from the x509 certificate extensions.
     *
     * @return String[] Array of String with OCSPResponderURIs available and
     *         null otherwise
     * @throws X509ParserException Exception thrown on errors when extracting the
     *                             OCSPResponderURIs from x509 Certificate
     */
    public String[] getOCSPResponderURIs()
            throws X509ParserException {
        Extensions exts = this.bcX509.getTBSCertificate().getExtensions();
        // Extract AuthorityInfoAccess
        if (null != exts) {
            Extension ext = exts.getExtension(Extension.authorityInfoAccess);
            if (ext != null) {
                ASN1Sequence seq = null;
                try {
                    seq = (ASN1Sequence) ASN1Util.byteArrayToDer(ext.getExtnValue().getOctets());
                } catch (final IOException ioe) {
                    throw new X509ParserException(
                            "Failed to extract OCSPResponderURIs from X509Certificate. Invalid AuthorityInfoAccess Extension bytes in X509: " + ioe.getMessage());
                }

                AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(seq);
                AccessDescription[] descs = aia.getAccessDescriptions();
                String[] responderURLS = new String[descs.length];
                for (int i = 0; i < descs.length; i++) {

                    // Only OCSP access descriptions with a URI location are copied. The array
                    // keeps one slot per access description, so slots for caIssuers or non-URI
                    // entries stay null and callers must skip nulls.
                    if (descs[i].getAccessMethod().equals(X509ObjectIdentifiers.ocspAccessMethod)) {
                        if (descs[i].getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                            // A URI GeneralName carries an IA5String, which is why the cast is
                            // done only after the tag check.
                            DERIA5String ia5Str = (DERIA5String) (descs[i].getAccessLocation().getName());
                            responderURLS[i] = ia5Str.getString();

                        }

                    }
                }

                return responderURLS;

            }
        }
        return null;

    }

    /**
     * Retrieve the Certificate Serial in the x509 Certificate as a String.
     *
     * @return String containing the Certificate Serial Number
     */
    public String getSerialNumberAsString() {
        // The serial is always rendered in base 10.
        return this.bcX509.getSerialNumber().getValue().toString(10);
    }

    /**
     * Retrieve the Certificate Serial in the x509 Certificate as a Serial
     * Number.
     *
     * @return BigInteger containing the Certificate Serial Number
     */
    public BigInteger getSerial() {
        String sserial = getSerialNumberAsString();
        int radix = 10;
        if (sserial.startsWith("0x")) {
            sserial = sserial.substring(2);
            radix = 16;
        }

        return new BigInteger(sserial, radix);
    }

    /**
     * Calculates the Namehash of the x509 Certificate IssuerDN.
     *
     * @return byte[] the Namehash of the x509 Certificate IssuerDN
     * @throws X509ParserException Exception thrown on errors when extracting the IssuerDN
     *                             from the x509 Certificate or when hashing it
     */
    public byte[] getIssuerNamehash()
            throws X509ParserException {
        try {
            return HashUtil.hash(ASN1Util.derToByteArray(this.bcX509.getIssuer().toASN1Primitive()), "SHA1");
        } catch (final IOException ioe) {
            throw new X509ParserException(
                    "Failed to create IssuerNamehash from X509Certificate. Invalid Issuer X509Name bytes in X509: " + ioe.getMessage());
        } catch (final NoSuchAlgorithmException nsae) {
            throw new X509ParserException(
                    "Failed to create IssuerNamehash from X509Certificate. Failed to hash Issuer X509Name: " + nsae.getMessage());
        } catch (final Throwable nsae) {
            throw new X509ParserException(
                    "Failed to create IssuerNamehash from X509Certificate. Failed to hash Issuer X509Name: " + nsae.getMessage());
        }
    }

    /**
     * Retrieve the notBefore (Valid from) in the x509 Certificate as a date.
     *
     * @return the notBefore (Valid from) time in the x509 Certificate
     */
    public Date getNotBefore() {
        return this.cert.getNotBefore();
    }

    /**
     * Retrieve the notAfter (Valid to) in the x509 Certificate as a date.
     *
     * @return the notAfter (Valid to) time in the x509 Certificate
     */
    public Date getNotAfter() {
        return this.cert.getNotAfter();
    }

    /**
     * Retrieve a unique id of the x509 Certificate, being its serial number.
     *
     * @return String containing the serial number of this certificate.
     * May return null if it is not available
     */
    public String getUniqueId() {

        if (null == this.cert) {
            return null;
        }
        TBSCertificate tbs = this.bcX509.getTBSCertificate();
        if (null == tbs) {
            return null;
        }
        // Uses the TBS serial number, so the value is the same decimal text as
        // getSerialNumberAsString.
        return tbs.getSerialNumber().getValue().toString();

    }

    public String extractFullCrlDistributionPoint() {
        CRLDistPoint distributionPointsExtension = extractCrlDistributionPointsExtension();
        if(null == distributionPointsExtension) {
            return null;
        }
        return extractFullCrlDistributionPoint(distributionPointsExtension);
    }

    public String extractPartitionedCRLDistributionPoint() {
        CRLDistPoint distributionPointsExtension = extractCrlDistributionPointsExtension();
        if (null == distributionPointsExtension) {
            return null;
        }

        return extractPartitionedCrlDistributionPoint(distributionPointsExtension);
    }

    private CRLDistPoint extractCrlDistributionPointsExtension() {
        Extensions extensions = extractExtensions();
        if (null == extensions) {
            return null;
        }

        // The OIDs are walked to find cRLDistributionPoints. A missing extension returns null, so
        // both public CRL getters return null as well.
        Enumeration<ASN1ObjectIdentifier> extensionOids = extensions.oids();
        while (extensionOids.hasMoreElements()) {
            ASN1ObjectIdentifier extensionOid = extensionOids.nextElement();
            if (extensionOid.equals(Extension.cRLDistributionPoints)) {
                return convertToCRLDistPoint(extensions, extensionOid);
            }
        }

        return null;
    }

    private String extractFullCrlDistributionPoint(CRLDistPoint distributionPointsExtension) {
        if (null == distributionPointsExtension) {
            return null;
        }
        // The full CRL point is the first URI GeneralName; the cast holds because URI names are
        // IA5Strings.
        DERIA5String crlDistributionPointGeneralName = (DERIA5String) extractGeneralName(
                distributionPointsExtension, GeneralName.uniformResourceIdentifier);
        return crlDistributionPointGeneralName != null ? crlDistributionPointGeneralName.getString() : null;
    }

    private String extractPartitionedCrlDistributionPoint(CRLDistPoint distributionPointsExtension) {
        if (null == distributionPointsExtension) {
            return null;
        }
        ASN1Encodable directoryNames = extractGeneralName(distributionPointsExtension, GeneralName.directoryName);
        return extractPartitionedCrlDistributionPoint(directoryNames);
    }

    private String extractPartitionedCrlDistributionPoint(ASN1Encodable directoryNames) {
        if (null == directoryNames) {
            return null;
        }
        // The directoryName value is a Name: a SEQUENCE of SETs, one per RDN.
        ASN1Sequence ds = ASN1Sequence.getInstance(directoryNames.toASN1Primitive());
        Enumeration enumerator = ds.getObjects();
        String partitionedCrlDistributionPoint = "";
        while (enumerator.hasMoreElements()) {
            ASN1Set dset = ASN1Set.getInstance(enumerator.nextElement());

            // Each RDN set is folded into the running string, and each component is put in front
            // of it. The resulting DN therefore reads in reverse of the encoded order.
            partitionedCrlDistributionPoint = buildPartitionedCrlDistributionPoint(partitionedCrlDistributionPoint, dset);
        }

        return partitionedCrlDistributionPoint;
    }

    private String buildPartitionedCrlDistributionPoint(String partitionedCrlDistributionPoint, ASN1Set dset) {
        Enumeration dnComponents = dset.getObjects();
        while (dnComponents.hasMoreElements()) {
            ASN1Sequence relativeDn = ASN1Sequence.getInstance(dnComponents.nextElement());
            String relativeDnOid = ((ASN1ObjectIdentifier) relativeDn.getObjectAt(0)).getId();
            // oidToDisplayName gives the BCStyle short name, such as "CN". An OID without one
            // yields null and appears as "null=value".
            String relativeDnName = BCStyle.INSTANCE.oidToDisplayName(new ASN1ObjectIdentifier(relativeDnOid));
            String relativeDnValue = ((ASN1String) relativeDn.getObjectAt(1)).getString();
            String comma = partitionedCrlDistributionPoint.length() > 0 ? "," : "";
            // Example: encoded C=DK then O=X gives "C=DK" after the first step and "O=X,C=DK"
            // after the second. The comma is added only when the string is already non-empty.
            partitionedCrlDistributionPoint = relativeDnName + "=" + relativeDnValue + comma + partitionedCrlDistributionPoint;
        }
        return partitionedCrlDistributionPoint;
    }

    private Extensions extractExtensions() {
        // This re-decodes the certificate's encoding instead of using bcX509. Encoding failures
        // surface as IllegalStateException, not as a checked exception.
        ASN1Sequence certificateAsAsn1 = toAsn1(cert);
        return extractExtensions(certificateAsAsn1);
    }

    private CRLDistPoint convertToCRLDistPoint(Extensions extensions,
                                               ASN1ObjectIdentifier extensionOid) {
        try {
            Extension extension = extensions.getExtension(extensionOid);
            ASN1OctetString asOctetString = extension.getExtnValue();
            ASN1InputStream asInputStream = new ASN1InputStream(new ByteArrayInputStream(
                    asOctetString.getOctets()));
            // The extension octets hold the DER CRLDistPoint itself, so one read is enough.
            return CRLDistPoint.getInstance(asInputStream.readObject());
        } catch (IOException e) {
            throw new IllegalStateException("IO error while extracting CRL Distribution points", e);
        }
    }

    private ASN1Sequence toAsn1(X509Certificate certificate) {
        try {
            ASN1InputStream inputStream = new ASN1InputStream(certificate.getEncoded());
            return (ASN1Sequence) inputStream.readObject();
        } catch (IOException e) {
            throw new IllegalStateException("IO error while extracting CRL Distribution points", e);
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException("Error while extracting CRL Distribution points", e);
        }
    }

    private Extensions extractExtensions(ASN1Sequence certificateAsAsn1) {
        Certificate certificateStructure = Certificate.getInstance(certificateAsAsn1);
        return certificateStructure.getTBSCertificate().getExtensions();
    }

    /**
     * Only fullName distribution points are searched; nameRelativeToCRLIssuer entries are skipped.
     * The first GeneralName with the wanted tag, across all points in order, wins.
     */
    private ASN1Encodable extractGeneralName(CRLDistPoint distributionPointsExtension, int tagNo) {
        for (DistributionPoint distributionPoint : distributionPointsExtension.getDistributionPoints()) {
            DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();
            // getDistributionPoint returns null for a point that only names a CRL issuer.
            if (null != distributionPointName && distributionPointName.getType() == DistributionPointName.FULL_NAME) {
                for (GeneralName generalName : GeneralNames.getInstance(distributionPointName.getName())
                        .getNames()) {
                    if (generalName.getTagNo() == tagNo) {
                        return generalName.getName();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the first attribute, in RDN order, whose OID matches searchField. Multi-valued RDNs
     * are searched member by member. OIDs are compared as dotted strings, so identifier instances
     * from other sources still match.
     */
    private ASN1Encodable searchRDNFromArray(RDN[] array, ASN1ObjectIdentifier searchField){

        // A null or empty RDN array or a null search OID means "not found" rather than an error.
        if(array == null || array.length == 0 || searchField == null){
            return null;
        }

        for(RDN rdn : array){
            AttributeTypeAndValue[] typesAndValues = rdn.getTypesAndValues();
            if(typesAndValues != null && typesAndValues.length > 0){
                for(AttributeTypeAndValue typesAndValue : typesAndValues){
                    if((typesAndValue.getType() != null) && ( (typesAndValue.getType().getId()).equals(searchField.getId())) ){
                        return typesAndValue.getValue();
                    }
                }
            }

        }

        return null;
    }

}
