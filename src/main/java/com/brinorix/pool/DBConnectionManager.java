package com.brinorix.pool;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.servlet.ClusterManagement;
import com.brinorix.mi.util.ReportDefinitionCache;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.pool.auth.interfaces.ConnectionAuthentication;
import com.brinorix.pool.context.interfaces.ConnectionContext;
import com.brinorix.pool.jdbc.ThirdPartyInfo;
import com.brinorix.util.Const;
import com.brinorix.util.Crypto;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * This class manages all the connections established by multiple JDBC drivers to multiple data sources.<br>
 * <br>
 * 
 * It implements the Singleton Design Pattern and so can never be instantiated directly. To obtain an object
 * instance the static getInstance() method must be called, which ensures that only a single instance of the class
 * ever exists for each classloader. 
 * 
 */
public class DBConnectionManager {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(DBConnectionManager.class.getName());
	/** The CVS ID used when checking out the source code */
	public static final String cvsId = "$Id: DBConnectionManager.java,v 1.34 2014/11/14 03:14:11 devuser Exp $";
	
	/** An instance of this manager */
	private static DBConnectionManager instance = null;

	/** The encryption key used in the password hashing */
	private static final String passwordKey = "REPLACE_WITH_PASSWORD_KEY";

	/** A map of each connection pool against the source ID */
	private Map<Integer, PoolEntry> pools = null;

	/** A timer that is used for maintenance operations - checking for unused connections and closing them, checking 
	 *  for expiring statements and closing them */
	private Timer maintenanceTimer = null;

	/** To ensure it only checks this once */
	private boolean volatileFlagChecked = false;

	/** Does this organisation have volatile sources - checked using the VOLATILESOURCES org parm */
	private boolean volatileSources = false;

	/** JDBCMetaData objects for each source */
	private HashMap<Integer, JDBCMetaData> jdbcMetaDataBySource = null;

	/** Connection info for each source */
	private HashMap<Integer, ReportViewSourceBean> reportViewSourceBeans = null;

	/**
	 * Checks if this organisation is set with volatile sources 
	 */
	public boolean hasVolatileSources() {
		return volatileSources;
	}

	/**
	 * The flag is marked as checked only once org parameters have loaded, so calls made before
	 * then, including from the constructor, retry on the next getInstance.
	 */
	public void checkVolatileFlag() {
		if (!volatileFlagChecked) {
			try {
				if (OrgCache.getOrgParms().size() > 0) {
					String orgParm = OrgCache.getInstance().getOrgParm(Const.UNO, "VOLATILESOURCES");
					volatileSources = (orgParm != null && orgParm.equalsIgnoreCase("TRUE"));
					volatileFlagChecked = true;
				}
			} catch (Exception connEx) {
				// Unable to check at this moment - try again next time.
			}
		}
	}

	/**
	 * This private constructor prevents other classes from creating instances of DBConnectionManager. The private 
	 * status is required for the Singleton implementation.
	 */
	private DBConnectionManager() {
		super();
		pools = new HashMap<Integer, PoolEntry>();
		jdbcMetaDataBySource = new HashMap<Integer, JDBCMetaData>();
		reportViewSourceBeans = new HashMap<Integer, ReportViewSourceBean>();
		// The named Timer runs on a non-daemon thread, so shutdown() must cancel it to let the JVM
		// exit.
		maintenanceTimer = new Timer("DBConnectionManagerMaintenanceTimer");
		
		checkVolatileFlag();
	}

	/**
	 * Gets an instance of this manager. If an existing manager is not already initialised then a new manager 
	 * will be created, otherwise the previously created manager will be returned. 
	 */
	public static synchronized DBConnectionManager getInstance() {
		if (instance == null) {
			instance = new DBConnectionManager();
		}
		
		// Called on every request so the volatile flag is picked up once org parameters become
		// available. After the first successful check it does nothing.
		instance.checkVolatileFlag();
		return instance;
	}

	/**
	 * Finds out if this manager has been initialised with a default connection pool
	 */
	public synchronized boolean isAppPoolInitialised() {
		if (pools == null) {
			return false;
		}
		PoolEntry entry = pools.get(Const.ZERO);
		return (entry != null);
	}

	/**
	 * Finds out how many pooled connections are available for the default pool
	 */
	public synchronized int getAppPoolAvailableConnections() {
		if (pools == null) {
			return -1;
		}
		PoolEntry entry = pools.get(Const.ZERO);
		if (entry == null || entry.pool == null) {
			return -1;
		}
		
		return entry.pool.connectionsAvailable(); 
	}

	/**
	 * Finds out how many pooled connections are in the default pool
	 */
	public synchronized int getAppPoolSize() {
		if (pools == null) {
			return -1;
		}
		PoolEntry entry = pools.get(Const.ZERO);
		if (entry == null || entry.pool == null) {
			return -1;
		}
		
		return entry.pool.connectionCount(); 
	}

	/**
	 * Finds out what the maximum number of pooled connections is for the default pool
	 */
	public synchronized int getAppPoolMaximumSize() {
		if (pools == null) {
			return -1;
		}
		PoolEntry entry = pools.get(Const.ZERO);
		if (entry == null || entry.pool == null) {
			return -1;
		}
		
		return entry.pool.maximumConnections();
	}

	/**
	 * Finds out what the minimum number of pooled connections is for the default pool 
	 */
	public synchronized int getAppPoolMinimumSize() {
		if (pools == null) {
			return -1;
		}
		PoolEntry entry = pools.get(Const.ZERO);
		if (entry == null || entry.pool == null) {
			return -1;
		}
		
		return entry.pool.minimumConnections();
	}

