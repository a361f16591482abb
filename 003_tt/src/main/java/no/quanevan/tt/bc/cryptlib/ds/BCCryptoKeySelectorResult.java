package no.quanevan.tt.bc.cryptlib.ds;

import java.security.Key;

import javax.xml.crypto.KeySelectorResult;

/**
 * This class is an implementation of the <code>javax.xml.crypto.KeySelectorResult</code> class.
 * It represents the result of a <code>KeySelector</code>'s <code>select</code> method call.
 * <br/>
 * A successful {@link BCCryptoKeySelector} select operation returns an instance of this class
 * holding the signer's public key.
 * <br/>
 *
 */
public class BCCryptoKeySelectorResult implements KeySelectorResult {
	private final Key key;
	
	/**
	 * Package-private, so only classes in this package, such as the key selector, create results.
	 */
	BCCryptoKeySelectorResult(Key key) {
     this.key = key;
     
	}
	@Override
	public Key getKey() {
		 return key;
	}
}
