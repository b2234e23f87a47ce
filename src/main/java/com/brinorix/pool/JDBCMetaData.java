/*
 * Keeps a generic JDBC source's parameter values in two stores. Keys present in the declared map
 * are the declared parameters, and every other key goes to a Properties object for the driver. The
 * constructor seeds the declared map, so membership there, not PARAMETERS, decides how
 * setParameterValue routes a key. A new declared parameter must therefore be added in both places.
 */
package com.brinorix.pool;

import com.brinorix.mi.interfaces.UserInputParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The connection parameters of a generic JDBC source (ReportViewSourceParameter rows). The
 * declared parameters are the connection string, the driver to use and whether a schema is used;
 * any other parameter a source stores is passed to the driver as a connection property.
 */
public class JDBCMetaData implements UserInputParameters {

	/** The DatabaseTypeCode these parameters describe */
	public static final String GENERIC_JDBC = "GENERICJDBC";

	/** The full JDBC URL */
	public static final String CONNECTIONSTRING = "CONNECTIONSTRING";
	/** The driver class to use instead of the source's ConnectionDriver */
	public static final String DRIVER_SELECTION = "YF_DRIVER_SELECTION";
	/** Whether the source's DatabasePath names a schema */
	public static final String USESCHEMA = "USESCHEMA";

	/** How the declared parameters are entered, in declaration order */
	private static final List<Parameter> PARAMETERS = Collections.unmodifiableList(Arrays.asList(
		new Parameter(CONNECTIONSTRING, "Connection string", TYPE_TEXT, DISPLAY_LONGTEXT, null, null),
		new Parameter(DRIVER_SELECTION, "Driver", TYPE_TEXT, DISPLAY_LONGTEXT, null, null),
		new Parameter(USESCHEMA, "Use schema", TYPE_BOOLEAN, DISPLAY_RADIO, "false",
			Arrays.asList(new Object[] { "true", "Yes" }, new Object[] { "false", "No" }))));

	/** Declared parameters and their current values, in declaration order */
	private final Map<String, Object> declared = new LinkedHashMap<String, Object>();

	/** Parameters the source stores that are not declared: the driver's connection properties */
	private final Properties customProperties = new Properties();

	/**
	 * Creates the parameter set with its default values
	 */
	public JDBCMetaData() {
		// The defaults here match the Parameter defaults in PARAMETERS; for example, USESCHEMA is
		// "false" in both.
		declared.put(CONNECTIONSTRING, null);
		declared.put(DRIVER_SELECTION, null);
		declared.put(USESCHEMA, "false");
	}

	/**
	 * Sets a parameter value, overriding its default
	 * 
	 * @param key		The parameter key (ReportViewSourceParameter.ParameterKey)
	 * @param value		The value
	 */
	public void setParameterValue(String key, String value) {
		// Keys are case-sensitive: "connectionstring" is not declared and becomes a custom
		// property.
		if (declared.containsKey(key)) {
			// A declared key keeps its entry even when set to null.
			declared.put(key, value);
		} else if (value != null) {
			customProperties.setProperty(key, value);
		} else {
			// Properties rejects null values, so a null clears the custom property instead of
			// being stored.
			customProperties.remove(key);
		}
	}

	/**
	 * Gets the current value of a parameter
	 * 
	 * @param key	The parameter key
	 * @return	The value, or null when it is not set
	 */
	public Object getParameterValue(String key) {
		if (declared.containsKey(key)) {
			return declared.get(key);
		}
		// Gives null for a custom key that was never set or was cleared.
		return customProperties.getProperty(key);
	}

	/**
	 * Builds the JDBC URL from the parameters
	 * 
	 * @return	The connection string parameter
	 */
	public String buildConnectionString() {
		// Values reach the map only as String or null, so the cast cannot fail. The URL is not
		// assembled from other parameters.
		return (String) declared.get(CONNECTIONSTRING);
	}

	/**
	 * Gets the connection properties to pass to the driver
	 * 
	 * @return	The parameters that are not declared connection parameters
	 */
	public Properties getCustomProperties() {
		// Returns the live object, so later setParameterValue calls on custom keys show through to
		// a caller holding it.
		return customProperties;
	}

	/**
	 * @return the declared parameters, with their default values
	 */
	public List<Parameter> getParameters() {
		return PARAMETERS;
	}

	/**
	 * A linear search of the three declared parameters; gives null for a custom or unknown key.
	 */
	public Parameter getParameter(String key) {
		for (Parameter p : PARAMETERS) {
			if (p.getUniqueKey().equals(key)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * No declared parameter depends on another.
	 */
	public boolean hasDependentParameters(String key) {
		return false;
	}
}
