/*
 * Row bean for IpContact, with no setters and no key getter. clone is the only way to change a
 * bean after construction: it copies all seven values from another bean and reports each through
 * fieldChanged.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the IpContact table: a contact point of a party (IpId), an e-mail address or a
 * phone number by ContactTypeCode (EMAIL, PHONE), of a kind given by ContactCode (e.g. WORK or
 * HOME), one of which per type may be the preferred contact.
 */
public class IpContactBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipId;
	private String contactTypeCode;
	private String contactCode;
	private String emailAddress;
	private String areaDialCode;
	private String phoneNbr;
	/**
	 * Boxed, so it may be null as well as true or false.
	 */
	private Boolean preferredContact;

	/**
	 * Every value is null until clone copies another bean in.
	 */
	public IpContactBean() {
	}

	/**
	 * Assigns directly, without fieldChanged.
	 */
	public IpContactBean(Integer ipId, String contactTypeCode, String contactCode,
			String emailAddress, String areaDialCode, String phoneNbr, Boolean preferredContact) {
		this.ipId = ipId;
		this.contactTypeCode = contactTypeCode;
		this.contactCode = contactCode;
		this.emailAddress = emailAddress;
		this.areaDialCode = areaDialCode;
		this.phoneNbr = phoneNbr;
		this.preferredContact = preferredContact;
	}

	/**
	 * Copies every value of the other bean into this one.
	 */
	public void clone(IpContactBean other) {
		// Each report pairs this bean's old value with the other's, so all of them come before the
		// assignments below; other must not be null.
		fieldChanged(this.ipId, other.ipId);
		fieldChanged(this.contactTypeCode, other.contactTypeCode);
		fieldChanged(this.contactCode, other.contactCode);
		fieldChanged(this.emailAddress, other.emailAddress);
		fieldChanged(this.areaDialCode, other.areaDialCode);
		fieldChanged(this.phoneNbr, other.phoneNbr);
		fieldChanged(this.preferredContact, other.preferredContact);
		// Shared references of immutable values, so the beans stay independent.
		this.ipId = other.ipId;
		this.contactTypeCode = other.contactTypeCode;
		this.contactCode = other.contactCode;
		this.emailAddress = other.emailAddress;
		this.areaDialCode = other.areaDialCode;
		this.phoneNbr = other.phoneNbr;
		this.preferredContact = other.preferredContact;
	}

	public Integer getIpId() {
		return ipId;
	}

	public String getContactTypeCode() {
		return contactTypeCode;
	}

	public String getContactCode() {
		return contactCode;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getAreaDialCode() {
		return areaDialCode;
	}

	public String getPhoneNbr() {
		return phoneNbr;
	}

	/** Null on a bean not filled yet. */
	public Boolean getPreferredContact() {
		return preferredContact;
	}
}
