package com.solvorio.SLRCLUB;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The tests' web sites: a small HTTP server on 127.0.0.1, also the proxy for http://m.slrclub... */
class TestServer {
	static final Map<String, byte[]> bodies = new HashMap<>();
	static final Map<String, String> types = new HashMap<>();
	static int port;

	static synchronized String start() throws IOException {
		if (port == 0) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				byte[] body = bodies.get(path);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", types.get(path));
					exchange.sendResponseHeaders(200, body.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
				exchange.close();
			});
			server.start();
			port = server.getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			// Android's URL.getContent() gives the response stream, the desktop JDK's an AWT image for image/*
			try {
				URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
					@Override
					public Object getContent(URLConnection connection) throws IOException {
						return connection.getInputStream();
					}
				});
			} catch (Error alreadySet) {
			}
		}
		return "http://127.0.0.1:" + port;
	}

	static void serve(String path, String type, byte[] body) {
		bodies.put(path, body);
		types.put(path, type);
	}

	/** Runs the main looper until the app's background work has done what the test waits for. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
