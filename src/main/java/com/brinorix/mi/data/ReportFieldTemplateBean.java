/*
 * Holds one field template row. Setters pass the old and the new value to fieldChanged before
 * storing the new one, while the constructor and duplicate assign fields directly. duplicate
 * copies every field and the change state from getEBChangeStat, so a caller can edit the copy and
 * leave a cached template as it was. The primary key is fieldTemplateId alone.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportFieldTemplate table: a field a view offers. GroupCode is its
 * FIELDCATEGORY code, ChildFieldTemplateId the template shown after it, RefRltshpTypeCode its
 * kind (CALCFIELD, NAMEDSET ... or null). DataTypeCode is the column's database type,
 * ConvertedDataType the type its values are handled as (TEXT, NUMERIC, DATE ...), CustomDataType
 * the class name of the formatter of its values (null for none), DecimalCount its decimal places
 * (-1 or null when unknown).
 */
public class ReportFieldTemplateBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The only part of the primary key, so templates are told apart by it across all views.
	 */
	private Integer fieldTemplateId;
	/**
	 * The view that offers the template; it is not part of the key.
	 */
	private Integer viewId;
	private String shortDescription;
	private String groupCode;
	private Integer sortOrder;
	private Integer childFieldTemplateId;
	private String refRltshpTypeCode;
	private String dataTypeCode;
	private String convertedDataType;
	private String customDataType;
	/**
	 * An Integer so that null, like -1, can mean the decimal places are unknown.
	 */
	private Integer decimalCount;
	/**
	 * This field and the four after it are not constructor parameters, so a bean built with the
	 * constructor has them null until their setters run.
	 */
	private String pluralDescription;
	private String columnName;
	private String fieldTypeCode;
	private String validationFunctionName;
	private String accessFilterCode;

	public ReportFieldTemplateBean() {
	}

	public ReportFieldTemplateBean(Integer fieldTemplateId, Integer viewId, String shortDescription,
			String groupCode, Integer sortOrder, Integer childFieldTemplateId,
			String refRltshpTypeCode, String dataTypeCode, String convertedDataType,
			String customDataType, Integer decimalCount) {
		// Direct assignment, so building a bean records nothing through fieldChanged.
		this.fieldTemplateId = fieldTemplateId;
		this.viewId = viewId;
		this.shortDescription = shortDescription;
		this.groupCode = groupCode;
		this.sortOrder = sortOrder;
		this.childFieldTemplateId = childFieldTemplateId;
		this.refRltshpTypeCode = refRltshpTypeCode;
		this.dataTypeCode = dataTypeCode;
		this.convertedDataType = convertedDataType;
		this.customDataType = customDataType;
		this.decimalCount = decimalCount;
	}

	public Integer getFieldTemplateId() {
		return fieldTemplateId;
	}

	public void setFieldTemplateId(Integer fieldTemplateId) {
		// Changing the id also changes the primary key the bean is known by.
		fieldChanged(this.fieldTemplateId, fieldTemplateId);
		this.fieldTemplateId = fieldTemplateId;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		fieldChanged(this.viewId, viewId);
		this.viewId = viewId;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		fieldChanged(this.shortDescription, shortDescription);
		this.shortDescription = shortDescription;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		fieldChanged(this.groupCode, groupCode);
		this.groupCode = groupCode;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		fieldChanged(this.sortOrder, sortOrder);
		this.sortOrder = sortOrder;
	}

	public Integer getChildFieldTemplateId() {
		return childFieldTemplateId;
	}

	public void setChildFieldTemplateId(Integer childFieldTemplateId) {
		fieldChanged(this.childFieldTemplateId, childFieldTemplateId);
		this.childFieldTemplateId = childFieldTemplateId;
	}

	public String getRefRltshpTypeCode() {
		return refRltshpTypeCode;
	}

	public void setRefRltshpTypeCode(String refRltshpTypeCode) {
		fieldChanged(this.refRltshpTypeCode, refRltshpTypeCode);
		this.refRltshpTypeCode = refRltshpTypeCode;
	}

	public String getDataTypeCode() {
		return dataTypeCode;
	}

	public void setDataTypeCode(String dataTypeCode) {
		fieldChanged(this.dataTypeCode, dataTypeCode);
		this.dataTypeCode = dataTypeCode;
	}

	public String getConvertedDataType() {
		return convertedDataType;
	}

	public void setConvertedDataType(String convertedDataType) {
		fieldChanged(this.convertedDataType, convertedDataType);
		this.convertedDataType = convertedDataType;
	}

	public String getCustomDataType() {
		return customDataType;
	}

	public void setCustomDataType(String customDataType) {
		fieldChanged(this.customDataType, customDataType);
		this.customDataType = customDataType;
	}

	public Integer getDecimalCount() {
		return decimalCount;
	}

	public void setDecimalCount(Integer decimalCount) {
		// A count of -1 and a null count both mean unknown, so a reader of this value has to test
		// for both.
		fieldChanged(this.decimalCount, decimalCount);
		this.decimalCount = decimalCount;
	}

	/**
	 * @return the plural of ShortDescription (Regions for Region), null if none is given
	 */
	public String getPluralDescription() {
		return pluralDescription;
	}

	public void setPluralDescription(String pluralDescription) {
		fieldChanged(this.pluralDescription, pluralDescription);
		this.pluralDescription = pluralDescription;
	}

	/** The column the template reads (for a third-party source, the dataset column) */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		fieldChanged(this.columnName, columnName);
		this.columnName = columnName;
	}

	/** e.g. FILTER for a template that is a predefined filter of the source */
	public String getFieldTypeCode() {
		return fieldTypeCode;
	}

	public void setFieldTypeCode(String fieldTypeCode) {
		fieldChanged(this.fieldTypeCode, fieldTypeCode);
		this.fieldTypeCode = fieldTypeCode;
	}

	/** The expression of a calculated field (RefRltshpTypeCode CALCFIELDSIMPLE), see MIReportGeneratorProcess.CALC_FIELD_PATTERN */
	public String getValidationFunctionName() {
		return validationFunctionName;
	}

	public void setValidationFunctionName(String validationFunctionName) {
		fieldChanged(this.validationFunctionName, validationFunctionName);
		this.validationFunctionName = validationFunctionName;
	}

	/** The access filter type that restricts the template's column, see ReportSourceFilterBean */
	public String getAccessFilterCode() {
		return accessFilterCode;
	}

	public void setAccessFilterCode(String accessFilterCode) {
		fieldChanged(this.accessFilterCode, accessFilterCode);
		this.accessFilterCode = accessFilterCode;
	}

	public Object getPrimaryKey() {
		// The key is the id alone, unlike report fields, whose key also holds the report id.
		return fieldTemplateId;
	}

	/**
	 * Returns a copy of this bean, so that the copy can be changed without changing a cached bean.
	 */
	public ReportFieldTemplateBean duplicate() {
		// The constructor copies the eleven columns it takes. The fields it does not take are
		// copied one by one below, so a field added to the class needs a line here too, or copies
		// will lose it.
		ReportFieldTemplateBean copy = new ReportFieldTemplateBean(fieldTemplateId, viewId,
				shortDescription, groupCode, sortOrder, childFieldTemplateId, refRltshpTypeCode,
				dataTypeCode, convertedDataType, customDataType, decimalCount);
		// Assigned straight to the copy's fields, so the copy's fieldChanged is not called for
		// them, just as the constructor does not call it.
		copy.pluralDescription = pluralDescription;
		copy.columnName = columnName;
		copy.fieldTypeCode = fieldTypeCode;
		copy.validationFunctionName = validationFunctionName;
		copy.accessFilterCode = accessFilterCode;
		// Carries the original's change state over to the copy instead of letting the copy start
		// with its own.
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}
}
