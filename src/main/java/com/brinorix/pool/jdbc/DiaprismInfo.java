/*
 * A subclass with no overrides. Versions missing from the driver stay at zero, and all other
 * answers are the JDBCInfo defaults.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Diaprism source.
 */
public class DiaprismInfo extends GenericJDBCInfo {

	public DiaprismInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
