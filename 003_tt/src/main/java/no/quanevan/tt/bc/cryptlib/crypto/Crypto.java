package no.quanevan.tt.bc.cryptlib.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import no.quanevan.tt.bc.cryptlib.util.SecureRandomGenerator;

/**
 * This class is a utility class providing BC based implementations for crypto
 * functions.
 * 
 */
public class Crypto {
	/**
	 * Method for creating a TrippelDES SecretKey
	 * 
	 * @return The <code>SecretKey</code>
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public static SecretKey generateTrippelDESKey() throws NoSuchAlgorithmException, NoSuchProviderException {
		// Asks the BC provider for three-key triple DES: 168 effective bits, held as 24 bytes that
		// include parity bits. If BC is not registered as a provider, getInstance throws
		// NoSuchProviderException; every method in this class depends on that.
		KeyGenerator kg = KeyGenerator.getInstance("DESede", BouncyCastleProvider.PROVIDER_NAME);
		kg.init(168);
		return kg.generateKey();
	}

	/**
	 * Wraps a <code>Key</code> using the supplied <code>PublicKey</code>
	 * 
	 * @param sk The <code>Key</code> to be wrapped
	 * @param wrapper The <code>PublicKey</code> used to wrap the key
	 * @return The wrapped key as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] wrapKey(Key sk, PublicKey wrapper) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException {
		byte[] encSK = null;
		// RSA with PKCS#1 v1.5 padding gives one RSA block, so the wrapped key is as long as the
		// modulus, e.g. 256 bytes for a 2048-bit key. The transformation must match the one used
		// in unWrapKey and unWrapTrippelDESKey, or unwrapping fails.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(Cipher.WRAP_MODE, wrapper);
		encSK = cipher.wrap(sk);
		return encSK;
	}

	/**
	 * Wraps a TrippelDES key given as a byte array using the supplied
	 * <code>PublicKey</code>
	 * 
	 * @param desedeBytes The undelying byte array containing the TrippelDES key
	 * @param wrapper The <code>PublicKey</code> used to wrap the key
	 * @return The wrapped key as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] wrapTrippelDESKey(byte[] desedeBytes, PublicKey wrapper) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException {
		byte[] encSK = null;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(Cipher.WRAP_MODE, wrapper);
		// The bytes are not checked here. A wrong-length DESede key is only rejected later, when a
		// cipher is initialised with it.
		SecretKey sk = generateSecretKeyFromBytes(desedeBytes, "DESede");
		encSK = cipher.wrap(sk);
		return encSK;
	}

	/**
	 * Helper method
	 * 
	 * @param skBytes The undelying byte array
	 * @param keyAlgorithm The key algorithm
	 * @return A <code>SecretKey</code> object
	 */
	private static SecretKey generateSecretKeyFromBytes(final byte[] skBytes, String keyAlgorithm) {
		// SecretKeySpec rejects null or empty bytes with IllegalArgumentException. It does not
		// check the length against the algorithm, so a bad length surfaces as InvalidKeyException
		// at Cipher.init.
		return new SecretKeySpec(skBytes, keyAlgorithm);
	}

	/**
	 * Decrypt a byte array on form of a <code>SecretKey</code> using the supplied
	 * <code>PrivateKey</code>
	 * 
	 * @param skBytes The undelying byte array containing the key
	 * @param keyAlgorithm The key algorithm
	 * @param pk The <code>PrivateKey</code>
	 * @return A <code>SecretKey</code> object
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 */
	public static SecretKey unWrapKey(byte[] skBytes, String keyAlgorithm, PrivateKey pk) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException {
		KeyFactory.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
		SecretKey sk = null;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(Cipher.UNWRAP_MODE, pk);
		// The cast holds because SECRET_KEY is requested. keyAlgorithm becomes the key's algorithm
		// and must suit its later use, e.g. "DESede" for encrypt and decrypt below. A wrong
		// private key or damaged input makes unwrap throw.
		sk = (SecretKey) cipher.unwrap(skBytes, keyAlgorithm, Cipher.SECRET_KEY);
		return sk;
	}

