/*
 * An immutable holder for the five connection values of an XMLA source, stored as given by the
 * constructor with no checks and returned unchanged by the getters.
 */
package com.brinorix.pool;

/**
 * Connection details of an XMLA (OLAP) source.
 */
public class XMLAInfo {

	private final String driverClass;
	private final String url;
	private final String userName;
	private final String password;
	private final String catalog;

	/**
	 * All arguments are Strings, so a swapped url and catalog, or user name and password, is not
	 * caught at compile time.
	 */
	public XMLAInfo(String driverClass, String url, String userName, String password, String catalog) {
		this.driverClass = driverClass;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.catalog = catalog;
	}

	/** The driver class (the source's ConnectionDriver) */
	public String getDriverClass() {
		return driverClass;
	}

	/** The XMLA server URL */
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

	/** The catalog (the source's DatabasePath) */
	public String getCatalog() {
		return catalog;
	}
}
