/*
 * Adds no behavior of its own. Construction reads versions through JDBCInfo, and all dialect
 * answers keep their defaults.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a columnar database source.
 */
public class ColumnarDBInfo extends GenericJDBCInfo {

	public ColumnarDBInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
