/*
 * Checks logon and logoff against the seeded admin login (IpId 101). The tests post to /Logon.do
 * and /Timeout.do, then read back the IpClass row, the Event table and the session count kept by
 * SysSessionListener. The failed-attempt count, the password-expired flag and the MAXIMUMATTEMPTS
 * parameter are database state shared by all tests, so resetLogin restores them after every test.
 * The lock test also calls resetLogin midway, so its expiry part starts clean.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.brinorix.servlet.SysSessionListener;

/**
 * Log on with the seeded login admin@localhost / admin, and log off (TimeoutAction).
 */
public class LogonActionTest {

	/**
	 * The failed-attempt counter of the admin login, read back as a one-row column of text.
	 */
	private static final String ATTEMPTS = "SELECT AccessAttempts FROM IpClass WHERE IpId = 101";
	private static final String REFUSED = "The login or password is not correct.";

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	@After
	public void resetLogin() throws Exception {
		WebServer.execute("UPDATE IpClass SET AccessAttempts = 0, PasswordExpired = FALSE WHERE IpId = 101");
		// A null value undoes the limit of 2 that the lock test sets.
		WebServer.setOrgParm("MAXIMUMATTEMPTS", null);
	}

	@Test
	public void logOnGivesTheBrowserANewSession() throws Exception {
		WebServer.Browser browser = web.browser();
		String before = browser.get("/").headers().firstValue("Set-Cookie").orElse("");
		assertTrue(before, before.startsWith("JSESSIONID="));
		String after = browser.post("/Logon.do", "userid", "admin@localhost", "password", "admin").headers()
				.firstValue("Set-Cookie").orElse("");
		// Only the name=value part before the first ';' is compared: a different JSESSIONID after
		// logon means the session was replaced rather than reused.
		assertTrue(after, after.startsWith("JSESSIONID=") && !after.split(";")[0].equals(before.split(";")[0]));
		assertEquals(200, browser.get("/JsAPI?api=reports&cmd=load&openingReport=true&reportId=120").statusCode());
	}

	@Test
	public void logOnAndLogOffRecordsTheSessionTimeout() throws Exception {
		WebServer.Browser browser = web.browser();
		// The count is read before logging on so the check is relative; sessions opened by other
		// tests may still be counted.
		int sessions = SysSessionListener.getCurrentSessions();
		String page = browser.post("/Logon.do", "userid", "admin@localhost", "password", "admin").body();
		assertTrue(page, page.contains("Logged on as System Administrator (ADMIN)"));
		assertEquals(sessions + 1, SysSessionListener.getCurrentSessions());

		page = browser.get("/Timeout.do").body();
		assertTrue(page, page.contains("name=\"password\""));
		// Timeout.do ends the session, so the count drops back to its starting value.
		assertEquals(sessions, SysSessionListener.getCurrentSessions());
		// Exactly one SESSIONTIMEOUT event for IpSource 101 is expected, so no other test in the
		// run may log this login off through Timeout.do.
		assertEquals(Arrays.asList("userid=admin@localhost,AccessType=USER,timeout=1800"), WebServer.column(
			"SELECT EventData FROM Event WHERE EventTypeCode = 'USERACCESS' AND EventCode = 'SESSIONTIMEOUT' AND IpSource = 101"));
	}

	@Test
	public void wrongPasswordOrUnknownLoginIsRefusedAndCounted() throws Exception {
		String page = web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "wrong").body();
		assertTrue(page, page.contains(REFUSED));
		assertEquals(Arrays.asList("1"), WebServer.column(ATTEMPTS));
		// The unknown login gets the same message as the wrong password, so the page does not
		// reveal which part was wrong.
		assertTrue(web.browser().post("/Logon.do", "userid", "nobody@localhost", "password", "admin").body().contains(REFUSED));
		// a right password clears the count
		web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "admin");
		assertEquals(Arrays.asList("0"), WebServer.column(ATTEMPTS));
	}

	@Test
	public void tooManyAttemptsLockAndExpiredPasswordIsRefused() throws Exception {
		WebServer.setOrgParm("MAXIMUMATTEMPTS", "2");
		// With the limit set to 2, these two wrong passwords lock the login, and the right
		// password that follows is then refused.
		web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "wrong");
		web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "wrong");
		String page = web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "admin").body();
		assertTrue(page, page.contains("This login is locked after too many failed attempts."));

		// Clears the counter and the limit so that the lock does not hide the expiry message.
		resetLogin();
		WebServer.execute("UPDATE IpClass SET PasswordExpired = TRUE WHERE IpId = 101");
		page = web.browser().post("/Logon.do", "userid", "admin@localhost", "password", "admin").body();
		assertTrue(page, page.contains("The password has expired."));
	}

	@Test
	public void timeoutWithoutLogonSaysTheSessionExpired() throws Exception {
		// A fresh browser has no logged-on session, so Timeout.do shows the expiry text together
		// with the logon form.
		String page = web.browser().get("/Timeout.do").body();
		assertTrue(page, page.contains("Your session has expired. Please log on again."));
		assertTrue(page.contains("name=\"password\""));
	}
}
