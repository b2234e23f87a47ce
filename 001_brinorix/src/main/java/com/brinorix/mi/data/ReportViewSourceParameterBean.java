package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportViewSourceParameter table: a connection parameter (key and value) of a
 * data source.
 */
public class ReportViewSourceParameterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer sourceId;
	private String parameterTypeCode;
	private String parameterKey;
	private Integer parameterIndex;
	private String parameterValue;

	public ReportViewSourceParameterBean(Integer sourceId, String parameterTypeCode,
			String parameterKey, Integer parameterIndex, String parameterValue) {
		this.sourceId = sourceId;
		this.parameterTypeCode = parameterTypeCode;
		this.parameterKey = parameterKey;
		this.parameterIndex = parameterIndex;
		this.parameterValue = parameterValue;
	}

	public String getParameterKey() {
		return parameterKey;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public Object getPrimaryKey() {
		return joinKey(sourceId, parameterKey, parameterIndex);
	}
}
