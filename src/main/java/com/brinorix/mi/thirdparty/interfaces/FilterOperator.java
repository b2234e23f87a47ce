/*
 * Lists the comparison codes a FilterData can carry; which of them a column or filter supports
 * comes from the operator array in its metadata, and the value's shape follows from the operator
 * as described above.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * The filter operators. The names are the codes a report filter stores as its column operator
 * (ReportFilter.ColumnOperator). The value of a filter is one value, a list of two values for
 * BETWEEN and NOTBETWEEN, a list for INLIST and NOTINLIST, none for ISNULL and ISNOTNULL. The
 * operators ending in COLUMN compare a column with another column of the same row.
 */
public enum FilterOperator {
	EQUAL, NOTEQUAL, GREATER, GREATEREQUAL, LESS, LESSEQUAL, BETWEEN, NOTBETWEEN, INLIST, NOTINLIST,
	CONTAINS, NOTCONTAINS, STARTSWITH, ISNULL, ISNOTNULL,
	EQUALCOLUMN, NOTEQUALCOLUMN, GREATERCOLUMN, GREATEREQUALCOLUMN, LESSCOLUMN, LESSEQUALCOLUMN
}
