/*
 * A plain subclass of GenericJDBCInfo whose constructor passes every argument through. The meta
 * data columns and upper-case function stay at the defaults.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Composite Information Server source.
 */
public class CompositeInformationServerInfo extends GenericJDBCInfo {

	public CompositeInformationServerInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
