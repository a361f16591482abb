package no.quanevan.tt.bc.cryptlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.cms.CMSSignedGenerator;

/** This class holds static helper methods for hashing with JCE
 */
public class HashUtil{
	
	/**
	 * Calculates the digest of the given buffer using the given algorithm.
	 * @param buf The buffer to hash.
	 * @param alg The hash algorithm
	 * @return The digest.
	 * @throws java.security.NoSuchProviderException,NoSuchAlgorithmException
	 */
	public static byte[] hash( final byte[] buf, String alg) throws NoSuchAlgorithmException, NoSuchProviderException{
		
		// Registering first keeps the "BC" lookup below from throwing NoSuchProviderException.
		BCCryptoLoader.registerBCProvider();	
		
		// Known names are replaced by CMSSignedGenerator constants, which are dotted OID strings.
		// Unknown names pass unchanged to the provider.
		alg = mapHashAlgorithm(alg);
			
		final MessageDigest md = MessageDigest.getInstance( alg, "BC");
		return md.digest( buf );
	}
	
	/**
	 * Maps verious string which have several representations across specifications, in
	 * to standard JCE tags for the different algorithms
	 * 
	 * @param hashAlg a hash algorithm given in a String
	 * @return the mapped algorithm, or the given value if it is not recognized
	 */
	public static String mapHashAlgorithm(String hashAlg){
			
		// Matching ignores case and accepts names with or without a hyphen. A null name matches
		// nothing and is returned as null.
		if(    ("SHA-1".equalsIgnoreCase(hashAlg) )    || ("SHA1".equalsIgnoreCase(hashAlg))    ){
			hashAlg = CMSSignedGenerator.DIGEST_SHA1;
		}else if(  ("SHA-256".equalsIgnoreCase(hashAlg) )  || ("SHA256".equalsIgnoreCase(hashAlg))  ){
			hashAlg = CMSSignedGenerator.DIGEST_SHA256;
		}else if(  ("SHA-384".equalsIgnoreCase(hashAlg) )  || ("SHA384".equalsIgnoreCase(hashAlg) ) ){
			hashAlg = CMSSignedGenerator.DIGEST_SHA384;
		}else if(  ("SHA-512".equalsIgnoreCase(hashAlg) )  || ("SHA512".equalsIgnoreCase(hashAlg) )  ){
			hashAlg = CMSSignedGenerator.DIGEST_SHA512;
		}else if(  ("MD5".equalsIgnoreCase(hashAlg) ) ||("MD-5".equalsIgnoreCase(hashAlg)) ){
			hashAlg = CMSSignedGenerator.DIGEST_MD5;
		}else if(  ("RIPEMD128".equalsIgnoreCase(hashAlg) )  ||("RIPEMD-128".equalsIgnoreCase(hashAlg)) ){
			hashAlg = CMSSignedGenerator.DIGEST_RIPEMD128;
		}else if(  ("RIPEMD160".equalsIgnoreCase(hashAlg) )   || ("RIPEMD-160".equalsIgnoreCase(hashAlg))  ){
			hashAlg = CMSSignedGenerator.DIGEST_RIPEMD160;
		}else if(  ("RIPEMD256".equalsIgnoreCase(hashAlg) )  || ("RIPEMD-256".equalsIgnoreCase(hashAlg)) ){
			hashAlg = CMSSignedGenerator.DIGEST_RIPEMD256;
		}
		
		return hashAlg;
	}

}
