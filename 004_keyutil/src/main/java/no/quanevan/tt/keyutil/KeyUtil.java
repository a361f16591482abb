/*
 * Command-line entry point that parses the arguments and then either generates a key pair with a
 * PKCS#10 request or imports a certificate into a PKCS#12 file. The constructor does all the work.
 * It copies the parsed options into a Properties set, logs them, and checks that the options the
 * chosen mode requires are present. It then hands the values to SoftKeyGenerator or
 * SoftCertificateImporter. Failures arrive as exceptions, and main turns them into a printed
 * message and exit status 1.
 */
package no.quanevan.tt.keyutil;

import java.io.File;
import java.security.Security;
import java.util.Properties;

import no.quanevan.tt.keyutil.exception.InvalidConfigException;
import no.quanevan.tt.keyutil.exception.KeyUtilException;
import no.quanevan.tt.keyutil.labours.CertificateImporter;
import no.quanevan.tt.keyutil.labours.KeyGenerator;
import no.quanevan.tt.keyutil.labours.SoftCertificateImporter;
import no.quanevan.tt.keyutil.labours.SoftKeyGenerator;
import no.quanevan.tt.keyutil.util.FormatUtil;
import no.quanevan.tt.keyutil.util.PropertyUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class KeyUtil {
    
    private static final int EXIT_ERROR = 1;
    
    static {
        // Registers the BouncyCastle provider once, at class load. The labours look up keystores,
        // digests and key generators by the provider name "BC", and those lookups need this
        // registration.
        Security.addProvider(new BouncyCastleProvider());
    }
    
    public static void main(String[] args) {
        try {
            new KeyUtil(args);
        } catch (InvalidConfigException e) {
            System.out.println(e.getMessage());
            CommandLineParser.printUsage(System.out);
            System.exit(EXIT_ERROR);
        } catch (KeyUtilException e) {
            System.out.println(e.getMessage());
            System.exit(EXIT_ERROR);
        }
    }
    
    private KeyUtil(String[] args) {
        Properties properties = new Properties();
        CommandLineParser commandLineParser = new CommandLineParser(args);
        Properties commandLineProperties = commandLineParser.getProperties();
        properties.putAll(commandLineProperties);
        PropertyUtil.logProperties(properties);
        CommandLineParser.Mode mode = commandLineParser.getMode();
        String password;
        int keysize;
        String p10OutputFileName;
        File p10OutputFile;
        String keyFileName;
        File keyFile;
        String dn;
        if (mode.equals(CommandLineParser.Mode.KEYGEN)) {
            // For keygen the required options are keysize, pw, p10file and keyfile; dn is
            // optional.
            PropertyUtil.testForRequiredProperties(KeyUtilProperty.REQUIRED_PROPERTIES_KEYGEN, properties);
            keysize = FormatUtil.parseInt(properties.getProperty(KeyUtilProperty.KEYGEN_KEYSIZE));
            password = properties.getProperty(KeyUtilProperty.PW);
            p10OutputFileName = properties.getProperty(KeyUtilProperty.KEYGEN_P10OUTFILE);
            p10OutputFile = new File(p10OutputFileName);
            keyFileName = properties.getProperty(KeyUtilProperty.KEYGEN_KEYFILE);
            keyFile = new File(keyFileName);
            // Without -dn the distinguished name defaults to the empty string.
            dn = properties.getProperty(KeyUtilProperty.KEYGEN_DN, "");
            KeyGenerator keyGenerator = new SoftKeyGenerator();
            keyGenerator.generateKeyPairAndCreateP10(p10OutputFile, keyFile, password, keysize, dn);
        } else if (mode.equals(CommandLineParser.Mode.IMPORT)) {
            // Import needs pw, certfile, p12file and keyfile. The keyfile option has the same name
            // as in keygen, so the file keygen writes can be passed straight to import.
            PropertyUtil.testForRequiredProperties(KeyUtilProperty.REQUIRED_PROPERTIES_IMPORT, properties);
            password = properties.getProperty(KeyUtilProperty.PW);
            String certFileName = properties.getProperty(KeyUtilProperty.IMPORT_CERTFILE);
            String p12FileName = properties.getProperty(KeyUtilProperty.IMPORT_P12FILE);
            keyFileName = properties.getProperty(KeyUtilProperty.IMPORT_KEYFILE);
            CertificateImporter certificateImporter = new SoftCertificateImporter();
            certificateImporter.importCertificate(new File(certFileName), new File(keyFileName), new File(p12FileName), password);
        } else {
            throw new InvalidConfigException("Unknown mode: " + mode);
        }
    }
}
