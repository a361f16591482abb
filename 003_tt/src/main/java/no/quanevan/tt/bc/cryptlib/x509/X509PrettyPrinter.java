/*
 * Writes a readable dump of a parsed certificate to standard output, one labelled line per value
 * taken from the given X509Parser, in a fixed order: names, key size, serials, organisation and
 * country, validity dates, further identifiers, email, two flags and an SHA-1 fingerprint.
 * Multi-valued fields follow, one indexed line per element, and last come the two CRL distribution
 * point extractions.
 */
package no.quanevan.tt.bc.cryptlib.x509;

public class X509PrettyPrinter {
	/**
	 * Any exception from a getter propagates, so output stops part way and lines already printed
	 * stay on the console.
	 */
	public static void printX509Contents( X509Parser x ) throws Exception
	{
		System.out.println( "SubjectName      : " + x.getSubjectName() );
		System.out.println( "IssuerName       : " + x.getIssuerName() );
		System.out.println( "Commonname       : " + x.getCommonName() );
		System.out.println( "RSAPublicKeySize : " + x.getRSAPublicKeySize() );
		System.out.println( "SubSerialNumber  : " + x.getSubjectSerial() );
		System.out.println( "SerialNumber     : " + x.getSerialNumberAsString() );
		System.out.println( "OrganizationName : " + x.getOrganizationName() );
		System.out.println( "Country          : " + x.getCountry() );
		System.out.println( "NotAfter         : " + x.getNotAfter() );
		System.out.println( "NotBefore        : " + x.getNotBefore() );
		System.out.println( "NemID PID        : " + x.getNemIDPid() );
		System.out.println( "OrganizationUnit : " + x.getOrganizationUnit() );
		System.out.println( "NemID RID        : " + x.getNemIDRid() );
		System.out.println( "EmailAddress     : " + x.getEmailAddress() );

		System.out.println( "hasNemIDPseudonym: " + x.hasNemIDPseudonym() );
		System.out.println( "isNemIDYouth     : " + x.isNemIDYouthCertificate() );
		System.out.println( "FingerPrint(SHA1): " + x.doFingerprint( "SHA-1" ) );

		// A null or empty array for responders, policies or key usages prints nothing, not even
		// its label.
		String[] ocspResp = x.getOCSPResponderURIs();
		if( null != ocspResp )	{
			for( int i = 0; i < ocspResp.length; i++ ) {
				System.out.println( "OCSPResponder[" + i + "]: " + ocspResp[i] );
			}
		}

		String[] pi = x.getPolicyIdentifiers();
		if( null != pi )
		{
			for( int i = 0; i < pi.length; i++ ) {
				System.out.println( "PolicyIdentifier[" + i + "]: " + pi[i] );
			}
		}

		String[] ku = x.getKeyUsageNames();
		if( null != ku ) {
			for( int i = 0; i < ku.length; i++ ) {
				System.out.println( "KeyUsage[" + i + "]: " + ku[i] );
			}
		}

		System.out.println( "extractPartitionedCRLDistributionPoint: " + x.extractPartitionedCRLDistributionPoint() );
		System.out.println( "extractFullCrlDistributionPoint       : " + x.extractFullCrlDistributionPoint() );
	}
}
