/*
 * Turns an olap4j CellSet into a flat table whose columns follow the report's fields. The query
 * constructor picks the fields and resolves each cell by matching the field's template column
 * name, first against the row members and then against the column members. It stores the rows as
 * one data set, while the other constructor takes rows that are already made. The getters expose
 * the sets as raw arrays, as wrappers, or as copies in which member values are replaced by
 * strings.
 */
package com.brinorix.mi.olap;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportWrapperBean;

import java.util.ArrayList;
import java.util.List;

import org.olap4j.CellSet;
import org.olap4j.Position;
import org.olap4j.metadata.Member;

/**
 * The result of an MDX query for a report, flattened to rows: the report fields of its columns,
 * and its rows in one or more sets (one per report section).
 */
public class OlapStandardReportResult {

	/**
	 * Column i of every row holds the value for fieldIds[i].
	 */
	private Integer[] fieldIds = null;
	private final List<OlapReportResultDataSet> dataSets = new ArrayList<OlapReportResultDataSet>();

	/**
	 * Flattens a CellSet for the fields of a report (but fields appended from sub-queries), one row
	 * per position of the rows axis. A field's template names in its ColumnName either a hierarchy
	 * (e.g. [Region]), whose member in the row position is the field's value, or a member of the
	 * columns axis (e.g. [Measures].[Sales]), whose cell in the row is the value; else the value is
	 * null. The report has no section fields, so all rows make one set; no rows make none.
	 */
	public OlapStandardReportResult(CellSet cellSet, ReportWrapperBean report) {
		List<Integer> ids = new ArrayList<Integer>();
		List<ReportFieldTemplateBean> templates = new ArrayList<ReportFieldTemplateBean>();
		for (ReportFieldBean field : report.getFields().values()) {
			// Fields that have an append child field id are left out, as in DummyDataSetProcess,
			// so real and made-up results have the same columns.
			if (report.getAppendChildFieldId(field.getFieldId()) != null) continue;
			ids.add(field.getFieldId());
			templates.add(report.getTemplateForField(field.getFieldId()));
		}
		// Column order is the iteration order of report.getFields().values().
		fieldIds = ids.toArray(new Integer[0]);

		// Axis 0 holds the column positions and axis 1 the row positions. The cell set must
		// therefore have at least two axes.
		List<Position> columnPositions = cellSet.getAxes().get(0).getPositions();
		List<Position> rowPositions = cellSet.getAxes().get(1).getPositions();
		// For example, 5 row positions and 3 fields give a 5 x 3 array.
		Object[][] rows = new Object[rowPositions.size()][fieldIds.length];
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < fieldIds.length; col++) {
				rows[row][col] = getValue(cellSet, columnPositions, rowPositions.get(row), templates.get(col));
			}
		}
		addRows(rows);
	}

	/**
	 * A result of rows made without a query (made-up data): one set, none without rows
	 */
	public OlapStandardReportResult(Integer[] fieldIds, Object[][] rows) {
		this.fieldIds = fieldIds;
		addRows(rows);
	}

	private void addRows(Object[][] rows) {
		// An empty result stores no set, so getDataSets never yields a set with zero rows.
		if (rows.length > 0) dataSets.add(new OlapReportResultDataSet(rows));
	}

	private static Object getValue(CellSet cellSet, List<Position> columnPositions, Position rowPosition, ReportFieldTemplateBean template) {
		String column = (template == null) ? null : template.getColumnName();
		// A field with no template or no column name gets null in every row.
		if (column == null) return null;
		// Row members are tried first. A column name that matches a hierarchy on the rows axis
		// therefore yields the member, never a cell.
		for (Member member : rowPosition.getMembers()) {
			if (column.equals(member.getHierarchy().getUniqueName()))
				return new OlapMemberValue(member.getUniqueName(), member.getCaption(), convert(member.getName(), template.getConvertedDataType()));
		}
		for (Position columnPosition : columnPositions) {
			for (Member member : columnPosition.getMembers()) {
				// The first column position holding a member with this unique name supplies the
				// cell at that column and this row.
				if (column.equals(member.getUniqueName())) return cellSet.getCell(columnPosition, rowPosition).getValue();
			}
		}
		return null;
	}

	/**
	 * A member's name as a value of the field's type: a date for a DATE or TIMESTAMP field whose
	 * members are named yyyy-mm-dd, else null
	 */
	private static Object convert(String name, String convertedDataType) {
		// Only a name of the exact form yyyy-mm-dd on a DATE or TIMESTAMP field is converted. Any
		// other name or type gives a null converted value, while the caption and unique name are
		// still kept.
		if (("DATE".equals(convertedDataType) || "TIMESTAMP".equals(convertedDataType)) && name != null
				&& name.matches("\\d{4}-\\d{2}-\\d{2}"))
			return java.sql.Date.valueOf(name);
		return null;
	}

	/** The report field of each column */
	public Integer[] getFieldIds() {
		return fieldIds;
	}

	/** The rows of each set, in order */
	public List<Object[][]> getFlatDataSets() {
		List<Object[][]> flatDataSets = new ArrayList<Object[][]>();
		// The list is new each call, but the arrays inside it are the stored ones, not copies.
		for (OlapReportResultDataSet dataSet : dataSets) flatDataSets.add(dataSet.getRows());
		return flatDataSets;
	}

	/** The sets of rows, in order */
	public Iterable<OlapReportResultDataSet> getDataSets() {
		return dataSets;
	}

	/**
	 * The rows of a set. Members are OlapMemberValues, or with captions their captions, with
	 * uniqueNames their unique names.
	 */
	public Object[][] getFlatDataSet(OlapReportResultDataSet dataSet, boolean captions, boolean uniqueNames) {
		Object[][] rows = dataSet.getRows();
		// With neither flag set, the stored array itself is returned.
		if (!captions && !uniqueNames) return rows;
		Object[][] flat = new Object[rows.length][];
		for (int row = 0; row < rows.length; row++) {
			// Each row is cloned shallowly, so replacing members does not touch the stored rows.
			flat[row] = rows[row].clone();
			for (int col = 0; col < flat[row].length; col++) {
				if (flat[row][col] instanceof OlapMemberValue) {
					OlapMemberValue member = (OlapMemberValue) flat[row][col];
					// captions wins when both flags are true.
					flat[row][col] = captions ? member.getCaption() : member.getUniqueName();
				}
			}
		}
		return flat;
	}

	/** The number of rows of all sets */
	public int getAbsoluteRows() {
		int rows = 0;
		// Sums the rows over all sets. The sum is zero when no rows were added, since addRows
		// never stores an empty set.
		for (OlapReportResultDataSet dataSet : dataSets) rows += dataSet.getRows().length;
		return rows;
	}
}
