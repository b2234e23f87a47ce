/*
 * Holds one format setting of a report in memory. The constructor fills all five columns at once,
 * while each setter hands the old and new value to the inherited fieldChanged before storing. The
 * primary key joins report, entity code, entity id and format type, so the format code is the
 * row's value rather than part of its identity, and a report part has one code per format type.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;
import com.brinorix.util.UtilInteger;

/**
 * One row of the ReportFormat table: a format setting (FormatTypeCode, FormatCode) of a
 * report or of one of its parts (EntityCode and EntityId, e.g. FILTER and the filter id; no
 * EntityId for the whole report).
 */
public class ReportFormatBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private String entityCode;
	private Integer entityId;
	private String formatTypeCode;
	private String formatCode;

	public ReportFormatBean() {
	}

	/**
	 * Assigns the fields directly, so building a bean this way makes no fieldChanged calls, unlike
	 * the setters.
	 */
	public ReportFormatBean(Integer reportId, String entityCode, Integer entityId,
			String formatTypeCode, String formatCode) {
		this.reportId = reportId;
		this.entityCode = entityCode;
		this.entityId = entityId;
		this.formatTypeCode = formatTypeCode;
		this.formatCode = formatCode;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		fieldChanged(this.reportId, reportId);
		this.reportId = reportId;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		fieldChanged(this.entityCode, entityCode);
		this.entityCode = entityCode;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		fieldChanged(this.entityId, entityId);
		this.entityId = entityId;
	}

	public String getFormatTypeCode() {
		return formatTypeCode;
	}

	public void setFormatTypeCode(String formatTypeCode) {
		fieldChanged(this.formatTypeCode, formatTypeCode);
		this.formatTypeCode = formatTypeCode;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public void setFormatCode(String formatCode) {
		fieldChanged(this.formatCode, formatCode);
		this.formatCode = formatCode;
	}

	public Object getPrimaryKey() {
		// FormatCode is left out of the key, so changing a setting's code keeps the same key; a
		// whole-report setting joins a null EntityId into it.
		return joinKey(reportId, entityCode, entityId, formatTypeCode);
	}

	/** The format code as a number, 0 when it is not a whole number */
	public int getFormatValue() {
		// The fallback is passed as Integer 0 and unboxed; e.g. a code of "12" gives 12 and "BOLD"
		// gives 0.
		return UtilInteger.TryParse(formatCode, Integer.valueOf(0)).intValue();
	}
}
