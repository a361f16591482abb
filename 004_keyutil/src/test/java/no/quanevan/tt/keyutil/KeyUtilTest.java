package no.quanevan.tt.keyutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import no.quanevan.tt.keyutil.exception.InvalidConfigException;
import no.quanevan.tt.keyutil.exception.KeyUtilException;
import no.quanevan.tt.keyutil.util.CertificateUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs KeyUtil the way main does (without System.exit) and checks the rules it rests on.
 */
public class KeyUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static KeyPair caKeys;

    private static X509Certificate caCert;

    @BeforeClass
    public static void makeCa() throws Exception {
        caKeys = rsa();
        X500Name ca = new X500Name("CN=Test CA");
        caCert = issue(ca, ca, caKeys.getPublic());
    }

    @Test
    public void keygenThenImportGivesPkcs12WithKeyAndChain() throws Exception {
        File key = tmp.newFile("user.key");
        File p10 = tmp.newFile("user.p10");
        File pem = tmp.newFile("user.pem");
        File p12 = new File(tmp.getRoot(), "user.p12");
        run("keygen", "-dn", "CN=Test User,O=Acme", "-pw", "secret", "-keysize", "1024",
                "-keyfile", key.getPath(), "-p10file", p10.getPath());
        JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(
                CertificateUtil.getP10FromPemBytes(Files.readAllBytes(p10.toPath())));
        X509Certificate leaf = issue(new X500Name("CN=Test CA"), req.getSubject(), req.getPublicKey());
        Files.write(pem.toPath(), (pem(leaf) + pem(caCert)).getBytes());

        run("import", "-pw", "secret", "-keyfile", key.getPath(), "-certfile", pem.getPath(),
                "-p12file", p12.getPath());

        assertFalse(key.exists());
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        try (FileInputStream in = new FileInputStream(p12)) {
            ks.load(in, "secret".toCharArray());
        }
        String alias = ks.aliases().nextElement();
        RSAPrivateKey priv = (RSAPrivateKey) ks.getKey(alias, "secret".toCharArray());
        Certificate[] chain = ks.getCertificateChain(alias);
        assertEquals(2, chain.length);
        assertEquals(leaf, chain[0]);
        assertEquals(caCert, chain[1]);
        assertEquals("CN=Test User,O=Acme", leaf.getSubjectX500Principal().getName());
        assertEquals(((RSAPublicKey) leaf.getPublicKey()).getModulus(), priv.getModulus());
    }

    @Test
    public void unknownModeIsAConfigError() throws Exception {
        expectConfigError("Unknown mode: sign", "sign", "-pw", "secret");
    }

    @Test
    public void allMissingPropertiesAreNamedInOneMessage() throws Exception {
        expectConfigError("The following properties are missing or contains empty values: "
                + "keysize, p10file, keyfile", "keygen", "-pw", "secret");
    }

    @Test
    public void quotedValueSplitOverArgumentsIsJoined() {
        CommandLineParser parser = new CommandLineParser(
                new String[] {"keygen", "-dn", "\"CN=Test", "User,O=Acme\"", "-pw", "secret"});
        assertEquals("CN=Test User,O=Acme", parser.getProperties().getProperty("dn"));
        assertEquals("secret", parser.getProperties().getProperty("pw"));
    }

    @Test
    public void unclosedQuoteIsAConfigError() throws Exception {
        expectConfigError("No closing quote on command line", "keygen", "-dn", "'CN=Test", "User");
    }

    @Test
    public void nonNumericKeysizeIsAConfigError() throws Exception {
        File key = new File(tmp.getRoot(), "user.key");
        expectConfigError("Not a number: big", "keygen", "-pw", "secret", "-keysize", "big",
                "-keyfile", key.getPath(), "-p10file", new File(tmp.getRoot(), "user.p10").getPath());
        assertFalse(key.exists());
    }

    @Test
    public void certificateForAnotherKeyIsRejectedAndKeyFileKept() throws Exception {
        File key = tmp.newFile("user.key");
        File p10 = tmp.newFile("user.p10");
        File pem = tmp.newFile("ca.pem");
        run("keygen", "-pw", "secret", "-keysize", "1024", "-dn", "CN=Other",
                "-keyfile", key.getPath(), "-p10file", p10.getPath());
        Files.write(pem.toPath(), pem(caCert).getBytes());
        try {
            run("import", "-pw", "secret", "-keyfile", key.getPath(), "-certfile", pem.getPath(),
                    "-p12file", new File(tmp.getRoot(), "user.p12").getPath());
            fail();
        } catch (KeyUtilException e) {
            assertFalse(e instanceof InvalidConfigException);
            assertTrue(e.getMessage(), e.getMessage().contains("is not the same as the public key"));
        }
        assertTrue(key.exists());
        assertFalse(new File(tmp.getRoot(), "user.p12").exists());
    }

    @Test
    public void certificatesAreReadFromPemDerBase64AndPkcs7() throws Exception {
        X509Certificate leaf = issue(new X500Name("CN=Test CA"), new X500Name("CN=Leaf"), rsa().getPublic());
        List<Certificate> chain = Arrays.<Certificate>asList(leaf, caCert);
        byte[] der = leaf.getEncoded();
        byte[] p7 = CertificateFactory.getInstance("X.509").generateCertPath(chain).getEncoded("PKCS7");
        String p7Pem = "-----BEGIN PKCS7-----\n" + Base64.toBase64String(p7) + "\n-----END PKCS7-----\n";

        assertEquals(Arrays.asList(leaf), CertificateUtil.getCertificatesFromBytes(der));
        assertEquals(Arrays.asList(leaf), CertificateUtil.getCertificatesFromBytes(Base64.encode(der)));
        assertEquals(chain, CertificateUtil.getCertificatesFromBytes((pem(leaf) + pem(caCert)).getBytes()));
        assertEquals(chain, CertificateUtil.getCertificatesFromBytes(p7Pem.getBytes()));
        try {
            CertificateUtil.getCertificatesFromBytes("no certificate".getBytes());
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    /** Invokes KeyUtil's private constructor, which is what main runs before System.exit. */
    private static void run(String... args) throws Exception {
        Constructor<KeyUtil> c = KeyUtil.class.getDeclaredConstructor(String[].class);
        c.setAccessible(true);
        try {
            c.newInstance((Object) args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void expectConfigError(String message, String... args) throws Exception {
        try {
            run(args);
            fail();
        } catch (InvalidConfigException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    private static X509Certificate issue(X500Name issuer, X500Name subject, PublicKey key) throws Exception {
        long now = System.currentTimeMillis();
        PrivateKey signer = caKeys.getPrivate();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(System.nanoTime()), new Date(now - 60000), new Date(now + 86400000L), subject, key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    private static String pem(Certificate cert) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }
}