	/**
	 * Creates a new connection or reuses an existing connection from the pool for the specified data source
	 * and purpose of connection. If there are no database connections available and the maximum number has not yet 
	 * been reached then a new connection is created. If there are no database connections available and the 
	 * maximum number has been reached then the request will block until a database connection becomes available.<br> 
	 * <br>
	 * 
	 * In the case where sourceId is null, the default application pool (sourceId zero) is used. 
	 * 
	 * @param sourceId		The source to connect to
	 * @param purpose		The purpose for the connection, e.g. "SELECT" or "DropDBTable"
	 * @param secondary		Indicates if the connection should be from a secondary source (true) or the master
	 * @param context		Additional contextual information which may be used by a DBConnectionPool to 
	 * 						add extra information to the connection. This could for example be used to provide 
	 * 						connection information for a WebService call.
	 * 
	 * @return 		A database connection 
	 * 
	 * @throws Exception	If there is any problem obtaining the connection
	 */
	public DBConnection getConnection(DBAction action, Integer sourceId, String purpose, boolean secondary, ConnectionContext context) throws Exception {
		DBConnectionPool pool = getOrCreatePool(action, sourceId, secondary, context);
		if (pool == null) { // If this happens its a bug !
			throw new Exception("No connection pool has been setup for sourceId " + sourceId);
		}
		
		// Only non-zero JDBC and JDBC-LOAD sources are tested at checkout, and only when the
		// VOLATILESOURCES org parameter is true. The default pool and XMLA, SSRS and third-party
		// pools always use a plain checkout.
		if (sourceId != null && !Const.ZERO.equals(sourceId) && volatileSources &&
				("JDBC".equals(pool.getConnectionMethod()) || "JDBC-LOAD".equals(pool.getConnectionMethod()))) {
			
			return pool.checkOutConnectionWithTest(purpose, context); // test JDBC connections at checkout for volatile sources
		}
		
		return pool.checkOutConnection(purpose, context);
	}

	/**
	 * Frees the specified connection back to the pool. The connection must have come from this particular pool. 
	 * 
	 * @param sourceId 		The source this connection was obtained from
	 * @param connection	The connection that is being freed (Java Connection Wrapper)
	 * 
	 * @throws Exception	If there is a problem freeing the connection
	 */
	public void freeConnection(Integer sourceId, DBConnection connection) throws Exception {
		// The connection's own secondary flag drives the same redirect used at checkout, so a
		// connection taken from a secondary pool is returned to that pool and not to the master's.
		DBConnectionPool pool = getOrCreatePool(null, sourceId, connection.secondary, null);
		if (pool == null) { // If this happens its a bug !
			throw new Exception("No connection pool has been setup for sourceId " + sourceId);
		}

		pool.checkInConnection(connection);
	}

	/**
	 * Retrieves the connection data for the specified sourceId, either from the cache or from the database.<br><br> 
	 * For Secondary Sources, secondary=true and the source provided must not be a secondary source (secondarySourceId
	 * must be 0 or null)
	 * 
	 * @param action						Active database connection
	 * @param sourceId						The ID of the source to be loaded
	 * @param secondary						Walk to the secondary source connection details
	 * 
	 * @return ReportViewSourceBean
	 * 
	 * @throws Exception					If there is a problem with the database access
	 */
	public static ReportViewSourceBean loadReportViewSource(DBAction action, Integer sourceId, boolean secondary) throws Exception {
		ReportViewSourceBean sourceBean = null;
		boolean noDBAction = false;

		if (action == null) {
			noDBAction = true;
		}

		// A DBAction is created here only when the caller passed none, and only that one is
		// disconnected in the finally block. A caller's action is never closed.
		try {
			/** Look in the cache first */
			DBConnectionManager instance = getInstance();
			sourceBean = instance.getReportViewSourceBean(action, sourceId);

			// A secondary lookup always goes to the database, even on a cache hit. When no
			// secondary record exists, the result falls back to the master source bean from
			// ViewCache.
			if (secondary || sourceBean == null) {
				if (noDBAction) {
					action = new DBAction();
				}

				/** Retrieve it because it is not in the cache or if looking for secondary source */
				ReportViewSourceManager manager = new ReportViewSourceManager();

				ReportViewSourceBean secondaryBean = null;

				if (secondary) {
					secondaryBean = manager.selectReportViewSecondarySource(action, sourceId);
				}

				if (secondaryBean != null) {
					sourceBean = secondaryBean;
				} else {
					sourceBean = ViewCache.getInstance().getSourceBean(action, sourceId); 
				}
			}
		} finally {
			try {
				if (noDBAction && action != null) {
					action.disconnect();
				}
			} catch (Exception ex) {
				LOG.error("Error disconnecting: " + ex, ex);
				ex.printStackTrace();
			}
		}

		return sourceBean;
	}

	/**
	 * Retrieves the parameter values for a source
	 * 
	 * @param action
	 * @param sourceId
	 * @return ArrayList
	 * 
	 * @throws Exception
	 */
	private ArrayList<ReportViewSourceParameterBean> loadSourceParameters(DBAction action, Integer sourceId) throws Exception {
		ArrayList<ReportViewSourceParameterBean> parameterList = null;
		boolean noDBAction = false;

		if (action == null) {
			noDBAction = true;
		}

		try {
			if (noDBAction) {
				action = new DBAction();
			}

			ReportViewSourceParameterManager manager = new ReportViewSourceParameterManager();

			parameterList = manager.selectReportViewSourceParameters(action, sourceId);
		} finally {
			try {
				if (noDBAction && action != null) {
					action.disconnect();
				}
			} catch (Exception exIgnore) {
				LOG.error("Error disconnecting: " + exIgnore, exIgnore);
				exIgnore.printStackTrace();
			}
		}

		return parameterList;
	}

