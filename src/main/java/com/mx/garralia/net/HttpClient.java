package com.mx.garralia.net;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP wrapper over Apache HttpClient: GET and POST with a retry count, where retries are
 * extra attempts made after an IOException (0 means one attempt), plus gzip and form helpers.
 * Replies are handed over as sent: no automatic decompression, so callers check isGzipped.
 */
public class HttpClient {

	private static final int TIMEOUT = 20000;

	/**
	 * https over the JVM's default SSL setup, host name checked in the handshake. HttpClient's own
	 * SSLConnectionSocketFactory is not used: android-all carries older org.apache.http.conn.ssl
	 * classes that break its static setup.
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = PlainConnectionSocketFactory.getSocketFactory()
					.connectSocket(timeout, socket, host, remote, local, context);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	};

	private final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", TLS).build()))
			.disableContentCompression()
			.disableAutomaticRetries()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build())
			.build();

	private String contentType;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** GET. */
	public HttpResponse request(String url, int retries) throws IOException {
		return execute(new HttpGet(url), retries, 0);
	}

	public HttpResponse send(String url, int retries) throws IOException {
		return request(url, retries);
	}

	public HttpResponse get(String url, int retries) throws IOException {
		return request(url, retries);
	}

	/** GET; the body as text, or null when the status is not 200. */
	public String getContent(String url, int retries) throws IOException {
		return readText(request(url, retries));
	}

	public String getResponse(String url, int retries) throws IOException {
		return getContent(url, retries);
	}

	public String fetch(String url, int retries) throws IOException {
		return getContent(url, retries);
	}

	public String fetchString(String url, int retries) throws IOException {
		return getContent(url, retries);
	}

	/** GET; the body bytes, or null when the status is not 200. */
	public byte[] fetchBytes(String url, int retries) throws IOException {
		return readBody(request(url, retries));
	}

	public HttpResponse post(String url, String body) throws IOException {
		return post(url, new StringEntity(body, Consts.UTF_8), 0);
	}

	public HttpResponse post(String url, byte[] body, int retries) throws IOException {
		return post(url, new ByteArrayEntity(body), retries);
	}

	public HttpResponse post(String url, HttpEntity body, int retries) throws IOException {
		return execute(newPost(url, body), retries, 0);
	}

	/** POST that also retries while the status differs from expectedStatus; returns the last reply. */
	public HttpResponse execute(String url, HttpEntity body, int retries, int expectedStatus) throws IOException {
		return execute(newPost(url, body), retries, expectedStatus);
	}

	private HttpPost newPost(String url, HttpEntity body) {
		HttpPost post = new HttpPost(url);
		post.setEntity(body);
		if (contentType != null)
			post.setHeader("Content-Type", contentType);
		return post;
	}

	private HttpResponse execute(HttpUriRequest request, int retries, int expectedStatus) throws IOException {
		for (int attempt = 0; ; attempt++) {
			try {
				HttpResponse response = client.execute(request);
				if (expectedStatus == 0 || attempt >= retries
						|| response.getStatusLine().getStatusCode() == expectedStatus)
					return response;
				EntityUtils.consume(response.getEntity());
			} catch (IOException e) {
				if (attempt >= retries)
					throw e;
			}
		}
	}

	/** The body, gunzipped when sent gzipped, or null when the status is not 200. */
	static byte[] readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
		if (body == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			return null;
		return isGzipped(response) ? decompress(body) : body;
	}

	/** readBody decoded with the reply's charset, UTF-8 when it names none. */
	static String readText(HttpResponse response) throws IOException {
		byte[] body = readBody(response);
		if (body == null)
			return null;
		ContentType type = ContentType.get(response.getEntity());
		Charset charset = type != null && type.getCharset() != null ? type.getCharset() : Consts.UTF_8;
		return new String(body, charset);
	}

	public static boolean isGzipped(HttpResponse response) {
		Header encoding = response.getFirstHeader("Content-Encoding");
		return encoding != null && encoding.getValue().toLowerCase().contains("gzip");
	}

	public static byte[] decompress(byte[] data) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	public static byte[] gunzip(byte[] data) throws IOException {
		return decompress(data);
	}

	public static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** POSTs the pairs as a UTF-8 form; the reply text, or null on failure. */
	public static String postForm(String url, List<NameValuePair> pairs) {
		try {
			return readText(new HttpClient().post(url, new UrlEncodedFormEntity(pairs, Consts.UTF_8), 0));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The file's bytes in Base64 (no line breaks), or null when it cannot be read. */
	public static String encodeFile(String path) {
		try {
			return Base64.encodeToString(readAll(new FileInputStream(path)), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
