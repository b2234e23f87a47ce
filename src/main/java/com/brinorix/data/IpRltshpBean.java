/*
 * Holds one relationship between two parties. Only the type code setter tracks changes; oldRltshp
 * and the two subject types are extra values set outside the constructors and left untracked. The
 * key joins parent, child, type code and start date.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the IpRltshp table: a dated relationship between two parties (organisations, people,
 * contacts), keyed by IpParent, IpChild, RltshpTypeCode and StartDate.
 */
public class IpRltshpBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipParent;
	private Integer ipChild;
	private String rltshpTypeCode;
	private Date endDate;
	private Date startDate;
	private String privacyLevelCode;
	private String endReasonCode;
	private String defReHireCode;
	private String internalReferenceId;
	private String rltshpLevelCode;
	/**
	 * This field and the two subject types are not filled by either constructor, so they stay null
	 * until their setters run.
	 */
	private String oldRltshp;
	private String parentSubjectType;
	private String childSubjectType;

	/**
	 * Leaves every field null, and since parent, child and dates have no setters, a bean built
	 * this way keeps them null.
	 */
	public IpRltshpBean() {
	}

	public IpRltshpBean(Integer ipParent, Integer ipChild, String rltshpTypeCode, Date endDate,
			Date startDate, String privacyLevelCode, String endReasonCode, String defReHireCode,
			String internalReferenceId, String rltshpLevelCode) {
		this.ipParent = ipParent;
		this.ipChild = ipChild;
		this.rltshpTypeCode = rltshpTypeCode;
		this.endDate = endDate;
		this.startDate = startDate;
		this.privacyLevelCode = privacyLevelCode;
		this.endReasonCode = endReasonCode;
		this.defReHireCode = defReHireCode;
		this.internalReferenceId = internalReferenceId;
		this.rltshpLevelCode = rltshpLevelCode;
	}

	public Integer getIpParent() {
		return ipParent;
	}

	public Integer getIpChild() {
		return ipChild;
	}

	public String getRltshpTypeCode() {
		return rltshpTypeCode;
	}

	public void setRltshpTypeCode(String rltshpTypeCode) {
		// The type code is part of the key, so on a loaded bean this both marks an update and
		// changes what getPrimaryKey returns from that point on.
		fieldChanged(this.rltshpTypeCode, rltshpTypeCode);
		this.rltshpTypeCode = rltshpTypeCode;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getPrivacyLevelCode() {
		return privacyLevelCode;
	}

	public String getEndReasonCode() {
		return endReasonCode;
	}

	public String getDefReHireCode() {
		return defReHireCode;
	}

	public String getInternalReferenceId() {
		return internalReferenceId;
	}

	public String getRltshpLevelCode() {
		return rltshpLevelCode;
	}

	public String getOldRltshp() {
		return oldRltshp;
	}

	public void setOldRltshp(String oldRltshp) {
		// Assigns without calling fieldChanged, so changing oldRltshp, parentSubjectType or
		// childSubjectType never moves the change status.
		this.oldRltshp = oldRltshp;
	}

	public void setParentSubjectType(String parentSubjectType) {
		this.parentSubjectType = parentSubjectType;
	}

	public void setChildSubjectType(String childSubjectType) {
		this.childSubjectType = childSubjectType;
	}

	public Object getPrimaryKey() {
		// endDate is not in the key, so ending a relationship leaves its key as it was; parent 1,
		// child 2, type "T" and a null start give "1|2|T|null".
		return joinKey(ipParent, ipChild, rltshpTypeCode, startDate);
	}
}
