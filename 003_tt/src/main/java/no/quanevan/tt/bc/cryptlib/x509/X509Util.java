/*
 * Static helpers over X509Certificate objects: one checks policy OIDs against a constant list
 * filled once in the static initialiser, the other orders a loose set of certificates into one
 * issuer chain.
 */
package no.quanevan.tt.bc.cryptlib.x509;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class X509Util {

	// Policy OIDs of certificates that lack verifiable sign attributes
	private static final String OID_NO_BID_MOD_PERSONAL = "2.16.578.1.16.1.12.2.1";
	private static final ArrayList<String> OIDS_NOVERIFY_SIGN_ATTRS = new ArrayList<String>();
	static { OIDS_NOVERIFY_SIGN_ATTRS.add( OID_NO_BID_MOD_PERSONAL ); }

	/**
	 * Returns false as soon as any policy OID is in the list, true otherwise, including when the
	 * certificate has no policy identifiers (null).
	 */
	public static boolean hasVerifiableSignAttrs( X509Certificate certificate ) throws InstantiationException, X509ParserException {
		X509Parser xp = new X509Parser( certificate );
		String[] oids = xp.getPolicyIdentifiers();
		if( null != oids ) {
			for( String oid : oids ) {
				if( OIDS_NOVERIFY_SIGN_ATTRS.contains( oid ) ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Grows a chain from the first element in both directions, requiring an exact issuer/subject
	 * DN string match and a signature that verifies. Example: input [B, C, A], where A signed B
	 * and B signed C: chain [B], below adds C giving [B, C], above adds A giving [A, B, C];
	 * inOrder true returns A, B, C, false returns C, B, A. Null comes back for null or empty
	 * input, a null first element, or any certificate left unplaced.
	 */
	public static X509Certificate[] arrangeCertificateChain( X509Certificate[] x509certificates, boolean inOrder ) {
		if( null != x509certificates && x509certificates.length > 0 && null != x509certificates[0] ) {
			ArrayList<X509Certificate> remaining = new ArrayList<X509Certificate>();
			ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();

			// the first certificate seeds the chain
			chain.add( x509certificates[0] );

			for( int i = 1; i < x509certificates.length; i++ ) {
				remaining.add( x509certificates[i] );
			}

			boolean noMoreBelow = false;
			boolean noMoreAbove = false;
			// A direction that once finds nothing is not retried, since growth at the other end
			// leaves its anchor unchanged.
			while( remaining.size() > 0 && ( noMoreAbove == false || noMoreBelow == false ) ) {
				// check below
				boolean found = false;
				for( int i = 0; i < remaining.size() && !found && !noMoreBelow; i++ ) {
					X509Certificate last = chain.get( chain.size() - 1 );
					X509Certificate candidate = remaining.get( i );
					String subjectName = last.getSubjectDN().getName();
					String issuerName = candidate.getIssuerDN().getName();

					if( subjectName == null ) {
						break;
					} else if( issuerName.equals( subjectName ) ) {
						// A DN match whose signature fails is skipped silently; found ends the
						// loop right after removal, so the index shift is harmless.
						try {
							candidate.verify( last.getPublicKey() );
							found = true;
							remaining.remove( i );
							chain.add( candidate );
						} catch( Exception ignored ) {
						}
					}
				}

				if( !found ) {
					noMoreBelow = true;
				}

				// check above
				found = false;
				for( int i = 0; i < remaining.size() && !found && !noMoreAbove; i++ ) {
					X509Certificate candidate = remaining.get( i );
					X509Certificate first = chain.get( 0 );
					String subjectName = candidate.getSubjectDN().getName();
					String issuerName = first.getIssuerDN().getName();
					if( issuerName.equals( subjectName ) ) {
						try {
							first.verify( candidate.getPublicKey() );
							found = true;
							remaining.remove( i );

							// since we found the issuer of the first in the chain,
							// we place the new one first in the chain.
							chain.add( 0, candidate );
						} catch( Exception ignored ) {
						}
					}
				}

				if( !found ) {
					noMoreAbove = true;
				}
			}

			if( remaining.isEmpty() ) {
				X509Certificate[] ordered = new X509Certificate[chain.size()];
				for( int i = 0; i < ordered.length; i++ ) {
					if( inOrder ) {
						ordered[i] = chain.get( i );
					} else {
						ordered[i] = chain.get( chain.size() - 1 - i );
					}
				}

				return ordered;
			}
		}

		return null;
	}

}
