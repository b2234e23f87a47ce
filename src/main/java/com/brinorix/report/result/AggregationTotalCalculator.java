/*
 * Tells ResultUtil.reaggregate, for each column index, whether to total a group with a plain
 * AggregationType or with a custom total computed from the group's rows.
 */
package com.brinorix.report.result;

/**
 * Tells ResultUtil.reaggregate how each aggregated column is aggregated.
 */
public interface AggregationTotalCalculator {

	/** The plain aggregations */
	enum AggregationType {
		/**
		 * COUNTDISTINCT differs from COUNT only in skipping values the matcher finds equal; MIN
		 * and MAX compare values with SimpleValueComparator.
		 */
		SUM, AVG, COUNT, COUNTDISTINCT, MIN, MAX
	}

	/**
	 * The aggregation of a column, null when its total is calculated from the rows of the group
	 * (calculateCalculatedTotal)
	 */
	AggregationType getAggregationType(int columnIndex);

	/**
	 * The total of a column whose aggregation is not a plain one.
	 *
	 * @param detailRecords - the rows of the group
	 * @param columnIndex - the column
	 */
	Object calculateCalculatedTotal(Object[][] detailRecords, int columnIndex);
}
