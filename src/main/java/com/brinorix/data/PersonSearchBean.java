/*
 * Carries one search result to the result list as a plain serializable holder, not an EntityBean:
 * setters assign directly with no fieldChanged call, and there is no primary key. The
 * eight-argument constructor fills the identity and name fields. The rest, such as email, login,
 * status and weighting, are set one by one afterwards.
 */
package com.brinorix.data;

import java.io.Serializable;

/**
 * A person, contact or organisation found by a search, with the organisation it was found under
 * and the values shown in result lists.
 */
public class PersonSearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer ipPerson;
	private String orgName;
	private Integer ipOrg;
	private String contactNbr;
	private String rltshpTypeCode;
	private String firstName;
	private String middleInitial;
	private String lastName;
	/**
	 * Held apart from the first, middle and last names and never built from them here, so it stays
	 * null unless setFullName is called.
	 */
	private String fullName;
	private String subjectType;
	private String roleCode;
	private String emailAddress;
	private String username;
	private String userStatus;
	private String timezoneCode;
	private String languageCode;
	private String jobTitle;
	/**
	 * Primitive fields start as false and 0, so a bean whose search never sets them reads as not
	 * deleted, without timeline access, and with the weighting of a soundex match.
	 */
	private boolean deleted;
	private boolean canViewTimeline;
	private int weighting;

	public PersonSearchBean() {
	}

	/**
	 * Leaves fullName, subjectType, roleCode, emailAddress, username, userStatus, timezoneCode,
	 * languageCode and jobTitle null.
	 */
	public PersonSearchBean(Integer ipPerson, String orgName, Integer ipOrg, String contactNbr,
			String rltshpTypeCode, String firstName, String middleInitial, String lastName) {
		this.ipPerson = ipPerson;
		this.orgName = orgName;
		this.ipOrg = ipOrg;
		this.contactNbr = contactNbr;
		this.rltshpTypeCode = rltshpTypeCode;
		this.firstName = firstName;
		this.middleInitial = middleInitial;
		this.lastName = lastName;
	}

	public Integer getIpPerson() {
		return ipPerson;
	}

	public void setIpPerson(Integer ipPerson) {
		this.ipPerson = ipPerson;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	/** The preferred phone number shown in result lists. */
	public String getContactNbr() {
		return contactNbr;
	}

	public void setContactNbr(String contactNbr) {
		this.contactNbr = contactNbr;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/** The login name: EmailLeft, or EmailLeft@EmailRight. */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** Person.Status, one of the PersonBean.USER_STATUS keys. */
	public String getUserStatus() {
		return userStatus;
	}

	/**
	 * Stored as given; the value is not checked against the USER_STATUS keys.
	 */
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getTimezoneCode() {
		return timezoneCode;
	}

	public void setTimezoneCode(String timezoneCode) {
		this.timezoneCode = timezoneCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/** True when the person's login has ended. */
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** Whether the searching user may see this person's timeline. */
	public boolean isCanViewTimeline() {
		return canViewTimeline;
	}

	public void setCanViewTimeline(boolean canViewTimeline) {
		this.canViewTimeline = canViewTimeline;
	}

	/** How well the row matched a search: 100 for a name match, 0 for a soundex match. */
	public int getWeighting() {
		return weighting;
	}

	/**
	 * Stored with no range check. With the two scores above, ordering results by weighting in
	 * descending order puts name matches (100) before soundex matches (0).
	 */
	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}
}
