package com.mx.garralia.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A file server for download tests on 127.0.0.1 (ephemeral port) serving one body the test made:
 * /file.bin takes ranges ("bytes=N-"); /held.bin also takes them but stops a whole-file reply halfway
 * until released; /held-norange.bin is held the same way and takes no ranges. Other paths give 404.
 */
final class TestFileServer {
	final byte[] body;
	final int half;
	final String base;
	/** The Range header of each request, "" when there was none. */
	final List<String> ranges = new ArrayList<String>();
	final CountDownLatch halfSent = new CountDownLatch(1);
	final CountDownLatch release = new CountDownLatch(1);
	private final HttpServer server;

	TestFileServer(byte[] body) throws IOException {
		this.body = body;
		half = body.length / 2;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/file.bin", new FileHandler(true, false));
		server.createContext("/held.bin", new FileHandler(true, true));
		server.createContext("/held-norange.bin", new FileHandler(false, true));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stop() {
		release.countDown();
		server.stop(0);
	}

	private class FileHandler implements HttpHandler {
		final boolean acceptRanges;
		final boolean held;

		FileHandler(boolean acceptRanges, boolean held) {
			this.acceptRanges = acceptRanges;
			this.held = held;
		}

		public void handle(HttpExchange ex) throws IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			synchronized (ranges) {
				ranges.add(range == null ? "" : range);
			}
			int from = 0;
			if (acceptRanges) {
				ex.getResponseHeaders().add("Accept-Ranges", "bytes");
				if (range != null) {
					from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
					ex.getResponseHeaders().add("Content-Range",
							"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				}
			}
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			OutputStream out = ex.getResponseBody();
			try {
				if (held && from == 0) {
					out.write(body, 0, half);
					out.flush();
					halfSent.countDown();
					release.await(10, TimeUnit.SECONDS);
					from = half;
				}
				out.write(body, from, body.length - from);
				out.close();
			} catch (IOException | InterruptedException e) {
				// the download was paused or cancelled
			}
			ex.close();
		}
	}
}
