/*
 * Keeps every GenericJDBCInfo default; its constructor does no work beyond forwarding the five
 * arguments.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an Apache Derby database.
 */
public class DerbyInfo extends GenericJDBCInfo {

	public DerbyInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
