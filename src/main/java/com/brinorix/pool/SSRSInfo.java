/*
 * An immutable holder for the five connection values of a reporting services source. The
 * constructor stores them as given, with no checks, and the getters return them unchanged, nulls
 * included.
 */
package com.brinorix.pool;

/**
 * Connection details of a reporting services source.
 */
public class SSRSInfo {

	private final String driverClass;
	private final String url;
	private final String userName;
	private final String password;
	private final String reportPath;

	/**
	 * Argument order matters: all five are Strings, so swapping url and reportPath, or userName
	 * and password, compiles without error.
	 */
	public SSRSInfo(String driverClass, String url, String userName, String password, String reportPath) {
		this.driverClass = driverClass;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.reportPath = reportPath;
	}

	/** The driver class (the source's ConnectionDriver) */
	public String getDriverClass() {
		return driverClass;
	}

	/** The report server URL */
	public String getUrl() {
		return url;
	}

	/** The user name to connect with */
	public String getUserName() {
		return userName;
	}

	/** The decrypted password to connect with */
	public String getPassword() {
		return password;
	}

	/** The report folder (the source's DatabasePath) */
	public String getReportPath() {
		return reportPath;
	}
}
