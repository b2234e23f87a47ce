/*
 * Adds nothing to GenericJDBCInfo; the only constructor passes driver class, URL, metadata,
 * database type and product name straight up.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a NuoDB database.
 */
public class NuoDBnfo extends GenericJDBCInfo {

	public NuoDBnfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
