package com.brinorix.data;

import com.brinorix.util.UtilString;

/**
 * One row of the Person table (the name part of it is what this bean holds so far).
 */
public class PersonBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipPerson;
	private String firstName;
	private String middleInitial;
	private String lastName;

	public PersonBean() {
	}

	public Integer getIpPerson() {
		return ipPerson;
	}

	public void setIpPerson(Integer ipPerson) {
		fieldChanged(this.ipPerson, ipPerson);
		this.ipPerson = ipPerson;
	}

	public void setFirstName(String firstName) {
		fieldChanged(this.firstName, firstName);
		this.firstName = firstName;
	}

	public void setMiddleInitial(String middleInitial) {
		fieldChanged(this.middleInitial, middleInitial);
		this.middleInitial = middleInitial;
	}

	public void setLastName(String lastName) {
		fieldChanged(this.lastName, lastName);
		this.lastName = lastName;
	}

	/**
	 * The name laid out as the organisation's NAMEFORMAT and DISPLAYMIDDLEINITIAL settings say.
	 */
	public String getFormattedFullName() {
		return UtilString.formatFullName(firstName, middleInitial, lastName);
	}

	public Object getPrimaryKey() {
		return ipPerson;
	}
}
