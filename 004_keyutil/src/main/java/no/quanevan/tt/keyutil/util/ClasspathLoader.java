package no.quanevan.tt.keyutil.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Helper class for loading files in the classpath.
 */
public final class ClasspathLoader {

	private ClasspathLoader() {}

	/**
	 * Returns the content the resource at the given path as a String.
	 */
	public static String getResourceAsString(String resource) throws IOException {
		InputStream is = getResourceAsStream(resource);
		if (is == null) {
			throw new IOException("Resource not found: " + resource);
		}
		StringBuilder data = new StringBuilder();
		// The default charset decodes the bytes; the same resource may read differently on
		// machines with different defaults.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			int bufSize = 1024;
			char[] buf = new char[bufSize];
			int read = 0;
			while ((read = br.read(buf)) != -1) {
				data.append(buf, 0, read);
			}
		}
		return data.toString();
	}

	/**
	 * Returns the content the resource at the given path as a Properties object.
	 */
	public static Properties getResourceAsProperties(String resource) throws IOException {
		Properties props = new Properties();
		try (InputStream is = getResourceAsStream(resource)) {
			if (is == null) {
				throw new IOException("Resource not found: " + resource);
			}
			props.load(is);
		}
		return props;
	}

	/**
	 * Returns an InputStream for the resource located at the given path.
	 */
	public static InputStream getResourceAsStream(String resource) {
		// A path without a leading slash resolves relative to this class's package; with a slash
		// it resolves from the classpath root.
		return ClasspathLoader.class.getResourceAsStream(resource);
	}
}
