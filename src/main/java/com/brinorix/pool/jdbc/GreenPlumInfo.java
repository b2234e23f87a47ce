/*
 * Forwards its arguments and overrides nothing, so it answers exactly as GenericJDBCInfo does for
 * the same meta data.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Greenplum database.
 */
public class GreenPlumInfo extends GenericJDBCInfo {

	public GreenPlumInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
