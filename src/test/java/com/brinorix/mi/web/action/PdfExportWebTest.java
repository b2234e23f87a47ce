/*
 * Checks the two PDF downloads of the running web application by parsing each response body with
 * PdfReader and extracting its text page by page. Both downloads need a logged-on browser, but
 * they refuse in different ways. The report API answers 400 for an unknown report and 401 without
 * a logon. The storyboard route answers 404 for an unknown id and an HTML page for an anonymous
 * user.
 */
package com.brinorix.mi.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The two PDF starts of the running application, for a logged-on user: the report API's pdf
 * command (/JsAPI?cmd=pdf) and the storyboard export (/StoryboardPdf.do).
 */
public class PdfExportWebTest {

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	/**
	 * Status and content type are asserted before parsing, so an HTML login or error page fails
	 * here and not inside the PDF parser.
	 */
	private static PdfReader pdf(HttpResponse<byte[]> response) throws Exception {
		assertEquals(200, response.statusCode());
		assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
		return new PdfReader(response.body());
	}

	private static String text(PdfReader reader) throws Exception {
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, hence the inclusive loop. A newline separates the text
		// of each page.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	@Test
	public void pdfCommandExportsTheReport() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		PdfReader reader = pdf(browser.getBytes("/JsAPI?api=reports&cmd=pdf&reportId=120"));
		// 595 points is the width of an A4 page; the tolerance of 1 point allows for rounding.
		assertEquals(595f, reader.getPageSize(1).getWidth(), 1f);
		String text = text(reader);
		assertTrue(text, text.contains("Sales by product") && text.contains("Gizmo") && text.contains("Page 1"));
		// a report that does not exist is refused as by the other commands
		assertEquals(400, browser.getBytes("/JsAPI?api=reports&cmd=pdf&openingReport=true&reportId=999").statusCode());
		assertEquals(401, web.browser().getBytes("/JsAPI?api=reports&cmd=pdf&reportId=120").statusCode());
	}

	@Test
	public void storyboardExportIsForTheLoggedOnUser() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		PdfReader withComments = pdf(browser.getBytes("/StoryboardPdf.do?storyboardId=200&includeComments=true"));
		PdfReader without = pdf(browser.getBytes("/StoryboardPdf.do?storyboardId=200"));
		// For the seeded storyboard 200, including comments adds exactly two pages.
		assertEquals(without.getNumberOfPages() + 2, withComments.getNumberOfPages());
		assertTrue(text(withComments).contains("Gadgets are close behind in the East."));
		assertTrue(text(without).contains("Widgets sold best in the East."));

		assertEquals(404, browser.getBytes("/StoryboardPdf.do?storyboardId=999").statusCode());
		HttpResponse<byte[]> anonymous = web.browser().getBytes("/StoryboardPdf.do?storyboardId=200");
		assertTrue(anonymous.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
	}
}
