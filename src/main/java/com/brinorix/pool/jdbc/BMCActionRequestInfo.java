/*
 * Overrides nothing; the constructor only forwards to GenericJDBCInfo, so table names are treated
 * as unpadded and UPPER is the upper-case function.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a BMC Action Request System source.
 */
public class BMCActionRequestInfo extends GenericJDBCInfo {

	public BMCActionRequestInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}
}
