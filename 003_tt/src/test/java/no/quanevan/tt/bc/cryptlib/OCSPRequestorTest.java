package no.quanevan.tt.bc.cryptlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import no.quanevan.tt.bc.cryptlib.ocsp.CertificateStatusException;
import no.quanevan.tt.bc.cryptlib.ocsp.OCSPData;
import no.quanevan.tt.bc.cryptlib.ocsp.OCSPRequestor;
import no.quanevan.tt.bc.cryptlib.pem.PEMWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Status requests against a local `openssl ocsp` responder on 127.0.0.1.
 */
public class OCSPRequestorTest {
	private static final X509Certificate GOOD = TestPki.issue("CN=Good Leaf,C=NO", TestPki.newKeys(), TestPki.CA_DN, TestPki.CA_KEYS, 0x10);
	private static final X509Certificate REVOKED = TestPki.issue("CN=Revoked Leaf,C=NO", TestPki.newKeys(), TestPki.CA_DN, TestPki.CA_KEYS, 0x11);

	private static File dir;
	private static Process responder;
	private static String url;

	@BeforeClass
	public static void startResponder() throws Exception {
		dir = Files.createTempDirectory("ocsp").toFile();
		KeyPair respKeys = TestPki.newKeys();
		writePem("ca.pem", TestPki.CA);
		writePem("resp.pem", TestPki.issue("CN=Test OCSP Responder,C=NO", respKeys, TestPki.CA_DN, TestPki.CA_KEYS, 3));
		writePem("resp.key", respKeys);
		// revoked entry carries no reason code
		Files.write(new File(dir, "index.txt").toPath(), ("V\t301231235959Z\t\t10\tunknown\t/CN=Good Leaf\n"
				+ "R\t301231235959Z\t240101000000Z\t11\tunknown\t/CN=Revoked Leaf\n").getBytes(StandardCharsets.US_ASCII));

		int port = freePort();
		url = "http://127.0.0.1:" + port + "/";
		responder = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-CA", "ca.pem", "-rsigner", "resp.pem",
				"-rkey", "resp.key", "-host", "127.0.0.1", "-port", String.valueOf(port), "-ndays", "1", "-nrequest", "50")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "openssl.log")).start();
		// openssl logs this line once it listens; a bare TCP probe would stall its single-threaded loop
		File log = new File(dir, "openssl.log");
		long deadline = System.currentTimeMillis() + 10000;
		while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("waiting for OCSP client connections")) {
			if (!responder.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("openssl ocsp did not start: "
						+ new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stopResponder() throws Exception {
		if (null != responder) {
			responder.destroy();
			if (!responder.waitFor(5, TimeUnit.SECONDS)) {
				responder.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
			}
		}
		if (null != dir) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
	}

	@Test
	public void goodCertificate() throws Exception {
		OCSPData data = status(GOOD, url);
		assertEquals(0, data.getCertificateStatus());
		assertNotNull(data.getThisUpdate());
		assertNotNull(data.getBasicOCSPResponse());
	}

	@Test
	public void revokedCertificateWithoutReason() throws Exception {
		OCSPData data = status(REVOKED, url);
		assertEquals(1, data.getCertificateStatus());
		assertEquals("Not Available", data.getRevokeReason());
		assertNotNull(data.getRevocationTime());
	}

	@Test
	public void unreachableResponder() throws Exception {
		try {
			status(GOOD, "http://127.0.0.1:" + freePort() + "/");
			fail("no exception for a closed port");
		} catch (CertificateStatusException expected) {
		}
	}

	private static OCSPData status(X509Certificate cert, String vaUrl) throws CertificateStatusException {
		return new OCSPRequestor().getCertificateStatus(null, null, cert, TestPki.CA, vaUrl, null, null, null, null, 5000,
				null, null, null);
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	private static void writePem(String name, Object o) throws Exception {
		try (PEMWriter w = new PEMWriter(new FileWriter(new File(dir, name)))) {
			w.writeObject(o);
		}
	}
}
