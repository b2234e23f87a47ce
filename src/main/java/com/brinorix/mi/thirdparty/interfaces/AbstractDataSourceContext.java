/*
 * Carries, in final fields, the setting a data source works in; the plug-in reads it through
 * AbstractDataSource.getDataSourceContext.
 */
package com.brinorix.mi.thirdparty.interfaces;

import com.brinorix.pool.context.interfaces.ConnectionContext;

import java.util.Map;

/**
 * What a third-party data source is given when it is created: the organisation and source it
 * serves, the caller's connection context (may be null) and the source's parameters
 * (ReportViewSourceParameter values by key).
 */
public class AbstractDataSourceContext {

	private final Integer ipOrg;
	private final Integer sourceId;
	private final ConnectionContext connectionContext;
	/**
	 * Kept as given, not copied, so later changes to the map show through getParameter.
	 */
	private final Map parameters;

	public AbstractDataSourceContext(Integer ipOrg, Integer sourceId, ConnectionContext connectionContext, Map parameters) {
		this.ipOrg = ipOrg;
		this.sourceId = sourceId;
		this.connectionContext = connectionContext;
		this.parameters = parameters;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public ConnectionContext getConnectionContext() {
		return connectionContext;
	}

	/**
	 * The value of a source parameter, null when the source has none by this key
	 */
	public String getParameter(String key) {
		// A null map behaves as an empty one, and a value that is not text comes back as its
		// toString, e.g. Integer 5 as "5".
		Object value = (parameters == null) ? null : parameters.get(key);
		return (value == null) ? null : value.toString();
	}
}
