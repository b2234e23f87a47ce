/*
 * Gives command-line tools the application database pool the web application uses.
 * createAppConnectionString first fills APPDBDRIVER and APPDBURL from the database properties; the
 * caller then passes those, with the login and pool sizes, to init; shutdown closes all pools at
 * the end. Failures are printed to standard error rather than thrown, so a later use of the pool
 * is where they surface.
 */
package com.brinorix.standalone.util;

import com.brinorix.pool.DBConnectionManager;

import java.util.Properties;

/**
 * The application database connection of a command-line tool: builds the JDBC driver and URL from
 * the tool's properties, opens the application pool (source 0) on it, and shuts the pool down at
 * the end, so that the tool's managers and caches work as they do in the web application.
 */
public final class DBConnectivity {

	/** The property the driver class is put in */
	public static final String APP_DB_DRIVER = "APPDBDRIVER";
	/** The property the JDBC URL is put in */
	public static final String APP_DB_URL = "APPDBURL";

	/**
	 * Only static methods; never instantiated.
	 */
	private DBConnectivity() {
	}

	/**
	 * Puts the driver (APPDBDRIVER) and URL (APPDBURL) of the application database into props,
	 * from its upper-cased keys DATABASETYPE, DATABASEHOSTNAME, DATABASEPORT and DATABASENAME (and,
	 * for SQLSERVER, AUTHENTICATION and LOGONDOMAIN). HSQLDB: without a port, DATABASENAME is the
	 * path of a file database, closed when its last connection is; with a port, a database of an
	 * HSQLDB server. SQLSERVER: the jTDS driver, with the domain for WINDOWS authentication. Any other
	 * type is reported and leaves both unset.
	 */
	public static void createAppConnectionString(Properties props) {
		// A missing DATABASETYPE becomes the empty text, which falls to the invalid-type branch.
		String type = props.getProperty("DATABASETYPE", "").toUpperCase();
		String host = props.getProperty("DATABASEHOSTNAME");
		String port = props.getProperty("DATABASEPORT");
		String name = props.getProperty("DATABASENAME");

		if ("HSQLDB".equals(type)) {
			props.setProperty(APP_DB_DRIVER, "org.hsqldb.jdbc.JDBCDriver");
			if (port == null) {
				props.setProperty(APP_DB_URL, "jdbc:hsqldb:file:" + name + ";shutdown=true");
			} else {
				props.setProperty(APP_DB_URL, "jdbc:hsqldb:hsql://" + host + ":" + port + "/" + name);
			}
		} else if ("SQLSERVER".equals(type)) {
			props.setProperty(APP_DB_DRIVER, "net.sourceforge.jtds.jdbc.Driver");
			StringBuilder url = new StringBuilder("jdbc:jtds:sqlserver://").append(host);
			// The port is optional here; without it the driver's default port applies.
			if (port != null) url.append(':').append(port);
			url.append('/').append(name);
			// The domain is added only for WINDOWS authentication, compared without regard to
			// case.
			if ("WINDOWS".equalsIgnoreCase(props.getProperty("AUTHENTICATION"))) {
				url.append(";domain=").append(props.getProperty("LOGONDOMAIN"));
			}
			props.setProperty(APP_DB_URL, url.toString());
		} else {
			// Neither property is set, so a later init gets nulls for driver and URL.
			System.err.println("Invalid property: DatabaseType");
		}
	}

	/**
	 * Opens the application pool. A failure is printed; the first use of the pool then fails.
	 *
	 * @param driver - JDBC driver class
	 * @param url - JDBC URL
	 * @param user - database user
	 * @param password - the user's password, not encrypted
	 * @param minConnections - connections opened at once
	 * @param maxConnections - most connections open
	 * @param timeout - seconds a connection may be held
	 * @param recycle - hours after which a connection is replaced, 0 for never
	 */
	public static void init(String driver, String url, String user, String password, String minConnections,
			String maxConnections, String timeout, String recycle) {
		try {
			// Timeout is converted from seconds to milliseconds and recycle from hours: recycle
			// "0.5" gives 0.5 × 3600 × 1000 = 1,800,000 ms. A text that is not a number throws and
			// is printed by the catch below.
			DBConnectionManager.getInstance().initialiseAppPool(Integer.parseInt(minConnections),
				Integer.parseInt(maxConnections), Long.parseLong(timeout) * 1000L,
				(long) (Float.parseFloat(recycle) * 3600 * 1000.0), driver, url, user, password, false, 20, 0, null,
				false, false, false);
		} catch (Exception e) {
			System.err.println("Unable to connect to the database: " + e);
		}
	}

	/**
	 * Closes the pools, so that the tool can end.
	 */
	public static void shutdown() {
		// Closes every pool of the shared manager, not only the application pool.
		DBConnectionManager.getInstance().shutdown();
	}
}
