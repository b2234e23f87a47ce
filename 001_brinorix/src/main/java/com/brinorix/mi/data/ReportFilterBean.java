package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportFilter table: a filter of a report.
 */
public class ReportFilterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer filterId;

	public ReportFilterBean() {
	}

	public ReportFilterBean(Integer reportId, Integer filterId) {
		this.reportId = reportId;
		this.filterId = filterId;
	}

	public Integer getReportId() {
		return reportId;
	}

	public void setReportId(Integer reportId) {
		fieldChanged(this.reportId, reportId);
		this.reportId = reportId;
	}

	public Integer getFilterId() {
		return filterId;
	}

	public void setFilterId(Integer filterId) {
		fieldChanged(this.filterId, filterId);
		this.filterId = filterId;
	}

	public Object getPrimaryKey() {
		return joinKey(reportId, filterId);
	}
}
