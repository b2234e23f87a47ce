/*
 * Passes its arguments through to GenericJDBCInfo and adds nothing, so UPPER is used and table
 * names are not treated as padded.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an Exasol database.
 */
public class ExasolInfo extends GenericJDBCInfo {

	public ExasolInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
