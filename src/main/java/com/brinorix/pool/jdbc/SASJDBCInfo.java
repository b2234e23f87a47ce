/*
 * A subtype of GenericJDBCInfo that overrides nothing; construction passes every argument,
 * metadata included, straight to the superclass.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a SAS source.
 */
public class SASJDBCInfo extends GenericJDBCInfo {

	public SASJDBCInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
