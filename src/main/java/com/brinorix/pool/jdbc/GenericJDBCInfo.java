/*
 * The concrete form of the abstract JDBCInfo. It overrides nothing, so it gives every default
 * answer, and the per-database classes here extend it.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCInfo;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a database with no special handling; also used when the type is not known.
 */
public class GenericJDBCInfo extends JDBCInfo {

	public GenericJDBCInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