	/**
	 * This method allows an application to specify the details of the default connection pool. This method 
	 * creates a connection pool with the specified details and sets this as the default pool. This method 
	 * must be called before any other methods in this class are used per application instance. If a source is not passed to this class, this default
	 * pool is used rather than loading the ReportViewSource information from the database.   
	 * 
	 * @param minConnections			The minimum number of connections in the connection pool
	 * @param maxConnections			The maximum number of connections in the connection pool
	 * @param connectionTimeout			The maximum allowable time out for connection a request
	 * @param refreshTime				How often the connection is refreshed
	 * @param driver					The fully qualified name of the driver class
	 * @param url						The connection URL for the data source
	 * @param username					The username to connect with
	 * @param password					The password to connect with. 
	 * @param encrypted					Set to true if the password supplied is encrypted
	 * @param poolLimit					The number of seconds a connection may be alive within the pool before it is 
	 * 									automatically removed. Zero means there is no limit.
	 * @param poolTimeout				The number of seconds a statement may be alive within the pool before it is 
	 * 									automatically removed. Zero means there is no limit.
	 * @param connectionTypeCode		The type of connection to the data source
	 * @param jdbcLoad					Should JDBC load feature be available for this pool?
	 * @param poolable					Can the pool be used for DB Explorer/Validation
	 * @param verifySource				Do a test connection when creating a pool (not reconnect)
	 * 
	 * @throws Exception				Unable to create connection pool										
	 */
	public synchronized void initialiseAppPool(int minConnections, int maxConnections, long connectionTimeout, long refreshTime,
			String driver, String url, String username, String password, boolean encrypted, int poolLimit, int poolTimeout, String connectionTypeCode, 
			boolean jdbcLoad, boolean poolable, boolean verifySource) throws Exception {

		DBConnectionPool pool;

		// The default pool can be set only once per manager instance, and a second call throws.
		if (pools.get(Const.ZERO) != null) {
			throw new Exception("Default application connection pool has already been set!");
		}

		// Stored passwords must have been produced by encryptPassword, because decryption uses the
		// same key.
		if (encrypted) {
			password = decryptPassword(password);						
		}

		pool = DBConnectionPool.createJDBCPool(driver, url, username, password, minConnections, maxConnections, connectionTimeout, refreshTime, Const.ZERO, "Application Configuration Database", poolLimit, poolTimeout, false, null, false, connectionTypeCode, jdbcLoad, poolable, "GENERICUSER", "GENERICJDBC" , "JDBC", null, null, verifySource);
		
		// Run the pool maintenance task every minute
		maintenanceTimer.schedule(pool.B(), 60000L, 60000L);
		
		PoolEntry entry = new PoolEntry();
		entry.pool = pool;
		entry.status = PoolStatus.AVAILABLE;
		pools.put(Const.ZERO, entry);
	}

	/**
	 * Gets the connection pool for the specified source, creating one if necessary 
	 * 
	 * @param action				DBAction could be null
	 * @param sourceId				The source ID to connect to
	 * @param secondary				Indicates if the connection should be from a secondary source (true) or the master
	 * 
	 * @return     					DBConnectionPool
	 * 
	 * @throws Exception 
	 */
	private synchronized DBConnectionPool getOrCreatePool(DBAction action, Integer sourceId, boolean secondary, ConnectionContext context) throws Exception {

		boolean dbActionExists = false;
		if (action != null)
			dbActionExists = true;

		// A null sourceId selects the default application pool (sourceId zero), which is never
		// built on demand and must come from initialiseAppPool.
		PoolEntry entry = pools.get(sourceId);
		ReportViewSourceBean sourceBean = null;

		if (sourceId == null) {
			sourceId = Const.ZERO;
		}

		/** Look for it in the pool */
		entry = pools.get(sourceId);
		if (entry == null) {

			if (sourceId == null || Const.ZERO.equals(sourceId)) {
				throw new Exception("Default application connection pool not set!");
			}

			// Both the master and secondary records are loaded before the pool is built, so the
			// secondary link can be stored in the new entry.
			sourceBean = loadReportViewSource(action, sourceId, false);
			ReportViewSourceBean secondarySourceBean = loadReportViewSource(action, sourceId, true); 

			// Initialise the pool and add it to the pool list 
			DBConnectionPool pool = null;
			try {
				pool = createPool(action, sourceId, sourceBean, context);
			} catch (Exception ex) {
				LOG.info("Error creating connection pool: " + ex);
				LOG.info("Marking source " + sourceId + " as UNAVAILABLE");
				ex.printStackTrace();
				entry = new PoolEntry();
				entry.status = PoolStatus.UNAVAILABLE;
				pools.put(sourceId, entry);
				throw ex;
			}
			// Run the pool maintenance task every minute
			maintenanceTimer.schedule(pool.B(), 60000L, 60000L);
			entry = new PoolEntry();
			entry.pool = pool;
			// secondarySourceId stays null when the secondary lookup returned the master source
			// itself, so only a real secondary causes a redirect.
			if (secondarySourceBean.getSourceId() != sourceBean.getSourceId()) {
				entry.secondarySourceId = secondarySourceBean.getSourceId();
			}
			entry.status = PoolStatus.AVAILABLE;
			pools.put(sourceId, entry);
		}

		/** Check if this pool has a secondary pool associated */
		if (secondary && entry != null && entry.pool != null && entry.pool.isPoolable() && entry.secondarySourceId != null) {
			return getOrCreatePool(action, entry.secondarySourceId, false, context);
		} else if (entry.status == PoolStatus.UNAVAILABLE) { // Pool entry exists but is marked as UNAVAILABLE
			
			if (sourceBean == null) {
				try {
					sourceBean = loadReportViewSource(action, sourceId, false);
				} catch (Exception ignore) {
				}
			}
			String sourceName = (sourceBean == null?sourceId.toString():sourceBean.getSourceName());
			
			throw new Exception("Source " + sourceName + " is marked as unavailable");
		}

		return entry.pool;
	}

