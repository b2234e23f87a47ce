/*
 * Carried by each ColumnMetaData; it decides whether the column's values are grouped or
 * aggregated.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * The role of a third-party column: a dimension that rows are grouped by, or a metric whose
 * values are aggregated.
 */
public enum FieldType {
	DIMENSION, METRIC
}
