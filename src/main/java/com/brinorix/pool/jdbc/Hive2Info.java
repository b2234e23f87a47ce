/*
 * Overrides nothing; the constructor passes everything to GenericJDBCInfo, so dialect answers are
 * the JDBCInfo defaults.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a HiveServer2 source.
 */
public class Hive2Info extends GenericJDBCInfo {

	public Hive2Info(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
