/*
 * Wraps one call to ConfigurationManager.selectAllBuildData in a DBAction that it opens and always
 * disconnects itself. Every failure, and an empty result, comes back to the caller as null.
 */
package com.brinorix.process;

import com.brinorix.manager.ConfigurationManager;
import com.brinorix.util.DBAction;

import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads the build data of the installation: the Configuration rows of type BUILD, such as
 * CODEVERSION (the code version the database was installed with) and SCHEMAVERSION.
 */
public class BuildDataProcess
{
	private static Category log = Category.getInstance(BuildDataProcess.class.getName());

	/**
	 * Returns the build data keyed by upper-case ConfigCode, or null when there is none or it
	 * cannot be read (for example when the database is not reachable); the error is logged,
	 * never thrown.
	 */
	public static Map<String, String> getBuildData()
	{
		DBAction action = null;
		try {
			action = new DBAction("BuildDataProcess reading build data");
			Map<String, String> buildData = new ConfigurationManager().selectAllBuildData(action);
			// An empty map is also reported as null, so callers have only one value to test for
			// when there is no data.
			return buildData.isEmpty() ? null : buildData;
		}
		catch (Exception e) {
			log.error("Error reading build data: " + e, e);
			return null;
		}
		finally {
			// Errors from disconnect are caught and logged, so they neither replace the value
			// being returned nor hide the original error.
			try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
	}
}
