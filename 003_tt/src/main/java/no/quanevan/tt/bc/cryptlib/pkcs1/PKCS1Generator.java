/*
 * Produces a raw signature over the given bytes with the named JCA signature algorithm from the
 * "BC" provider, which must already be registered or getInstance throws NoSuchProviderException.
 */
package no.quanevan.tt.bc.cryptlib.pkcs1;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class PKCS1Generator {

	public static byte[] sign(final PrivateKey pk, final String algorithm,
			byte[] dtbs) throws NoSuchAlgorithmException, InvalidKeyException,
			SignatureException, NoSuchProviderException {
        Signature s = Signature.getInstance(algorithm, "BC");
        s.initSign(pk);
        s.update(dtbs);
        return s.sign();
	}
}
