/*
 * Holds the values read once from a connection's meta data, together with the detected type, and
 * answers dialect questions with defaults that subclasses override. All fields are set in the
 * constructor; only the two versions can stay at their zero default.
 */
package com.brinorix.pool;

import java.sql.DatabaseMetaData;

import org.apache.log4j.Logger;

/**
 * What the SQL building code needs to know about the database behind a JDBC pool. The values are
 * read once from the meta data of the pool's first connection; subclasses in com.brinorix.pool.jdbc
 * change the answers where a database differs.
 */
public abstract class JDBCInfo {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(JDBCInfo.class.getName());

	/**
	 * Kept only for isOdbcSource and the debug messages.
	 */
	private final String url;
	private final DBType dbType;
	private final String productName;
	private int jdbcDriverMajorVersion = 0;
	private int dbMajorVersion = 0;

	/**
	 * @param driverClass	The JDBC driver class name
	 * @param url			The connection URL
	 * @param metaData		The meta data of a connection to the database
	 * @param dbType		The detected database type, null when not known
	 * @param productName	The database product name reported by the driver
	 */
	protected JDBCInfo(String driverClass, String url, DatabaseMetaData metaData, DBType dbType, String productName) {
		this.url = url;
		this.dbType = dbType;
		this.productName = productName;

		// Drivers that do not implement a version call leave that version at zero.
		try {
			// Catching Throwable instead of SQLException also covers errors from drivers built
			// against older JDBC interfaces. It covers a null metaData too, which throws
			// NullPointerException here and leaves both versions at zero.
			jdbcDriverMajorVersion = metaData.getDriverMajorVersion();
		} catch (Throwable th) {
			LOG.debug("Driver major version not available for " + url + ": " + th);
		}
		try {
			// Tried separately, so a failed driver version call does not stop the database version
			// from being read.
			dbMajorVersion = metaData.getDatabaseMajorVersion();
		} catch (Throwable th) {
			LOG.debug("Database major version not available for " + url + ": " + th);
		}
	}

	/** The detected database type, null when the database is not known */
	public DBType getDbType() {
		return dbType;
	}

	/** The major version of the JDBC driver */
	public int getJdbcDriverMajorVersion() {
		return jdbcDriverMajorVersion;
	}

	/** The major version of the database */
	public int getDbMajorVersion() {
		return dbMajorVersion;
	}

	/** The database product name reported by the driver */
	public String getJdbcProductName() {
		return productName;
	}

	/** True when the database is reached through the JDBC-ODBC bridge */
	public boolean isOdbcSource() {
		// Case-insensitive, and false for a null URL: "JDBC:ODBC:Sales" gives true.
		return url != null && url.toLowerCase().startsWith("jdbc:odbc:");
	}

	/** True when the driver pads table names in its meta data with spaces */
	public boolean hasPaddedTableNames() {
		return false;
	}

	/** True when the driver's getTables column names cannot be used and the standard names must be */
	public boolean requiresMetaDataColumnsBeExplicitlySet() {
		return false;
	}

	/** The SQL function that upper-cases a string, empty when there is none */
	public String toUpper() {
		// AccessInfo returns "UCASE" instead.
		return "UPPER";
	}
}
