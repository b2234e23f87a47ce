/*
 * Struts form bean for the new data source page. Getters and setters cover the pressed action, the
 * chosen platform, the name and the description, and getValue and setValue keep the platform's
 * parameter values in one map.
 */
package com.brinorix.web.form;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * The "new data source" page: the platform chosen (its class name), the source's name and
 * description, and the values of the platform's parameters as the mapped property value, keyed as
 * util.ParameterTag names them (the platform's class name, "|", the parameter's key).
 * The action property holds the value of the submit button that was pressed.
 */
public final class DataSourceForm extends ActionForm
{
	private static final long serialVersionUID = 1L;

	private String action = null;
	private String platform = null;
	private String sourceName = null;
	private String sourceDescription = null;
	/**
	 * Keys are the platform's class name, "|" and the parameter key. Nothing here clears the map,
	 * so a key keeps its last value until it is set again.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	public String getSourceDescription()
	{
		return sourceDescription;
	}

	public void setSourceDescription(String sourceDescription)
	{
		this.sourceDescription = sourceDescription;
	}

	/**
	 * Returns null for a key never set, which NewDataSourceAction.save treats like an empty value.
	 */
	public Object getValue(String key)
	{
		return values.get(key);
	}

	public void setValue(String key, Object value)
	{
		values.put(key, value);
	}
}
