/*
 * A column offers a subset of these, and a query copy of the column carries the one selected.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * The aggregations a third-party data source may apply to a column. The names are the codes a
 * report field stores as its group function (ReportField.GroupFunctionCode).
 */
public enum AggregationType {
	SUM, AVG, COUNT, COUNTDISTINCT, MIN, MAX
}
