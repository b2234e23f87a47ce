/*
 * Lends and takes back the connections of one source while keeping openCount, the number of
 * connections idle, lent or being opened, within the maximum. The pool's own monitor guards all of
 * its state. Connections are opened, tested and closed outside that lock, and a place in openCount
 * is reserved first so that concurrent callers cannot pass the maximum. Check-in and discard wake
 * waiting callers with notifyAll, shutdown wakes them so they fail, and the task from B runs
 * maintain to trim, refresh, test and top up the idle connections.
 */
package com.brinorix.pool;

import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.pool.auth.interfaces.ConnectionAuthentication;
import com.brinorix.pool.context.interfaces.ConnectionContext;
import com.brinorix.pool.jdbc.ThirdPartyInfo;
import com.brinorix.util.Const;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * The connections of one source. A JDBC pool opens its minimum number of connections when it is
 * created, opens more on demand up to its maximum and makes callers wait (up to the timeout) when
 * all are in use. Its maintenance task closes connections idle longer than the timeout down to the
 * minimum, replaces connections older than the refresh time and, unless the heartbeat is disabled,
 * tests the idle connections.<br>
 * <br>
 * XMLA, SSRS and third-party pools only hold the connection details of their source; they have no
 * JDBC connections.
 */
public class DBConnectionPool {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(DBConnectionPool.class.getName());

	/** Seconds a connection test may take */
	private static final int VALIDATION_TIMEOUT_SECONDS = 10;

	private final String connectionMethod;
	private final Integer sourceId;
	private final int minConnections;
	private final int maxConnections;
	/** Milliseconds a caller waits for a connection and a connection may stay idle; zero for no limit */
	private final long timeout;
	/** Milliseconds after which a connection is replaced; zero for never */
	private final long refreshTime;
	private final String connectionTypeCode;

	private String sourceName = null;
	private String driverClass = null;
	private String url = null;
	private String userName = null;
	private boolean poolable = false;

	/** JDBC settings */
	private int psCacheSize = 0;
	private int fetchSize = 0;
	private Integer isolationLevel = null;
	private boolean heartBeat = false;
	private Properties connectionProperties = null;
	private DataSource dataSource = null;
	private String password = null;

	private JDBCInfo jdbcInfo = null;
	private JDBCMetaData jdbcMetaData = null;
	private XMLAInfo xmlaInfo = null;
	private SSRSInfo ssrsInfo = null;
	private ThirdPartyInfo thirdPartyInfo = null;

	/** Idle connections, most recently used first */
	private final LinkedList<DBConnection> idle = new LinkedList<DBConnection>();
	/** Connections open or being opened, idle and in use */
	private int openCount = 0;
	/**
	 * Once true it never goes back to false. Every later path that puts a connection into idle
	 * checks it first.
	 */
	private boolean closed = false;
	private TimerTask maintenanceTask = null;

	private DBConnectionPool(String connectionMethod, Integer sourceId, int minConnections, int maxConnections,
			long timeout, long refreshTime, String connectionTypeCode) {
		this.connectionMethod = connectionMethod;
		this.sourceId = sourceId;
		this.minConnections = minConnections;
		this.maxConnections = maxConnections;
		this.timeout = timeout;
		this.refreshTime = refreshTime;
		this.connectionTypeCode = connectionTypeCode;
	}

