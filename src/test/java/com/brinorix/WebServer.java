/*
 * Runs the whole web application for end-to-end tests. The constructor copies the shipped schema
 * into a new file database, runs the caller's extra statements, sets app.db.dir and starts Jetty
 * with JSP support on a free port. start keeps one instance per JVM, so only the first call's
 * statements are ever applied. The static execute, column and setOrgParm helpers reach the
 * database through DBAction, while Browser sends HTTP requests to base with its own cookie store.
 */
package com.brinorix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;

/**
 * Test support: the web application as the README starts it (src/main/webapp with its web.xml,
 * struts-config and JSPs) in an embedded Jetty on a free port, on a file database made from the
 * shipped script, and a browser-like client that keeps its session cookie. The connector takes
 * the client address from X-Forwarded-For, so a test can act as a remote user.
 */
public final class WebServer {

	/**
	 * Set once by start and never stopped here; later start calls return it whatever statements
	 * they pass.
	 */
	private static WebServer instance = null;

	private final Server server;
	private final String base;

	private WebServer(String... statements) throws Exception {
		File dir = Files.createTempDirectory("webdb").toFile();
		// Set before the server starts, so it is in place for anything that reads it during
		// start-up.
		System.setProperty("app.db.dir", dir.getAbsolutePath());
		String url = "jdbc:hsqldb:file:" + dir + "/app" + TestDatabase.URL_SETTINGS;
		TestDatabase.load(url);
		// The extra statements run on a direct JDBC connection with its default auto-commit,
		// before the server opens the database.
		try (java.sql.Connection c = TestDatabase.connect(url); java.sql.Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
			.addCustomizer(new ForwardedRequestCustomizer());
		server.addConnector(connector);
		WebAppContext context = new WebAppContext(WebApp.WEBAPP, "/");
		// With parent-first loading the webapp uses the test classpath's classes, so statics such
		// as the DBAction pool and OrgCache are shared with the test code; execute and setOrgParm
		// depend on this.
		context.setParentLoaderPriority(true);
		// Registers the Jasper initializer, and the bean that runs it when the context starts,
		// which gives the context its JSP support.
		context.setAttribute("org.eclipse.jetty.containerInitializers",
			Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		// The port is read only after start, because the connector's port is chosen when it opens.
		base = "http://localhost:" + connector.getLocalPort();
	}

	/**
	 * Starts the application once per JVM (each test class has its own JVM), after running the
	 * given statements on the shipped database (settings read only at start-up).
	 */
	public static synchronized WebServer start(String... statements) throws Exception {
		if (instance == null) {
			instance = new WebServer(statements);
		}
		return instance;
	}

	/** Runs an INSERT, UPDATE or DELETE with the given values on the application's database and commits it. */
	public static void execute(String sql, Object... values) throws Exception {
		// Commits before disconnecting, so later requests to the application see the change. If a
		// statement fails, commit is skipped and the action is only disconnected.
		DBAction action = new DBAction();
		try {
			PreparedStatement statement = action.prepareStatement(sql);
			// Values are bound in order to the ? placeholders, starting at JDBC index 1.
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			action.commit();
		} finally {
			action.disconnect();
		}
	}

	/** The first column, as text, of the rows a query with the given values selects. */
	public static List<String> column(String sql, Object... values) throws Exception {
		DBAction action = new DBAction();
		try {
			PreparedStatement statement = action.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			List<String> result = new ArrayList<String>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// getString turns every value into text, so an id 5 comes back as "5", and SQL
					// NULL gives a null element.
					result.add(rs.getString(1));
				}
			}
			return result;
		} finally {
			action.disconnect();
		}
	}

	/** Sets a SYSTEM parameter of the primary organisation (adding it if missing) and reloads the parameter cache. */
	public static void setOrgParm(String code, String value) throws Exception {
		// Deleting first means no duplicate row can result, and a null value simply removes the
		// parameter. The cache refresh reaches the running application only because OrgCache is
		// shared with it.
		execute("DELETE FROM Configuration WHERE IpOrg = 1 AND ConfigTypeCode = 'SYSTEM' AND ConfigCode = ?", code);
		if (value != null) {
			execute("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', ?, ?)", code, value);
		}
		OrgCache.getInstance().refreshCache(null, OrgCache.CacheType.PARAMETER);
	}

	/** A new browser: its own cookies, so its own session; redirects are not followed. */
	public Browser browser() {
		return new Browser();
	}

	public class Browser {

		/**
		 * Each Browser has its own CookieManager, so the logon session stays with it. With
		 * redirects off, a test sees the redirect response and its Location header itself.
		 */
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();
		private String forwardedFor = null;

		/** Logs on with the seeded login admin@localhost. */
		public Browser logOn() throws Exception {
			// The logon response is ignored, so a failed logon shows only in later requests.
			post("/Logon.do", "userid", "admin@localhost", "password", "admin");
			return this;
		}

		/** Makes the following requests come from this client address. */
		public Browser from(String address) {
			forwardedFor = address;
			return this;
		}

		public HttpResponse<String> get(String path) throws Exception {
			return send(request(path).GET());
		}

		/** A GET whose answer is kept as bytes (a PDF ...). */
		public HttpResponse<byte[]> getBytes(String path) throws Exception {
			return client.send(request(path).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Posts name, value, name, value ... as a form. */
		public HttpResponse<String> post(String path, String... fields) throws Exception {
			StringBuilder body = new StringBuilder();
			// fields must come in pairs; an odd count makes fields[i + 1] throw. Names and values
			// are URL-encoded in UTF-8, so ("a b", "x&y") gives a+b=x%26y.
			for (int i = 0; i < fields.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
			}
			return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		/** Posts a multipart form with one file (fileField, fileName, content) and text fields. */
		public HttpResponse<String> postFile(String path, String fileField, String fileName, byte[] content,
				String... fields) throws Exception {
			// A random UUID as the boundary makes it unlikely to occur in the content.
			String boundary = UUID.randomUUID().toString();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Text parts come first, each framed by the boundary, followed by the single file
			// part. Names and values are written unescaped, so they must not contain quotes or
			// line breaks.
			for (int i = 0; i < fields.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
			body.write(content);
			// The CRLF before the closing boundary belongs to the delimiter, not to the file
			// content, and the final "--" ends the body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send(request(path).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
		}

		private HttpRequest.Builder request(String path) {
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path));
			// The header is added only after from was called, and from then on to every request of
			// this Browser.
			return (forwardedFor == null) ? builder : builder.header("X-Forwarded-For", forwardedFor);
		}

		private HttpResponse<String> send(HttpRequest.Builder builder) throws Exception {
			return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		}
	}
}
