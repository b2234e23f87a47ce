/*
 * Builds a fixed table of configuration defaults once, inside a lazily created singleton, and
 * answers lookups by upper-cased ConfigCode. The private constructor fills the table and wraps it
 * read-only, and it is never changed after that. Callers reach it through getInstance, either as a
 * whole map or one value at a time.
 */
package com.brinorix.process;

import com.brinorix.util.Const;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Knows the default values of the SYSTEM configuration parameters (Configuration rows of type
 * SYSTEM). OrgCache gives every organisation these defaults for the parameters it has not
 * stored. Only parameters whose default the application itself assumes when the parameter is
 * missing have an entry here.
 */
public class ConfigurationProcess
{
	private static Category log = Category.getInstance(ConfigurationProcess.class.getName());

	/**
	 * Created on the first getInstance call; this field is read and written only inside that
	 * synchronized method.
	 */
	private static ConfigurationProcess instance = null;

	/** ConfigCode (upper case) to default value. */
	private final Map<String, String> defaultConfigValues;

	private ConfigurationProcess()
	{
		// A LinkedHashMap keeps the order of the puts, so getDefaultConfigValues iterates in the
		// order the defaults are listed below.
		Map<String, String> defaults = new LinkedHashMap<String, String>();
		// Reference codes and descriptions always fall back to English.
		defaults.put("LANGUAGE", "EN");
		// Number formats.
		defaults.put("DECIMALSEPARATOR", ".");
		defaults.put("THOUSANDSEPARATOR", ",");
		// Password rules.
		defaults.put("PASSWORDLENGTH", "4");
		defaults.put("PASSWORDMAXLENGTH", "999");
		// Event table housekeeping: days kept in Event, days kept in EventArchive (-1 = kept for
		// good), days of events shown by the administration statistics and broadcast lists.
		defaults.put("EVENTMAXDAYS", "30");
		defaults.put("EVENTARCHIVEMAXDAYS", "-1");
		// These two defaults take their values from Const, so changing those constants also
		// changes the defaults.
		defaults.put("ADMIN_CONSOLE_STATS_EVENT_TABLE_LIMIT", String.valueOf(Const.STARTS_EVENT_TABLE_DEFAULT));
		defaults.put("REPORT_BROADCAST_EVENT_TABLE_LIMIT", String.valueOf(Const.BROADCAST_EVENT_TABLE_DEFAULT));
		// LDAP group membership.
		defaults.put("LDAPMEMBEROFATTRIBUTE", "memberOf");
		defaults.put("LDAPSEARCHNESTEDGROUPS", "true");
		// Callers only ever get this read-only view; a put or remove on it throws
		// UnsupportedOperationException.
		defaultConfigValues = Collections.unmodifiableMap(defaults);
	}

	public static synchronized ConfigurationProcess getInstance()
	{
		if (instance == null) {
			instance = new ConfigurationProcess();
			log.debug(instance.defaultConfigValues.size() + " configuration defaults known");
		}
		return instance;
	}

	/**
	 * All known defaults, keyed by upper-case ConfigCode. The map cannot be changed.
	 */
	public Map<String, String> getDefaultConfigValues()
	{
		return defaultConfigValues;
	}

	/**
	 * The default of one parameter; "" when the parameter has no default.
	 */
	public String getDefaultValueForConfigCode(String configCode)
	{
		// Keys are stored in upper case, so the code is upper-cased before the lookup:
		// "passwordLength" finds "4", while a null or unknown code gives "".
		String value = (configCode == null) ? null : defaultConfigValues.get(configCode.toUpperCase());
		return (value == null) ? "" : value;
	}
}
