/*
 * Exports seeded storyboard 200 to PDF and reads it back page by page. export loads the storyboard
 * through its own DBAction, always disconnects it, and renders with or without comment pages.
 * pages reduces each page with text to one line with "|" between its lines. outline flattens the
 * bookmark tree recursively. The tests check the page texts in order, page counts, the bookmark
 * tree, and how contents pages split once more slides are added.
 */
package com.brinorix.report.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.models.storyboard.StoryboardPdfLayoutModel;
import com.brinorix.mi.process.StoryboardProcess;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * PDF export of the seeded storyboard 200 (PdfStoryboardRenderer over StoryboardProcess): a page
 * per slide, pages of comments when asked, bookmarks per section.
 */
public class PdfStoryboardRendererTest {

	private static SessionBean session;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
		OrgCache.initialise();
		session = new SessionBean();
		OrganisationBean org = new OrganisationBean();
		org.setIpOrg(1);
		session.setOrgBean(org);
		PersonBean person = new PersonBean();
		person.setIpPerson(101);
		session.setPrsnBean(person);
	}

	private static PdfReader export(boolean includeComments) throws Exception {
		DBAction action = new DBAction();
		try {
			// The renderer's bytes are in memory before the finally block runs, so the reader does
			// not need the connection.
			return new PdfReader(new PdfStoryboardRenderer(new StoryboardPdfLayoutModel(1),
					StoryboardProcess.loadStoryboard(action, 200, session, "localhost"), session, includeComments).renderStoryboard());
		} finally {
			// Runs even when loading or rendering throws, so no connection is left open.
			action.disconnect();
		}
	}

	/** The text of each page that shows any, with its lines joined by "|" */
	static List<String> pages(PdfReader reader) throws Exception {
		List<String> pages = new ArrayList<String>();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			// Trimmed pages with no text are skipped, which is why the test also compares against
			// the reader's page count.
			String text = new PdfTextExtractor(reader).getTextFromPage(page).trim();
			if (!text.isEmpty()) {
				// Each newline, with the whitespace around it, becomes one "|": "Sales\n  What was
				// sold" gives "Sales|What was sold".
				pages.add(text.replaceAll("\\s*\\n\\s*", "|"));
			}
		}
		return pages;
	}

	/** The bookmarks as "title[kids]" */
	@SuppressWarnings("unchecked")
	private static String outline(List<HashMap<String, Object>> bookmarks) {
		StringBuilder text = new StringBuilder();
		for (HashMap<String, Object> bookmark : bookmarks) {
			// SimpleBookmark keeps each title under "Title". A comma goes only between siblings.
			text.append(text.length() == 0 ? "" : ", ").append(bookmark.get("Title"));
			if (bookmark.get("Kids") != null) {
				// Children nest in brackets, so a two-level chain prints as Sales[Sales by
				// product[Sales by region]].
				text.append('[').append(outline((List<HashMap<String, Object>>) bookmark.get("Kids"))).append(']');
			}
		}
		return text.toString();
	}

	@Test
	public void storyboardHasAPagePerSlideWithCommentPagesAndBookmarksPerSection() throws Exception {
		PdfReader reader = export(true);
		List<String> pages = pages(reader);
		assertEquals(pages.toString(), 10, pages.size());
		// Ten pages with text and ten pages in all means no blank page was produced.
		assertEquals("no empty page", 10, reader.getNumberOfPages());
		// One expected start per page, in order. Entries 5 and 9 are the comment pages, each
		// showing author and date before the comment.
		String[] starts = { "Quarterly sales review|First quarter 2024", "Contents|Sales|Sales by product|Targets|Targets by region|Widgets sold",
				"Sales|What was sold", "Sales by product|All regions|Sales by product|Amount sold", "Sales by region|Sales by region",
				"System Administrator|2/4/2024|Widgets lead in both regions.|System Administrator|2/4/2024|Gadgets are close",
				"Targets", "Targets by region", "Widgets sold best in the East.|Sales team", "System Administrator|3/4/2024|Agreed" };
		for (int i = 0; i < starts.length; i++) {
			assertTrue(pages.get(i), pages.get(i).contains(starts[i]));
		}
		// The comment page also shows how many found the slide insightful.
		assertTrue(pages.get(5), pages.get(5).contains("0 found this insightful"));
		// a content slide in halves: the report's table on the left, the slide's components on the right
		assertTrue(pages.get(7), pages.get(7).contains("North 5") && pages.get(7).contains("North has a target but no sales yet."));
		// Sections become top-level bookmarks with their slides nested under them.
		assertEquals("Quarterly sales review[Contents], Sales[Sales by product[Sales by region]], Targets[Targets by region, Widgets sold best in the East.]",
				outline(SimpleBookmark.getBookmark(reader)));
	}

	@Test
	public void storyboardWithoutCommentsHasOnlyItsSlides() throws Exception {
		List<String> pages = pages(export(false));
		// Eight pages: the ten above without the two comment pages.
		assertEquals(8, pages.size());
		assertFalse(pages.toString(), Arrays.toString(pages.toArray()).contains("System Administrator"));
	}

	@Test
	public void contentsOfManySlidesShowEachEntryOnce() throws Exception {
		// 20 quotes more make 25 entries: columns of 12, 12 and 1, two to a contents page
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			// Adds slides 2101 to 2120 to storyboard 201, ordered 101 to 120.
			for (int i = 1; i <= 20; i++) {
				st.execute("INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, Title) VALUES ("
						+ (2100 + i) + ", 201, " + (100 + i) + ", 'QUOTE', 'Quote " + i + "')");
			}
		}
		try {
			List<String> contents = new ArrayList<String>();
			for (String page : pages(export(false))) {
				// Only contents pages are kept; each starts with the "Contents" title.
				if (page.startsWith("Contents|")) contents.add(page);
			}
			assertEquals(contents.toString(), 2, contents.size());
			assertTrue(contents.get(1), contents.get(1).contains("Quote 20"));
			// The second contents page carries the tail, "Quote 20", but not the early entry
			// "Sales by product", so no entry appears on both pages.
			assertFalse(contents.get(1), contents.get(1).contains("Sales by product"));
		} finally {
			try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
				// Removes the added slides even when an assertion fails, so other tests export the
				// seeded storyboard.
				st.execute("DELETE FROM Slide WHERE SlideId > 2100");
			}
		}
	}
}