	/**
	 * Creates a JDBC pool and opens its first connections. The details of the database are read
	 * from the first connection.
	 * 
	 * @param driver				The driver class name (not used for JNDI)
	 * @param url					The JDBC URL, or the JNDI name of a DataSource
	 * @param user					The user name, may be null
	 * @param password				The plain password, may be null
	 * @param min					The minimum number of connections
	 * @param max					The maximum number of connections
	 * @param timeout				Milliseconds to wait for a connection and to keep an idle one; zero for no limit
	 * @param refreshTime			Milliseconds after which a connection is replaced; zero for never
	 * @param sourceId				The source ID (zero for the application database)
	 * @param sourceName			The source name
	 * @param psCacheSize			Prepared statements cached per connection
	 * @param fetchSize				The fetch size for statements, zero for the driver's default
	 * @param poolable				Whether the pool may redirect to a secondary source
	 * @param parameters			The source's connection parameters, may be null
	 * @param jdbcLoad				True for a JDBC-LOAD source
	 * @param isolationLevel		Transaction isolation, e.g. "READ_COMMITTED", null for the driver's default
	 * @param verify				Test a connection when the pool is created, even when the minimum is zero
	 * @param noLock				Read uncommitted data when no isolation level is given
	 * @param connectionTypeCode	The connection type, e.g. "GENERICUSER"
	 * @param databaseTypeCode		The database type code of the source, e.g. "GENERICJDBC"
	 * @param connectionMethod		"JDBC" or "JNDI"
	 * @param context				Not used by JDBC pools
	 * @param connectionProperties	Extra driver properties, may be null
	 * @param disableHeartBeat		True to not test idle connections in the maintenance task
	 * 
	 * @return	The pool
	 * @throws Exception	If the driver cannot be loaded or a connection cannot be opened
	 */
	public static DBConnectionPool createJDBCPool(String driver, String url, String user, String password, int min, int max,
			long timeout, long refreshTime, Integer sourceId, String sourceName, int psCacheSize, int fetchSize,
			boolean poolable, ArrayList<ReportViewSourceParameterBean> parameters, boolean jdbcLoad, String isolationLevel,
			boolean verify, boolean noLock, String connectionTypeCode, String databaseTypeCode, String connectionMethod,
			ConnectionContext context, Properties connectionProperties, boolean disableHeartBeat) throws Exception {

		// jdbcLoad stores the method as JDBC-LOAD, which isJdbc still counts as pooled. The JNDI
		// check further down reads the given method, so a JNDI source flagged as a load source
		// still gets its DataSource.
		DBConnectionPool pool = new DBConnectionPool(jdbcLoad ? "JDBC-LOAD" : connectionMethod, sourceId, min, max,
				timeout, refreshTime, connectionTypeCode);
		pool.sourceName = sourceName;
		pool.driverClass = driver;
		pool.url = url;
		pool.userName = user;
		pool.password = password;
		pool.poolable = poolable;
		pool.psCacheSize = psCacheSize;
		pool.fetchSize = fetchSize;
		pool.isolationLevel = toIsolationLevel(isolationLevel, noLock);
		pool.heartBeat = !disableHeartBeat;

		// Parameters are applied only when the database type has a metadata class; otherwise they
		// are ignored.
		pool.jdbcMetaData = DBType.getMetaDataClassForCode(databaseTypeCode);
		if (pool.jdbcMetaData != null && parameters != null) {
			for (ReportViewSourceParameterBean parameter : parameters) {
				pool.jdbcMetaData.setParameterValue(parameter.getParameterKey(), parameter.getParameterValue());
			}
		}

		// A new Properties object is built, so adding user and password leaves the caller's object
		// unchanged. putAll copies only entries stored directly in connectionProperties, not its
		// defaults. The given user and password replace keys of the same name.
		Properties props = new Properties();
		if (connectionProperties != null) {
			props.putAll(connectionProperties);
		}
		if (user != null) {
			props.setProperty("user", user);
		}
		if (password != null) {
			props.setProperty("password", password);
		}
		pool.connectionProperties = props;

		if ("JNDI".equals(connectionMethod)) {
			// For JNDI the url is the name looked up and no driver class is loaded. openConnection
			// then uses the DataSource instead of DriverManager.
			pool.dataSource = (DataSource) new InitialContext().lookup(url);
		} else {
			Class.forName(driver);
		}

		// verify forces at least one connection so the test can run. For example, min 0 with
		// verify opens one connection, and min 3 with verify opens three and tests each.
		int initial = (verify && min < 1) ? 1 : min;
		try {
			for (int i = 0; i < initial; i++) {
				DBConnection connection = pool.openConnection();
				// Each connection is counted and made idle before its test, so that when a test
				// fails, shutdown closes it along with the others.
				synchronized (pool) {
					pool.openCount++;
					pool.idle.addFirst(connection);
				}
				if (verify && !connection.getConnection().isValid(VALIDATION_TIMEOUT_SECONDS)) {
					throw new SQLException("Connection test failed for " + url);
				}
			}
		} catch (Exception ex) {
			// shutdown closes the connections already opened, so a failed creation leaves none
			// open. The original exception is then rethrown.
			pool.shutdown();
			throw ex;
		}

		LOG.info("Connection pool created for source " + sourceId + " (" + sourceName + "): " + initial + " connections to " + url);
		return pool;
	}

