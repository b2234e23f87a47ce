/*
 * Holds one formatter parameter row. Every setter hands the old and the new value to fieldChanged
 * before storing the new one. The primary key is built from viewId, reportId, entityTypeCode,
 * entityId and parameterKey. So a parameter key holds one value per entity, and changing the value
 * or its visibility keeps the bean's key, while changing any key part gives it a new one.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportFieldParameter table: a parameter (ParameterKey, ParameterValue) of
 * the formatter of a field template (EntityTypeCode REPORTFIELDTEMPLATE, no report) or of a
 * report field (REPORTFIELD), e.g. DECIMALPLACES.
 */
public class ReportFieldParameterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer viewId;
	private Integer reportId;
	private String entityTypeCode;
	private Integer entityId;
	private String parameterKey;
	private String parameterValue;
	/**
	 * A Boolean rather than a boolean, so null can stand for a value that was not set.
	 */
	private Boolean userVisible;

	public ReportFieldParameterBean() {
	}

	public ReportFieldParameterBean(Integer viewId, Integer reportId, String entityTypeCode,
			Integer entityId, String parameterKey, String parameterValue, Boolean userVisible) {
		this.viewId = viewId;
		this.reportId = reportId;
		this.entityTypeCode = entityTypeCode;
		this.entityId = entityId;
		this.parameterKey = parameterKey;
		this.parameterValue = parameterValue;
		// Assigned directly, so a bean built this way passes nothing to fieldChanged.
		this.userVisible = userVisible;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		fieldChanged(this.viewId, viewId);
		this.viewId = viewId;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		fieldChanged(this.reportId, reportId);
		this.reportId = reportId;
	}

	public String getEntityTypeCode() {
		return entityTypeCode;
	}

	public void setEntityTypeCode(String entityTypeCode) {
		fieldChanged(this.entityTypeCode, entityTypeCode);
		this.entityTypeCode = entityTypeCode;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		fieldChanged(this.entityId, entityId);
		this.entityId = entityId;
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
		// parameterValue is not part of the key, so changing it leaves the bean's identity as it
		// was.
		this.parameterValue = parameterValue;
	}

	public Boolean getUserVisible() {
		return userVisible;
	}

	public void setUserVisible(Boolean userVisible) {
		fieldChanged(this.userVisible, userVisible);
		this.userVisible = userVisible;
	}

	public Object getPrimaryKey() {
		// For a REPORTFIELDTEMPLATE row there is no report, so a template's parameters are keyed
		// on the view, the type, the template id and the parameter key.
		return joinKey(viewId, reportId, entityTypeCode, entityId, parameterKey);
	}
}
