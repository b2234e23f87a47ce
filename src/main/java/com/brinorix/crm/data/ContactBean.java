/*
 * Holds one Contact row as read. All 29 values come through the constructor in field order, and
 * there are no setters. getPrimaryKey returns IpContact itself rather than passing it to joinKey,
 * unlike the other beans in this package group.
 */
package com.brinorix.crm.data;

import com.brinorix.data.EntityBean;
import java.sql.Date;

/**
 * One row of the Contact table: a person known to an owner organisation (IpOwnerOrg) who is not
 * a user, keyed by IpContact. Contacts are tied to organisations through IpRltshp rows of type
 * CONTACT and through OrgContact rows.
 */
public class ContactBean extends EntityBean {

	/**
	 * Fixing the serialization id keeps serialized contacts readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private Integer ipContact;
	/**
	 * ipPerson is a field separate from the key ipContact; nothing here ties the two together.
	 */
	private Integer ipPerson;
	private String lastName;
	private String firstName;
	private String middleInitial;
	private String gender;
	/**
	 * The java.sql.Date fields are returned as the stored object itself, so a caller that changes
	 * one, through setTime for example, changes the bean.
	 */
	private Date dateOfBirth;
	/**
	 * soundex and fullName are stored as given. The constructor derives neither from lastName or
	 * firstName, so they can disagree with those fields.
	 */
	private String soundex;
	private String salutationCode;
	private String fullName;
	private String preferredName;
	private String preferredLanguageCode;
	private String exposureLevelCode;
	private String privateContactCode;
	private String preferredContactMethodCode;
	private String privateURL;
	private String localTimezoneCode;
	private Date lastContactDate;
	private String description;
	/**
	 * knownEntityFlag may be null, and unboxing it in a test then throws NullPointerException.
	 */
	private Boolean knownEntityFlag;
	private String sourceCode;
	private Integer ipStaffContact;
	private String refererTypeCode;
	/**
	 * refererTypeCode and ipReferer are stored independently; nothing checks that one is set when
	 * the other is.
	 */
	private Integer ipReferer;
	private String contactCategoryCode;
	private String contactSubCategoryCode;
	private String partnersName;
	private Date anniversary;
	private Integer ipOwnerOrg;

	/**
	 * Twenty-nine positional arguments, mostly Strings, are assigned in declaration order.
	 * Swapping neighbours such as lastName and firstName still compiles and shows only in the
	 * data. Null is stored as given.
	 */
	public ContactBean(Integer ipContact, Integer ipPerson, String lastName, String firstName,
			String middleInitial, String gender, Date dateOfBirth, String soundex, String salutationCode,
			String fullName, String preferredName, String preferredLanguageCode, String exposureLevelCode,
			String privateContactCode, String preferredContactMethodCode, String privateURL,
			String localTimezoneCode, Date lastContactDate, String description, Boolean knownEntityFlag,
			String sourceCode, Integer ipStaffContact, String refererTypeCode, Integer ipReferer,
			String contactCategoryCode, String contactSubCategoryCode, String partnersName,
			Date anniversary, Integer ipOwnerOrg) {
		this.ipContact = ipContact;
		this.ipPerson = ipPerson;
		this.lastName = lastName;
		this.firstName = firstName;
		this.middleInitial = middleInitial;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.soundex = soundex;
		this.salutationCode = salutationCode;
		this.fullName = fullName;
		this.preferredName = preferredName;
		this.preferredLanguageCode = preferredLanguageCode;
		this.exposureLevelCode = exposureLevelCode;
		this.privateContactCode = privateContactCode;
		this.preferredContactMethodCode = preferredContactMethodCode;
		this.privateURL = privateURL;
		this.localTimezoneCode = localTimezoneCode;
		this.lastContactDate = lastContactDate;
		this.description = description;
		this.knownEntityFlag = knownEntityFlag;
		this.sourceCode = sourceCode;
		this.ipStaffContact = ipStaffContact;
		this.refererTypeCode = refererTypeCode;
		this.ipReferer = ipReferer;
		this.contactCategoryCode = contactCategoryCode;
		this.contactSubCategoryCode = contactSubCategoryCode;
		this.partnersName = partnersName;
		this.anniversary = anniversary;
		this.ipOwnerOrg = ipOwnerOrg;
	}

	public Integer getIpContact() {
		return ipContact;
	}

	public Integer getIpPerson() {
		return ipPerson;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public String getGender() {
		return gender;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public String getSoundex() {
		return soundex;
	}

	public String getSalutationCode() {
		return salutationCode;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public String getPreferredLanguageCode() {
		return preferredLanguageCode;
	}

	public String getExposureLevelCode() {
		return exposureLevelCode;
	}

	public String getPrivateContactCode() {
		return privateContactCode;
	}

	public String getPreferredContactMethodCode() {
		return preferredContactMethodCode;
	}

	public String getPrivateURL() {
		return privateURL;
	}

	public String getLocalTimezoneCode() {
		return localTimezoneCode;
	}

	public Date getLastContactDate() {
		return lastContactDate;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getKnownEntityFlag() {
		return knownEntityFlag;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public Integer getIpStaffContact() {
		return ipStaffContact;
	}

	public String getRefererTypeCode() {
		return refererTypeCode;
	}

	public Integer getIpReferer() {
		return ipReferer;
	}

	public String getContactCategoryCode() {
		return contactCategoryCode;
	}

	public String getContactSubCategoryCode() {
		return contactSubCategoryCode;
	}

	public String getPartnersName() {
		return partnersName;
	}

	public Date getAnniversary() {
		return anniversary;
	}

	public Integer getIpOwnerOrg() {
		return ipOwnerOrg;
	}

	/**
	 * Returns the Integer id itself, which is null for a bean built without one.
	 */
	public Object getPrimaryKey() {
		return ipContact;
	}
}