	/** 
	 * Create a database connection pool from the ReportViewSource details provided
	 * 
	 * @param action				DBAction could be null
	 * @param sourceId				The source ID to connect to
	 * @param sourceBean			The source details
	 * @param context
	 * 
	 * @return DBConnectionPool
	 * 
	 * @throws Exception
	 */
	public DBConnectionPool createPool(DBAction action, Integer sourceId, ReportViewSourceBean sourceBean, ConnectionContext context) throws Exception {

		if (sourceBean == null) {
			throw new Exception("ReportViewSource entry not found for sourceId " + sourceId);
		}
		
		if ("DELETED".equals(sourceBean.getAccessCode())) {
			throw new Exception("ReportViewSource record is DELETED: " + sourceId);
		}

		// Defaults are 1 to 5 connections, a 120000 ms (2 minute) timeout and a 14400000 ms (4
		// hour) refresh. A null or zero value on the source keeps the default.
		int minConnections = 1;
		int maxConnections = 5;
		long connectionTimeout = 120000L; // ms
		long connectionRefreshTime = 4 * 3600000L; // ms

		if (sourceBean.getMinConnections() != null && !Const.ZERO.equals(sourceBean.getMinConnections())) {
			minConnections = sourceBean.getMinConnections();
		}

		if (sourceBean.getMaxConnections() != null && !Const.ZERO.equals(sourceBean.getMaxConnections())) {
			maxConnections = sourceBean.getMaxConnections();
		}

		if (sourceBean.getConnectionRefreshTime() != null && !Const.ZERO.equals(sourceBean.getConnectionRefreshTime())) {
			// The cast to long comes before the multiply so large hour values do not overflow int.
			// For example, 2 hours gives 7200000 ms, while 1000 hours gives 3600000000 ms, which
			// is past the int range.
			connectionRefreshTime = (long) sourceBean.getConnectionRefreshTime() * 3600000L; // ms - convert to milliseconds from hours
		}

		if (sourceBean.getConnectionTimeOut() != null && !Const.ZERO.equals(sourceBean.getConnectionTimeOut())) {
			// Seconds to milliseconds. For example, 30 gives 30000 ms.
			connectionTimeout = (long) sourceBean.getConnectionTimeOut() * 1000L; // ms - convert from sec to millisec 
		}

		// Now add a connection pool for this source.
		DBConnectionPool pool = null;

		if ("JDBC".equals(sourceBean.getConnectionMethodCode()) || "JDBC-LOAD".equals(sourceBean.getConnectionMethodCode()) || "JNDI".equals(sourceBean.getConnectionMethodCode())) {

			// TARGET platform sources are created with poolable=false. getOrCreatePool checks
			// isPoolable() before redirecting to a secondary source.
			boolean poolable = !"TARGET".equals(sourceBean.getPlatformTypeCode());
			Integer poolSourceId = sourceBean.getSourceId();
			
			// For JDBC-LOAD sources the parameters come from the production source
			if ("JDBC-LOAD".equals(sourceBean.getConnectionMethodCode())) {
				// Only the parameter lookup uses the production source ID. The pool is still
				// created under, and cached against, this source's own ID.
				poolSourceId = sourceBean.getProductionSourceId();
			}
			
			boolean verifySource = false;
			
			try {
				String verifyParm = OrgCache.getInstance().getOrgParm(Const.UNO, "VERIFYSOURCE");
				if ("TRUE".equalsIgnoreCase(verifyParm)) verifySource = true;
			} catch (Exception ignore) {}
			
			String type = "JDBC";
			if ("JNDI".equals(sourceBean.getConnectionMethodCode())) {
				type = "JNDI";
			}
			
			ArrayList<ReportViewSourceParameterBean> parameterList = null;
			
			parameterList = loadSourceParameters(action, poolSourceId);
			
			// New parameter system in admin, now modify the base driver and URL
			JDBCMetaData jdbcMetaData = DBType.getMetaDataClassForCode(sourceBean.getDatabaseTypeCode());
			String connectionString = sourceBean.getDatabaseURL();
			Properties connectionProperties = null;
			String driver = sourceBean.getConnectionDriver();
				
			// JNDI sources keep the stored URL and driver unchanged. For JDBC, stored parameters
			// are applied over the metadata defaults before the connection string and custom
			// properties are built, so this order must be kept.
			if (jdbcMetaData != null && !"JNDI".equals(type)) {
				
				// Override default parameter values with values from this source
				for (ReportViewSourceParameterBean rvspBean : parameterList) {
					jdbcMetaData.setParameterValue(rvspBean.getParameterKey(), rvspBean.getParameterValue());
				}
				
				connectionString = jdbcMetaData.buildConnectionString();
				connectionProperties = jdbcMetaData.getCustomProperties();
				
				// If YF_DRIVER_SELECTION parameter is set then use it
				String useDriver = (String) jdbcMetaData.getParameterValue("YF_DRIVER_SELECTION");
				if (useDriver != null) {
					driver = useDriver;
				}
			}

			// decrypt password
			String password = null;
			if (sourceBean.getPassword() != null) {
				password = decryptPassword(sourceBean.getPassword());
			}
			
			pool = DBConnectionPool.createJDBCPool(driver, 
					connectionString, sourceBean.getUserName(), password, minConnections, maxConnections, connectionTimeout, connectionRefreshTime, sourceBean.getSourceId(), 
					sourceBean.getSourceName(), 0, 0, poolable, parameterList, "JDBC-LOAD".equals(sourceBean.getConnectionMethodCode()), null, 
					verifySource, false, sourceBean.getConnectionTypeCode(), sourceBean.getDatabaseTypeCode(), type, context, connectionProperties, true);

		} else if ("XMLAOLAP".equals(sourceBean.getConnectionMethodCode())) {

			pool = DBConnectionPool.createXMLAPool(sourceBean.getConnectionDriver(),
					sourceBean.getDatabaseURL(), sourceBean.getUserName(), decryptPassword(sourceBean.getPassword()), sourceBean.getDatabasePath(),
					minConnections, maxConnections, connectionTimeout, connectionRefreshTime, sourceId, sourceBean.getConnectionTypeCode(), context);

		} else if ("SSRS".equals(sourceBean.getConnectionMethodCode())) {

			pool = DBConnectionPool.createSSRSPool(sourceBean.getConnectionDriver(),
					sourceBean.getDatabaseURL(), sourceBean.getUserName(), decryptPassword(sourceBean.getPassword()), 
					sourceBean.getDatabasePath(), minConnections, maxConnections, connectionTimeout, connectionRefreshTime, sourceId, sourceBean.getConnectionTypeCode());

		} else if ("THIRDPARTY".equals(sourceBean.getConnectionMethodCode())) {
			
			MIReportProcess.loadSourceParameterList(action, sourceBean);

	    	HashMap<String,Object> parameterValueMap = new HashMap<String, Object>();

	    	// Parameters are flattened into a key to value map, so a repeated key keeps the last
	    	// value in the list.
	    	for (ReportViewSourceParameterBean rvspBean : (List<ReportViewSourceParameterBean>) (List) sourceBean.getParameterList()) {
	    		parameterValueMap.put(rvspBean.getParameterKey(), rvspBean.getParameterValue());
	    	}

			String driverClass = sourceBean.getConnectionDriver();

			pool = DBConnectionPool.createThirdPartyPool(driverClass, minConnections, maxConnections, connectionTimeout, connectionRefreshTime,	sourceBean.getIpOrg(), sourceId, parameterValueMap, context);
		} else {
			// An unrecognised method code throws before anything is cached, which getOrCreatePool
			// turns into an UNAVAILABLE entry.
			throw new Exception("Invalid ConnectionMethodCode: " + sourceBean.getConnectionMethodCode());
		}

		// The source bean and JDBC metadata are cached only after a pool was built. closePool
		// clears both caches for the source.
		reportViewSourceBeans.put(sourceBean.getSourceId(), sourceBean);
		if (pool.getJdbcMetaData() != null) {
			jdbcMetaDataBySource.put(sourceBean.getSourceId(), pool.getJdbcMetaData());
		}

		return pool;
	}

