/*
 * Adds nothing to GenericJDBCInfo; each answer, including the UPPER function and standard meta
 * data columns, is the inherited default.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a FoxPro database.
 */
public class FoxProInfo extends GenericJDBCInfo {

	public FoxProInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
