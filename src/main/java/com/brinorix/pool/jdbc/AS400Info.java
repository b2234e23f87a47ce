/*
 * Adds nothing to GenericJDBCInfo. The constructor passes its five arguments straight through, so
 * every dialect answer is the JDBCInfo default.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a DB2 for IBM i (AS/400) database.
 */
public class AS400Info extends GenericJDBCInfo {

	public AS400Info(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
