/*
 * Matches rows of a child data set against one parent row at a time. The constructor resolves each
 * associated field pair to a column pair once, setParentRow selects the parent row, and test
 * compares every column pair. The predicate can be reused as ResultUtil.filterData's predicate for
 * one parent row after another.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportAssociateFieldBean;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.OlapDataSet;
import com.brinorix.mi.util.ResultSetDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Accepts the rows of a child report's data that match a row of the parent report's data: every
 * associated field pair holds the same value (SimpleValueMatcher). Pairs whose field is missing
 * from either data set are left out.
 */
public class AppendJoinPredicate implements Predicate<Object[]> {

	private final List<int[]> columnPairs = new ArrayList<int[]>();
	private final ValueMatcher matcher = new SimpleValueMatcher();
	/**
	 * Must be set before test is called; the same predicate is reused for each parent row.
	 */
	private Object[] parentRow = null;

	/**
	 * @param parent - the parent report's data
	 * @param child - the child report's data
	 * @param fields - the pairs of a parent field and the child field it matches
	 */
	public AppendJoinPredicate(DataSet parent, DataSet child, List<ReportAssociateFieldBean> fields) {
		for (ReportAssociateFieldBean field : fields) {
			int parentColumn = findColumn(parent, field.getParentFieldId());
			int childColumn = findColumn(child, field.getChildFilterId());
			// A pair is kept only when both fields resolve to a column. If none resolve, the list
			// stays empty and test accepts every child row.
			if (parentColumn >= 0 && childColumn >= 0) {
				columnPairs.add(new int[] { parentColumn, childColumn });
			}
		}
	}

	/**
	 * Only ResultSetDataSet and OlapDataSet expose field ids. Any other data set, a null field id,
	 * or a field that is not found gives -1, and the first matching column wins.
	 */
	private static int findColumn(DataSet data, Integer fieldId) {
		Integer[] fieldIds = null;
		if (data instanceof ResultSetDataSet) fieldIds = ((ResultSetDataSet) data).getFieldIds();
		else if (data instanceof OlapDataSet) fieldIds = ((OlapDataSet) data).getResult().getFieldIds();
		if (fieldIds != null && fieldId != null) {
			for (int i = 0; i < fieldIds.length; i++) {
				if (fieldId.equals(fieldIds[i])) return i;
			}
		}
		return -1;
	}

	/** The parent row the child rows are matched with */
	public void setParentRow(Object[] parentRow) {
		this.parentRow = parentRow;
	}

	public boolean test(Object[] childRow) {
		for (int[] pair : columnPairs) {
			// Returns false at the first column pair whose values differ.
			if (!matcher.isEqual(parentRow[pair[0]], childRow[pair[1]], 0)) return false;
		}
		return true;
	}
}
