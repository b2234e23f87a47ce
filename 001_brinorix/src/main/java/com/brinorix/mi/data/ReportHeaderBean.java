package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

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
}
