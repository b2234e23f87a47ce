/*
 * Integration test that starts the whole web application on a file database built from the shipped
 * script, capturing the console during start. It checks the start-up messages, which context
 * attributes exist, and the STARTUP and SCHEDULED events in the database. It then stops the
 * application and checks that the attributes are removed and that the SHUTDOWN event reached the
 * script file and can be read back.
 */
package com.brinorix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.WebApp;

/**
 * The start-up job: the servlets of web.xml, in its order and with its init-params, on a database
 * made from the shipped script, then stopped as a container stops them.
 */
public class StartupTest {

	@Test
	public void startsRecordsEventsPollsTasksAndShutsDown() throws Exception {
		File dir = Files.createTempDirectory("appdb").toFile();
		// Set before load and start so that the application and url point to the same temporary
		// directory.
		System.setProperty("app.db.dir", dir.getAbsolutePath());
		String url = "jdbc:hsqldb:file:" + dir + "/app" + TestDatabase.URL_SETTINGS;
		TestDatabase.load(url);

		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The stream flushes automatically, so every start-up line is in the buffer. The finally
		// block restores System.out and echoes the buffer even when start throws.
		System.setOut(new PrintStream(console, true));
		WebApp app = new WebApp();
		try {
			// debug runs one SystemTaskManager pass during init instead of waiting for the timer
			app.start(Collections.singletonMap("debug", "true"));
		} finally {
			System.setOut(out);
			System.out.print(console);
		}
		String text = console.toString();
		assertTrue(text.contains("The i4 JDBC Connection pool has been successfully started."));
		// No licence file is provided, so the licence check reports it and its attribute stays
		// null while the other start-up attributes are set.
		assertTrue(text.contains("Invalid or missing licence file"));
		assertTrue(text.contains("Available languages: EN"));
		assertTrue(text.contains("Default language: EN"));
		assertFalse(text.contains("FAILED"));
		assertNull(app.getAttribute("com.brinorix.util.LicenceControl"));
		assertNotNull(app.getAttribute("com.brinorix.util.RefCodeList"));
		assertNotNull(app.getAttribute("com.brinorix.util.OrgCache"));
		assertNotNull(app.getAttribute("com.brinorix.servlet.SystemTaskManager"));

		try (Connection c = TestDatabase.connect(url)) {
			// The database is new, so these counts include only this start's events.
			assertEquals(1, events(c, "SYSTEM", "STARTUP"));
			assertEquals(5, events(c, "SYSTEMTASK", "SCHEDULED"));
		}

		// stop must remove the attributes the servlets registered, as a container's shutdown does.
		app.stop();
		assertNull(app.getAttribute("com.brinorix.servlet.SystemTaskManager"));
		assertNull(app.getAttribute("com.brinorix.servlet.InitConnectionPool"));
		// the checkpoint has written the database, with the SHUTDOWN event, to its script file
		assertTrue(new String(Files.readAllBytes(new File(dir, "app.script").toPath())).contains("'SHUTDOWN'"));
		// Reconnecting after stop reads the database back from its files, so this count shows the
		// SHUTDOWN event was kept.
		try (Connection c = TestDatabase.connect(url)) {
			assertEquals(1, events(c, "SYSTEM", "SHUTDOWN"));
		}
	}

	private static int events(Connection c, String type, String code) throws Exception {
		// The values are bound as parameters. COUNT(*) always returns exactly one row, so the
		// result of rs.next() need not be checked.
		try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM Event WHERE EventTypeCode = ? AND EventCode = ?")) {
			ps.setString(1, type);
			ps.setString(2, code);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
