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
	private String fullName;
	private String subjectType;
	private String roleCode;

	public PersonSearchBean() {
	}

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

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
