/*
 * No overrides: this type gets the default answers, with versions read once from the meta data
 * during construction.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a DB2 database.
 */
public class DB2Info extends GenericJDBCInfo {

	public DB2Info(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
