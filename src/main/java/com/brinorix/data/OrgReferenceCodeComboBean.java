package com.brinorix.data;

import java.math.BigDecimal;

/**
 * A reference code of an organisation joined with its description in one language, as the edit
 * lists show it: the description row plus the numeric range of the code row. Saving writes the
 * description with OrgReferenceCodeDescManager and the range and sort order to the code row.
 */
public class OrgReferenceCodeComboBean extends OrgReferenceCodeDescBean {

	private static final long serialVersionUID = 1L;

	private BigDecimal refLowValue;
	private BigDecimal refHighValue;

	public OrgReferenceCodeComboBean() {
	}

	public OrgReferenceCodeComboBean(Integer ipOrg, String refTypeCode, String refVersion,
			String languageCode, String refCode, String shortDescription, String longDescription,
			Integer screenSortOrder, BigDecimal refLowValue, BigDecimal refHighValue) {
		super(ipOrg, refTypeCode, refVersion, languageCode, refCode, shortDescription,
				longDescription, screenSortOrder);
		this.refLowValue = refLowValue;
		this.refHighValue = refHighValue;
	}

	/**
	 * Returns a copy with the same values, range included, and change status.
	 */
	@Override
	public OrgReferenceCodeComboBean duplicate() {
		OrgReferenceCodeComboBean copy = new OrgReferenceCodeComboBean(getIpOrg(), getRefTypeCode(),
				getRefVersion(), getLanguageCode(), getRefCode(), getShortDescription(), getLongDescription(),
				getScreenSortOrder(), refLowValue, refHighValue);
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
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

	public void setRefHighValue(BigDecimal refHighValue) {
		fieldChanged(this.refHighValue, refHighValue);
		this.refHighValue = refHighValue;
	}
}
