/*
 * Row bean for AccessGroup, with one field per column. Every setter reports the old and new value
 * to EntityBean.fieldChanged before assigning. The constructors assign directly and report
 * nothing. getPrimaryKey returns accessGroupId.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the AccessGroup table: a group of people of an organisation (IpOrg), kept by a
 * manager (IpManager), which access levels and search rights are granted to.
 */
public class AccessGroupBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer accessGroupId;
	private String groupTypeCode;
	private Integer ipManager;
	private Integer ipOrg;
	private String shortDescription;
	private String longDescription;
	/**
	 * Boxed Boolean, so the flag may be null as well as true or false.
	 */
	private Boolean publicGroupFlag;
	private String statusCode;
	private Boolean subscribeFlag;

	/**
	 * Empty bean, filled through the setters, each of which is then reported through fieldChanged.
	 */
	public AccessGroupBean() {
	}

	/**
	 * Assigns every field directly without fieldChanged, so a bean built here has reported no
	 * changes.
	 */
	public AccessGroupBean(Integer accessGroupId, String groupTypeCode, Integer ipManager,
			Integer ipOrg, String shortDescription, String longDescription, Boolean publicGroupFlag,
			String statusCode, Boolean subscribeFlag) {
		this.accessGroupId = accessGroupId;
		this.groupTypeCode = groupTypeCode;
		this.ipManager = ipManager;
		this.ipOrg = ipOrg;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.publicGroupFlag = publicGroupFlag;
		this.statusCode = statusCode;
		this.subscribeFlag = subscribeFlag;
	}

	public Integer getAccessGroupId() {
		return accessGroupId;
	}

	public void setAccessGroupId(Integer accessGroupId) {
		// fieldChanged runs while this.accessGroupId still holds the old value; swapping the two
		// lines would pass the new value twice.
		fieldChanged(this.accessGroupId, accessGroupId);
		this.accessGroupId = accessGroupId;
	}

	public String getGroupTypeCode() {
		return groupTypeCode;
	}

	public void setGroupTypeCode(String groupTypeCode) {
		// The same order holds in every setter: report first, then assign.
		fieldChanged(this.groupTypeCode, groupTypeCode);
		this.groupTypeCode = groupTypeCode;
	}

	public Integer getIpManager() {
		return ipManager;
	}

	public void setIpManager(Integer ipManager) {
		fieldChanged(this.ipManager, ipManager);
		this.ipManager = ipManager;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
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

	public Boolean getPublicGroupFlag() {
		return publicGroupFlag;
	}

	public void setPublicGroupFlag(Boolean publicGroupFlag) {
		fieldChanged(this.publicGroupFlag, publicGroupFlag);
		this.publicGroupFlag = publicGroupFlag;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		fieldChanged(this.statusCode, statusCode);
		this.statusCode = statusCode;
	}

	public Boolean getSubscribeFlag() {
		return subscribeFlag;
	}

	public void setSubscribeFlag(Boolean subscribeFlag) {
		fieldChanged(this.subscribeFlag, subscribeFlag);
		this.subscribeFlag = subscribeFlag;
	}

	/**
	 * The group id alone is the key.
	 */
	public Object getPrimaryKey() {
		return accessGroupId;
	}
}
