/*
 * Adds no behaviour to GenericJDBCInfo: its one constructor forwards driver class, URL, metadata,
 * database type and product name unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a source reached through a Simba driver.
 */
public class SimbaInfo extends GenericJDBCInfo {

	public SimbaInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
