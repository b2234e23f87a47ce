/*
 * A separate subtype of GenericJDBCInfo with no behaviour of its own; the constructor forwards all
 * five arguments unchanged.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Vertica database.
 */
public class VerticaInfo extends GenericJDBCInfo {

	public VerticaInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
