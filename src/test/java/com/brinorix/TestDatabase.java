/*
 * Builds test databases from the shipped SQL script and opens the application's connection pool on
 * them. start does both for the in-memory URL once per JVM, guarded by the synchronized started
 * flag. load and connect are also used on their own, for example by WebServer for a file database.
 */
package com.brinorix;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.jdbc.JDBCDriver;

import com.brinorix.pool.DBConnectionManager;

/**
 * Test support: loads the shipped database script into HSQLDB and opens the application pool on
 * an in-memory copy of it, as InitConnectionPool does.
 */
public final class TestDatabase {

	/** The settings the shipped SQL needs, as the web application's JDBCUrl carries them. */
	public static final String URL_SETTINGS = ";sql.syntax_mys=true;sql.char_literal=false";
	/**
	 * The name after mem: identifies the in-memory database, so every connection to this URL
	 * within the JVM sees the same data.
	 */
	public static final String MEMORY_URL = "jdbc:hsqldb:mem:app" + URL_SETTINGS;

	private static boolean started = false;

	private TestDatabase() {
	}

	/** Loads the script into a new in-memory database and opens the application pool on it, once per JVM. */
	public static synchronized void start() throws Exception {
		if (!started) {
			load(MEMORY_URL);
			openAppPool(MEMORY_URL);
			// started is set only after both steps succeed, so after a failure the next caller
			// tries again.
			started = true;
		}
	}

	/** Opens the application pool on the database at url, as InitConnectionPool does. */
	public static void openAppPool(String url) throws Exception {
		DBConnectionManager.getInstance().initialiseAppPool(1, 5, 300000L, 14400000L,
			"org.hsqldb.jdbc.JDBCDriver", url, "SA", "", false, 20, 0, null, false, false, false);
	}

	/** Runs every statement of src/main/resources/db/schema.sql but the closing SHUTDOWN. */
	public static void load(String url) throws Exception {
		String script;
		try (InputStream in = TestDatabase.class.getResourceAsStream("/db/schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement st = c.createStatement()) {
			// Comment-only lines are removed first. The text is then split at each semicolon that
			// ends a line or the script, so a semicolon inside a line does not split a statement;
			// for example, "A;\nB;" gives A and B.
			for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
				// Blank pieces, such as the text after the last semicolon, are skipped, and so is
				// SHUTDOWN, which would close the database just loaded.
				if (!sql.isBlank() && !sql.trim().equalsIgnoreCase("SHUTDOWN")) {
					st.execute(sql);
				}
			}
		}
	}

	/** A plain JDBC connection to the database at url, outside the application pool and DriverManager. */
	public static Connection connect(String url) throws Exception {
		Properties user = new Properties();
		user.setProperty("user", "SA");
		user.setProperty("password", "");
		// The connection comes straight from the HSQLDB driver, so it does not depend on
		// DriverManager registration.
		return new JDBCDriver().connect(url, user);
	}
}
