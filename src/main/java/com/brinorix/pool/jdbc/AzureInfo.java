/*
 * A pass-through subclass: the constructor forwards its arguments, and JDBCInfo reads the driver
 * and database major versions from the meta data.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of an Azure SQL database.
 */
public class AzureInfo extends GenericJDBCInfo {

	public AzureInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
