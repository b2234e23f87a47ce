/*
 * Holds the form values for a new data source as a plain serializable bean, filled through setters
 * and read back when the source is created. Parameter values are kept as a list of key/value
 * inputs, not a map. getCustomParameterValue finds a value by scanning that list for the unique
 * key.
 */
package com.brinorix.mi.models.source;

import java.io.Serializable;
import java.util.List;

/**
 * What a user entered to create a data source on a source platform: its name and description, the
 * platform's connection method and database type, and the values of the platform's parameters.
 */
public class CreateSimpleSourceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sourceName;
	private String sourceDescription;
	private String connectionMethodCode;
	private String databaseTypeCode;
	/**
	 * Null until setCustomParameters is called. Nothing stops two inputs from sharing the same
	 * unique key.
	 */
	private List<SourcePlatformInputModel> customParameters;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setSourceDescription(String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}

	public String getConnectionMethodCode() {
		return connectionMethodCode;
	}

	public void setConnectionMethodCode(String connectionMethodCode) {
		this.connectionMethodCode = connectionMethodCode;
	}

	public String getDatabaseTypeCode() {
		return databaseTypeCode;
	}

	public void setDatabaseTypeCode(String databaseTypeCode) {
		this.databaseTypeCode = databaseTypeCode;
	}

	/**
	 * @return the parameter values, null when none were given
	 */
	public List<SourcePlatformInputModel> getCustomParameters() {
		return customParameters;
	}

	public void setCustomParameters(List<SourcePlatformInputModel> customParameters) {
		this.customParameters = customParameters;
	}

	/**
	 * @param uniqueKey - a parameter's unique key
	 * @return the value given for the parameter, null when none was
	 */
	public Object getCustomParameterValue(String uniqueKey) {
		// A null list counts as "no values given" and is not an error.
		if (customParameters != null) {
			for (SourcePlatformInputModel input : customParameters) {
				// Each input is expected to have a non-null key, because equals is called on it. A
				// null uniqueKey argument matches nothing. The first matching input wins, so a
				// later input with the same key is never returned.
				if (input.getUniqueKey().equals(uniqueKey)) {
					return input.getValue();
				}
			}
		}
		// Null both when the list is null and when no key matches. A caller therefore cannot tell
		// an absent parameter from one that was given a null value.
		return null;
	}
}