	/**
	 * Closes the connection pool for the specified source
	 * 
	 * @param sourceId	The source ID to close
	 * 
	 * @throws Exception 
	 */
	public synchronized void closePool(Integer sourceId) throws Exception {
		closePool(sourceId, true);
	}

	/**
	 * Closes the connection pool for the specified source
	 * 
	 * @param sourceId	The source ID to close
	 * @param notifySlaves	Set to true if the closure should be propagated to the slave systems
	 * 
	 * @throws Exception
	 */
	public synchronized void closePool(Integer sourceId, boolean notifySlaves) throws Exception {
		// The default pool has no on-demand rebuild, so closing it here would leave every null or
		// zero request failing.
		if (sourceId == null || Const.ZERO.equals(sourceId)) {
			throw new Exception("Cannot close the default app connection pool - use shutdown() instead");
		}

		PoolEntry entry = pools.get(sourceId);
		// Only AVAILABLE entries hold a pool. UNAVAILABLE entries are simply dropped. A shutdown
		// error is logged, and the caches are still cleared.
		if (entry != null && entry.status == PoolStatus.AVAILABLE) {
			try {
				entry.pool.shutdown();
			} catch (Exception e) {
				LOG.error("Error closing connection pool: " + e);
				e.printStackTrace();
			}
		}

		pools.remove(sourceId);
		jdbcMetaDataBySource.remove(sourceId);
		reportViewSourceBeans.remove(sourceId);
		
		// Remove any associated cache objects
		ReportDefinitionCache.getInstance().removeReportDefinitionBySource(null, sourceId, false);

		// Notify of this event being closed on the slaves
		if (notifySlaves) {
			ClusterManagement clustManager = ClusterManagement.getInstance();
			if (clustManager != null) {
				clustManager.notifyConnectionPoolClose(sourceId);
			}
		}
	}

	
	/**
	 * Ensure the connection pool for this source is connected, attempting reconnection if necessary
	 * @param action			DBAction
	 * @param sourceId			The source ID
	 * @return		The status of the pool, which should be UNAVAILABLE if the connection failed 
	 * @throws Exception		If no pool entry exists for the source after the connection attempt
	 */
	public synchronized PoolStatus connectPool(DBAction action, Integer sourceId) throws Exception {
		Exception loadEx = null;
		
		// A build failure is swallowed here because getOrCreatePool has already recorded an
		// UNAVAILABLE entry. The caller gets that status rather than the exception, which is
		// rethrown only when no entry exists at all.
		try {
			getOrCreatePool(action, sourceId, false, null);
		} catch (Exception connectException) {
			loadEx = connectException;
		}
		
		PoolEntry entry = pools.get(sourceId);
		if (entry == null) {
			if (loadEx != null) {
				throw loadEx;
			} else {
				throw new Exception("Unable to connect pool");
			}
		}
		
		return entry.status;
	}

