/*
 * Holds one report filter row and answers questions about it: which operator family it uses,
 * whether the user gives its values, and whether those values are complete. Setters pass the old
 * and the new value to fieldChanged before storing; listElements is replaced without it. duplicate
 * gives a separate copy with its own list of values and the same change state. So values a user
 * types can be put on the copy while the report's filter stays as it was.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;
import com.brinorix.mi.util.ReportLevelFilterContext;

import java.util.ArrayList;

/**
 * One row of the ReportFilter table: a filter of a report.
 */
public class ReportFilterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer reportId;
	private Integer filterId;
	private Integer fieldId;
	private Integer fieldTemplateId;
	private String columnOperator;
	private String filterTypeCode;
	private String valueDataOne;
	private String valueDataTwo;
	private String valueUnitCode;
	private String groupDescription;
	private Integer compareTemplateId;
	private Integer linkFilterId;
	/**
	 * Starts empty rather than null, so a new filter reads as having an empty list.
	 */
	private ArrayList<String> listElements = new ArrayList<String>();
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

	/** The field template whose column the filter restricts */
	public Integer getFieldTemplateId() {
		return fieldTemplateId;
	}

	public void setFieldTemplateId(Integer fieldTemplateId) {
		fieldChanged(this.fieldTemplateId, fieldTemplateId);
		this.fieldTemplateId = fieldTemplateId;
	}

	/** A FilterOperator name, or LINKFILTER for a filter that takes its operator and values from the filter it links to */
	public String getColumnOperator() {
		return columnOperator;
	}

	public void setColumnOperator(String columnOperator) {
		fieldChanged(this.columnOperator, columnOperator);
		this.columnOperator = columnOperator;
	}

	/** FIXED for values set with the report, USERPROMPT for values the user gives at run time, ANALYTICPARAMETER for a prompt that only feeds a parameter of an analytical function */
	public String getFilterTypeCode() {
		return filterTypeCode;
	}

	public void setFilterTypeCode(String filterTypeCode) {
		fieldChanged(this.filterTypeCode, filterTypeCode);
		this.filterTypeCode = filterTypeCode;
	}

	/** The value (first bound of a range) as text */
	public String getValueDataOne() {
		return valueDataOne;
	}

	public void setValueDataOne(String valueDataOne) {
		fieldChanged(this.valueDataOne, valueDataOne);
		this.valueDataOne = valueDataOne;
	}

	/** The second bound of a range as text */
	public String getValueDataTwo() {
		return valueDataTwo;
	}

	public void setValueDataTwo(String valueDataTwo) {
		fieldChanged(this.valueDataTwo, valueDataTwo);
		this.valueDataTwo = valueDataTwo;
	}

	/** The unit of a date value, e.g. of a predefined range */
	public String getValueUnitCode() {
		return valueUnitCode;
	}

	public void setValueUnitCode(String valueUnitCode) {
		fieldChanged(this.valueUnitCode, valueUnitCode);
		this.valueUnitCode = valueUnitCode;
	}

	/** The aggregation whose result the filter restricts (an AggregationType name), null for raw values */
	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		fieldChanged(this.groupDescription, groupDescription);
		this.groupDescription = groupDescription;
	}

	/** For the operators ending in COLUMN: the field template whose column is compared */
	public Integer getCompareTemplateId() {
		return compareTemplateId;
	}

	public void setCompareTemplateId(Integer compareTemplateId) {
		fieldChanged(this.compareTemplateId, compareTemplateId);
		this.compareTemplateId = compareTemplateId;
	}

	/** For LINKFILTER: the filter of the same report it takes its operator and values from */
	public Integer getLinkFilterId() {
		return linkFilterId;
	}

	public void setLinkFilterId(Integer linkFilterId) {
		fieldChanged(this.linkFilterId, linkFilterId);
		this.linkFilterId = linkFilterId;
	}

	/** The values of an INLIST or NOTINLIST filter, as text (ReportFilterValue rows) */
	public ArrayList<String> getListElements() {
		return listElements;
	}

	public void setListElements(ArrayList<String> listElements) {
		// Stores the given list itself, not a copy, and does not call fieldChanged.
		this.listElements = listElements;
	}

	/**
	 * @return the value at position index of a list filter's values
	 */
	public String getListElement(int index) {
		// An index outside the list throws IndexOutOfBoundsException, as ArrayList does.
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
		// Compares the exact operator text, so a null operator, or one written in lower case, is
		// neither.
		return "INLIST".equals(columnOperator) || "NOTINLIST".equals(columnOperator);
	}

	public boolean isBetween() {
		return "BETWEEN".equals(columnOperator) || "NOTBETWEEN".equals(columnOperator);
	}

	/**
	 * Whether the user gives the filter's values when the report runs. Prompts are the same at
	 * every level a report is run at, so the context does not change the answer.
	 */
	public boolean isUserPrompt(ReportLevelFilterContext context) {
		// ANALYTICPARAMETER counts as a prompt too, since the user also gives its value when the
		// report runs.
		return "USERPROMPT".equals(filterTypeCode) || "ANALYTICPARAMETER".equals(filterTypeCode);
	}

	/**
	 * Whether values the operator needs are missing: any list value for a list, both bounds for a
	 * range, none for ISNULL, ISNOTNULL and the operators comparing columns, the value otherwise.
	 */
	public boolean isPromptIncomplete(ReportLevelFilterContext context) {
		// List operators are checked first because their values live in listElements, not in
		// valueDataOne. INLIST with ["A"] is complete whatever valueDataOne holds.
		if (isInList()) return listElements == null || listElements.isEmpty();
		// Column comparisons such as EQUALCOLUMN take their second operand from another column,
		// so, like ISNULL and ISNOTNULL, they are never missing a typed value.
		if ("ISNULL".equals(columnOperator) || "ISNOTNULL".equals(columnOperator)
				|| (columnOperator != null && columnOperator.endsWith("COLUMN"))) return false;
		// A range is incomplete when its second bound is blank: BETWEEN with valueDataOne 10 and a
		// valueDataTwo of one space returns true here. With both bounds set it goes on to test the
		// first bound below.
		if (isBetween() && (valueDataTwo == null || valueDataTwo.trim().length() == 0)) return true;
		// Reached for every other operator, including a null one: the single value must be neither
		// null nor whitespace.
		return valueDataOne == null || valueDataOne.trim().length() == 0;
	}

	/**
	 * A copy of this filter, e.g. to hold values a user gave, without changing the report's filter
	 */
	public ReportFilterBean duplicate() {
		// The constructor sets only the key columns. Each other field is copied below, so a field
		// added to the class needs a line here too.
		ReportFilterBean copy = new ReportFilterBean(reportId, filterId);
		copy.fieldId = fieldId;
		copy.fieldTemplateId = fieldTemplateId;
		copy.columnOperator = columnOperator;
		copy.filterTypeCode = filterTypeCode;
		copy.valueDataOne = valueDataOne;
		copy.valueDataTwo = valueDataTwo;
		copy.valueUnitCode = valueUnitCode;
		copy.groupDescription = groupDescription;
		copy.compareTemplateId = compareTemplateId;
		copy.linkFilterId = linkFilterId;
		copy.compareFieldId = compareFieldId;
		// A new list holding the same values, so adding values to the copy leaves the original's
		// list unchanged.
		copy.listElements = new ArrayList<String>(listElements);
		// The copy takes over the original's change state instead of starting with its own.
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}

	public Object getPrimaryKey() {
		// The key is reportId and filterId, so filterId tells apart the filters of one report.
		return joinKey(reportId, filterId);
	}
}
