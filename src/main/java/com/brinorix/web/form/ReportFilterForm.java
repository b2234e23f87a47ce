/*
 * Struts form bean for a report's filter page. It holds the report id from the request and the
 * filter and field lists that ReportFiltersAction loads for that report.
 */
package com.brinorix.web.form;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFilterBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * The filter page of a report: its filters (bound as filters[i] by util.FilterEditTag) and its
 * fields.
 */
public final class ReportFilterForm extends ActionForm
{
	private static final long serialVersionUID = 1L;

	private Integer reportId = null;
	/**
	 * Both lists start empty rather than null, so a page drawn after a failed load can still
	 * iterate them.
	 */
	private List<ReportFilterBean> filters = new ArrayList<ReportFilterBean>();
	private List<ReportFieldBean> fields = new ArrayList<ReportFieldBean>();

	public Integer getReportId()
	{
		return reportId;
	}

	public void setReportId(Integer reportId)
	{
		this.reportId = reportId;
	}

	public List<ReportFilterBean> getFilters()
	{
		return filters;
	}

	/**
	 * The given list itself becomes the form's list; nothing is copied.
	 */
	public void setFilters(List<ReportFilterBean> filters)
	{
		this.filters = filters;
	}

	public List<ReportFieldBean> getFields()
	{
		return fields;
	}

	public void setFields(List<ReportFieldBean> fields)
	{
		this.fields = fields;
	}
}
