/*
 * Holds one key and value that a data source is opened with, and reports each change to a column
 * through the inherited fieldChanged before storing it. The row is identified by source, key and
 * index together, so one key can appear several times under different indexes. The five-argument
 * constructor fills only those columns and the value; the document id and the user-visible flag
 * stay null until their setters run.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportViewSourceParameter table: a connection parameter (key and value) of a
 * data source.
 */
public class ReportViewSourceParameterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * One part of the primary key, with the parameter key and index.
	 */
	private Integer sourceId;
	private String parameterTypeCode;
	private String parameterKey;
	/**
	 * Tells apart several rows that share a key under one source, and is part of the primary key.
	 */
	private Integer parameterIndex;
	private String parameterValue;
	/**
	 * Set when the value is kept in a document instead of in parameterValue.
	 */
	private Integer documentId;
	private Boolean userVisible;

	/**
	 * A new parameter, filled in by its setters.
	 */
	public ReportViewSourceParameterBean() {
	}

	/**
	 * Assigns the fields directly, so fieldChanged is not called for these starting values.
	 */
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
		// Built by the inherited joinKey from the three key columns, so changing any of them
		// through its setter changes the row's identity.
		return joinKey(sourceId, parameterKey, parameterIndex);
	}

	// Setters and the columns a new parameter is written with (sources.BaseSourcePlatform,
	// standalone.CreateDataSource)

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		// Runs before the assignment so that it receives the old value and the new one; with the
		// order swapped both arguments would be the new value.
		fieldChanged(this.sourceId, sourceId);
		this.sourceId = sourceId;
	}

	/**
	 * @return TEXT for a plain value
	 */
	public String getParameterTypeCode() {
		return parameterTypeCode;
	}

	public void setParameterTypeCode(String parameterTypeCode) {
		fieldChanged(this.parameterTypeCode, parameterTypeCode);
		this.parameterTypeCode = parameterTypeCode;
	}

	public void setParameterKey(String parameterKey) {
		fieldChanged(this.parameterKey, parameterKey);
		this.parameterKey = parameterKey;
	}

	public Integer getParameterIndex() {
		return parameterIndex;
	}

	public void setParameterIndex(Integer parameterIndex) {
		fieldChanged(this.parameterIndex, parameterIndex);
		this.parameterIndex = parameterIndex;
	}

	public void setParameterValue(String parameterValue) {
		fieldChanged(this.parameterValue, parameterValue);
		this.parameterValue = parameterValue;
	}

	/**
	 * @return the document that holds a value too large for the row, 0 or null for none
	 */
	public Integer getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Integer documentId) {
		fieldChanged(this.documentId, documentId);
		this.documentId = documentId;
	}

	public Boolean getUserVisible() {
		return userVisible;
	}

	public void setUserVisible(Boolean userVisible) {
		fieldChanged(this.userVisible, userVisible);
		this.userVisible = userVisible;
	}
}
