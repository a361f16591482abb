package no.quanevan.tt.bc.cryptlib.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 *This class will helps with creating key-pair in memory
 */
public class KeyPairUtil{
		
	/** Generates a key-pair in memory
	 * 
	 * @param keySize	Size of keys to be generated
	 * @param algo 		Algorithm to be used from different classed of {@link KeyPairGenerator},
	 *					see respective class documentation for available algorithms 
	 *
	 * @return	pair of generated asymmetric keys
	 */
	public static KeyPair generateKeypair(int keySize,String algo)throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,NoSuchProviderException{
		KeyPair key = null;
		
		// No provider is named, so this uses the highest-priority provider offering algo. An
		// unknown algo throws NoSuchAlgorithmException.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algo);
		
		// The meaning of keySize depends on algo, for example the modulus bits for RSA. An
		// unsupported size throws the unchecked InvalidParameterException.
		keyGen.initialize(keySize);
		key = keyGen.generateKeyPair();
		return key;
		
	}

}