	/**
	 * Creates a pool holding the details of an XMLA source
	 */
	public static DBConnectionPool createXMLAPool(String driver, String url, String user, String password, String databasePath,
			int min, int max, long timeout, long refreshTime, Integer sourceId, String connectionTypeCode, ConnectionContext context) {
		DBConnectionPool pool = new DBConnectionPool("XMLAOLAP", sourceId, min, max, timeout, refreshTime, connectionTypeCode);
		pool.driverClass = driver;
		pool.url = url;
		pool.userName = user;
		pool.xmlaInfo = new XMLAInfo(driver, url, user, password, databasePath);
		return pool;
	}

	/**
	 * Creates a pool holding the details of a reporting services source
	 */
	public static DBConnectionPool createSSRSPool(String driver, String url, String user, String password, String databasePath,
			int min, int max, long timeout, long refreshTime, Integer sourceId, String connectionTypeCode) {
		DBConnectionPool pool = new DBConnectionPool("SSRS", sourceId, min, max, timeout, refreshTime, connectionTypeCode);
		pool.driverClass = driver;
		pool.url = url;
		pool.userName = user;
		pool.ssrsInfo = new SSRSInfo(driver, url, user, password, databasePath);
		return pool;
	}

	/**
	 * Creates a pool holding the details of a third-party source
	 */
	public static DBConnectionPool createThirdPartyPool(String driverClass, int min, int max, long timeout, long refreshTime,
			Integer ipOrg, Integer sourceId, HashMap<String, Object> parameters, ConnectionContext context) {
		DBConnectionPool pool = new DBConnectionPool("THIRDPARTY", sourceId, min, max, timeout, refreshTime, null);
		pool.driverClass = driverClass;
		pool.thirdPartyInfo = new ThirdPartyInfo(driverClass, ipOrg, sourceId, parameters);
		return pool;
	}

