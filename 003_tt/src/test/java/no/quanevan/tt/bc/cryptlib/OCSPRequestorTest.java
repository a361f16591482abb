/*
 * Queries real `openssl ocsp` responders, run as child processes on loopback, through
 * OCSPRequestor. Class setup writes a temporary directory holding the CA, two responder
 * certificates with keys, and an index with one valid and one revoked serial, then starts the
 * default responder. Some tests start further responders with other signing setups; every process
 * goes into responders, so teardown kills them all and removes the directory. A JDK HttpServer
 * stands in for a responder where only the raw request bytes matter. openssl must be on the PATH.
 */
package no.quanevan.tt.bc.cryptlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.quanevan.tt.bc.cryptlib.ocsp.CertificateStatusException;
import no.quanevan.tt.bc.cryptlib.ocsp.OCSPData;
import no.quanevan.tt.bc.cryptlib.ocsp.OCSPRequestor;
import no.quanevan.tt.bc.cryptlib.pem.PEMWriter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Status requests against a local `openssl ocsp` responder on 127.0.0.1.
 */
public class OCSPRequestorTest {
	/**
	 * Serial 0x10 matches the valid index row "10", since openssl's index stores serials in hex.
	 */
	private static final X509Certificate GOOD = TestPki.issue("CN=Good Leaf,C=NO", TestPki.newKeys(), TestPki.CA_DN, TestPki.CA_KEYS, 0x10);
	/**
	 * Serial 0x11 matches the index row marked R.
	 */
	private static final X509Certificate REVOKED = TestPki.issue("CN=Revoked Leaf,C=NO", TestPki.newKeys(), TestPki.CA_DN, TestPki.CA_KEYS, 0x11);

	private static File dir;
	/**
	 * Every started process is recorded here so teardown can stop it, including responders started
	 * inside tests.
	 */
	private static final List<Process> responders = new ArrayList<Process>();
	private static String url;

	@BeforeClass
	public static void startResponder() throws Exception {
		dir = Files.createTempDirectory("ocsp").toFile();
		KeyPair respKeys = TestPki.newKeys();
		KeyPair otherKeys = TestPki.newKeys();
		writePem("ca.pem", TestPki.CA);
		writePem("ca.key", TestPki.CA_KEYS);
		// The CA signs this responder's certificate, so a response signed by it can chain back to
		// the issuer.
		writePem("resp.pem", TestPki.issue("CN=Test OCSP Responder,C=NO", respKeys, TestPki.CA_DN, TestPki.CA_KEYS, 3));
		writePem("resp.key", respKeys);
		// This certificate is self-signed and outside the CA; it backs the responder that must be
		// refused.
		writePem("other.pem", TestPki.issue("CN=Other Responder,C=NO", otherKeys, "CN=Other Responder,C=NO", otherKeys, 4));
		writePem("other.key", otherKeys);
		// revoked entry carries no reason code
		Files.write(new File(dir, "index.txt").toPath(), ("V\t301231235959Z\t\t10\tunknown\t/CN=Good Leaf\n"
				+ "R\t301231235959Z\t240101000000Z\t11\tunknown\t/CN=Revoked Leaf\n").getBytes(StandardCharsets.US_ASCII));
		// The default responder signs with the CA-issued responder certificate.
		url = startResponder("resp");
	}

