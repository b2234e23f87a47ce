/*
 * Wraps one pooled JDBC connection for a single unit of work. The constructor takes the connection
 * from DBConnectionManager, the do* methods run whatever text the last setStmtString call left,
 * and disconnect() hands the connection back. Plain statements from doSelect are kept in
 * openStatements until closeResultSet or disconnect closes them. Statements from prepareStatement
 * belong to the connection's cache and are never kept here. After disconnect the connection field
 * is null, so every method except disconnect and setStmtString then throws NullPointerException.
 */
package com.brinorix.util;

import com.brinorix.pool.DBConnection;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCInfo;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A unit of work on the application database: holds one pooled connection (auto-commit off) from
 * creation until disconnect(). SQL text is set with setStmtString and run with doSelect, doUpdate
 * or doInsert. Work is kept only by commit(); disconnect() rolls back anything not committed and
 * returns the connection to the pool.
 */
public class DBAction {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(DBAction.class.getName());

	/** The source of the connection: null, the application pool */
	private final Integer sourceId = null;

	/** The connection, null once disconnected */
	private DBConnection connection = null;

	/** The SQL text for the next do* call */
	private String stmtString = null;

	/** Statements made by doSelect whose result sets are still open */
	private final ArrayList<Statement> openStatements = new ArrayList<Statement>();

	/**
	 * Takes a connection from the application pool
	 */
	public DBAction() throws Exception {
		this(null);
	}

	/**
	 * Takes a connection from the application pool
	 * 
	 * @param purpose	What the connection is for, for the log
	 */
	public DBAction(String purpose) throws Exception {
		// sourceId is always null here, so every DBAction draws from the same pool that disconnect
		// later returns the connection to.
		connection = DBConnectionManager.getInstance().getConnection(this, sourceId, purpose, false, null);
	}

	/**
	 * Sets the SQL text run by the next doSelect, doUpdate or doInsert
	 */
	public void setStmtString(String stmtString) {
		this.stmtString = stmtString;
	}

	/**
	 * Runs the SQL text as a query. The result set is closed with closeResultSet.
	 */
	public ResultSet doSelect() throws SQLException {
		return doSelect(0);
	}

	/**
	 * Runs the SQL text as a query returning at most maxRows rows (zero for all). The result set is
	 * closed with closeResultSet.
	 */
	public ResultSet doSelect(int maxRows) throws SQLException {
		Statement stmt = connection.createStatement();
		try {
			if (maxRows > 0) {
				stmt.setMaxRows(maxRows);
			}
			// The statement is added to openStatements only after the query succeeds; on failure
			// it is closed below and never reaches the list.
			ResultSet rs = stmt.executeQuery(stmtString);
			openStatements.add(stmt);
			return rs;
		} catch (SQLException ex) {
			LOG.error("Error in query: " + ex + "\n" + stmtString);
			stmt.close();
			throw ex;
		}
	}

	/**
	 * Runs the SQL text as an update, delete, insert or DDL statement
	 * 
	 * @return	The number of rows changed (zero for statements that change no rows)
	 */
	public int doUpdate() throws SQLException {
		Statement stmt = connection.createStatement();
		try {
			stmt.execute(stmtString);
			// getUpdateCount is -1 when the statement produced a result set or no count, so a
			// SELECT run here returns 0 rather than -1.
			return Math.max(stmt.getUpdateCount(), 0);
		} catch (SQLException ex) {
			LOG.error("Error in update: " + ex + "\n" + stmtString);
			throw ex;
		} finally {
			// The statement is closed on both paths, so doUpdate leaves no statement open, unlike
			// doSelect.
			stmt.close();
		}
	}

	/**
	 * Runs the SQL text as an insert
	 * 
	 * @return	The number of rows inserted
	 */
	public int doInsert() throws SQLException {
		return doUpdate();
	}

	/**
	 * Gets a prepared statement for the SQL text from the connection's statement cache. The
	 * statement is shared: callers synchronize on it and must not close it.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	/**
	 * Closes a result set, and its statement when doSelect made it. Null is ignored.
	 */
	public void closeResultSet(ResultSet rs) throws SQLException {
		if (rs == null) {
			return;
		}
		// The statement is read before the result set is closed, because JDBC lets a closed result
		// set refuse getStatement.
		Statement stmt = rs.getStatement();
		rs.close();
		// remove returns true only for statements that doSelect made and has not yet released. A
		// result set from a shared prepared statement therefore leaves that statement open, and a
		// second call for the same result set does not close its statement twice.
		if (stmt != null && openStatements.remove(stmt)) {
			stmt.close();
		}
	}

	/**
	 * Commits the work done so far
	 */
	public void commit() throws SQLException {
		// Commits on the underlying JDBC connection; work done after this is still undone by
		// disconnect's rollback unless commit is called again.
		connection.getConnection().commit();
	}

	/**
	 * Rolls back work not committed, closes the statements left open and returns the connection to
	 * the pool. Calling it again does nothing.
	 */
	public void disconnect() throws Exception {
		if (connection == null) {
			return;
		}
		DBConnection freed = connection;
		// The field is cleared before any other work, so a repeated call returns at once even when
		// the rollback below fails.
		connection = null;
		try {
			for (Statement stmt : openStatements) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					// A failing close is logged and skipped so that the remaining statements are
					// still closed.
					LOG.debug("Error closing statement: " + ex);
				}
			}
			openStatements.clear();
			freed.getConnection().rollback();
		} finally {
			// This runs in finally, so the connection goes back to the pool even when rollback
			// throws; that exception still reaches the caller.
			DBConnectionManager.getInstance().freeConnection(sourceId, freed);
		}
	}

	/**
	 * Gets the JDBC meta data of the connection
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getConnection().getMetaData();
	}

	/**
	 * Gets the type of the database
	 */
	public DBType getDbType() {
		return getDBInfo().getDbType();
	}

	/**
	 * Gets the details of the database
	 */
	public JDBCInfo getDBInfo() {
		return connection.getJDBCInfo();
	}
}
