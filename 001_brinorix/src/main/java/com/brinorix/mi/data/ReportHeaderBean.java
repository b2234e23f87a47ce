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

	public Object getPrimaryKey() {
		return reportId;
	}
}
