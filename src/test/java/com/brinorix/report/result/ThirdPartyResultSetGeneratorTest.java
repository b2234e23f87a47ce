package com.brinorix.report.result;

import static com.brinorix.report.result.ReportRunSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.data.ReportWrapperBean.RunError;

/**
 * A report on the seeded third-party source, run through ReportRunner: the example plug-in
 * returns the rows of the SALES dataset, the application aggregates them.
 */
public class ThirdPartyResultSetGeneratorTest {

	@BeforeClass
	public static void seed() throws Exception {
		start();
	}

	@Test
	public void theSeededReportGivesTheSalesByRegion() throws Exception {
		ReportWrapperBean report = load(100);
		assertEquals(rows(new Object[] { "East", new BigDecimal("14.50"), 2L }, new Object[] { "West", new BigDecimal("8.75"), 2L }),
				run(report));
		assertEquals(RunError.RUN_NOERROR, report.getRunError());
		assertEquals("SELECT REGION, SUM(AMOUNT), COUNT(QTY) FROM SALES", report.getResultSet().getQuery());
		assertEquals(1, report.getResultSet().getSections().size());
		assertEquals("West", report.getResultSet().getSections().get(0).getData()[1][0].getRawValue());

		prompt(report, 1, "West");
		assertEquals(rows(new Object[] { "West", new BigDecimal("8.75"), 2L }), run(report));
		assertEquals("Region EQUAL 'West'", report.getResultSet().getFilterText());
	}
}