	/**
	 * Turns an isolation level name ("READ_COMMITTED", "TRANSACTION_SERIALIZABLE", "read committed")
	 * or number into the JDBC constant
	 */
	private static Integer toIsolationLevel(String level, boolean noLock) throws Exception {
		if (level == null || level.trim().length() == 0) {
			// A blank level with noLock gives read uncommitted; otherwise null leaves the driver's
			// default in place.
			return noLock ? Integer.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED) : null;
		}
		// For example, " transaction serializable " becomes TRANSACTION_SERIALIZABLE and then
		// SERIALIZABLE. A name like "2" falls through to the number 2, which is passed on as is.
		String name = level.trim().toUpperCase().replace(' ', '_');
		if (name.startsWith("TRANSACTION_")) {
			name = name.substring("TRANSACTION_".length());
		}
		if ("NONE".equals(name)) {
			return Connection.TRANSACTION_NONE;
		} else if ("READ_UNCOMMITTED".equals(name)) {
			return Connection.TRANSACTION_READ_UNCOMMITTED;
		} else if ("READ_COMMITTED".equals(name)) {
			return Connection.TRANSACTION_READ_COMMITTED;
		} else if ("REPEATABLE_READ".equals(name)) {
			return Connection.TRANSACTION_REPEATABLE_READ;
		} else if ("SERIALIZABLE".equals(name)) {
			return Connection.TRANSACTION_SERIALIZABLE;
		}
		try {
			return Integer.valueOf(name);
		} catch (NumberFormatException ex) {
			throw new Exception("Unknown isolation level: " + level);
		}
	}

	/** True for pools that hold JDBC connections */
	private boolean isJdbc() {
		return "JDBC".equals(connectionMethod) || "JDBC-LOAD".equals(connectionMethod) || "JNDI".equals(connectionMethod);
	}

	/**
	 * Opens a new connection. The first one made also gives the pool its JDBCInfo.
	 */
	private DBConnection openConnection() throws SQLException {
		Connection connection;
		if (dataSource != null) {
			// With a user name, the name and password go to the DataSource; without one, the
			// DataSource's own configured credentials are used.
			connection = (userName == null) ? dataSource.getConnection() : dataSource.getConnection(userName, password);
		} else {
			connection = DriverManager.getConnection(url, connectionProperties);
		}

		// If setting the isolation level or reading the metadata fails, the new connection is
		// closed before the exception goes up, so it is not left open.
		try {
			if (isolationLevel != null) {
				connection.setTransactionIsolation(isolationLevel);
			}
			JDBCInfo info;
			// The lock lets only the first connection read the metadata, even when several
			// connections open at once. All later connections share that same JDBCInfo.
			synchronized (this) {
				if (jdbcInfo == null) {
					DatabaseMetaData metaData = connection.getMetaData();
					jdbcInfo = DBUtil.createJDBCInfo(driverClass, url, metaData.getDriverVersion(), metaData);
				}
				info = jdbcInfo;
			}
			return new DBConnection(connection, info, psCacheSize, fetchSize);
		} catch (SQLException ex) {
			try {
				connection.close();
			} catch (SQLException ignore) {
			}
			throw ex;
		}
	}

	/** Tests a connection, false when it does not answer */
	private boolean isWorking(DBConnection connection) {
		try {
			return connection.getConnection().isValid(VALIDATION_TIMEOUT_SECONDS);
		} catch (SQLException ex) {
			return false;
		}
	}

	/** Closes a connection that is not idle and frees its place */
	private void discard(DBConnection connection) {
		// The close happens outside the lock so a slow close does not block other callers. The
		// lower count and notifyAll let a waiting caller open a replacement.
		connection.close();
		synchronized (this) {
			openCount--;
			notifyAll();
		}
	}

	/**
	 * Takes a connection from the pool, opening one when none is idle and the maximum has not been
	 * reached; otherwise waits up to the timeout for one to be checked in.
	 * 
	 * @param purpose	What the connection is for, for the log
	 * @param context	Not used by JDBC pools
	 * @return	The connection
	 * @throws Exception	If the pool has no JDBC connections, is shut down, no connection came free in time or a
	 * 					connection cannot be opened
	 */
	public DBConnection checkOutConnection(String purpose, ConnectionContext context) throws Exception {
		if (!isJdbc()) {
			throw new Exception("Source " + sourceId + " uses connection method " + connectionMethod + " and has no JDBC connections");
		}

		// With timeout zero the deadline is never read and a caller waits without limit.
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (this) {
			while (true) {
				if (closed) {
					throw new Exception("Connection pool for source " + sourceId + " is shut down");
				}
				if (!idle.isEmpty()) {
					// Check-in adds at the front, so this reuses the most recently returned
					// connection and leaves the ones at the back to age out in maintain.
					DBConnection connection = idle.removeFirst();
					connection.checkedOut();
					if (LOG.isDebugEnabled()) {
						LOG.debug("Connection checked out from source " + sourceId + " for " + purpose);
					}
					return connection;
				}
				if (openCount < maxConnections) {
					openCount++; // place taken; the connection is opened outside the lock
					break;
				}
				// For example, with timeout 5000, a caller woken after 3000 ms waits 2000 ms more,
				// and one woken past the deadline throws. A wait can end early, so the loop checks
				// everything again each time.
				if (timeout > 0) {
					long wait = deadline - System.currentTimeMillis();
					if (wait <= 0) {
						throw new Exception("No connection to source " + sourceId + " came free within " + timeout + " ms (" + maxConnections + " in use)");
					}
					wait(wait);
				} else {
					wait();
				}
			}
		}

		try {
			DBConnection connection = openConnection();
			connection.checkedOut();
			if (LOG.isDebugEnabled()) {
				LOG.debug("New connection opened to source " + sourceId + " for " + purpose);
			}
			return connection;
		} catch (Exception ex) {
			// Releasing the reserved place and waking waiters lets another caller try to open a
			// connection.
			synchronized (this) {
				openCount--;
				notifyAll();
			}
			throw ex;
		}
	}

	/**
	 * Takes a connection from the pool as checkOutConnection does, testing it first; connections
	 * that fail the test are closed and another is taken.
	 */
	public DBConnection checkOutConnectionWithTest(String purpose, ConnectionContext context) throws Exception {
		// This allows up to maxConnections + 1 checkouts; with max 2, three failed tests in a row
		// end in the exception. Each failing connection is discarded, which frees its place so the
		// next checkout can open a fresh one.
		for (int attempt = 0; attempt <= maxConnections; attempt++) {
			DBConnection connection = checkOutConnection(purpose, context);
			if (isWorking(connection)) {
				return connection;
			}
			LOG.info("Closing a connection to source " + sourceId + " that failed its test");
			discard(connection);
		}
		throw new Exception("No working connection to source " + sourceId);
	}

	/**
	 * Returns a connection to the pool. Closed connections, and all connections once the pool is
	 * shut down, are closed instead.
	 */
	public void checkInConnection(DBConnection connection) throws Exception {
		boolean open;
		try {
			// An error from isClosed counts as closed, so a connection in an unknown state is
			// discarded instead of being lent again.
			open = !connection.getConnection().isClosed();
		} catch (SQLException ex) {
			open = false;
		}

		synchronized (this) {
			// checkedIn closes the connection's retired statements before the connection becomes
			// idle again.
			if (open && !closed) {
				connection.checkedIn();
				idle.addFirst(connection);
				notifyAll();
				return;
			}
		}
		discard(connection);
	}

	/**
	 * Gets the maintenance task, which the connection manager runs every minute. It closes idle
	 * connections unused for longer than the timeout while more than the minimum are open, replaces
	 * connections older than the refresh time, tests idle connections when the heartbeat is on and
	 * opens connections up to the minimum.
	 */
	public TimerTask B() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// An exception escaping would stop the timer that serves every pool
				try {
					maintain();
				} catch (Throwable th) {
					LOG.error("Connection pool maintenance failed for source " + sourceId + ": " + th, th);
				}
			}
		};
		// Only the latest task is kept, and that is the one shutdown cancels.
		synchronized (this) {
			maintenanceTask = task;
		}
		return task;
	}

	private void maintain() {
		if (!isJdbc()) {
			return;
		}

		long now = System.currentTimeMillis();
		List<DBConnection> toClose = new ArrayList<DBConnection>();
		List<DBConnection> toTest = new ArrayList<DBConnection>();

		synchronized (this) {
			if (closed) {
				return;
			}
			// Least recently used first
			List<DBConnection> candidates = new ArrayList<DBConnection>(idle);
			Collections.reverse(candidates);
			for (DBConnection connection : candidates) {
				boolean expired = refreshTime > 0 && now - connection.getCreatedTime() > refreshTime;
				// openCount drops with every removal, so the minimum holds. For example, with min
				// 2, openCount 4 and three idle connections all past the timeout, the two oldest
				// close and the third stays because openCount is then 2.
				boolean unused = timeout > 0 && now - connection.getLastUsedTime() > timeout && openCount > minConnections;
				// An expired connection is closed even when that takes the count below the
				// minimum; the top-up loop at the end opens its replacement.
				if (expired || unused) {
					idle.remove(connection);
					openCount--;
					toClose.add(connection);
				} else if (heartBeat) {
					toTest.add(connection);
				}
			}
		}

		// These close outside the lock, and their places were already released above.
		for (DBConnection connection : toClose) {
			connection.close();
		}
		if (!toClose.isEmpty()) {
			LOG.debug("Closed " + toClose.size() + " idle or expired connections to source " + sourceId);
		}

		// Each connection is taken out of the pool only while it is tested
		for (DBConnection connection : toTest) {
			synchronized (this) {
				// While a connection is being tested it is out of idle, so it cannot be lent
				// mid-test. If a checkout has already taken it, remove fails and it is skipped.
				if (closed || !idle.remove(connection)) {
					continue;
				}
			}
			if (isWorking(connection)) {
				synchronized (this) {
					if (!closed) {
						// A tested connection goes to the back, so it stays the first candidate
						// for trimming instead of the next one lent.
						idle.addLast(connection);
						notifyAll();
						continue;
					}
				}
			} else {
				LOG.info("Closing a connection to source " + sourceId + " that failed its test");
			}
			// This closes a connection that failed its test, or one that passed after the pool was
			// shut down, and releases its place.
			discard(connection);
		}

		// Each new connection reserves its place before it opens, as a checkout does. The loop
		// stops at the first failure and leaves the rest to the next run.
		while (true) {
			synchronized (this) {
				if (closed || openCount >= minConnections) {
					return;
				}
				openCount++;
			}
			try {
				DBConnection connection = openConnection();
				synchronized (this) {
					if (!closed) {
						idle.addLast(connection);
						notifyAll();
						continue;
					}
				}
				discard(connection);
			} catch (SQLException ex) {
				LOG.error("Unable to open a connection to source " + sourceId + ": " + ex);
				synchronized (this) {
					openCount--;
				}
				return;
			}
		}
	}

	/**
	 * Closes the idle connections and stops the maintenance task. Connections in use are closed when
	 * they are checked in.
	 */
	public void shutdown() throws Exception {
		List<DBConnection> toClose;
		synchronized (this) {
			closed = true;
			if (maintenanceTask != null) {
				maintenanceTask.cancel();
			}
			toClose = new ArrayList<DBConnection>(idle);
			idle.clear();
			// Only the idle connections leave the count. Lent connections stay counted until their
			// check-in discards them, and woken waiters then throw.
			openCount -= toClose.size();
			notifyAll();
		}
		for (DBConnection connection : toClose) {
			connection.close();
		}
		LOG.info("Connection pool for source " + sourceId + " shut down");
	}

	/** Connections open, idle and in use */
	public synchronized int connectionCount() {
		return openCount;
	}

	/** Idle connections */
	public synchronized int connectionsAvailable() {
		return idle.size();
	}

	public int maximumConnections() {
		return maxConnections;
	}

	public int minimumConnections() {
		return minConnections;
	}

	/**
	 * The class group the driver was loaded from; drivers are always loaded from the application's
	 * class path, so there is none.
	 */
	public String getClassGroupUUID() {
		return null;
	}

	/** "JDBC", "JDBC-LOAD", "JNDI", "XMLAOLAP", "SSRS" or "THIRDPARTY" */
	public String getConnectionMethod() {
		return connectionMethod;
	}

	/**
	 * The details of the database of a JDBC pool, opening a connection first if none has been made
	 * yet; null for other pools.
	 */
	public JDBCInfo getJDBCInfo() throws Exception {
		synchronized (this) {
			if (jdbcInfo != null || !isJdbc()) {
				return jdbcInfo;
			}
		}
		// Borrowing and returning one connection makes openConnection fill jdbcInfo. This call can
		// wait, or fail, like any other checkout.
		checkInConnection(checkOutConnection("JDBCInfo", null));
		synchronized (this) {
			return jdbcInfo;
		}
	}

	/** The connection parameters of a JDBC source, null when its database type has none */
	public JDBCMetaData getJdbcMetaData() {
		return jdbcMetaData;
	}

	public SSRSInfo getSSRSInfo() {
		return ssrsInfo;
	}

	public XMLAInfo getXMLAInfo() {
		return xmlaInfo;
	}

	public ThirdPartyInfo getThirdPartyInfo() {
		return thirdPartyInfo;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceURL() {
		return url;
	}

	public String getSourceDriverClass() {
		return driverClass;
	}

	public String getSourceUserName() {
		return userName;
	}

	/** False for TARGET platform sources, which are never redirected to a secondary source */
	public boolean isPoolable() {
		return poolable;
	}

	/**
	 * Whether schedules and alerts can use this source: always for the application database,
	 * otherwise as the authentication adapter of the connection type says (false without one, as
	 * DBConnectionManager answers for sources with no pool yet).
	 */
	public boolean supportsBackgroundTasks() {
		// equals on the constant means a null sourceId is not treated as the application database
		// and goes on to the adapter check.
		if (Const.ZERO.equals(sourceId)) {
			return true;
		}
		ConnectionAuthentication authentication = DBType.getAuthenticationAdapter(connectionTypeCode);
		return authentication != null && authentication.supportsBackgroundTasks();
	}
}
