/*
 * Starts the shared test web server and a GreenMail SMTP server on a free local port, then points
 * the organisation's SMTPPORT parameter at that port. The first test makes a request fail and
 * posts the error page's send action on the same browser, then checks both the page and the mail
 * that arrives. The second test stops the SMTP server so the send fails, and restarts it in a
 * finally block so the other test still finds it running.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.http.HttpResponse;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The error page: a failing request reaches /ErrorEntry.do, which shows the captured error, and
 * "send error report" mails it to the support address through the SMTP parameters.
 */
public class ErrorActionTest {

	private static WebServer web;
	private static GreenMail smtp;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
		int port;
		// Binding port 0 makes the operating system pick a free port; the socket is closed again
		// so GreenMail can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		WebServer.setOrgParm("SMTPPORT", String.valueOf(port));
	}

	@AfterClass
	public static void stop() {
		smtp.stop();
	}

	@Test
	public void failingRequestShowsErrorAndReportIsMailed() throws Exception {
		WebServer.Browser browser = web.browser();
		// subAction=x is not a number, so the edit action fails with NumberFormatException and the
		// server answers 500 with the error page.
		HttpResponse<String> page = browser.get("/OrgRefCodesEdit.do?action=editField&subAction=x");
		assertEquals(500, page.statusCode());
		assertTrue(page.body(), page.body().contains("/OrgRefCodesEdit.do"));
		assertTrue(page.body().contains("NumberFormatException"));

		// The same browser is reused so that its session still holds the error captured by the
		// failing request.
		page = browser.post("/Error.do", "action", "sendEmail");
		assertTrue(page.body(), page.body().contains("The error report has been sent."));
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("support@localhost", mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body.contains("NumberFormatException"));
		assertTrue(body, body.contains("Current Schema Version: 1"));
	}

	@Test
	public void unreachableMailServerShowsFailure() throws Exception {
		WebServer.Browser browser = web.browser();
		browser.get("/NoSuchPage.do");
		smtp.stop();
		try {
			HttpResponse<String> page = browser.post("/Error.do", "action", "sendEmail");
			assertTrue(page.body(), page.body().contains("The error report could not be sent."));
		} finally {
			smtp.start();
		}
	}
}
