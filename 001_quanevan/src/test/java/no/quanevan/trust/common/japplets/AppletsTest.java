/*
 * Runs each applet through the plug-in's call sequence and checks the exact redirects it makes.
 * host builds one dynamic proxy that serves as both stub and context: it answers getParameter from
 * the name/value pairs and records every showDocument call. Any other call throws, so an applet
 * that calls anything else fails its test. fixClient and restoreClient pin os.name and the default
 * time zone around each test, so the client values the detectors report are fixed.
 */
package no.quanevan.trust.common.japplets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives each applet as the browser's plug-in would: stub and context answer getParameter, init() then start(),
 * and every showDocument is recorded as "url target".
 */
@SuppressWarnings("removal")
public class AppletsTest {

	/**
	 * Read once, because the detectors report the running JVM's version and the expected URLs must
	 * contain it.
	 */
	private static final String JV = System.getProperty("java.version");

	/**
	 * Saved at construction, before fixClient changes them, so restoreClient can put them back.
	 */
	private final String osName = System.getProperty("os.name");
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void fixClient() {
		// With these values the expected URLs carry "LIN" for the OS and tzo=120, since GMT+02:00
		// is 2 hours × 60 minutes.
		System.setProperty("os.name", "Linux");
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
	}

	@After
	public void restoreClient() {
		System.setProperty("os.name", osName);
		TimeZone.setDefault(zone);
	}

	private static List<String> host(Applet applet, String... nameValues) {
		Map<String, String> params = new HashMap<>();
		// Takes the arguments two at a time as name, value; an odd count throws on the last name.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		List<String> shown = new ArrayList<>();
		// The proxy implements both interfaces, so getAppletContext can hand back the proxy
		// itself.
		Object plugin = Proxy.newProxyInstance(AppletsTest.class.getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter":
						return params.get(args[0]);
					case "getAppletContext":
						return proxy;
					case "showDocument":
						// Stored as "url target", the form every expectation below uses.
						shown.add(args[0] + " " + args[1]);
						return null;
					default:
						// showStatus, isActive, getDocumentBase and the rest land here and throw,
						// failing the test.
						throw new UnsupportedOperationException(method.getName());
					}
				});
		applet.setStub((AppletStub) plugin);
		applet.init();
		// The list is returned as soon as start returns, so it holds only the calls made by then.
		applet.start();
		return shown;
	}

	@Test
	public void tiDetectorReportsClientToServer() {
		// querystring a=1 goes straight after "?", followed by jv, cos, tzo and ecperformed; the
		// target is _top although no targetframe is passed.
		assertEquals(Arrays.asList("http://localhost:8080/detect?a=1&jv=" + JV + "&cos=LIN&tzo=120&ecperformed=1 _top"),
				host(new no.quanevan.trust.ti.applets.Detector(),
						"serverurl", "http://localhost:8080/detect", "querystring", "a=1"));
	}

	@Test
	public void tiDeflectorRedirectsToTarget() {
		assertEquals(Arrays.asList("http://localhost:8080/next _blank"), host(new no.quanevan.trust.ti.applets.Deflector(),
				"targeturl", "http://localhost:8080/next", "targetframe", "_blank", "delay", "0"));
	}

	@Test
	public void tiDeflectorUnparsableDelayRedirectsAtOnce() {
		long begin = System.nanoTime();
		assertEquals(Arrays.asList("http://localhost:8080/next _top"), host(new no.quanevan.trust.ti.applets.Deflector(),
				"targeturl", "http://localhost:8080/next", "delay", "soon"));
		// "soon" is not a number, and the redirect must still come within one second
		// (1,000,000,000 ns).
		assertTrue((System.nanoTime() - begin) < 1_000_000_000L);
	}

	@Test
	public void tiDeflectorWithoutTargetShowsNothing() {
		assertEquals(Collections.emptyList(), host(new no.quanevan.trust.ti.applets.Deflector(), "delay", "0"));
	}

	@Test
	public void bidncDetectorReportsClientToSelf() {
		// Here serverurl already carries "?a=1", so the detector's fields are joined with "&".
		assertEquals(Arrays.asList("http://localhost:8080/detect?a=1&javaversion=" + JV + "&clientos=LIN _self"),
				host(new no.quanevan.trust.ts.idp.bidnc.utils.Detector(), "serverurl", "http://localhost:8080/detect?a=1"));
	}

	@Test
	public void signwebDeflectorRedirectsOnInit() {
		assertEquals(Arrays.asList("http://localhost:8080/next _top"),
				host(new no.quanevan.tt.trustsign.signweb.misc.Deflector(), "targeturl", "http://localhost:8080/next"));
	}

	@Test
	public void signwebDetectorReportsClientToServer() {
		assertEquals(Arrays.asList("http://localhost:8080/detect?javaversion=" + JV
				+ "&sid=S1&clientos=LIN&tzo=120&useragent=UA&javatiming=5 main"),
				host(new no.quanevan.tt.trustsign.signweb.misc.Detector(), "serverurl", "http://localhost:8080/detect",
						"sid", "S1", "useragent", "UA", "javatiming", "5", "targetframe", "main"));
	}

	@Test
	public void signwebDetectorJoinsExistingQuery() {
		assertEquals(Arrays.asList("http://localhost:8080/detect?a=1&javaversion=" + JV + "&clientos=LIN&tzo=120 _top"),
				host(new no.quanevan.tt.trustsign.signweb.misc.Detector(), "serverurl", "http://localhost:8080/detect?a=1"));
	}
}
