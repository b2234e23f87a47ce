/*
 * Holds four values in final fields that the constructor sets once and the getters return as they
 * are. Nothing checks them, so any of them may be null.
 */
package com.brinorix.pool.jdbc;

import java.util.HashMap;

/**
 * Connection details of a third-party source: the plug-in class that serves it and the source's
 * parameter values.
 */
public class ThirdPartyInfo {

	private final String driverClass;
	private final Integer ipOrg;
	private final Integer sourceId;
	private final HashMap<String, Object> parameters;

	public ThirdPartyInfo(String driverClass, Integer ipOrg, Integer sourceId, HashMap<String, Object> parameters) {
		this.driverClass = driverClass;
		this.ipOrg = ipOrg;
		this.sourceId = sourceId;
		// The map is stored as given and is not copied, so the caller and getParameters share one
		// map, and a change made through either is seen by both.
		this.parameters = parameters;
	}

	/** The plug-in class name (the source's ConnectionDriver) */
	public String getDriverClass() {
		return driverClass;
	}

	/** The organisation that owns the source */
	public Integer getIpOrg() {
		return ipOrg;
	}

	/** The source ID */
	public Integer getSourceId() {
		return sourceId;
	}

	/** The source parameters by key */
	public HashMap<String, Object> getParameters() {
		return parameters;
	}
}
