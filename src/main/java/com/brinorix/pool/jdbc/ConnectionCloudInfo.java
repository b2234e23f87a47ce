/*
 * Inherits everything from GenericJDBCInfo. The product name and type given to the constructor are
 * returned unchanged by the JDBCInfo getters.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a connection cloud source.
 */
public class ConnectionCloudInfo extends GenericJDBCInfo {

	public ConnectionCloudInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
