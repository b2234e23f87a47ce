/*
 * Holds one key/value parameter of a report task, filled only through its setters, each of which
 * passes the old and new value to the inherited fieldChanged. The key joins task id and parameter
 * key, so a task holds one value per key, e.g. one SOURCEFILTER_SQL_SOURCEID. The value is a
 * string even where it names an id.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportTaskParameter table: a parameter (key and value) of a report task, e.g.
 * SOURCEFILTER_SQL_SOURCEID, the data source a source filter task reads.
 */
public class ReportTaskParameterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer taskId;
	private String parameterKey;
	private String parameterValue;

	public ReportTaskParameterBean() {
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		fieldChanged(this.taskId, taskId);
		this.taskId = taskId;
	}

	public String getParameterKey() {
		return parameterKey;
	}

	public void setParameterKey(String parameterKey) {
		fieldChanged(this.parameterKey, parameterKey);
		this.parameterKey = parameterKey;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		fieldChanged(this.parameterValue, parameterValue);
		this.parameterValue = parameterValue;
	}

	public Object getPrimaryKey() {
		return joinKey(taskId, parameterKey);
	}
}
