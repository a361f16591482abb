// Stands in for the browser's Java plug-in: hosts one applet the way the plug-in would.
//
// Usage (from /work/main, after `mvn -B -q -o -pl 001_quanevan package -DskipTests`):
//   java -Djava.awt.headless=false -cp 001_quanevan/target/classes 001_quanevan/example/AppletHost.java \
//       no.quanevan.trust.ti.applets.Detector serverurl=http://localhost:8080/detect querystring=a=1
// Each argument after the class name is a name=value applet parameter (split at the first '=').

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hosts one applet from the command line. The applet sees the parameters given there, and
 * showDocument calls are printed. Every other context call returns null, an empty result or
 * nothing.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

	/**
	 * Filled only from the command line. getParameter gives null for a name that was not passed.
	 */
	private final Map<String, String> params = new HashMap<>();

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: AppletHost <applet class> [name=value ...]");
			System.exit(2);
		}
		AppletHost host = new AppletHost();
		// Starts at 1 because args[0] is the applet class. Splitting at the first '=' keeps any
		// later '=' in the value, so querystring=a=1 gives the name "querystring" and the value
		// "a=1".
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				System.err.println("not a name=value parameter: " + args[i]);
				System.exit(2);
			}
			host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		// The class must be an Applet subclass with a no-argument constructor, or this throws
		// before any applet code runs.
		Applet applet = Class.forName(args[0]).asSubclass(Applet.class).getDeclaredConstructor().newInstance();
		// The stub must be set before init(), because applets read their parameters there.
		applet.setStub(host);
		applet.init();
		applet.start();
	}

	// AppletStub

	@Override
	public String getParameter(String name) {
		return params.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return null;
	}

	@Override
	public URL getCodeBase() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}

	// AppletContext

	@Override
	public void showDocument(URL url, String target) {
		System.out.println("showDocument(" + url + ", " + target + ")");
	}

	@Override
	public void showDocument(URL url) {
		// The one-argument form is reported with the target "_self".
		showDocument(url, "_self");
	}

	@Override
	public void showStatus(String status) {
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
