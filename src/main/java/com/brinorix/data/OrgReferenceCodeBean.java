/*
 * Holds one reference code row, with a setter for every field. Each setter reports the old and new
 * values to fieldChanged first, so a loaded and reset bean turns into an update only on a real
 * change. The four key fields have setters too, and these change getPrimaryKey's result. The empty
 * constructor leaves every field at null or false, for code that fills the bean through its
 * setters.
 */
package com.brinorix.data;

import java.math.BigDecimal;

/**
 * One row of the OrgReferenceCode table: a reference code of an organisation, of one version of
 * its type, with its numeric range, screen sort order, colour, image, whether the values of a
 * report reference type are trimmed and the task that refreshes them. The key is IpOrg,
 * RefTypeCode, RefVersion and RefCode.
 */
public class OrgReferenceCodeBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String refTypeCode;
	private String refVersion;
	private String refCode;
	/**
	 * Either bound may be null; the bean keeps them as given.
	 */
	private BigDecimal refLowValue;
	private BigDecimal refHighValue;
	private Integer screenSortOrder;
	private String refCodeColour;
	private Integer refCodeImage;
	/**
	 * A primitive, so it is never null; false stands both for false and for a missing value passed
	 * to the constructor.
	 */
	private boolean trimValues;
	private Integer reportTaskId;

	public OrgReferenceCodeBean() {
	}

	/**
	 * A null trimValues counts as false.
	 */
	public OrgReferenceCodeBean(Integer ipOrg, String refTypeCode, String refVersion, String refCode,
			BigDecimal refLowValue, BigDecimal refHighValue, Integer screenSortOrder,
			String refCodeColour, Integer refCodeImage, Boolean trimValues, Integer reportTaskId) {
		this.ipOrg = ipOrg;
		this.refTypeCode = refTypeCode;
		this.refVersion = refVersion;
		this.refCode = refCode;
		this.refLowValue = refLowValue;
		this.refHighValue = refHighValue;
		this.screenSortOrder = screenSortOrder;
		this.refCodeColour = refCodeColour;
		this.refCodeImage = refCodeImage;
		// Boolean.TRUE.equals maps TRUE to true and both FALSE and null to false, avoiding the
		// NullPointerException that unboxing a null would throw.
		this.trimValues = Boolean.TRUE.equals(trimValues);
		this.reportTaskId = reportTaskId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	/**
	 * Changing a key field on a loaded bean marks it for update and changes its key text, so the
	 * bean no longer reports the key it was loaded with.
	 */
	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getRefTypeCode() {
		return refTypeCode;
	}

	public void setRefTypeCode(String refTypeCode) {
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
		// BigDecimal.equals compares scale, so on a reset bean replacing 5 with 5.00 marks an
		// update even though the number is the same.
		fieldChanged(this.refLowValue, refLowValue);
		this.refLowValue = refLowValue;
	}

	public BigDecimal getRefHighValue() {
		return refHighValue;
	}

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

	public String getRefCodeColour() {
		return refCodeColour;
	}

	public void setRefCodeColour(String refCodeColour) {
		fieldChanged(this.refCodeColour, refCodeColour);
		this.refCodeColour = refCodeColour;
	}

	public Integer getRefCodeImage() {
		return refCodeImage;
	}

	public void setRefCodeImage(Integer refCodeImage) {
		fieldChanged(this.refCodeImage, refCodeImage);
		this.refCodeImage = refCodeImage;
	}

	public boolean getTrimValues() {
		return trimValues;
	}

	public void setTrimValues(boolean trimValues) {
		// Boxed because fieldChanged takes objects; the Boolean values compare by flag, so setting
		// false over false keeps the bean unchanged.
		fieldChanged(Boolean.valueOf(this.trimValues), Boolean.valueOf(trimValues));
		this.trimValues = trimValues;
	}

	public Integer getReportTaskId() {
		return reportTaskId;
	}

	public void setReportTaskId(Integer reportTaskId) {
		fieldChanged(this.reportTaskId, reportTaskId);
		this.reportTaskId = reportTaskId;
	}

	public Object getPrimaryKey() {
		// Organisation 5, type "T", version "1" and code "C" give "5|T|1|C"; a bean from the empty
		// constructor gives "null|null|null|null".
		return joinKey(ipOrg, refTypeCode, refVersion, refCode);
	}
}
