/*
 * No behavior beyond GenericJDBCInfo: the constructor hands its five arguments on, and JDBCInfo
 * reads the major versions.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an H2 database.
 */
public class H2Info extends GenericJDBCInfo {

	public H2Info(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
