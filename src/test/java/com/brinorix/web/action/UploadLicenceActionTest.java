/*
 * Drives the licence upload page, which guards each post with a Struts synchronizer token.
 * openPage loads the page, and every response passes through remember, which keeps the latest
 * page's token for the next post. Files are posted as multipart licenceFile fields, either plain
 * or as a jar holding license.lic. Each test checks the message shown, and the first also checks
 * that no licence is installed. A stale token and a request from another address each get their
 * own page.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.brinorix.util.LicenceControl;

/**
 * Licence upload: only from a local address; no file passes the licence check (no verification
 * key ships), so every upload ends in a message and the licence state does not change.
 */
public class UploadLicenceActionTest {

	/**
	 * Captures the value of the hidden token input that the page writes.
	 */
	private static final Pattern TOKEN = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]*)\"");
	private static final String INVALID = "The licence is not valid.";

	private static WebServer web;
	private WebServer.Browser browser;
	/**
	 * Replaced after every response; it is an empty string when the page carries no token.
	 */
	private String token;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	@Before
	public void openPage() throws Exception {
		browser = web.browser();
		remember(browser.get("/UploadLicence.do"));
	}

	private HttpResponse<String> remember(HttpResponse<String> page) {
		Matcher m = TOKEN.matcher(page.body());
		token = m.find() ? m.group(1) : "";
		return page;
	}

	private HttpResponse<String> upload(String name, byte[] content) throws Exception {
		return remember(browser.postFile("/UploadLicence.do", "licenceFile", name, content,
			"org.apache.struts.taglib.html.TOKEN", token, "action", "upload"));
	}

	/**
	 * Builds an in-memory jar with one entry. The stream is closed before toByteArray so that the
	 * jar's central directory is written.
	 */
	private static byte[] jar(String entry, byte[] content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new ZipEntry(entry));
			jar.write(content);
		}
		return bytes.toByteArray();
	}

	@Test
	public void uploadedFileIsRefusedAndNothingChanges() throws Exception {
		HttpResponse<String> page = upload("licence.lic", "Licensee=Me\nExpiration=2099-12-31\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, page.statusCode());
		assertTrue(page.body(), page.body().contains(INVALID));
		// No confirm step is offered for a file that fails the check.
		assertFalse(page.body().contains("value=\"confirm\""));
		try {
			// getInstance throwing shows that no licence is installed; any exception passes, and a
			// normal return fails the test.
			LicenceControl.getInstance();
			fail("a licence is installed");
		} catch (Exception expected) {
		}
	}

	@Test
	public void jarsAreReadForLicenseLic() throws Exception {
		// Both jars are opened and refused by the licence check, while bytes that are not a jar
		// give the general processing error instead.
		assertTrue(upload("licence.jar", jar("other.txt", new byte[] { 1 })).body().contains(INVALID));
		assertTrue(upload("licence.JAR", jar("license.lic", "Expiration=2099-12-31".getBytes(StandardCharsets.UTF_8))).body().contains(INVALID));
		HttpResponse<String> page = upload("broken.jar", "not a jar".getBytes(StandardCharsets.UTF_8));
		assertTrue(page.body(), page.body().contains("The request could not be processed."));
	}

	@Test
	public void missingFileAndHandPostedConfirmAreRefused() throws Exception {
		// An empty file name with empty content counts as no file at all.
		HttpResponse<String> page = remember(browser.postFile("/UploadLicence.do", "licenceFile", "", new byte[0],
			"org.apache.struts.taglib.html.TOKEN", token, "action", "upload"));
		assertTrue(page.body(), page.body().contains("A required field is missing."));
		// A confirm posted by hand, without an upload that passed the check, is refused with the
		// invalid message.
		page = browser.post("/UploadLicence.do", "org.apache.struts.taglib.html.TOKEN", token, "action", "confirm");
		assertTrue(page.body(), page.body().contains(INVALID));
	}

	@Test
	public void staleTokenGivesANewEmptyPage() throws Exception {
		// A token that does not match resets the page: no message, just the upload form again.
		HttpResponse<String> page = browser.post("/UploadLicence.do", "org.apache.struts.taglib.html.TOKEN", "stale", "action", "confirm");
		assertFalse(page.body().contains(INVALID));
		assertTrue(page.body().contains("name=\"licenceFile\""));
	}

	@Test
	public void remoteAddressIsRefused() throws Exception {
		// from makes the request appear to come from another host, so the page refuses it and
		// offers no file input.
		HttpResponse<String> page = web.browser().from("192.0.2.10").get("/UploadLicence.do");
		assertTrue(page.body(), page.body().contains("The licence can only be updated from the server itself."));
		assertFalse(page.body().contains("name=\"licenceFile\""));
	}
}
