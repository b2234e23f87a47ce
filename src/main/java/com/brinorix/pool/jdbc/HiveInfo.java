/*
 * Inherits all answers from GenericJDBCInfo; its constructor only forwards the driver class, URL,
 * meta data, type and product name.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Hive source.
 */
public class HiveInfo extends GenericJDBCInfo {

	public HiveInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
