/*
 * Adds no behaviour to GenericJDBCInfo: its one constructor forwards driver class, URL, metadata,
 * database type and product name unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a PostgreSQL database.
 */
public class PostgresqlInfo extends GenericJDBCInfo {

	public PostgresqlInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
