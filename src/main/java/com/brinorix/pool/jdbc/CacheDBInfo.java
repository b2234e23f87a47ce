/*
 * Forwards its five arguments unchanged and overrides no method, so every answer matches a
 * GenericJDBCInfo built from the same arguments.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Cache database.
 */
public class CacheDBInfo extends GenericJDBCInfo {

	public CacheDBInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
