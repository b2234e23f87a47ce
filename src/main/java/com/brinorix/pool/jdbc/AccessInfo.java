/*
 * Changes only the function name that toUpper returns. Version reading, the ODBC check and the
 * other dialect answers come unchanged from JDBCInfo.
 */
package com.brinorix.pool.jdbc;

import com.brinorix.pool.DBType;

import java.sql.DatabaseMetaData;

/**
 * JDBC details of a Microsoft Access database. Access SQL upper-cases with UCASE.
 */
public class AccessInfo extends GenericJDBCInfo {

	public AccessInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		super(driverClass, url, metaData, dbType, productName);
	}

	@Override
	public String toUpper() {
		return "UCASE";
	}
}
