/*
 * Requests each of the three popup-unavailable paths and checks its message. It then sets the
 * POPUPTIMEOUTURL and POPUPTIMEOUT organisation parameters to check the custom redirect. Both
 * parameters are cleared in a finally block so the other tests see the default pages.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * A popup that cannot be shown: each path shows its reason, unless the organisation sends
 * such popups to a custom URL.
 */
public class PopupUnavailableActionTest {

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	@Test
	public void eachPathShowsItsReason() throws Exception {
		WebServer.Browser browser = web.browser();
		assertTrue(browser.get("/PopupTimeout.do").body().contains("Your session has expired."));
		assertTrue(browser.get("/PopupFunction.do").body().contains("You do not have access to this function."));
		assertTrue(browser.get("/PopupLicence.do").body().contains("not covered by the licence"));
	}

	@Test
	public void customSettingRedirectsToItsUrl() throws Exception {
		WebServer.setOrgParm("POPUPTIMEOUTURL", "/custom.html");
		try {
			// the URL alone is not enough: POPUPTIMEOUT must say CUSTOM
			assertEquals(200, web.browser().get("/PopupLicence.do").statusCode());
			WebServer.setOrgParm("POPUPTIMEOUT", "CUSTOM");
			HttpResponse<String> page = web.browser().get("/PopupTimeout.do");
			// With CUSTOM set, the timeout path answers with a redirect whose Location holds the
			// configured URL instead of showing its own page.
			assertEquals(302, page.statusCode());
			assertTrue(page.headers().firstValue("Location").get().contains("/custom.html"));
		} finally {
			WebServer.setOrgParm("POPUPTIMEOUT", null);
			WebServer.setOrgParm("POPUPTIMEOUTURL", null);
		}
	}
}