	/**
	 * Check the status of the nominated pool
	 * 
	 * @param sourceId
	 * @return PoolStatus
	 */
	public synchronized PoolStatus getStatus(Integer sourceId) {
		PoolEntry entry = pools.get(sourceId);
		if (entry == null) {
			return PoolStatus.UNKNOWN;
		}
		return entry.status;
	}

	
	/**
	 * Check if the nominated pool has any connections available
	 * 
	 * @param sourceId
	 * @return boolean
	 */
	public boolean hasConnectionsAvailable(Integer sourceId) {
		
		PoolEntry entry = pools.get(sourceId);
		if (entry == null || entry.pool == null) {
			return true;
		}
		
		DBConnectionPool pool = entry.pool;
		
		if (pool == null) {
			return true;
		}
		
		int connAvail = pool.connectionsAvailable();
		
		// An empty pool that can still grow counts as one connection available. For example, 0
		// idle with 3 of 5 open gives true, while 0 idle with 5 of 5 open gives false.
		if (connAvail == 0 && pool.connectionCount() < pool.maximumConnections()) {
			connAvail = 1;
		}
		
		LOG.debug("Connections Available: " + connAvail);
		
		return (connAvail > 0);
	}
	
	/**
	 * Sets the availability status of the specified source. To set the status of the default app connection pool call
	 * with sourceId as zero (0). If any existing pool for the specified sourceId exists, the connections are closed 
	 * first and the pool will not be used.
	 * 
	 * @param action
	 * @param sourceId
	 * @param status
	 * 
	 * @throws Exception	If the status has not been set
	 */
	public synchronized void setStatus(DBAction action, Integer sourceId, PoolStatus status) throws Exception {
		// For the default pool, only AVAILABLE is accepted, and it changes nothing.
		if (sourceId == null || Const.ZERO.equals(sourceId)) {
			if (status != PoolStatus.AVAILABLE) {
				throw new Exception("Cannot set status for default app connection pool");
			}
			return;
		}

		PoolEntry entry = pools.get(sourceId);
		if (entry != null && entry.status == PoolStatus.AVAILABLE) {
			try {
				entry.pool.shutdown();
			} catch (Exception e) {
				LOG.error("Error closing connection pool: " + e);
				e.printStackTrace();
			}
		}

		// The entry is always removed first. AVAILABLE rebuilds the pool, and a failed rebuild
		// throws and leaves an UNAVAILABLE entry. Any other status is stored as an entry with no
		// pool. A null status leaves no entry, so getStatus reports UNKNOWN.
		pools.remove(sourceId);
		if (status == PoolStatus.AVAILABLE) {
			getOrCreatePool(action, sourceId, false, null);

		} else if (status != null) {
			entry = new PoolEntry();
			entry.status = status;
			pools.put(sourceId, entry);
		}
	}

	/**
	 * This class is used to store together all the relevant information for the pool, e.g. the pool 
	 * itself and its status
	 * 
	 *
	 */
	private class PoolEntry {

		DBConnectionPool pool;
		Integer secondarySourceId = null;
		PoolStatus status;
	}

	/**
	 * This enumerated list of values is used to list the possible available status of a data source
	 *
	 */
	public static enum PoolStatus {

		/** Available - The source is available for use */
		AVAILABLE,
		/** Unavailable - The source is currently unavailable */
		UNAVAILABLE,
		/** Unknown - The status is not currently known */
		UNKNOWN
	}


	/**
	 * Encrypts a password using the standard key and returns the encrypted password, set into the sourceBean object
	 * 
	 * @param sourceBean  The object to set the encrypted password into
	 * @param password    The password to be encrypted
	 */
	public static void encryptPassword(ReportViewSourceBean sourceBean, String password) throws Exception {
		sourceBean.setPassword(Crypto.encryptToString(passwordKey, password));
	}

	/**
	 * Encrypts a password using the standard key and returns the encrypted password as a return value
	 * 
	 * @param password    The password to be encrypted
	 * @return            The encrypted version
	 */
	public static String encryptPassword(String password) throws Exception {
		return Crypto.encryptToString(passwordKey, password);
	}

	/**
	 * Decrypts a password that was encrypted using the standard key
	 * 
	 * @param password    The password to be decrypted
	 * @return            The plain password
	 */
	public static String decryptPassword(String password) throws Exception {
		// Uses the same key as both encryptPassword methods, so stored source passwords round-trip
		// only while that key is unchanged.
		return Crypto.decryptFromString(passwordKey, password);
	}

