/*
 * Holds one report header row: the organisation and view the report belongs to, its source, name,
 * stored query and descriptive columns. The three-argument constructor sets only the identifying
 * fields and leaves the rest null. Every other value arrives through setters, which hand the old
 * and new values to the inherited fieldChanged before assigning. The key is the report id alone.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

import java.math.BigDecimal;

/**
 * One row of the ReportHeader table: a report of an organisation and the view it is
 * built on.
 */
public class ReportHeaderBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer ipOrg;
	private Integer viewId;
	private Integer sourceId;
	private String reportName;
	private String publishUUID;

	public ReportHeaderBean() {
	}

	/**
	 * Only report, organisation and view are set; source, name, query, template and the rest stay
	 * null until their setters run, and no fieldChanged call is made.
	 */
	public ReportHeaderBean(Integer reportId, Integer ipOrg, Integer viewId) {
		this.reportId = reportId;
		this.ipOrg = ipOrg;
		this.viewId = viewId;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		fieldChanged(this.reportId, reportId);
		this.reportId = reportId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		fieldChanged(this.viewId, viewId);
		this.viewId = viewId;
	}

	/** The source the report reads */
	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		fieldChanged(this.sourceId, sourceId);
		this.sourceId = sourceId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		fieldChanged(this.reportName, reportName);
		this.reportName = reportName;
	}

	/** The report's identity across installations, which its translations are kept under */
	public String getPublishUUID() {
		return publishUUID;
	}

	public void setPublishUUID(String publishUUID) {
		fieldChanged(this.publishUUID, publishUUID);
		this.publishUUID = publishUUID;
	}

	/**
	 * The key is reportId alone, so a header whose id is still null has a null key.
	 */
	public Object getPrimaryKey() {
		return reportId;
	}

	private String sqlText;

	/** The query the report runs as it is stored: the MDX of a report on an OLAP source */
	public String getSQLText() {
		return sqlText;
	}

	public void setSQLText(String sqlText) {
		fieldChanged(this.sqlText, sqlText);
		this.sqlText = sqlText;
	}

	private String reportDescription;
	/**
	 * A 14-digit yyyyMMddHHmmss number exceeds the int range, so it cannot be an Integer like the
	 * id fields.
	 */
	private BigDecimal lastModifiedGMTDateTime;
	private String actionFamilyCode;
	private String reportTemplateCode;
	private Integer contentManagementId;

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		fieldChanged(this.reportDescription, reportDescription);
		this.reportDescription = reportDescription;
	}

	/** When the report was last changed, as a GMT date-time number (yyyyMMddHHmmss) */
	public BigDecimal getLastModifiedGMTDateTime() {
		return lastModifiedGMTDateTime;
	}

	/**
	 * Callers pass the number itself; nothing here checks that it follows the yyyyMMddHHmmss form.
	 */
	public void setLastModifiedGMTDateTime(BigDecimal lastModifiedGMTDateTime) {
		fieldChanged(this.lastModifiedGMTDateTime, lastModifiedGMTDateTime);
		this.lastModifiedGMTDateTime = lastModifiedGMTDateTime;
	}

	/** What builds the report's output: null for the application itself, JASPER or BIRT for a report of those engines */
	public String getActionFamilyCode() {
		return actionFamilyCode;
	}

	/**
	 * No check limits the value to null, JASPER or BIRT; any string is stored as given.
	 */
	public void setActionFamilyCode(String actionFamilyCode) {
		fieldChanged(this.actionFamilyCode, actionFamilyCode);
		this.actionFamilyCode = actionFamilyCode;
	}

	/** What the report shows: REPORT (a table), CHART or REPORTANDCHART */
	public String getReportTemplateCode() {
		return reportTemplateCode;
	}

	/**
	 * Stored as free text, so a code other than REPORT, CHART or REPORTANDCHART is accepted here
	 * too.
	 */
	public void setReportTemplateCode(String reportTemplateCode) {
		fieldChanged(this.reportTemplateCode, reportTemplateCode);
		this.reportTemplateCode = reportTemplateCode;
	}

	/** The ContentManagement row of the folder the report is kept in */
	public Integer getContentManagementId() {
		return contentManagementId;
	}

	public void setContentManagementId(Integer contentManagementId) {
		fieldChanged(this.contentManagementId, contentManagementId);
		this.contentManagementId = contentManagementId;
	}
}
