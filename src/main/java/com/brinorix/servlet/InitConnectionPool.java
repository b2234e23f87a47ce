/*
 * Starts the application's JDBC connection pool when the servlet is initialised and tears it down
 * when the servlet is destroyed. init reads pool settings from servlet init parameters and fills
 * defaults for the optional ones. It hands them to the DBConnectionManager singleton, which it
 * publishes in the servlet context along with the StatementMonitor and this servlet. shutdown logs
 * a SHUTDOWN event, checkpoints an HSQLDB database before the pool closes, then removes the
 * context attribute and deregisters JDBC drivers.
 */
package com.brinorix.servlet;

import com.brinorix.manager.EventManager;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.StatementMonitor;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitConnectionPool extends HttpServlet {

	/**
	 * Version string which is output by CVS RCS on checkin
	 */
	private final static String revisionTag = "$Id: InitConnectionPool.java,v 1.25 2013/11/13 03:22:48 bwilson Exp $";

	//
	// Class Members
	//
	private DBConnectionManager connectionManager;

	/**
	 * Any exception during start-up is printed, the pool is shut down and a ServletException is
	 * thrown, so the container does not treat the servlet as started.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// 
		// Register this servlet in the servlet context so it can be looked up later.
		//
		getServletContext().setAttribute(InitConnectionPool.class.getName(), this);

		try {

			System.out.println();
			System.out.println("=================== i4 JDBC Connection Pool ================================");
			System.out.println("|");

			// warm up StatementMonitor
			StatementMonitor sm = StatementMonitor.instance();

			getServletContext().setAttribute("com.brinorix.util.StatementMonitor", sm);

			String description	             = config.getInitParameter("Description");
			String jdbcDriverClass			 = config.getInitParameter("JDBCDriverClass");
			String jdbcUrl					 = config.getInitParameter("JDBCUrl" );
			String jdbcUser					 = config.getInitParameter("JDBCUser" );
			// The password is read here but left out of the console listing below.
			String jdbcPassword		         = config.getInitParameter("JDBCPassword" );
			// new Boolean(String) is true only for "true" in any letter case, so a missing
			// parameter gives false; the same holds for the three flags below.
			boolean isJdbcPasswordEncrypted  = new Boolean(config.getInitParameter("JDBCPasswordEncrypted")).booleanValue();
			String minCount                  = config.getInitParameter("JDBCMinCount");
			String maxCount                  = config.getInitParameter("JDBCMaxCount");
			String recycle                   = config.getInitParameter("JDBCRecycle");
			String timeout                   = config.getInitParameter("JDBCTimeout");
			String psCacheSize               = config.getInitParameter("PSCacheSize");
			String jdbcFetchSize             = config.getInitParameter("JDBCFetchSize");
			String isolationLevel            = config.getInitParameter("IsolationLevel");
			boolean disableHeartBeat         = (new Boolean(config.getInitParameter("DisableHeartBeat"))).booleanValue();
			boolean jdbcVerify               = (new Boolean(config.getInitParameter("JDBCVerify"))).booleanValue();
			boolean jdbcNoLock               = (new Boolean(config.getInitParameter("JDBCNoLock"))).booleanValue();

			System.out.println("| Description :  " + description);
			System.out.println("| JDBC Driver :  " + jdbcDriverClass);
			System.out.println("| Url :          " + jdbcUrl);
			System.out.println("| User :         " + jdbcUser);
			System.out.println("| Min Count :    " + minCount);
			System.out.println("| Max Count :    " + maxCount);
			System.out.println("| Recycle :      " + recycle);
			System.out.println("| Timeout :      " + timeout);
			System.out.println("| PS Cache Size: " + psCacheSize);
			System.out.println("| JDBC Fetch Size: " + jdbcFetchSize);
			System.out.println("| Isolation Level: " + isolationLevel);
			System.out.println("| Heart Beat:      " + !disableHeartBeat);
			System.out.println("| No Verify:       " + jdbcVerify);
			System.out.println("| No Lock:         " + jdbcNoLock);
			
			// The timeout is in seconds and is multiplied by 1000 when the pool is created, so the
			// default 300 becomes 300000 ms.
			if (timeout == null) {
				// set to five mins if not specified.
				timeout = "300";
			}


			//
			// Instanciate the connection Manager
			//
			connectionManager = DBConnectionManager.getInstance();

			getServletContext().setAttribute("com.brinorix.pool.DBConnectionManager",connectionManager);



			// The optional numeric settings keep their defaults (20, 0 and 4 hours) when the
			// parameter is missing or not a number.
			int	psCacheSizeValue     = 20;


			try {
				psCacheSizeValue = Integer.parseInt(psCacheSize);
			} catch (Exception ignore) {
			}
			
			int jdbcFetchSizeValue = 0;
			try {
				jdbcFetchSizeValue = Integer.parseInt(jdbcFetchSize);
			} catch (Exception ignore) {
			}
			
			
			float recycleHrs = 4F;
			try {
				recycleHrs = Float.parseFloat(recycle);
			} catch (Exception ignore) {
			}

			System.out.print("| Performing JDBC connections...");
			// Min count, max count and timeout are parsed with no fallback, so a missing or
			// non-numeric value throws and fails start-up. Recycle hours become milliseconds: the
			// default 4 gives 4 × 3,600,000 = 14,400,000 ms, and 0.5 gives 1,800,000.
			connectionManager.initialiseAppPool(Integer.parseInt(minCount), Integer.parseInt(maxCount),
				Integer.parseInt(timeout) * 1000L, (long)(recycleHrs * (3600 * 1000.0)),
				jdbcDriverClass, jdbcUrl, jdbcUser, jdbcPassword, isJdbcPasswordEncrypted, psCacheSizeValue, jdbcFetchSizeValue, isolationLevel, jdbcVerify, jdbcNoLock, disableHeartBeat);
			System.out.println(" OK");

		} catch (Exception ex) {
			ex.printStackTrace();

			System.out.println("ERROR\n|\n| Exception details: "+ex+"\n"+
					"========================================================================\n");

			System.out.flush();

			connectionManager.shutdown();
			throw new ServletException("Exception: "+ex);
		}

		System.out.println("|");
		System.out.println("| The i4 JDBC Connection pool has been successfully started.");
		System.out.println("|");
		System.out.println("========================================================================");
		System.out.println();
		System.out.flush();
	}

	public void destroy() {
		shutdown();
	}

	public void shutdown() {
		try {
			System.out.println("\n******************* i4 JDBC Connection Pool Terminating ******************\n*\n");
			System.out.flush();

			// The event is created with a null action while the pool is still open.
			String shutdownTime = new java.util.Date().toString();
			EventManager.createEvent(null, "SYSTEM", "SHUTDOWN",
				"ShutdownTime="+shutdownTime, Const.ZERO, null, Const.UNO, null, null);

			System.out.println("OK");
			
			// For hsql, force a checkpoint / write out of the database before closing.
			// No database action is at hand here, so null is passed.

			if(connectionManager.getDbType(null) == DBType.HSQLDB) {
				System.out.println("* Writing HSQL database to disk.");
				checkpointDatabase();
			}
			connectionManager.shutdown();
		    System.out.println("*\n*            i4 JDBC Connection Pool has been succesfully closed \n*\n" +
			                      "***********************************************************************\n");

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("\n\n********* Exception destroying InitConnectionPool: "+ex+"\n");
			System.out.flush();
		}
		// Still runs when the block above fails, since that block's exceptions are caught and
		// printed.
		getServletContext().removeAttribute(InitConnectionPool.class.getName());
		
		//deregister jdbc driver
		Driver driver;
		// DriverManager returns only the drivers visible to this class's loader. Each one is
		// deregistered, and a failure for one driver is printed without stopping the loop.
		Enumeration e = DriverManager.getDrivers();
		while (e.hasMoreElements()){
			driver = (Driver) e.nextElement();
			try {
				DriverManager.deregisterDriver(driver);
				System.out.println(String.format("deregistering jdbc driver: %s", driver));
			} catch (SQLException ex) {
				System.out.println(String.format("Error deregistering driver %s", driver));
				ex.printStackTrace();
			}
		}
		
		
	}
	/**
	 * Force a checkpoint defrag and database write out.
	 * 
	 */
	private void checkpointDatabase(){
		DBAction action = null;
		// Errors here are printed and swallowed, so shutdown goes on to close the pool.
		try {
			action = new DBAction();
			action.setStmtString("checkpoint defrag");
			action.doUpdate();
		} catch (Exception ex) {
			System.out.println("\nError shutting down HSQL database: " + ex);
		} finally {
			try {
				if (action != null) {
					action.disconnect();
				}
			} catch (Exception ex) {
				System.out.println("\nError disconnecting HSQL database: " + ex);
			}
		}
	}
}
