/*
 * Static helpers on rows held as Object arrays: remapping columns, filtering by a predicate,
 * grouping with totals, and listing distinct values. Equality of values goes through a
 * ValueMatcher the caller passes in.
 */
package com.brinorix.report.result;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Operations on the rows of generated report data (each row an Object[] of column values).
 */
public class ResultUtil {

	private ResultUtil() {
	}

	/**
	 * Replaces each row, in place, with a row whose column i is the old row's column map[i]. The
	 * map may repeat or drop columns.
	 */
	public static void remapColumns(Object[][] data, int[] map) {
		// Rows are replaced by new arrays, so other references to the old rows keep the old
		// columns. Every map entry must be a valid index into each row; for example, row [a, b, c]
		// with map {2, 0, 0} becomes [c, a, a].
		for (int i = 0; i < data.length; i++) {
			Object[] row = new Object[map.length];
			for (int j = 0; j < map.length; j++) {
				row[j] = data[i][map[j]];
			}
			data[i] = row;
		}
	}

	/**
	 * The rows the predicate accepts, in their order.
	 */
	public static Object[][] filterData(Object[][] data, Predicate<Object[]> predicate) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : data) {
			// Accepted rows are kept as the same arrays, not as copies.
			if (predicate.test(row)) rows.add(row);
		}
		return rows.toArray(new Object[rows.size()][]);
	}

	/**
	 * Groups the rows by the values of the group columns (equal as the matcher says) and gives one
	 * row per group, in the order the groups first appear: the group columns hold the group's
	 * values, each aggregate column the aggregate of its values in the group (nulls left out; COUNT
	 * and COUNTDISTINCT give a Long, SUM of whole numbers a Long and otherwise a BigDecimal, AVG a
	 * BigDecimal, MIN and MAX the value as it is), and any other column null.
	 *
	 * @param data - the rows
	 * @param groupColumns - the columns the rows are grouped by
	 * @param aggregateColumns - the aggregated columns
	 * @param calculator - how each aggregated column is aggregated
	 * @param matcher - decides whether two values are the same
	 * @return the aggregated rows
	 */
	public static Object[][] reaggregate(Object[][] data, List<Integer> groupColumns, List<Integer> aggregateColumns,
			AggregationTotalCalculator calculator, ValueMatcher matcher) {
		List<List<Object[]>> groups = new ArrayList<List<Object[]>>();
		for (Object[] row : data) {
			List<Object[]> group = null;
			// Each row is compared with the first row of every group found so far, so the work
			// grows with rows times groups. The first group that matches on all group columns
			// takes the row.
			for (List<Object[]> candidate : groups) {
				boolean same = true;
				for (Integer col : groupColumns) {
					if (!matcher.isEqual(candidate.get(0)[col], row[col], 0)) {
						same = false;
						break;
					}
				}
				if (same) {
					group = candidate;
					break;
				}
			}
			if (group == null) {
				group = new ArrayList<Object[]>();
				groups.add(group);
			}
			group.add(row);
		}

		Object[][] result = new Object[groups.size()][];
		for (int g = 0; g < result.length; g++) {
			List<Object[]> group = groups.get(g);
			// The output row has the length of the group's first row and starts as all null. Group
			// values are copied from that first row without unwrapping ReportDataValue.
			Object[] row = new Object[group.get(0).length];
			for (Integer col : groupColumns) {
				row[col] = group.get(0)[col];
			}
			for (Integer col : aggregateColumns) {
				AggregationTotalCalculator.AggregationType type = calculator.getAggregationType(col);
				// A null type hands the whole group to the calculator as a fresh array. Example:
				// rows (A, 1), (B, 2), (A, 3) grouped by column 0 with SUM on column 1 give (A, 4)
				// and (B, 2), both as Longs.
				if (type == null) {
					row[col] = calculator.calculateCalculatedTotal(group.toArray(new Object[group.size()][]), col);
				} else {
					row[col] = aggregate(type, group, col, matcher);
				}
			}
			result[g] = row;
		}
		return result;
	}

	private static Object aggregate(AggregationTotalCalculator.AggregationType type, List<Object[]> group, int col, ValueMatcher matcher) {
		List<Object> values = new ArrayList<Object>();
		for (Object[] row : group) {
			Object value = row[col];
			if (value instanceof ReportDataValue) value = ((ReportDataValue) value).getRawValue();
			// Nulls are dropped before counting, so COUNT counts non-null values only.
			if (value == null) continue;
			if (type == AggregationTotalCalculator.AggregationType.COUNTDISTINCT) {
				boolean seen = false;
				for (Object other : values) {
					if (matcher.isEqual(other, value, 0)) {
						seen = true;
						break;
					}
				}
				if (seen) continue;
			}
			values.add(value);
		}

		switch (type) {
			case COUNT:
			case COUNTDISTINCT:
				return Long.valueOf(values.size());
			case MIN:
			case MAX:
				Object best = null;
				SimpleValueComparator comparator = new SimpleValueComparator();
				for (Object value : values) {
					// The first value seeds best. A later value replaces it only when strictly
					// smaller for MIN or larger for MAX, so among ties the first value wins; with
					// no values the result is null.
					int cmp = (best == null) ? 0 : comparator.compare(value, best);
					if (best == null || (type == AggregationTotalCalculator.AggregationType.MIN ? cmp < 0 : cmp > 0)) best = value;
				}
				return best;
			default:
				// Only SUM and AVG reach here; each value is added through its text unless it
				// already is a BigDecimal. Example: Integer 1 plus Double 2.5 gives BigDecimal
				// 3.5, and AVG of 1 and 2 is 3 divided by 2 at 16 significant digits, giving 1.5.
				if (values.isEmpty()) return null;
				BigDecimal sum = BigDecimal.ZERO;
				boolean whole = true;
				for (Object value : values) {
					whole &= (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte);
					sum = sum.add(value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
				}
				if (type == AggregationTotalCalculator.AggregationType.AVG) {
					return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
				}
				return whole ? (Object) Long.valueOf(sum.longValue()) : sum;
		}
	}

	/**
	 * The distinct values of a column, in the order they first appear, values the matcher finds
	 * equal counted once.
	 *
	 * @param data - the rows
	 * @param column - the column
	 * @param matcher - decides whether two values are the same
	 * @param includeNull - true to count null as a value, false to leave it out
	 * @return the values
	 */
	public static List<Object> getUniqueValues(Object[][] data, int column, ValueMatcher matcher, boolean includeNull) {
		List<Object> values = new ArrayList<Object>();
		for (Object[] row : data) {
			Object value = row[column];
			// With includeNull true, null is compared through the matcher like any other value;
			// the first value of each kind is the one kept.
			if (value == null && !includeNull) continue;
			boolean found = false;
			for (Object known : values) {
				if (matcher.isEqual(known, value, 0)) {
					found = true;
					break;
				}
			}
			if (!found) values.add(value);
		}
		return values;
	}
}
