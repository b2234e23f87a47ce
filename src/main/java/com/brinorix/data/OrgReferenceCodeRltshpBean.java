/*
 * Holds one parent-to-child reference code relationship row for an organisation as a
 * change-tracked entity. Every setter passes the old and new value to the inherited fieldChanged
 * before storing, and getPrimaryKey joins the six key columns through joinKey. Only the
 * no-argument constructor exists, so a bean is filled through its setters.
 */
package com.brinorix.data;

import java.math.BigDecimal;

/**
 * One row of the OrgReferenceCodeRltshp table: a relationship of a type (PRIMARY ...) between a
 * parent and a child reference code of an organisation, with a weighting. Every column but the
 * weighting is part of the key.
 */
public class OrgReferenceCodeRltshpBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String rltshpTypeCode;
	private String parentRefTypeCode;
	private String parentRefCode;
	private String childRefTypeCode;
	private String childRefCode;
	private BigDecimal weighting;

	public OrgReferenceCodeRltshpBean() {
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		// The old value must be read before the assignment below overwrites it; every setter in
		// this class keeps the same order.
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getRltshpTypeCode() {
		return rltshpTypeCode;
	}

	public void setRltshpTypeCode(String rltshpTypeCode) {
		fieldChanged(this.rltshpTypeCode, rltshpTypeCode);
		this.rltshpTypeCode = rltshpTypeCode;
	}

	public String getParentRefTypeCode() {
		return parentRefTypeCode;
	}

	public void setParentRefTypeCode(String parentRefTypeCode) {
		fieldChanged(this.parentRefTypeCode, parentRefTypeCode);
		this.parentRefTypeCode = parentRefTypeCode;
	}

	public String getParentRefCode() {
		return parentRefCode;
	}

	public void setParentRefCode(String parentRefCode) {
		fieldChanged(this.parentRefCode, parentRefCode);
		this.parentRefCode = parentRefCode;
	}

	public String getChildRefTypeCode() {
		return childRefTypeCode;
	}

	public void setChildRefTypeCode(String childRefTypeCode) {
		fieldChanged(this.childRefTypeCode, childRefTypeCode);
		this.childRefTypeCode = childRefTypeCode;
	}

	public String getChildRefCode() {
		return childRefCode;
	}

	public void setChildRefCode(String childRefCode) {
		fieldChanged(this.childRefCode, childRefCode);
		this.childRefCode = childRefCode;
	}

	public BigDecimal getWeighting() {
		return weighting;
	}

	public void setWeighting(BigDecimal weighting) {
		fieldChanged(this.weighting, weighting);
		this.weighting = weighting;
	}

	/**
	 * Weighting is left out, so setWeighting changes a row without changing its key, while any of
	 * the six other setters yields a different key. The argument order here fixes how the joined
	 * key is composed.
	 */
	public Object getPrimaryKey() {
		return joinKey(ipOrg, rltshpTypeCode, parentRefTypeCode, parentRefCode, childRefTypeCode,
				childRefCode);
	}
}
