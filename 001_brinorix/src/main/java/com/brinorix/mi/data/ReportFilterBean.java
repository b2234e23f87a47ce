package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

import java.util.ArrayList;

/**
 * One row of the ReportFilter table: a filter of a report.
 */
public class ReportFilterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer filterId;
	private Integer fieldId;
	private String columnOperator;
	private String valueDataOne;
	private String valueDataTwo;
	private ArrayList<String> listElements;
	private Integer compareFieldId;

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

	/**
	 * @return the report field the filter tests
	 */
	public Integer getFieldId() {
		return fieldId;
	}

	public void setFieldId(Integer fieldId) {
		fieldChanged(this.fieldId, fieldId);
		this.fieldId = fieldId;
	}

	/**
	 * @return how the field is tested: EQUAL, BETWEEN, NOTBETWEEN, INLIST, NOTINLIST, ...
	 */
	public String getColumnOperator() {
		return columnOperator;
	}

	public void setColumnOperator(String columnOperator) {
		fieldChanged(this.columnOperator, columnOperator);
		this.columnOperator = columnOperator;
	}

	/**
	 * @return the value tested against, the lower bound of a between filter
	 */
	public String getValueDataOne() {
		return valueDataOne;
	}

	public void setValueDataOne(String valueDataOne) {
		fieldChanged(this.valueDataOne, valueDataOne);
		this.valueDataOne = valueDataOne;
	}

	/**
	 * @return the upper bound of a between filter
	 */
	public String getValueDataTwo() {
		return valueDataTwo;
	}

	public void setValueDataTwo(String valueDataTwo) {
		fieldChanged(this.valueDataTwo, valueDataTwo);
		this.valueDataTwo = valueDataTwo;
	}

	/**
	 * @return the values of a list filter, null if it has none
	 */
	public ArrayList<String> getListElements() {
		return listElements;
	}

	public void setListElements(ArrayList<String> listElements) {
		fieldChanged(this.listElements, listElements);
		this.listElements = listElements;
	}

	/**
	 * @return the value at position index of a list filter's values
	 */
	public String getListElement(int index) {
		return listElements.get(index);
	}

	/**
	 * @return the report field a column comparison (EQUALCOLUMN, LESSCOLUMN ...) compares with
	 */
	public Integer getCompareFieldId() {
		return compareFieldId;
	}

	public void setCompareFieldId(Integer compareFieldId) {
		fieldChanged(this.compareFieldId, compareFieldId);
		this.compareFieldId = compareFieldId;
	}

	public boolean isInList() {
		return "INLIST".equals(columnOperator) || "NOTINLIST".equals(columnOperator);
	}

	public boolean isBetween() {
		return "BETWEEN".equals(columnOperator) || "NOTBETWEEN".equals(columnOperator);
	}

	public Object getPrimaryKey() {
		return joinKey(reportId, filterId);
	}
}