	/**
	 * Gets the DBType for the specified datasource
	 * 
	 * @param sourceId	The source id
	 * @return			The DBType of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public DBType getDbType(Integer sourceId) throws Exception {
		return(getDbType(null, sourceId));
	}
	
	/**
	 * Gets the DBType for the specified datasource
	 * 
	 * @param action    The database action
	 * @param sourceId	The source id
	 * @return			The DBType of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public DBType getDbType(DBAction action, Integer sourceId) throws Exception {
		JDBCInfo jdbcInfo = getJDBCInfo(action, sourceId, null);
		return(jdbcInfo == null ? null : jdbcInfo.getDbType());
	}

	/**
	 * Gets the JDBCInfo for the specified datasource
	 * 
	 * @param sourceId	The source id
	 * @return			The JDBCInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public JDBCInfo getJDBCInfo(Integer sourceId) throws Exception {
		return(getJDBCInfo(null, sourceId, null));
	}
	
	/**
	 * Gets the JDBCInfo for the specified datasource
	 * 
	 * @param action    The database action
	 * @param sourceId	The source id
	 * @return			The JDBCInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public JDBCInfo getJDBCInfo(DBAction action, Integer sourceId) throws Exception {
		return(getJDBCInfo(action, sourceId, null));
	}

	/**
	 * Gets the JDBCInfo for the specified datasource
	 * 
	 * @param action    The database action
	 * @param sourceId	The source id
	 * @param context	Connection context
	 * @return			The JDBCInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public JDBCInfo getJDBCInfo(DBAction action, Integer sourceId, ConnectionContext context) throws Exception {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		
		DBConnectionPool cPool = getOrCreatePool(action, sourceId, false, context);
		return(cPool.getJDBCInfo());
	}

	
	/**
	 * Gets the XMLAInfo for the specified datasource
	 * 
	 * @param sourceId	The source id
	 * @return			The XMLAInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public XMLAInfo getXMLAInfo(Integer sourceId) throws Exception {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		
		DBConnectionPool cPool = getOrCreatePool(null, sourceId, false, null);
		return(cPool.getXMLAInfo());
	}

	/**
	 * Gets the SSRSInfo for the specified datasource
	 * 
	 * @param sourceId	The source id
	 * @return			The SSRSInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public SSRSInfo getSSRSInfo(Integer sourceId) throws Exception {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		
		DBConnectionPool cPool = getOrCreatePool(null, sourceId, false, null);
		return(cPool.getSSRSInfo());
	}

	/**
	 * Gets the ThirdPartyInfo for the specified datasource
	 * 
	 * @param sourceId	The source id
	 * @return			The ThirdPartyInfo of this source
	 * @throws Exception If the connection doesn't exist
	 */
	public ThirdPartyInfo getThirdPartyInfo(Integer sourceId) throws Exception {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		
		DBConnectionPool cPool = getOrCreatePool(null, sourceId, false, null);
		return(cPool.getThirdPartyInfo());

	}

	/**
	 * This method is used to shutdown the whole database connection pool manager. All database connections in all 
	 * pools are closed. This method must be called to gracefully clean up all connections in all connection pools. 
	 */
	public synchronized void shutdown() {
		// After shutdown, pools is null. The default-pool accessors return -1 and the lookup
		// methods below check for null before reading it.
		if (pools == null) {
			LOG.debug("DBConnectionManager is not running");
			return;
		}
		
		LOG.info("DBConnectionManager shutting down");
		
		// Loop through all the entries in the pool list and attempt to shut them down
		for (PoolEntry entry : pools.values()) {
			// Only AVAILABLE entries have a pool to close. One pool failing to close does not stop
			// the others.
			if (entry.status == PoolStatus.AVAILABLE) {
				LOG.info("Shutting down connection pool for sourceId: " + entry.pool.getSourceId());
				try {
					entry.pool.shutdown();
				} catch (Exception e) {
					LOG.error("Error closing connection pool: " + e, e);
					e.printStackTrace();
				}
			}
		}

		// Shut down the maintenance timer
		maintenanceTimer.cancel();
		maintenanceTimer = null;

		LOG.info("DBConnectionManager completed shutdown");
		pools = null;

	}

	/**
	 * Retrieves the appropriate source name for a source ID. This is either a lookup against the source ID in the pool
	 * or is retrieved from the database
	 * 
	 * @param sourceId        The source ID to lookup
	 * @return                The source name
	 */
	public String getSourceName(Integer sourceId) {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		PoolEntry entry = null;
		
		// Without a pool, the name comes from the database. The default source always reports the
		// fixed configuration-database name.
		if (pools != null) {  // Don't call application pool manager if pool has been shutdown
			entry = pools.get(sourceId);
		}
		
		if (entry == null || entry.pool == null) {
			if (Const.ZERO.equals(sourceId)) {
				return("Application Configuration Database");
			} else {
				try {
					ReportViewSourceBean rvsBean = loadReportViewSource(null, sourceId, false);
					if (rvsBean == null) {
						return(null);
					} else {
						return(rvsBean.getSourceName());
					}
				} catch (Exception ex) {
					LOG.error("Error: " + ex, ex);
					return(null);
				}
			}
		} else {
			return(entry.pool.getSourceName());
		}
	}	

	/**
	 * Retrieves the appropriate source url for a source ID from the pool
	 * 
	 * @param sourceId        The source ID to lookup
	 * @return                The source URL
	 */
	public String getSourceURL(Integer sourceId) {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		PoolEntry entry = null;
		
		if (pools != null) {  // Don't call application pool manager if pool has been shutdown
			entry = pools.get(sourceId);
		}
		
		if (entry == null || entry.pool == null) {
			return(null);
		} else {
			return(entry.pool.getSourceURL());
		}
	}

	/**
	 * Retrieves the appropriate source query driver class for a source ID from the pool
	 * 
	 * @param sourceId        The source ID to lookup
	 * @return                The source driver class
	 */
	public String getSourceDriverClass(Integer sourceId) {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		PoolEntry entry = null;
		
		if (pools != null) {  // Don't call application pool manager if pool has been shutdown
			entry = pools.get(sourceId);
		}
		
		if (entry == null || entry.pool == null) {
			return(null);
		} else {
			return(entry.pool.getSourceDriverClass());
		}
	}


	/**
	 * Retrieves the appropriate source username for a source ID from the pool
	 * 
	 * @param sourceId        The source ID to lookup
	 * @return                The source username
	 */
	public String getSourceUsername(Integer sourceId) {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		PoolEntry entry = null;
		
		if (pools != null) {  // Don't call application pool manager if pool has been shutdown
			entry = pools.get(sourceId);
		}
		
		if (entry == null || entry.pool == null) {
			return(null);
		} else {
			return(entry.pool.getSourceUserName());
		}
	}	

