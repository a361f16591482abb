package no.quanevan.tt.bc.cryptlib.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class registers the BouncyCastle provider.
 */
public class BCCryptoLoader{
    /**
     * Registers the BouncyProvider if not already registered.
     */
    public static void registerBCProvider(){
        // The check by the name "BC" means repeated calls add the provider only once.
        if ( null == Security.getProvider("BC" ) ){
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
