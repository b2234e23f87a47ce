/*
 * Overrides no method of GenericJDBCInfo. The constructor only forwards, leaving version reading
 * and dialect answers to JDBCInfo.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Firebird database.
 */
public class FirebirdInfo extends GenericJDBCInfo {

	public FirebirdInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
