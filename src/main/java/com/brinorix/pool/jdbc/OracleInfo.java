/*
 * Keeps GenericJDBCInfo's behaviour as it is; the single constructor hands driver class, URL,
 * metadata, type and product name on.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an Oracle database.
 */
public class OracleInfo extends GenericJDBCInfo {

	public OracleInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
