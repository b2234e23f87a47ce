/*
 * Opens an olap4j connection for one XMLA source in the constructor, runs MDX through it, and
 * closes it in disconnect. The connection details come from the XMLAInfo held by the pool manager;
 * the DBAction argument is not read by this code. The order of calls matters: construct, run
 * queries, then disconnect once. After disconnect the connection field is null, so executeQuery
 * has nothing to run on.
 */
package com.brinorix.mi.olap;

import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.XMLAInfo;
import com.brinorix.util.DBAction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;

/**
 * A connection to an OLAP (XMLA) source, as DBAction is one to a database: an olap4j connection
 * through the driver, URL, user, password and catalog of the source's pool, until disconnect().
 */
public class XMLAAction {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(XMLAAction.class.getName());

	private OlapConnection connection = null;

	/**
	 * Connects to the source.
	 *
	 * @param action	The caller's connection to the application database (the source's pool reads
	 * 					the source with a connection of its own)
	 * @param sourceId	The XMLA source
	 * @param purpose	What the connection is for, for the log
	 * @throws Exception	If the source is not an XMLA source, its driver cannot be loaded or the
	 * 						connection cannot be made
	 */
	public XMLAAction(DBAction action, Integer sourceId, String purpose) throws Exception {
		XMLAInfo info = DBConnectionManager.getInstance().getXMLAInfo(sourceId);
		if (info == null) {
			throw new Exception("Source " + sourceId + " is not an XMLA source");
		}
		// Loads the driver class by name so that DriverManager can find it.
		Class.forName(info.getDriverClass());
		Properties properties = new Properties();
		// User and password go into the properties only when they are set; a missing value is left
		// out rather than set to empty.
		if (info.getUserName() != null) {
			properties.setProperty("user", info.getUserName());
		}
		if (info.getPassword() != null) {
			properties.setProperty("password", info.getPassword());
		}
		LOG.debug("Connecting to XMLA source " + sourceId + " for " + purpose);
		Connection jdbcConnection = DriverManager.getConnection(info.getUrl(), properties);
		try {
			// unwrap and setCatalog can throw SQLException. The catch closes the plain JDBC
			// connection so it is not left open, then rethrows.
			OlapConnection olapConnection = jdbcConnection.unwrap(OlapConnection.class);
			if (info.getCatalog() != null) {
				olapConnection.setCatalog(info.getCatalog());
			}
			// The field is set only after the catalog step succeeds, so a failed constructor
			// leaves nothing to disconnect.
			connection = olapConnection;
		} catch (SQLException e) {
			jdbcConnection.close();
			throw e;
		}
	}

	/**
	 * Runs an MDX query
	 */
	public CellSet executeQuery(String mdx) throws OlapException {
		// A new statement is created for every query and is not closed here.
		return connection.createStatement().executeOlapQuery(mdx);
	}

	public void disconnect() throws SQLException {
		if (connection != null) {
			connection.close();
			// Setting the field to null makes a second disconnect do nothing.
			connection = null;
		}
	}
}
