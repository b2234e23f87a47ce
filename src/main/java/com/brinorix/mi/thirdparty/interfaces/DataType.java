/*
 * Fixes the value types a third-party column or filter can declare; ColumnMetaData and
 * FilterMetaData each carry one, and the rows from execute must use the Java classes listed above
 * for each type.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * The type of a third-party column or filter. The names are the codes a field template stores
 * as its converted data type (ReportFieldTemplate.ConvertedDataType). A data source returns the
 * values of a column as: INTEGER and SHORT any integral Number, NUMERIC any Number, BOOLEAN
 * Boolean, DATE java.sql.Date, TIMESTAMP java.sql.Timestamp, BLOB byte[]; the other types any
 * object, used as its text. A value of another class is read as null.
 */
public enum DataType {
	TEXT, INTEGER, SHORT, NUMERIC, BOOLEAN, DATE, TIMESTAMP, TIME, ARRAY, BLOB
}
