/*
 * Runs report 125 on the OLAP source and checks how the returned cell set becomes rows. The first
 * column holds member values with a unique name and caption, and the measures follow as doubles.
 * The result set keeps the MDX text, the field ids and a single section. Seeding copies source 125
 * as 126 with a data-file URL naming a missing file, and copies report 125's header and fields as
 * report 126 on that source. The tests cover a normal run, the missing file, dummy-data mode and
 * an empty row axis.
 */
package com.brinorix.report.result;

import static com.brinorix.report.result.ReportRunSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.data.ReportWrapperBean.RunError;
import com.brinorix.mi.olap.OlapMemberValue;
import com.brinorix.mi.process.ReportRunner.RunMode;
import com.brinorix.mi.util.DummyOlapDataSet;
import com.brinorix.mi.util.OlapDataSet;

/**
 * The seeded report on the OLAP source, run through ReportRunner: its MDX goes to the source's
 * olap4j driver (the stand-in over the data file), the CellSet comes back as the report's rows.
 */
public class MDXResultSetGeneratorTest {

	@BeforeClass
	public static void seed() throws Exception {
		// report 126: report 125 on a copy of its source whose data file is missing
		start("INSERT INTO ReportViewSource (SourceId, IpOrg, SourceName, ConnectionMethodCode, ConnectionDriver, DatabaseURL, DatabasePath, AccessCode)"
				+ " SELECT 126, IpOrg, SourceName, ConnectionMethodCode, ConnectionDriver, 'jdbc:fileolap:classpath:olap/missing.txt', DatabasePath, AccessCode"
				+ " FROM ReportViewSource WHERE SourceId = 125",
				"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, SQLText)"
				+ " SELECT 126, IpOrg, ViewId, 126, ReportName, SQLText FROM ReportHeader WHERE ReportId = 125",
				"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) SELECT 126, FieldId, FieldTemplateId FROM ReportField WHERE ReportId = 125");
	}

	@Test
	public void theSeededReportGivesTheMeasuresByRegion() throws Exception {
		ReportWrapperBean report = load(125);
		List<List<Object>> rows = run(report);
		assertEquals(RunError.RUN_NOERROR, report.getRunError());
		assertEquals(2, rows.size());
		assertMember("[Region].[East]", "East", rows.get(0).get(0));
		// Columns 1 and 2 are the two measures. They come back as Double, so 14.5 and 7.0 are
		// compared as doubles, not BigDecimals.
		assertEquals(Arrays.asList(14.5, 7.0), rows.get(0).subList(1, 3));
		assertMember("[Region].[West]", "West", rows.get(1).get(0));
		assertEquals(Arrays.asList(8.75, 5.0), rows.get(1).subList(1, 3));
		// The recorded query is the header's MDX text unchanged.
		assertEquals(report.getReportHeader().getSQLText(), report.getResultSet().getQuery());
		// Field ids 1 to 3 are the region column and the two measures.
		assertArrayEquals(new Integer[] { 1, 2, 3 }, report.getResultSet().getFieldIds());
		assertEquals(1, report.getResultSet().getSections().size());
		// data[1][1] is West's first measure, 8.75.
		assertEquals(8.75, report.getResultSet().getSections().get(0).getData()[1][1].getRawValue());
		assertTrue(report.getDataSet() instanceof OlapDataSet);
	}

	@Test
	public void aMissingDataFileIsARunErrorAndDummyDataNeedsNoConnection() throws Exception {
		ReportWrapperBean report = load(126);
		assertNull(run(report));
		// A missing data file is reported as an SQL error, not a connection error, and the MDX
		// text is still recorded as the last query.
		assertEquals(RunError.RUN_SQLERROR, report.getRunError());
		assertEquals(report.getReportHeader().getSQLText(), report.getLastSQLQuery());
		assertEquals("", report.getLastQueryFilterString());

		// Dummy-data mode runs the same report 126 without opening the file. It gives 10 generated
		// rows whose measures are BigDecimal, unlike the doubles of a real run.
		List<List<Object>> rows = run(report, RunMode.EditReportDummyData);
		assertEquals(RunError.RUN_NOERROR, report.getRunError());
		assertEquals(10, rows.size());
		assertEquals(10, report.getAbsoluteRows());
		assertEquals(Arrays.asList("Region 1", new BigDecimal("12.5"), new BigDecimal("12.5")), rows.get(0));
		assertTrue(report.getDataSet() instanceof DummyOlapDataSet);
	}

	@Test
	public void anEmptyCellSetGivesNoRows() throws Exception {
		ReportWrapperBean report = load(125);
		// An empty set on ROWS gives no rows and no section, yet the run succeeds.
		report.getReportHeader().setSQLText("SELECT {[Measures].[Sales]} ON COLUMNS, {} ON ROWS FROM [Sales]");
		assertEquals(0, run(report).size());
		assertEquals(RunError.RUN_NOERROR, report.getRunError());
		assertTrue(report.getResultSet().getSections().isEmpty());
	}

	private static void assertMember(String uniqueName, String caption, Object value) {
		// Throws ClassCastException if the first column does not hold an OlapMemberValue.
		assertEquals(uniqueName, ((OlapMemberValue) value).getUniqueName());
		assertEquals(caption, ((OlapMemberValue) value).getCaption());
	}
}