	/**
	 * Decrypt a TrippelDES byte array-on form-of a SecretKey using the supplied
	 * <code>PrivateKey</code>
	 * 
	 * @param skBytes The undelying byte array containing the key
	 * @param pk The <code>PrivateKey</code>
	 * @return A <code>SecretKey</code> object
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 */
	public static SecretKey unWrapTrippelDESKey(byte[] skBytes, PrivateKey pk) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(Cipher.UNWRAP_MODE, pk);
		return (SecretKey) cipher.unwrap(skBytes, "DESede", Cipher.SECRET_KEY);
	}

	/**
	 * Encrypts a byte array using the supplied <code>SecretKey</code>
	 * 
	 * @param sk The <code>SecretKey</code>
	 * @param data The data to be encrypted as a byte array
	 * @return The encrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encrypt(SecretKey sk, byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidParameterSpecException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		// The IV must be exactly one 8-byte DES block. decrypt and decryptAndRemoveRandomPadding
		// build the same IV, and a ciphertext only decrypts when both sides use identical IV
		// bytes, so change all of them together.
		byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The AlgorithmParameters object is what carries the IV into Cipher.init in do3DESEnc.
		AlgorithmParameters algParams = AlgorithmParameters.getInstance("DESede", BouncyCastleProvider.PROVIDER_NAME);
		algParams.init(ivSpec);
		// PKCS5 padding always adds 1 to 8 bytes, so the output is the input rounded up to the
		// next multiple of 8. For example, 10 bytes give 16, 16 bytes give 24, and empty input
		// gives 8.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
		return do3DESEnc(data, 0, sk, algParams, cipher);
	}

	/**
	 * Encrypts a byte array using the supplied <code>SecretKey</code>
	 * 
	 * @param skbytes The undelying key as a byte array
	 * @param keyAlgorithm The key algorithm
	 * @param data The data to be encrypted as a byte array
	 * @return The encrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encrypt(byte[] skbytes, String keyAlgorithm, byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKey sk = generateSecretKeyFromBytes(skbytes, keyAlgorithm);
		return encrypt(sk, data);
	}

	/**
	 * Encrypts a byte array using the supplied <code>SecretKey</code> after inserting
	 * <code>randomPaddingLength</code> secure random bytes at the beginning of the data
	 * 
	 * @param skbytes The undelying key as a byte array
	 * @param keyAlgorithm The key algorithm
	 * @param data The data to be encrypted as a byte array
	 * @param randomPaddingLength The number of secure random bytes to be inserted
	 *        at the beginning of the data
	 * @return The encrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encryptAppendingSecureRandom(byte[] skbytes, String keyAlgorithm, byte[] data, int randomPaddingLength) throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKey sk = generateSecretKeyFromBytes(skbytes, keyAlgorithm);
		return encryptAppendingSecureRandom(sk, data, randomPaddingLength);
	}

	/**
	 * Encrypts a byte array using the supplied <code>SecretKey</code> after inserting
	 * <code>randomPaddingLength</code> secure random bytes at the beginning of the data
	 * 
	 * @param sk The <code>SecretKey</code>
	 * @param data The data to be encrypted as a byte array
	 * @param randomPaddingLength The number of secure random bytes to be inserted
	 *        at the beginning of the data
	 * @return The encrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encryptAppendingSecureRandom(SecretKey sk, byte[] data, int randomPaddingLength) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		// Because the IV is fixed, the random prefix is what makes two encryptions of the same
		// data differ: CBC carries the changed first block into every later block.
		byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		AlgorithmParameters algParams = AlgorithmParameters.getInstance("DESede", BouncyCastleProvider.PROVIDER_NAME);
		algParams.init(ivSpec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
		// randomPaddingLength must be zero or more, and zero gives the same output as encrypt.
		// Example: 20 data bytes with 8 random bytes make a 28-byte buffer, which encrypts to 32
		// bytes.
		byte[] buf = new byte[data.length + randomPaddingLength];
		byte[] rnd = SecureRandomGenerator.getSecureRandomBytes(randomPaddingLength);
		// The copy needs rnd to hold at least randomPaddingLength bytes, or arraycopy throws.
		System.arraycopy(rnd, 0, buf, 0, randomPaddingLength);
		System.arraycopy(data, 0, buf, randomPaddingLength, data.length);
		return do3DESEnc(buf, 0, sk, algParams, cipher);
	}

	/**
	 * Decrypts a byte array using the supplied <code>SecretKey</code> and removes
	 * the first <code>randomPaddingLength</code> bytes of the decrypted data
	 * 
	 * @param sk The <code>SecretKey</code>
	 * @param data The data to be decrypted as a byte array
	 * @param randomPaddingLength The number of random padding bytes to be removed
	 *        from the beginning of the decrypted data
	 * @return The decrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] decryptAndRemoveRandomPadding(SecretKey sk, byte[] data, int randomPaddingLength) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		AlgorithmParameters algParams = AlgorithmParameters.getInstance("DESede", BouncyCastleProvider.PROVIDER_NAME);
		algParams.init(ivSpec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
		// A wrong key or IV usually fails the padding check with BadPaddingException, but it can
		// also yield garbage without an error.
		byte[] buf = do3DESDec(data, 0, sk, algParams, cipher);
		// randomPaddingLength must equal the value used when encrypting. If it exceeds the
		// decrypted length, the array size is negative and NegativeArraySizeException is thrown.
		// Example: 32 bytes decrypt to 28, and removing 8 leaves the original 20.
		byte[] retval = new byte[buf.length - randomPaddingLength];
		System.arraycopy(buf, randomPaddingLength, retval, 0, retval.length);
		return retval;
	}

	/**
	 * Decrypts a byte array using the supplied <code>SecretKey</code> and removes
	 * the first <code>randomPaddingLength</code> bytes of the decrypted data
	 * 
	 * @param skbytes The undelying key as a byte array
	 * @param keyAlgorithm The key algorithm
	 * @param data The data to be decrypted as a byte array
	 * @param randomPaddingLength The number of random padding bytes to be removed
	 *        from the beginning of the decrypted data
	 * @return The decrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] decryptAndRemoveRandomPadding(byte[] skbytes, String keyAlgorithm, byte[] data, int randomPaddingLength) throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKey sk = generateSecretKeyFromBytes(skbytes, keyAlgorithm);
		return decryptAndRemoveRandomPadding(sk, data, randomPaddingLength);
	}

	/**
	 * Decrypt a byte aray using the supplied <code>SecretKey</code>
	 * 
	 * @param sk The <code>SecretKey</code>
	 * @param data The data to be decrypted as a byte array
	 * @return The decrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] decrypt(SecretKey sk, byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidParameterSpecException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		AlgorithmParameters algParams = AlgorithmParameters.getInstance("DESede", BouncyCastleProvider.PROVIDER_NAME);
		algParams.init(ivSpec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
		return do3DESDec(data, 0, sk, algParams, cipher);
	}

	/**
	 * Decrypt a byte array using the supplied <code>SecretKey</code>
	 * 
	 * @param skbytes The undelying key as a byte array
	 * @param keyAlgorithm The key algorithm
	 * @param data The data to be decrypted as a byte array
	 * @return The decrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] decrypt(byte[] skbytes, String keyAlgorithm, byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKey sk = generateSecretKeyFromBytes(skbytes, keyAlgorithm);
		return decrypt(sk, data);
	}

	/**
	 * Encrypts data from start to the end with whatever transformation the cipher was created for.
	 * start may range from 0 to data.length, and start == data.length encrypts empty input into
	 * one padding block. The cipher is re-initialised on each call, so an instance may be reused
	 * one call at a time but not shared between threads.
	 */
	public static byte[] do3DESEnc(byte[] data, int start, SecretKey key, AlgorithmParameters params, Cipher cipher) throws InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.ENCRYPT_MODE, key, params);
		return cipher.doFinal(data, start, data.length - start);
	}

	/**
	 * With padded CBC, data.length - start must be a multiple of 8, else
	 * IllegalBlockSizeException.
	 */
	public static byte[] do3DESDec(byte[] data, int start, SecretKey key, AlgorithmParameters params, Cipher cipher) throws InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.DECRYPT_MODE, key, params);
		return cipher.doFinal(data, start, data.length - start);
	}
}
