/*
 * Keeps all inherited defaults. Construction only forwards, with driver and database versions read
 * once and left at zero on failure.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an HSQLDB database.
 */
public class HSQLDBInfo extends GenericJDBCInfo {

	public HSQLDBInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
