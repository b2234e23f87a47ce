/*
 * Inherits every answer from GenericJDBCInfo, so SQL built for this database upper-cases with
 * UPPER and expects standard meta data columns.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an Aster database.
 */
public class AsterInfo extends GenericJDBCInfo {

	public AsterInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
