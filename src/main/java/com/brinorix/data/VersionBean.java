/*
 * Holds one row of the Version table as a bean. The five columns arrive through the full
 * constructor, and only the two key columns can be changed afterwards. The key is built from the
 * name and the status.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the Version table: the system-wide version of an object (a reference type) by
 * status ('L' live), with the date and time (seconds) it was set. The key is ObjectName and
 * ObjectStatus.
 */
public class VersionBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String objectName;
	private String objectStatus;
	private String objectVersion;
	private Date objectDate;
	private Integer objectTime;

	public VersionBean() {
	}

	public VersionBean(String objectName, String objectStatus, String objectVersion,
			Date objectDate, Integer objectTime) {
		this.objectName = objectName;
		this.objectStatus = objectStatus;
		this.objectVersion = objectVersion;
		this.objectDate = objectDate;
		this.objectTime = objectTime;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		// fieldChanged must see the old value, which the next line overwrites. Only the key fields
		// have setters, so version, date and time are set only through the constructor.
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

	public Date getObjectDate() {
		return objectDate;
	}

	public Integer getObjectTime() {
		return objectTime;
	}

	/**
	 * Joined in the order name, then status. Both parts may be null on a bean made with the empty
	 * constructor.
	 */
	public Object getPrimaryKey() {
		return joinKey(objectName, objectStatus);
	}
}