	/**
	 * Queries a source to find out if it supports background report tasks, such as schedules and alerts
	 * 
	 * @param sourceId		The source within the Pool Manager
	 * @return	True 		if the source supports background report tasks or false if it does not
	 */
	public boolean doesSourceSupportBackgroundJobs(Integer sourceId) {
		if (sourceId == null) {
			sourceId = Const.ZERO;
		}
		
		PoolEntry entry = null;
		
		if (pools != null) {  // Don't call application pool manager if pool has been shutdown
			entry = pools.get(sourceId);
		}
		
		// This looks up source details without creating a pool, so the check does not open
		// connections. A missing source, a missing authentication adapter or a lookup error all
		// give false.
		if (entry == null || entry.pool == null) {
			// The application pool always supports background tasks
			if (Const.ZERO.equals(sourceId)) {
				return(true);
			}
			
			// Otherwise look up the source details
			try {
				ReportViewSourceBean sourceBean = loadReportViewSource(null, sourceId, false);
				
				if (sourceBean == null) {
					return(false); // No source found for this ID
				}
				
				ConnectionAuthentication auth = DBType.getAuthenticationAdapter(sourceBean.getConnectionTypeCode());
				if (auth == null) {
					return(false);
				} else {
					return(auth.supportsBackgroundTasks());
				}
			} catch (Exception lookupEx) {
				LOG.error("Error: " + lookupEx, lookupEx);
				return(false); // If the error has occurred then its not available for use
			}
		} else {
			// Entry already exists in memory
			return(entry.pool.supportsBackgroundTasks());
		}
	}

	/**
	 * Get the data source metadata for the specified source if it is a JDBC source
	 * @param action
	 * @param sourceId
	 * @return			JDBCMetaData object
	 */
	public JDBCMetaData getMetaDataForSource(DBAction action, Integer sourceId) {
		// Initialisation runs outside the lock. A null result from initialisation is stored as null, so the next call
		// tries again.
		JDBCMetaData jdbcMetaData;
		synchronized (this) {
			jdbcMetaData = jdbcMetaDataBySource.get(sourceId);
		}
		if (jdbcMetaData == null) {
            boolean noDBAction = false;

            if (action == null) {
                noDBAction = true;
            }

            try {
            	if (noDBAction) {
                    action = new DBAction();
            	}
            	jdbcMetaData = MIAdminProcess.initialiseMetaDataForSource(action, sourceId);
            	
            	synchronized (this) {
            		jdbcMetaDataBySource.put(sourceId, jdbcMetaData);
            	}
            } catch (Exception ex) {
				LOG.error("Error loading ReportView record: " + ex);
				ex.printStackTrace();
				return(null);
            } finally {
                try {
                    if (noDBAction && action != null) {
                        action.disconnect();
                    }
                } catch (Exception ex) {
                	LOG.error(ex);
                }
            }
            return(jdbcMetaData);
		} else {
			return(jdbcMetaData);
		}
	}

	/**
	 * Check if the datasource is available.
	 * 
	 * @param 	sourceId 
	 * @return	boolean
	 */
	public static boolean isDatasouceAvailable(Integer sourceId) {
		boolean result = true;
		DBConnectionManager connMan = DBConnectionManager.getInstance();
		PoolStatus ps = connMan.getStatus(sourceId);
		// UNKNOWN means no entry exists, so one connect attempt is made. Any failure leaves the
		// result false.
		if (ps == PoolStatus.UNKNOWN) {
			try {
				ps = connMan.connectPool(null, sourceId);
			} catch (Exception ex) {
				// Ignore, the status remains not available
			}
		}
		
		if (ps != PoolStatus.AVAILABLE) {
			result =  false;
		}
		
		return(result);
	}
	
	/**
	 * Get the ReportViewSourceBean from cache
	 * @param sourceId
	 * @return
	 */
	public ReportViewSourceBean getReportViewSourceBean(DBAction action, Integer sourceId) {
		// Only non-null lookups are cached, so a missing source is queried again on each call.
		ReportViewSourceBean reportViewSourceBean;
		synchronized (this) {
			reportViewSourceBean = reportViewSourceBeans.get(sourceId);
		}
		if (reportViewSourceBean == null) {
            boolean noDBAction = false;

            if (action == null) {
                noDBAction = true;
            }

            try {
            	if (noDBAction) {
                    action = new DBAction();
            	}

            	reportViewSourceBean = new ReportViewSourceManager().selectReportViewSource(action, sourceId);
				if (reportViewSourceBean != null) {
					synchronized (this) {
						reportViewSourceBeans.put(sourceId, reportViewSourceBean);
					}
				}
            } catch (Exception ex) {
				LOG.error("Error loading ReportView record: " + ex);
				ex.printStackTrace();
				return(null);
            } finally {
                try {
                    if (noDBAction && action != null) {
                        action.disconnect();
                    }
                } catch (Exception ex) {
                	LOG.error(ex);
                }
            }
		}
		
		// Callers receive duplicate() of the cached bean rather than the cached instance itself.
		if (reportViewSourceBean != null) {
			return(reportViewSourceBean.duplicate());
		} else {
			return(null);
		}
	}

	/**
	 * Get connection pools by Class Group UUID.  
	 * 
	 * @param classGroupUUIDs - Members UUID
	 * @return
	 */
	public Collection<Integer> getPoolsForGroupUUID(Collection<String> classGroupUUIDs) {
		Collection<Integer> sources = new HashSet<Integer>();
		// Iterates a copy of the pool entries. Entries with no pool are skipped, and the set
		// removes repeated source IDs.
		List<PoolEntry> poolList = new ArrayList<PoolEntry>(pools.values());
		DBConnectionPool cp = null;
		for (PoolEntry pe : poolList) {
			cp = pe.pool;
			if (cp == null)
				continue;
			String classGroupUUID = cp.getClassGroupUUID();
			if (classGroupUUID == null || !classGroupUUIDs.contains(classGroupUUID))
				continue;
			sources.add(cp.getSourceId());
		}
			
		return sources;
	}
			
}
