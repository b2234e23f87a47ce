/*
 * Holds one language's description of a reference code, together with a screen sort order that
 * also sets its natural ordering. As in the other beans, each setter passes the old and the new
 * value to fieldChanged before storing. compareTo lets a list of these beans be sorted for
 * display, first by sort order and then by short description. The key adds the language code to
 * type, version and code, so each language of one code is a separate row.
 */
package com.brinorix.data;

/**
 * One row of the ReferenceCodeDesc table: the description of a system reference code in one
 * language. Beans sort by screen sort order, then by short description.
 */
public class ReferenceCodeDescBean extends EntityBean implements Comparable<ReferenceCodeDescBean> {

	private static final long serialVersionUID = 1L;

	private String refTypeCode;
	private String refVersion;
	private String refCode;
	private String languageCode;
	private String shortDescription;
	private String longDescription;
	private Integer screenSortOrder;

	public ReferenceCodeDescBean() {
	}

	public ReferenceCodeDescBean(String refTypeCode, String refVersion, String refCode,
			String languageCode, String shortDescription, String longDescription,
			Integer screenSortOrder) {
		this.refTypeCode = refTypeCode;
		this.refVersion = refVersion;
		this.refCode = refCode;
		this.languageCode = languageCode;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.screenSortOrder = screenSortOrder;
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

	/**
	 * fieldChanged takes the current field as the old value, so it has to come before the
	 * assignment.
	 */
	public void setRefCode(String refCode) {
		fieldChanged(this.refCode, refCode);
		this.refCode = refCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		fieldChanged(this.languageCode, languageCode);
		this.languageCode = languageCode;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		fieldChanged(this.shortDescription, shortDescription);
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		fieldChanged(this.longDescription, longDescription);
		this.longDescription = longDescription;
	}

	public Integer getScreenSortOrder() {
		return screenSortOrder;
	}

	public void setScreenSortOrder(Integer screenSortOrder) {
		fieldChanged(this.screenSortOrder, screenSortOrder);
		this.screenSortOrder = screenSortOrder;
	}

	public Object getPrimaryKey() {
		// The key is rebuilt on each call, so changing any of these four fields through a setter
		// changes the key.
		return joinKey(refTypeCode, refVersion, refCode, languageCode);
	}

	/**
	 * Orders by ScreenSortOrder (a null order counts as 0), then by ShortDescription (nulls first).
	 */
	public int compareTo(ReferenceCodeDescBean other) {
		// A null order reads as 0, so it ties with an explicit 0 and sorts after negative orders.
		// For example, the orders null, 2 and -1 sort as -1, null, 2. The other bean must not be
		// null, because the next line dereferences it.
		int thisOrder = screenSortOrder == null ? 0 : screenSortOrder.intValue();
		int otherOrder = other.screenSortOrder == null ? 0 : other.screenSortOrder.intValue();
		if (thisOrder != otherOrder) {
			// Comparing with < instead of subtracting avoids int overflow. Integer.MIN_VALUE minus
			// 1 would wrap to a large positive number and reverse the result.
			return thisOrder < otherOrder ? -1 : 1;
		}
		// With equal orders, a null short description sorts first, and two nulls compare equal.
		if (shortDescription == null) {
			return other.shortDescription == null ? 0 : -1;
		}
		if (other.shortDescription == null) {
			return 1;
		}
		// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zeta" sorts
		// before "apple".
		return shortDescription.compareTo(other.shortDescription);
	}
}
