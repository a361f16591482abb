/*
 * Hands out random byte arrays from one shared SecureRandom created when the class loads;
 * getSecureRandom always returns 20 bytes, and getSecureRandomBytes returns the requested count.
 */
package no.quanevan.tt.bc.cryptlib.util;

import java.security.SecureRandom;

public class SecureRandomGenerator {
    
    private static SecureRandom secureRandom = new SecureRandom();
    
    static {
        secureRandom.generateSeed(20); // 160 bits
        byte res [] = new byte [20];
        secureRandom.nextBytes(res);
    }
    
    public static byte [] getSecureRandom () {

        byte res [] = new byte [20];
        secureRandom.nextBytes(res);
        return res;
    }

    /**
     * A length of zero gives an empty array, and a negative length throws
     * NegativeArraySizeException.
     */
    public static byte [] getSecureRandomBytes (int length) {

        byte res [] = new byte [length];
        secureRandom.nextBytes(res);
        return res;
    }

}
