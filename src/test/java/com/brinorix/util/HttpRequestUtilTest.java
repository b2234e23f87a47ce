/*
 * Runs HttpRequestUtil.send against an embedded JDK HttpServer that is started once for the class
 * on a free local port and stopped after all tests. Each test compares the text send returns with
 * what the echo handler wrote back. The expectations therefore show how the method, query, header
 * and body were actually sent.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpRequestUtil.send against a local HTTP server whose /echo answers with the request's method,
 * query, X-Test header and body, and which has nothing at any other path.
 */
public class HttpRequestUtilTest {

	private static final String NL = System.getProperty("line.separator");
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and the real one is read back into base after
		// start.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", exchange -> {
			// An absent X-Test header concatenates as the text null, and the expectations rely on
			// that.
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n"
				+ exchange.getRequestHeaders().getFirst("X-Test") + "\n"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The /echo context also receives every path under /echo, so this check is what makes
			// /echo/gone answer 404.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Arguments alternate key and value, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void getSendsHeadersAndParametersInTheQuery() throws Exception {
		// Each parameter is followed by an ampersand, and every echoed line comes back ending in
		// the platform line separator.
		assertEquals("GET a=1&b=2&" + NL + "yes" + NL,
			HttpRequestUtil.send(base + "/echo", "GET", map("X-Test", "yes"), map("a", "1", "b", "2"), false));
		// a value is sent whole, URL-encoded
		assertEquals("GET q=a%26b%3Dc+d&" + NL + "null" + NL, HttpRequestUtil.send(base + "/echo", "GET", map(), map("q", "a&b=c d"), false));
		// any other method is sent as GET
		assertEquals("GET " + NL + "null" + NL, HttpRequestUtil.send(base + "/echo?", "PUT", map(), map(), false));
	}

	@Test
	public void postSendsTheParametersAsTheBody() throws Exception {
		// A POST URL without a query echoes null for the query, and the parameters arrive as the
		// body instead.
		assertEquals("POST null" + NL + "yes" + NL + "name=value&" + NL,
			HttpRequestUtil.send(base + "/echo", "POST", map("X-Test", "yes"), map("name", "value"), false));
	}

	@Test
	public void anErrorStatusGivesTheErrorJson() throws Exception {
		assertEquals("{error: 404, message: Not Found}", HttpRequestUtil.send(base + "/missing", "GET", map(), map(), false));
		assertEquals("{error: 404, message: Not Found}", HttpRequestUtil.send(base + "/echo/gone", "POST", map(), map("a", "1"), false));
	}

	@Test(expected = IOException.class)
	public void aRefusedConnectionThrows() throws Exception {
		int port;
		// Opening and then closing a server socket yields a port with nothing listening, so the
		// later connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		HttpRequestUtil.send("http://localhost:" + port + "/echo", "GET", map(), map(), false);
	}
}
