package no.quanevan.tt.keyutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Property names, as they appear on the command line after their leading '-'.
 */
public final class KeyUtilProperty {

    private KeyUtilProperty() {}
    
    /**
     * The password to use when accessing the key file.
     */
    public static final String PW = "pw";
    
    /**
     * RSA modulus length in bits, parsed as an int.
     */
    public static final String KEYGEN_KEYSIZE = "keysize";
    
    /**
     * The file name of the PKCS#10 file that is to be created.
     */
    public static final String KEYGEN_P10OUTFILE = "p10file";
    
    /**
     * The name of the key file that is to be created.
     */
    public static final String KEYGEN_KEYFILE = "keyfile";
    
    /**
     * The distinguished name
     */
    public static final String KEYGEN_DN = "dn";
    
    /**
     * The name of the certificate file to import to a PKCS#12 file.
     */
    public static final String IMPORT_CERTFILE = "certfile";

    /**
     * The name of the PKCS#12 file to create.
     */
    public static final String IMPORT_P12FILE = "p12file";
    
    /**
     * The name of the key file to import.
     */
    public static final String IMPORT_KEYFILE = "keyfile";
    
    /**
     * Names that keygen mode requires. dn is left out because it is optional.
     */
    public static final List<String> REQUIRED_PROPERTIES_KEYGEN = new ArrayList<String>();
    static {
        REQUIRED_PROPERTIES_KEYGEN.add(KeyUtilProperty.KEYGEN_KEYSIZE);
        REQUIRED_PROPERTIES_KEYGEN.add(KeyUtilProperty.PW);
        REQUIRED_PROPERTIES_KEYGEN.add(KeyUtilProperty.KEYGEN_P10OUTFILE);
        REQUIRED_PROPERTIES_KEYGEN.add(KeyUtilProperty.KEYGEN_KEYFILE);
    };
    
    /**
     * Names that import mode requires. IMPORT_KEYFILE and KEYGEN_KEYFILE share the name "keyfile",
     * so a single -keyfile option serves both modes.
     */
    public static final List<String> REQUIRED_PROPERTIES_IMPORT = new ArrayList<String>();
    static {
        REQUIRED_PROPERTIES_IMPORT.add(KeyUtilProperty.PW);
        REQUIRED_PROPERTIES_IMPORT.add(KeyUtilProperty.IMPORT_CERTFILE);
        REQUIRED_PROPERTIES_IMPORT.add(KeyUtilProperty.IMPORT_P12FILE);
        REQUIRED_PROPERTIES_IMPORT.add(KeyUtilProperty.IMPORT_KEYFILE);
    };
    
}
