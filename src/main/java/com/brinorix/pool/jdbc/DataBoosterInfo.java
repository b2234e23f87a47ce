/*
 * Forwards construction to GenericJDBCInfo and overrides nothing, so isOdbcSource depends only on
 * whether the URL starts with "jdbc:odbc:".
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a DataBooster source.
 */
public class DataBoosterInfo extends GenericJDBCInfo {

	public DataBoosterInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
