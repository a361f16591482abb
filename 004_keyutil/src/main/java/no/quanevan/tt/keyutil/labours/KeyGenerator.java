/*
 * Contract for generating a password-protected key file together with a PKCS#10 request, reporting
 * failures as KeyUtilException.
 */
package no.quanevan.tt.keyutil.labours;

import java.io.File;

import no.quanevan.tt.keyutil.exception.KeyUtilException;

public interface KeyGenerator {
    
    public void generateKeyPairAndCreateP10(File p10OutFile, File keyFile, String pw, int keysize, String dn)
            throws KeyUtilException;

}
