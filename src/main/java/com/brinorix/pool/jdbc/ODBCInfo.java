/*
 * Behaves as GenericJDBCInfo except that isOdbcSource always answers true, whatever the URL or
 * metadata; the constructor forwards all five arguments unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a database reached through the JDBC-ODBC bridge.
 */
public class ODBCInfo extends GenericJDBCInfo {

	public ODBCInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}

	@Override
	public boolean isOdbcSource() {
		return true;
	}
}
