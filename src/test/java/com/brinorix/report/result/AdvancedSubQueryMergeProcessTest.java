/*
 * Runs seeded reports after rewriting how their sub-query is placed, and compares the merged rows.
 * Seeding adds source 199, used only to make a child report fail. It also adds report 104 on view
 * 100, with a plain field and a summed field, unioned with child 100 with both fields mapped.
 * placed rewrites the placement code in the database and then loads the report, so every test sets
 * the placement it needs. Mapping rows are restored after the test that removes one.
 */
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
 * Sub-queries merged into the seeded reports by placement code: 102 appends the targets of report
 * 101 by region, 103 unions them under its sales.
 */
public class AdvancedSubQueryMergeProcessTest {

	/**
	 * Expected sales of East and West, and the targets of East and North from report 101.
	 */
	private static final BigDecimal EAST = new BigDecimal("14.50"), WEST = new BigDecimal("8.75");
	private static final BigDecimal EAST_TARGET = new BigDecimal("20"), NORTH_TARGET = new BigDecimal("5");

	@BeforeClass
	public static void seed() throws Exception {
		start("INSERT INTO ReportViewSource (SourceId, IpOrg, ConnectionMethodCode, ConnectionDriver, AccessCode)"
				+ " VALUES (199, 1, 'THIRDPARTY', 'com.brinorix.mi.thirdparty.example.FileDataSource', 'UNSECURE')",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId) VALUES (104, 1, 100, 100)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (104, 1, 1001, NULL), (104, 2, 1003, 'SUM')",
			"INSERT INTO ReportAssociate (ReportId, ChildReportId, PlacementCode) VALUES (104, 100, 'UNION')",
			"INSERT INTO ReportAssociateField (ReportId, ChildReportId, ParentFieldId, ChildFilterId) VALUES (104, 100, 1, 1), (104, 100, 2, 2)");
	}

	private static ReportWrapperBean placed(int reportId, String placementCode) throws Exception {
		// Rewrites every associate row of the report before loading. The code stays in the
		// database after the test.
		sql("UPDATE ReportAssociate SET PlacementCode = '" + placementCode + "' WHERE ReportId = " + reportId);
		return load(reportId);
	}

	@Test
	public void appendJoinsTheChildRowsByRegion() throws Exception {
		ReportWrapperBean report = placed(102, "APPEND");
		// APPEND keeps regions from both sides and leaves nulls where one side has none: West has
		// no target and North has no sales.
		assertEquals(rows(new Object[] { "East", EAST, EAST_TARGET }, new Object[] { "West", WEST, null }, new Object[] { "North", null, NORTH_TARGET }),
				run(report));
		assertEquals(3, report.getAbsoluteRows());
		// Both the absolute row count and the first section include North, the row that only the
		// child supplies.
		assertEquals(3, report.getResultSet().getSections().get(0).getData().length);

		// APPENDLEFT keeps only the main report's regions. APPENDINNER keeps only regions found on
		// both sides, which here is East alone.
		assertEquals(rows(new Object[] { "East", EAST, EAST_TARGET }, new Object[] { "West", WEST, null }), run(placed(102, "APPENDLEFT")));
		assertEquals(rows(new Object[] { "East", EAST, EAST_TARGET }), run(placed(102, "APPENDINNER")));
	}

	@Test
	public void unionAddsTheChildRowsAndDropsRepeatedOnes() throws Exception {
		// The child's rows come under the main rows. East appears twice because its second values
		// differ, 14.50 against 20.
		assertEquals(rows(new Object[] { "East", EAST }, new Object[] { "West", WEST }, new Object[] { "East", EAST_TARGET },
				new Object[] { "North", NORTH_TARGET }), run(placed(103, "UNION")));

		// report 104 unions its own rows again: UNION keeps each row once, UNIONALL keeps them all
		assertEquals(rows(new Object[] { "East", EAST }, new Object[] { "West", WEST }), run(placed(104, "UNION")));
		// Four rows: the two rows of report 104 and the same two again from child 100.
		assertEquals(4, run(placed(104, "UNIONALL")).size());
	}

	@Test
	public void unionLeavesEmptyAMainColumnTheChildDoesNotFeed() throws Exception {
		// With parent field 2 unmapped, the child rows under UNION get null in the second column.
		sql("DELETE FROM ReportAssociateField WHERE ReportId = 103 AND ParentFieldId = 2");
		try {
			assertEquals(rows(new Object[] { "East", EAST }, new Object[] { "West", WEST }, new Object[] { "East", null },
					new Object[] { "North", null }), run(placed(103, "UNION")));
		} finally {
			// Puts the removed mapping back even when the assertion fails.
			sql("INSERT INTO ReportAssociateField (ReportId, ChildReportId, ParentFieldId, ChildFilterId) VALUES (103, 101, 2, 2)");
		}
	}

	@Test
	public void aChildThatFailsFailsTheReport() throws Exception {
		ReportWrapperBean report = placed(102, "APPEND");
		// Pointing child 101 at source 199 makes the child's run fail. The parent then returns
		// null and records a connection error.
		report.getRelatedReports().get(101).getReportHeader().setSourceId(199);
		assertNull(run(report));
		assertEquals(RunError.RUN_CONNECTIONERROR, report.getRunError());
	}
}
