/*
 * Runs report 100 and a report with calculated fields on the seeded third-party source, then
 * checks the rows, the query text, the sections and which data set served each run. seed sets a
 * five-minute report cache for organisation 1, so a second identical run comes from the cache. A
 * prompted run changes the query and goes back to the plug-in. seed also adds two calculated
 * templates over template 1003, one with an incomplete expression, and report 115 that uses both.
 */
package com.brinorix.report.result;

import static com.brinorix.report.result.ReportRunSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.data.ReportWrapperBean.RunError;
import com.brinorix.mi.util.CacheDataSet;
import com.brinorix.mi.util.ThirdPartyDataSet;

/**
 * A report on the seeded third-party source, run through ReportRunner: the example plug-in
 * returns the rows of the SALES dataset, the application aggregates them; the organisation keeps
 * report data in the cache.
 */
public class ThirdPartyResultSetGeneratorTest {

	@BeforeClass
	public static void seed() throws Exception {
		// Template 1005 stops after SET[*] with nothing after it, while 1006 goes on to CONST[2].
		// Report 115 puts 1005 between the region and 1006, so a failure could shift the later
		// column.
		start("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'REPORTCACHEMINUTES', '5')",
			"INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, RefRltshpTypeCode, ValidationFunctionName, DataTypeCode, ConvertedDataType)"
				+ " VALUES (1005, 100, 'Broken', 'CALCFIELDSIMPLE', 'FIELD[1003] SET[*]', 'NUMERIC', 'NUMERIC'),"
				+ " (1006, 100, 'Double', 'CALCFIELDSIMPLE', 'FIELD[1003] SET[*] CONST[2]', 'NUMERIC', 'NUMERIC')",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId) VALUES (115, 1, 100, 100)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (115, 1, 1001), (115, 2, 1005), (115, 3, 1006)");
	}

	@Test
	public void theSeededReportGivesTheSalesByRegion() throws Exception {
		ReportWrapperBean report = load(100);
		assertEquals(rows(new Object[] { "East", new BigDecimal("14.50"), 2L }, new Object[] { "West", new BigDecimal("8.75"), 2L }),
				run(report));
		assertEquals(RunError.RUN_NOERROR, report.getRunError());
		// The query text names the dataset and the aggregation of each report field, even though
		// the application does the aggregating.
		assertEquals("SELECT REGION, SUM(AMOUNT), COUNT(QTY) FROM SALES", report.getResultSet().getQuery());
		assertEquals(1, report.getResultSet().getSections().size());
		// Section data is indexed [row][column]. Row 1, column 0 is "West", so the section keeps
		// the East, West order of the rows.
		assertEquals("West", report.getResultSet().getSections().get(0).getData()[1][0].getRawValue());
		assertTrue(report.getDataSet() instanceof ThirdPartyDataSet);

		// the organisation caches report data: the same query is served from the cache
		assertEquals(2, run(report).size());
		// The same query within the five cache minutes is answered by CacheDataSet rather than the
		// plug-in.
		assertTrue(report.getDataSet() instanceof CacheDataSet);

		prompt(report, 1, "West");
		// The prompt changes the query, so the cache misses and ThirdPartyDataSet runs again. The
		// filter text quotes the value.
		assertEquals(rows(new Object[] { "West", new BigDecimal("8.75"), 2L }), run(report));
		assertEquals("Region EQUAL 'West'", report.getResultSet().getFilterText());
		assertTrue(report.getDataSet() instanceof ThirdPartyDataSet);
	}

	/**
	 * Column 2, the broken calculation, is null on every row, while column 3 still doubles each
	 * amount (10.00 × 2 = 20.00, 4.50 × 2 = 9.00). One failed calculation therefore neither blanks
	 * nor shifts the column after it.
	 */
	@Test
	public void aCalculatedFieldThatCannotBeWorkedOutKeepsItsColumnAndTheNextOne() throws Exception {
		// the amount the calculations read is a grouping column, so each sale is a row
		assertEquals(rows(new Object[] { "East", null, new BigDecimal("20.00") }, new Object[] { "East", null, new BigDecimal("9.00") },
				new Object[] { "West", null, new BigDecimal("12.50") }, new Object[] { "West", null, new BigDecimal("5.00") }), run(load(115)));
	}
}
