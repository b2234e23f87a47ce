/*
 * Keeps all GenericJDBCInfo defaults. The meta data passed in is read only for the two major
 * versions, which are zero when unavailable.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Google BigQuery source.
 */
public class BigQueryInfo extends GenericJDBCInfo {

	public BigQueryInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