	/** Starts `openssl ocsp` signing with signer.pem and signer.key, plus the extra options; returns its URL. */
	private static String startResponder(String signer, String... options) throws Exception {
		int port = freePort();
		// -ndays 1 sets how far ahead nextUpdate lies, and -nrequest 50 makes openssl exit after
		// serving 50 requests.
		List<String> command = new ArrayList<String>(Arrays.asList("openssl", "ocsp", "-index", "index.txt", "-CA", "ca.pem",
				"-rsigner", signer + ".pem", "-rkey", signer + ".key", "-host", "127.0.0.1", "-port", String.valueOf(port), "-ndays", "1",
				"-nrequest", "50"));
		command.addAll(Arrays.asList(options));
		File log = new File(dir, "openssl-" + port + ".log");
		// stderr is merged into the log file, which the wait loop below polls for the ready line.
		Process responder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		responders.add(responder);
		// openssl logs this line once it listens; a bare TCP probe would stall its single-threaded loop
		long deadline = System.currentTimeMillis() + 10000;
		while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("waiting for OCSP client connections")) {
			// If the process has died or ten seconds have passed, the test stops with the log text
			// instead of polling forever.
			if (!responder.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("openssl ocsp did not start: "
						+ new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(100);
		}
		return "http://127.0.0.1:" + port + "/";
	}

	@AfterClass
	public static void stopResponder() throws Exception {
		for (Process responder : responders) {
			// A polite destroy comes first; a process still alive after 5 seconds is killed
			// forcibly.
			responder.destroy();
			if (!responder.waitFor(5, TimeUnit.SECONDS)) {
				responder.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
			}
		}
		if (null != dir) {
			// The directory holds only flat files, so deleting its entries lets the directory
			// itself be deleted.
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
		// The revoked index row has no reason code, and the test expects the requestor to report
		// that as "Not Available".
		assertEquals("Not Available", data.getRevokeReason());
		assertNotNull(data.getRevocationTime());
	}

	@Test
	public void responseIsSignedByTheIssuerOrAResponderItCertified() throws Exception {
		// Both calls are accepted. The first responder signs with the CA-issued certificate and,
		// via -rother, also adds the CA certificate. The second has the CA sign directly and
		// embeds no certificates.
		assertEquals(0, status(GOOD, startResponder("resp", "-rother", "ca.pem")).getCertificateStatus());
		assertEquals(0, status(GOOD, startResponder("ca", "-resp_no_certs")).getCertificateStatus());
		// Both calls are refused. One responder signs with the CA-issued certificate but embeds
		// none, and the other signs with the self-signed outsider.
		for (String refused : new String[] { startResponder("resp", "-resp_no_certs"), startResponder("other") }) {
			try {
				status(GOOD, refused);
				fail("a response the issuer does not vouch for was accepted");
			} catch (CertificateStatusException expected) {
			}
		}
	}

	@Test
	public void extensionsAreRequestedWithoutANonce() throws Exception {
		// A one-element array lets the handler lambda store the body, because captured locals must
		// be effectively final.
		byte[][] posted = new byte[1][];
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", exchange -> {
			posted[0] = exchange.getRequestBody().readAllBytes();
			// The body is read before the 500 reply, which has no body (-1), so the request is
			// captured even though the call then fails.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		capture.start();
		String extension = "1.3.6.1.5.5.7.48.1.4";
		try {
			// This call passes the extension OID list and a trailing false, which the plain status
			// helper does not. The assertions below expect the request to carry that extension and
			// no nonce.
			new OCSPRequestor().getCertificateStatus(null, null, GOOD, TestPki.CA, "http://127.0.0.1:" + capture.getAddress().getPort() + "/",
					null, null, null, null, 5000, Collections.singletonList(extension), null, null, false);
			fail("a 500 reply was accepted");
		} catch (CertificateStatusException expected) {
		} finally {
			capture.stop(0);
		}
		// posted[0] was filled by the handler before the reply, so it holds the DER request that
		// was sent.
		OCSPReq request = new OCSPReq(posted[0]);
		assertNotNull(request.getExtension(new ASN1ObjectIdentifier(extension)));
		assertNull(request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce));
	}

	@Test
	public void unreachableResponder() throws Exception {
		try {
			// freePort closes its socket before returning, so nothing listens on the port and the
			// connection is refused.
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
		// Binds port 0 on loopback with a backlog of 1 and reads back the assigned port;
		// try-with-resources closes the socket before returning.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	private static void writePem(String name, Object o) throws Exception {
		// Closing the writer flushes the PEM text to disk before openssl reads the file.
		try (PEMWriter w = new PEMWriter(new FileWriter(new File(dir, name)))) {
			w.writeObject(o);
		}
	}
}
