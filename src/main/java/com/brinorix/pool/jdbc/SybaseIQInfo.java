/*
 * A separate subtype of GenericJDBCInfo with no behaviour of its own; the constructor forwards all
 * five arguments unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Sybase IQ database.
 */
public class SybaseIQInfo extends GenericJDBCInfo {

	public SybaseIQInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
