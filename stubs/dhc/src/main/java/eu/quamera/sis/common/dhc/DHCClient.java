/*
 * Stand-in for the outside DHC HTTP client library, which can't be had here: only the members
 * that bccryptlib and the e-signing client call.
 */
package eu.quamera.sis.common.dhc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import eu.quamera.sis.common.dhc.types.DHCException;
import eu.quamera.sis.common.dhc.types.NameValuePair;

/**
 * Posts a body to the configured URL with java.net.HttpURLConnection.
 */
public class DHCClient {

	/**
	 * POSTs the body with the given headers and returns the response, the body of an error status
	 * included. Throws DHCException when the request cannot be made.
	 */
	public DHCResponse post(DHCConfig config, byte[] body, List<NameValuePair> headers) throws DHCException {
		try {
			URL url = new URL(config.getUrl());
			HttpURLConnection con;
			if (null != config.getProxyHost() && !config.getProxyHost().isEmpty()) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(config.getProxyHost(), Integer.parseInt(config.getProxyPort())));
				con = (HttpURLConnection) url.openConnection(proxy);
				if (null != config.getProxyUser()) {
					String credentials = config.getProxyUser() + ":" + config.getProxyPass();
					con.setRequestProperty("Proxy-Authorization",
							"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
				}
			} else {
				con = (HttpURLConnection) url.openConnection();
			}
			if (con instanceof HttpsURLConnection && null != config.getTrustStorePath()) {
				((HttpsURLConnection) con).setSSLSocketFactory(sslContext(config).getSocketFactory());
			}
			if (null != config.getSocketTimeout()) {
				con.setConnectTimeout(config.getSocketTimeout());
				con.setReadTimeout(config.getSocketTimeout());
			}
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			if (null != headers) {
				for (NameValuePair header : headers) {
					con.setRequestProperty(header.getName(), header.getValue());
				}
			}
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
			int status = con.getResponseCode();
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			return new DHCResponse(status, con.getResponseMessage(), readAll(in));
		} catch (Exception e) {
			throw new DHCException("POST to [" + config.getUrl() + "] failed: " + e, e);
		}
	}

	private static SSLContext sslContext(DHCConfig config) throws Exception {
		KeyStore trustStore = KeyStore.getInstance(
				null != config.getTrustStoreType() ? config.getTrustStoreType() : KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(config.getTrustStorePath())) {
			trustStore.load(in, null != config.getTrustStorePass() ? config.getTrustStorePass().toCharArray() : null);
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (null == in) {
			return new byte[0];
		}
		try (in) {
			return in.readAllBytes();
		}
	}
}
