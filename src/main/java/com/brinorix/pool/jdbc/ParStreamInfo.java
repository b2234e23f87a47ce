/*
 * A subtype of GenericJDBCInfo that overrides nothing; construction passes every argument,
 * metadata included, straight to the superclass.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a ParStream database.
 */
public class ParStreamInfo extends GenericJDBCInfo {

	public ParStreamInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
