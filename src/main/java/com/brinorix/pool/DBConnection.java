/*
 * Wraps one JDBC connection with the timestamps the pool's maintenance reads and a per-connection
 * cache of prepared statements keyed by exact SQL text. An access-ordered map drops the least
 * recently used statement once the cache holds more than psCacheSize. Dropped statements and
 * statements that were never cached wait in a retired list until checkedIn or close closes them,
 * because a caller may still hold them. The pool calls checkedOut and checkedIn around each loan.
 */
package com.brinorix.pool;

import com.brinorix.util.StatementMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A pooled JDBC connection (auto-commit off) with its cache of prepared statements. Statements
 * handed out stay open while the connection is checked out: a statement pushed out of the full
 * cache is closed only when the connection goes back to the pool.
 */
public class DBConnection {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(DBConnection.class.getName());

	/** True when the connection was taken from a secondary source's pool */
	public boolean secondary = false;

	private final Connection connection;
	private final JDBCInfo jdbcInfo;
	private final int fetchSize;
	private final long createdTime;
	private long lastUsedTime;
	private final int psCacheSize;

	/** Prepared statements by SQL text, least recently used first */
	private final LinkedHashMap<String, PreparedStatement> statementCache;

	/** Statements no longer cached, closed at check-in */
	private final ArrayList<PreparedStatement> retiredStatements = new ArrayList<PreparedStatement>();

	/**
	 * @param connection	The open JDBC connection
	 * @param jdbcInfo		The details of the pool's database
	 * @param psCacheSize	How many prepared statements to keep; zero keeps none
	 * @param fetchSize		The fetch size for statements, zero for the driver's default
	 */
	DBConnection(Connection connection, JDBCInfo jdbcInfo, final int psCacheSize, int fetchSize) throws SQLException {
		this.connection = connection;
		this.jdbcInfo = jdbcInfo;
		this.fetchSize = fetchSize;
		this.psCacheSize = psCacheSize;
		// With auto-commit off, each caller must commit or roll back its own work; nothing in this
		// class commits.
		connection.setAutoCommit(false);
		createdTime = System.currentTimeMillis();
		lastUsedTime = createdTime;

		// The third argument true orders the map by access, so each get moves a statement to the
		// end and the eldest entry is the least recently used.
		statementCache = new LinkedHashMap<String, PreparedStatement>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, PreparedStatement> eldest) {
				// This runs after every put. With psCacheSize 2, putting a third SQL text makes
				// the size 3, so the least recently used statement moves to the retired list and
				// leaves the map.
				if (size() > psCacheSize) {
					retiredStatements.add(eldest.getValue());
					StatementMonitor.instance().statementEvicted();
					return true;
				}
				return false;
			}
		};
	}

	/** The JDBC connection */
	public Connection getConnection() {
		return connection;
	}

	/** The details of the database this connection is to */
	public JDBCInfo getJDBCInfo() {
		return jdbcInfo;
	}

	/**
	 * Creates a plain statement with the pool's fetch size. The caller closes it.
	 */
	public Statement createStatement() throws SQLException {
		Statement stmt = connection.createStatement();
		if (fetchSize > 0) {
			stmt.setFetchSize(fetchSize);
		}
		return stmt;
	}

	/**
	 * Gets the prepared statement for a SQL text from the cache, preparing it when it is not there.
	 * The statement is shared: the caller must not close it.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The key is the exact text, so the same query with different spacing or letter case gets
		// its own statement.
		PreparedStatement ps = statementCache.get(sql);
		if (ps != null) {
			StatementMonitor.instance().statementHit();
			return ps;
		}

		ps = connection.prepareStatement(sql);
		if (fetchSize > 0) {
			ps.setFetchSize(fetchSize);
		}
		// With a cache size of zero, every call prepares a new statement that stays open until
		// check-in, so a loan that prepares many statements keeps all of them open.
		if (psCacheSize > 0) {
			StatementMonitor.instance().statementMiss(true);
			statementCache.put(sql, ps);
		} else {
			StatementMonitor.instance().statementMiss(false);
			retiredStatements.add(ps);
		}
		return ps;
	}

	/** Time the connection was opened */
	long getCreatedTime() {
		return createdTime;
	}

	/** Time the connection was last checked out or in */
	long getLastUsedTime() {
		return lastUsedTime;
	}

	/** Marks the connection as handed out */
	void checkedOut() {
		lastUsedTime = System.currentTimeMillis();
	}

	/** Marks the connection as back in the pool and closes the statements no longer cached */
	void checkedIn() {
		lastUsedTime = System.currentTimeMillis();
		closeRetiredStatements();
	}

	private void closeRetiredStatements() {
		for (PreparedStatement ps : retiredStatements) {
			try {
				ps.close();
			} catch (SQLException ex) {
				LOG.debug("Error closing statement: " + ex);
			}
		}
		// Clearing after the loop means each retired statement gets one close attempt, even when
		// that close failed.
		retiredStatements.clear();
	}

	/**
	 * Closes the statements and the JDBC connection
	 */
	void close() {
		closeRetiredStatements();
		for (PreparedStatement ps : statementCache.values()) {
			try {
				ps.close();
			} catch (SQLException ex) {
				LOG.debug("Error closing statement: " + ex);
			}
		}
		StatementMonitor.instance().statementsClosed(statementCache.size());
		statementCache.clear();

		try {
			connection.close();
		} catch (SQLException ex) {
			LOG.warn("Error closing connection: " + ex);
		}
	}
}
