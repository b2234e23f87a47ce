/*
 * Holds one reference code row as a mutable bean. Each setter hands the old and the new value to
 * the EntityBean base through fieldChanged before it stores the new one. The empty constructor
 * suits filling the bean field by field, and the full constructor suits building a whole row at
 * once. The key combines type, version and code, so the same code in two versions gives two rows.
 */
package com.brinorix.data;

import java.math.BigDecimal;

/**
 * One row of the ReferenceCode table: a system reference code of one version of its type, with
 * its value range and screen sort order.
 */
public class ReferenceCodeBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String refTypeCode;
	private String refVersion;
	private String refCode;
	private BigDecimal refLowValue;
	private BigDecimal refHighValue;
	private Integer screenSortOrder;

	public ReferenceCodeBean() {
	}

	/**
	 * Assigns the fields directly and calls no fieldChanged, so only later setter calls pass
	 * through it.
	 */
	public ReferenceCodeBean(String refTypeCode, String refVersion, String refCode,
			BigDecimal refLowValue, BigDecimal refHighValue, Integer screenSortOrder) {
		this.refTypeCode = refTypeCode;
		this.refVersion = refVersion;
		this.refCode = refCode;
		this.refLowValue = refLowValue;
		this.refHighValue = refHighValue;
		this.screenSortOrder = screenSortOrder;
	}

	public String getRefTypeCode() {
		return refTypeCode;
	}

	public void setRefTypeCode(String refTypeCode) {
		// fieldChanged reads the old value from the field, so it must run before the assignment;
		// afterwards both arguments would be the same.
		fieldChanged(this.refTypeCode, refTypeCode);
		this.refTypeCode = refTypeCode;
	}

	public String getRefVersion() {
		return refVersion;
	}

	public void setRefVersion(String refVersion) {
		fieldChanged(this.refVersion, refVersion);
		this.refVersion = refVersion;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		fieldChanged(this.refCode, refCode);
		this.refCode = refCode;
	}

	public BigDecimal getRefLowValue() {
		return refLowValue;
	}

	public void setRefLowValue(BigDecimal refLowValue) {
		fieldChanged(this.refLowValue, refLowValue);
		this.refLowValue = refLowValue;
	}

	public BigDecimal getRefHighValue() {
		return refHighValue;
	}

	/**
	 * Nothing keeps the high value at or above the low one; either may also be null.
	 */
	public void setRefHighValue(BigDecimal refHighValue) {
		fieldChanged(this.refHighValue, refHighValue);
		this.refHighValue = refHighValue;
	}

	public Integer getScreenSortOrder() {
		return screenSortOrder;
	}

	public void setScreenSortOrder(Integer screenSortOrder) {
		fieldChanged(this.screenSortOrder, screenSortOrder);
		this.screenSortOrder = screenSortOrder;
	}

	/**
	 * The key is rebuilt by joinKey on each call from type code, version and code, in that order.
	 */
	public Object getPrimaryKey() {
		return joinKey(refTypeCode, refVersion, refCode);
	}
}
