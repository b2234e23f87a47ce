/*
 * Adds no behaviour to GenericJDBCInfo: its single constructor forwards driver class, URL,
 * metadata, database type and product name to the superclass unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Treasure Data source queried through Presto.
 */
public class TreasureDataPrestoInfo extends GenericJDBCInfo {

	public TreasureDataPrestoInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
