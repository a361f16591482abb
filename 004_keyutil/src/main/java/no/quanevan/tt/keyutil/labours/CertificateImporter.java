/*
 * Contract for turning a certificate and its key file into a PKCS#12 file.
 */
package no.quanevan.tt.keyutil.labours;

import java.io.File;

public interface CertificateImporter {

    public void importCertificate(File certFile, File keyFile, File p12File, String pw);
    
}
