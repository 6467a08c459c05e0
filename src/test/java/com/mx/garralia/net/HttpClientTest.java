package com.mx.garralia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpClient against a local server: the retry count and gzip replies. */
public class HttpClientTest {

	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@Test
	public void retriesAfterDroppedConnections() throws IOException {
		final AtomicInteger attempts = new AtomicInteger();
		// The first two attempts of each round get the connection closed with no reply.
		server.createContext("/flaky", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (attempts.incrementAndGet() <= 2)
					ex.close();
				else
					reply(ex, "ok".getBytes("UTF-8"));
			}
		});
		assertEquals("ok", new HttpClient().getContent(base + "/flaky", 2));
		assertEquals(3, attempts.get());

		attempts.set(0);
		try {
			new HttpClient().request(base + "/flaky", 1);
			fail("two attempts cannot get past two dropped connections");
		} catch (IOException expected) {
		}
		assertEquals(2, attempts.get());
	}

	@Test
	public void recognisesAndUnpacksGzip() throws IOException {
		final byte[] text = "gzipped reply".getBytes("UTF-8");
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(packed);
		gz.write(text);
		gz.close();
		final byte[] body = packed.toByteArray();
		server.createContext("/gz", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
				reply(ex, body);
			}
		});
		HttpResponse response = new HttpClient().request(base + "/gz", 0);
		assertTrue(HttpClient.isGzipped(response));
		assertArrayEquals(text, HttpClient.decompress(EntityUtils.toByteArray(response.getEntity())));
	}
}
