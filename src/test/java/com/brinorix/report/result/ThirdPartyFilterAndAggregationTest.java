/*
 * Tests of report runs against third-party sources, using RecordingDataSource to see what each run
 * passed to the plug-in. seed adds copies of report 100 on sources 110 to 113, which differ only
 * in plug-in class, data file and AGGREGATE flag. It also adds report 114, whose filter compares
 * two columns of a row. Each test then checks the returned rows, the recorded columns and filters,
 * and the run error a report ends with. Because the recording lists are static, each test reads
 * them right after its own run.
 */
package com.brinorix.report.result;

import static com.brinorix.report.result.ReportRunSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.data.ReportWrapperBean.RunError;
import com.brinorix.mi.thirdparty.interfaces.ThirdPartyException;

/**
 * The rules a third-party report run rests on: which filters go to the source and which the
 * application applies, who aggregates, and the run errors.
 */
public class ThirdPartyFilterAndAggregationTest {

	/**
	 * Stored as the source's driver, so the application loads the recording plug-in by this class
	 * name.
	 */
	private static final String RECORDING = RecordingDataSource.class.getName();

	/** A source, and a copy of report 100 (fields and filters) on it. */
	private static String[] sourceAndReport(int id, String driver, String dataFile, String aggregate) {
		// The report id and the source id are the same number, which later statements rely on when
		// they add rows for reports 110 and 111 and source 111. The DATAFILE and AGGREGATE
		// parameters are the only settings that vary between sources.
		return new String[] {
			"INSERT INTO ReportViewSource (SourceId, IpOrg, SourceName, ConnectionMethodCode, ConnectionDriver, AccessCode)"
				+ " VALUES (" + id + ", 1, 'Source " + id + "', 'THIRDPARTY', '" + driver + "', 'UNSECURE')",
			"INSERT INTO ReportViewSourceParameter (SourceId, ParameterTypeCode, ParameterKey, ParameterIndex, ParameterValue)"
				+ " VALUES (" + id + ", 'TEXT', 'DATAFILE', 0, '" + dataFile + "'), (" + id + ", 'TEXT', 'AGGREGATE', 0, '" + aggregate + "')",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId) VALUES (" + id + ", 1, 100, " + id + ")",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode)"
				+ " SELECT " + id + ", FieldId, FieldTemplateId, GroupFunctionCode FROM ReportField WHERE ReportId = 100",
			"INSERT INTO ReportFilter (ReportId, FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode)"
				+ " SELECT " + id + ", FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode FROM ReportFilter WHERE ReportId = 100" };
	}

	@BeforeClass
	public static void seed() throws Exception {
		String data = "classpath:thirdparty/example-data.txt";
		// start is called once, with the first batch, because it also starts the database and the
		// cache. Later batches go through sql.
		start(sourceAndReport(110, RECORDING, data, "true"));
		sql(sourceAndReport(111, RECORDING, data, "false"));
		// Source 112 names a data file that does not exist and source 113 a plug-in class that
		// does not exist. Both are expected to end in a connection error.
		sql(sourceAndReport(112, RECORDING, "classpath:thirdparty/no-such-file.txt", "false"));
		sql(sourceAndReport(113, "com.brinorix.NoSuchDataSource", data, "false"));
		// Template 1001 gets the REGION access filter, and person 5 (the one run uses) may see
		// East and West on source 111. As a result, runs of 111 send "REGION INLIST [East, West]"
		// to the plug-in. Report 114 compares template 1003 with 1004. Reports 110 and 111 get a
		// field 4 averaging 1003, which the copied fields already sum.
		sql("UPDATE ReportFieldTemplate SET AccessFilterCode = 'REGION' WHERE FieldTemplateId = 1001",
			"INSERT INTO ReportSourceFilter (SourceId, IpPerson, InternalRefType, InternalRefId) VALUES (111, 5, 'REGION', 'East'), (111, 5, 'REGION', 'West')",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId) VALUES (114, 1, 100, 100)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode)"
				+ " SELECT 114, FieldId, FieldTemplateId, GroupFunctionCode FROM ReportField WHERE ReportId = 100",
			"INSERT INTO ReportFilter (ReportId, FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode, CompareTemplateId)"
				+ " VALUES (114, 3, 1003, 'GREATERCOLUMN', 'FIXED', 1004)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (110, 4, 1003, 'AVG'), (111, 4, 1003, 'AVG')");
	}

	@Test
	public void theSourceAggregatesWhenItCanAndTheApplicationOtherwise() throws Exception {
		// With AGGREGATE false the plug-in gets bare column names and the application aggregates.
		// East sums to 14.50 over 2 sales, so the average is 14.50 / 2 = 7.25; West gives 8.75 / 2
		// = 4.375.
		Object[] east = { "East", new BigDecimal("14.50"), 2L, new BigDecimal("7.25") };
		ReportWrapperBean raw = load(111);
		assertEquals(rows(east, new Object[] { "West", new BigDecimal("8.75"), 2L, new BigDecimal("4.375") }), run(raw));
		assertEquals(Arrays.asList("REGION", "AMOUNT", "QTY"), RecordingDataSource.columns);

		// the source cannot return AMOUNT both summed and averaged
		ReportWrapperBean aggregating = load(110);
		assertNull(run(aggregating));
		assertEquals(RunError.RUN_THIRDPARTY_DIFF_AGGREGATION, aggregating.getRunError());
		// Removing field 4 leaves one aggregation per column, which the source can do itself, so
		// it receives AMOUNT(SUM) and QTY(COUNT).
		aggregating.getFields().remove(4);
		assertEquals(rows(new Object[] { "East", new BigDecimal("14.50"), 2L }, new Object[] { "West", new BigDecimal("8.75"), 2L }),
				run(aggregating));
		assertEquals(Arrays.asList("REGION", "AMOUNT(SUM)", "QTY(COUNT)"), RecordingDataSource.columns);
	}

	@Test
	public void textFiltersAndAccessFiltersGoToTheSourceTheOthersAreApplied() throws Exception {
		ReportWrapperBean report = load(111);
		report.getFields().remove(4);
		// The text prompt on filter 1 reaches the plug-in after the access filter. Filter 2 is
		// missing from the recorded list, so the application applies it, leaving the single East
		// row of 10.00.
		prompt(report, 1, "East");
		prompt(report, 2, "5");
		assertEquals(rows(new Object[] { "East", new BigDecimal("10.00"), 1L }), run(report));
		assertEquals(Arrays.asList("REGION INLIST [East, West]", "REGION EQUAL East"), RecordingDataSource.filters);
		// The access filter's text ends the filter text kept with the result.
		assertTrue(report.getResultSet().getFilterText().endsWith("REGION INLIST [East, West]"));

		// a column compared with another column of the row (AMOUNT > QTY), in the application
		assertEquals(rows(new Object[] { "East", new BigDecimal("10.00"), 1L }, new Object[] { "West", new BigDecimal("6.25"), 1L }),
				run(load(114)));
	}

	@Test
	public void failuresEndInARunErrorNotAnException() throws Exception {
		// no data file, no plug-in class
		for (int reportId : new int[] { 112, 113 }) {
			ReportWrapperBean report = load(reportId);
			// Both failures are caught inside the run and end as RUN_CONNECTIONERROR with no
			// result set, so run returns null instead of throwing.
			assertNull(run(report));
			assertEquals(RunError.RUN_CONNECTIONERROR, report.getRunError());
		}

		// a filter operator the source does not support: its error is kept for the user
		ReportWrapperBean report = load(111);
		// Filter 1 is switched to an operator the plug-in refuses. The plug-in's
		// ThirdPartyException is kept as the last exception, and the run error is the custom one.
		report.getFilters().get(1).setColumnOperator("GREATER");
		prompt(report, 1, "East");
		assertNull(run(report));
		assertEquals(RunError.RUN_THIRDPARTY_CUSTOM_ERROR, report.getRunError());
		assertTrue(report.getLastException() instanceof ThirdPartyException);
	}
}
