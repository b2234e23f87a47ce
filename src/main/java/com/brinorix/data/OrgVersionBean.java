/*
 * Holds which version of a named object an organisation has under one status, as a change-tracked
 * entity. It can be built empty and filled through setters, each calling fieldChanged with the old
 * value before assigning. It can also be built whole through the six-argument constructor, which
 * assigns fields directly without calling fieldChanged.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the OrgVersion table: the version of an object (a reference type) an organisation
 * uses, by status ('L' live), with the date and time (seconds) it was set. The key is IpOrg,
 * ObjectName and ObjectStatus.
 */
public class OrgVersionBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String objectName;
	private String objectStatus;
	private String objectVersion;
	private Date objectDate;
	/**
	 * The seconds are held apart from objectDate, a java.sql.Date, so date and time are set and
	 * compared as two separate values.
	 */
	private Integer objectTime;

	public OrgVersionBean() {
	}

	public OrgVersionBean(Integer ipOrg, String objectName, String objectStatus,
			String objectVersion, Date objectDate, Integer objectTime) {
		this.ipOrg = ipOrg;
		this.objectName = objectName;
		this.objectStatus = objectStatus;
		this.objectVersion = objectVersion;
		this.objectDate = objectDate;
		this.objectTime = objectTime;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		fieldChanged(this.objectName, objectName);
		this.objectName = objectName;
	}

	public String getObjectStatus() {
		return objectStatus;
	}

	public void setObjectStatus(String objectStatus) {
		fieldChanged(this.objectStatus, objectStatus);
		this.objectStatus = objectStatus;
	}

	public String getObjectVersion() {
		return objectVersion;
	}

	public void setObjectVersion(String objectVersion) {
		fieldChanged(this.objectVersion, objectVersion);
		this.objectVersion = objectVersion;
	}

	public Date getObjectDate() {
		return objectDate;
	}

	public void setObjectDate(Date objectDate) {
		fieldChanged(this.objectDate, objectDate);
		this.objectDate = objectDate;
	}

	public Integer getObjectTime() {
		return objectTime;
	}

	public void setObjectTime(Integer objectTime) {
		fieldChanged(this.objectTime, objectTime);
		this.objectTime = objectTime;
	}

	/**
	 * objectVersion, objectDate and objectTime are outside the key, so setting a new version for
	 * the same object and status leaves the key unchanged.
	 */
	public Object getPrimaryKey() {
		return joinKey(ipOrg, objectName, objectStatus);
	}
}
