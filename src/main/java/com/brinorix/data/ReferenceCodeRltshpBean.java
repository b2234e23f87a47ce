/*
 * Holds one weighted link between two reference codes. All seven values are set once in the only
 * constructor, and nothing in the class changes them afterwards, so fieldChanged is never called.
 * The weighting keeps its full BigDecimal scale.
 */
package com.brinorix.data;

import java.math.BigDecimal;

/**
 * One row of the ReferenceCodeRltshp table: a weighted relationship from a parent system reference
 * code to a child one.
 */
public class ReferenceCodeRltshpBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String rltshpTypeCode;
	private String parentRefTypeCode;
	private String childRefTypeCode;
	private String rltshpVersion;
	private String parentRefCode;
	private String childRefCode;
	private BigDecimal weighting;

	/**
	 * There is no no-argument constructor, so every instance is built with all seven values.
	 */
	public ReferenceCodeRltshpBean(String rltshpTypeCode, String parentRefTypeCode,
			String childRefTypeCode, String rltshpVersion, String parentRefCode,
			String childRefCode, BigDecimal weighting) {
		this.rltshpTypeCode = rltshpTypeCode;
		this.parentRefTypeCode = parentRefTypeCode;
		this.childRefTypeCode = childRefTypeCode;
		this.rltshpVersion = rltshpVersion;
		this.parentRefCode = parentRefCode;
		this.childRefCode = childRefCode;
		this.weighting = weighting;
	}

	public String getRltshpTypeCode() {
		return rltshpTypeCode;
	}

	public String getParentRefTypeCode() {
		return parentRefTypeCode;
	}

	public String getChildRefTypeCode() {
		return childRefTypeCode;
	}

	public String getRltshpVersion() {
		return rltshpVersion;
	}

	public String getParentRefCode() {
		return parentRefCode;
	}

	public String getChildRefCode() {
		return childRefCode;
	}

	public BigDecimal getWeighting() {
		return weighting;
	}

	public Object getPrimaryKey() {
		// The key is rebuilt on each call. It takes relationship type and version, then the parent
		// type and code, then the child type and code.
		return joinKey(rltshpTypeCode, rltshpVersion, parentRefTypeCode, parentRefCode, childRefTypeCode, childRefCode);
	}
}
