/*
 * Exports seeded reports to PDF and reads the bytes back with OpenPDF to check page size, text,
 * scaling onto the page, encryption, co-displays and the JasperReports path. start builds one
 * session for organisation 1 and person 101, shared by all tests. run loads a report, adds PDF
 * format overrides, then runs it. pdf renders an already-run report through a fresh context and a
 * layout model for organisation 1. Reports are always passed through run before pdf.
 */
package com.brinorix.report.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.models.report.ReportPdfLayoutModel;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.JasperDataSet;
import com.brinorix.report.ReportContextSessionImpl;
import com.brinorix.util.OrgCache;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * PDF export of a report (PdfReportRenderer over the report-backed layout model): the seeded
 * reports 120 (A4, header and footer), 130 (a right co-display wider than its letter page, scaled
 * to fit) and 131 (protected by a password), read back with OpenPDF.
 */
public class PdfReportRendererTest {

	private static SessionBean session;

	@BeforeClass
	public static void start() throws Exception {
		// The test database is started before OrgCache is initialised, and the session is built
		// afterwards.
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

	/** A seeded report, run, with the given PDF formats (code, value ...) in place of its own. */
	static ReportWrapperBean run(int reportId, String... formats) throws Exception {
		ReportWrapperBean report = MIReportProcess.loadReport(null, reportId);
		// Formats come in code/value pairs: run(120, "PAGESIZE", "LETTER", "ORIENTATION",
		// "LANDSCAPE") adds two formats. An odd count makes formats[i + 1] overrun the array.
		for (int i = 0; i < formats.length; i += 2) {
			report.addReportFormat(new ReportFormatBean(reportId, "PDF", null, formats[i], formats[i + 1]));
		}
		// Runs in Report mode under the shared session, filling the report bean that pdf later
		// renders.
		new ReportRunner(context(report)).runReport();
		return report;
	}

	private static ReportContextSessionImpl context(ReportWrapperBean report) {
		return new ReportContextSessionImpl(report, "localhost", ReportRunner.RunMode.Report, session);
	}

	private static byte[] pdf(ReportWrapperBean report) throws Exception {
		return new PdfReportRenderer(context(report), null, new ReportPdfLayoutModel(1, report)).renderReport();
	}

	static String text(PdfReader reader) throws Exception {
		StringBuilder text = new StringBuilder();
		// PDF pages are numbered from 1. Each page's text ends with a newline, so text from
		// neighbouring pages does not run together.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	private static void assertPage(PdfReader reader, float width, float height) {
		// Sizes are in points, 72 to the inch. The one-point tolerance absorbs fractional sizes
		// such as A4's 595.4 by 841.7.
		assertEquals(width, reader.getPageSize(1).getWidth(), 1f);
		assertEquals(height, reader.getPageSize(1).getHeight(), 1f);
	}

	/** Whether the first page draws an imported page: the layout was shrunk onto the page. */
	private static boolean shrunk(PdfReader reader) {
		PdfDictionary resources = reader.getPageN(1).getAsDict(PdfName.RESOURCES);
		// A page shrunk onto the sheet draws imported content, which shows up as an XObject
		// dictionary in its resources.
		return resources.getAsDict(PdfName.XOBJECT) != null;
	}

	@Test
	public void reportComesOutOnItsPageWithHeaderFooterAndRows() throws Exception {
		PdfReader reader = new PdfReader(pdf(run(120)));
		assertEquals(1, reader.getNumberOfPages());
		assertPage(reader, 595.4f, 841.7f);
		String text = text(reader);
		for (String expected : new String[] { "Sales by product", "Region", "Widget", "Gizmo", "2.50", "Sales / Regional", "Page 1" }) {
			assertTrue(text, text.contains(expected));
		}
		assertFalse(shrunk(reader));

		reader = new PdfReader(pdf(run(120, "PAGESIZE", "LETTER", "ORIENTATION", "LANDSCAPE")));
		// US Letter is 612 by 792 points, so landscape swaps them to 792 by 612.
		assertPage(reader, 792f, 612f);
		reader = new PdfReader(pdf(run(120, "PAGESIZE", "5in 7in")));
		// A custom "5in 7in" size gives 5 × 72 = 360 by 7 × 72 = 504 points.
		assertPage(reader, 360f, 504f);
	}

	@Test
	public void scaleToFitLaysWideContentOutAgainAndShrinksItOntoThePage() throws Exception {
		ReportWrapperBean report = run(130);
		PdfReader reader = new PdfReader(pdf(report));
		assertPage(reader, 612f, 792f);
		assertTrue(shrunk(reader));
		String text = text(reader);
		assertTrue(text, text.contains("Sales beside targets") && text.contains("Targets by region") && text.contains("North"));
		// the measured width is kept, in pixels: two co-displays of 900 and 700 px and more
		int width = new ReportPdfLayoutModel(1, report).getContentWidth().intValue();
		// 900 + 700 = 1600 pixels for the two co-displays alone, so the range allows up to 200
		// pixels more.
		assertTrue("" + width, width > 1600 && width < 1800);
		// the next export starts on the page the kept width asks for, and is shrunk the same
		reader = new PdfReader(pdf(report));
		assertPage(reader, 612f, 792f);
		assertTrue(shrunk(reader));

		report = run(130, "SCALETOFIT", "false");
		reader = new PdfReader(pdf(report));
		assertPage(reader, 612f, 792f);
		assertFalse(shrunk(reader));
		// Without scale-to-fit, the content width stays 0 and nothing is imported and shrunk.
		assertEquals(0, new ReportPdfLayoutModel(1, report).getContentWidth().intValue());
	}

	@Test
	public void securePdfAsksForAPasswordWhenTheOrganisationHasOne() throws Exception {
		byte[] pdf = pdf(run(131));
		try {
			// Opening without a password must throw BadPasswordException, which the empty catch
			// below accepts as the expected outcome.
			new PdfReader(pdf);
			fail("opened without a password");
		} catch (BadPasswordException e) {
		}
		// The user password bytes, in ISO-8859-1, open the file.
		PdfReader reader = new PdfReader(pdf, "user".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(reader.isEncrypted() && text(reader).contains("Sales by product (protected)"));
		int allowed = PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY;
		// Masks the permissions down to printing, copy and modify-contents. Equality with
		// printing|copy means both are granted and modify-contents is withheld.
		assertEquals(allowed, reader.getPermissions() & (allowed | PdfWriter.ALLOW_MODIFY_CONTENTS));

		// without an owner password there is no protection
		assertFalse(new PdfReader(pdf(run(131, "PASSWORD", ""))).isEncrypted());
	}

	@Test
	public void coDisplaysAboveAndBelowFrameTheReport() throws Exception {
		// Runs the same checks with co-display page breaks off and then on.
		for (boolean pageBreaks : new boolean[] { false, true }) {
			ReportWrapperBean report = run(120, "CODISPLAYPAGEBREAK", String.valueOf(pageBreaks));
			// Co-displays are attached after the run: 101 above and 100 below. Each loaded child
			// report is put in related reports under its id.
			report.getSubQueryList().add(new ReportAssociateBean(120, 101, "ABOVE"));
			report.getRelatedReports().put(101, MIReportProcess.loadReport(null, 101));
			report.getSubQueryList().add(new ReportAssociateBean(120, 100, "BELOW"));
			report.getRelatedReports().put(100, MIReportProcess.loadReport(null, 100));
			PdfReader reader = new PdfReader(pdf(report));
			String text = text(reader);
			// indexOf gives -1 for missing text. Since above must be at least 0 and the three
			// positions must rise, all three titles have to be present and in order.
			int above = text.indexOf("Targets by region"), main = text.indexOf("Sales by product"), below = text.indexOf("Sales by region");
			assertTrue(text, above >= 0 && above < main && main < below);
			// with page breaks the report above and the main report end their pages
			assertEquals(pageBreaks ? 3 : 1, reader.getNumberOfPages());
		}
	}

	@Test
	public void jasperReportIsExportedFromItsPrintOnTheConfiguredPage() throws Exception {
		// Builds a minimal JasperPrint by hand: one 595 by 842 page holding one text element.
		JasperPrint print = new JasperPrint();
		print.setName("sales");
		print.setPageWidth(595);
		print.setPageHeight(842);
		JRBasePrintText text = new JRBasePrintText(print.getDefaultStyleProvider());
		text.setX(20);
		text.setY(20);
		text.setWidth(300);
		text.setHeight(30);
		text.setText("Jasper sales");
		text.setTextHeight(15f);
		JRBasePrintPage page = new JRBasePrintPage();
		page.addElement(text);
		print.addPage(page);
		// Sets A5 landscape so the check below shows the page comes from the configured format,
		// not from the print's portrait size.
		ReportWrapperBean report = run(120, "PAGESIZE", "A5", "ORIENTATION", "LANDSCAPE");
		report.setDataSet(new JasperDataSet(print));
		PdfReportRenderer renderer = new PdfReportRenderer(context(report), null, new ReportPdfLayoutModel(1, report));
		byte[] pdf = renderer.renderJasperReport();
		assertNotNull(pdf);
		PdfReader reader = new PdfReader(pdf);
		// A5 is about 420 by 595 points, so landscape gives 595 by 419 within the one-point
		// tolerance.
		assertPage(reader, 595f, 419f);
		assertTrue(text(reader).contains("Jasper sales"));

		// a report whose data set is not a JasperReports print gives no PDF
		assertNull(new PdfReportRenderer(context(run(120)), null, new ReportPdfLayoutModel(1, report)).renderJasperReport());
	}
}
