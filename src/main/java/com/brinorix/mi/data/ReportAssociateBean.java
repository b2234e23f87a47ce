/*
 * Holds one report association row, together with the field pairs its rows are matched on, kept in
 * a list the bean owns. Its key is the pair of report ids. The placement is not part of that key,
 * so two rows for the same pair of reports share one key whatever their placement.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the ReportAssociate table: a report associated with a report, and how. A sub-query
 * merges the child's rows into the report's (PlacementCode APPEND, APPENDLEFT, APPENDINNER, UNION
 * or UNIONALL), matching the field pairs of its ReportAssociateField rows; a co-display (ABOVE, RIGHT
 * or BELOW) is shown beside the report in its PDF.
 */
public class ReportAssociateBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer childReportId;
	private String placementCode;
	/**
	 * Starts empty and is filled through the list the getter returns.
	 */
	private List<ReportAssociateFieldBean> reportAssociateFields = new ArrayList<ReportAssociateFieldBean>();

	public ReportAssociateBean(Integer reportId, Integer childReportId, String placementCode) {
		this.reportId = reportId;
		this.childReportId = childReportId;
		this.placementCode = placementCode;
	}

	public Integer getReportId() {
		return reportId;
	}

	public Integer getChildReportId() {
		return childReportId;
	}

	public String getPlacementCode() {
		return placementCode;
	}

	/** The field pairs the rows are matched on */
	public List<ReportAssociateFieldBean> getReportAssociateFields() {
		return reportAssociateFields;
	}

	public Object getPrimaryKey() {
		// Built from the parent and child report ids only.
		return joinKey(reportId, childReportId);
	}
}
