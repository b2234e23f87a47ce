/*
 * Row bean for Address. The constructor fills every column but addrDesc, which only setAddrDesc or
 * clone sets, and both report through fieldChanged. clone copies another bean's values field by
 * field, reporting each before assigning, so this bean keeps its identity while taking on the
 * other's content. getPrimaryKey returns addressId.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the Address table: a postal or street address of a party (IpId), one of which may be
 * its preferred contact address.
 */
public class AddressBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer addressId;
	private Integer ipId;
	private Boolean preferredContact;
	private String locationCode;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String suburb;
	private String postCode;
	private String stateCode;
	private String countryCode;
	/**
	 * Not a constructor argument; it stays null until setAddrDesc or clone sets it.
	 */
	private String addrDesc;

	/**
	 * Assigns directly, without fieldChanged.
	 */
	public AddressBean(Integer addressId, Integer ipId, Boolean preferredContact,
			String locationCode, String addressLine1, String addressLine2, String addressLine3,
			String suburb, String postCode, String stateCode, String countryCode) {
		this.addressId = addressId;
		this.ipId = ipId;
		this.preferredContact = preferredContact;
		this.locationCode = locationCode;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.addressLine3 = addressLine3;
		this.suburb = suburb;
		this.postCode = postCode;
		this.stateCode = stateCode;
		this.countryCode = countryCode;
	}

	public Integer getAddressId() {
		return addressId;
	}

	public Integer getIpId() {
		return ipId;
	}

	public Boolean getPreferredContact() {
		return preferredContact;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public String getSuburb() {
		return suburb;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getStateCode() {
		return stateCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/** The kind of address (AddrDesc), which a person's addresses are told apart by. */
	public String getAddrDesc() {
		return addrDesc;
	}

	public void setAddrDesc(String addrDesc) {
		fieldChanged(this.addrDesc, addrDesc);
		this.addrDesc = addrDesc;
	}

	/**
	 * Copies every value of the other bean into this one.
	 */
	public void clone(AddressBean other) {
		// All twelve reports come before any assignment, so each pairs this bean's old value with
		// the other's. This overload takes a bean and is not Object.clone. other must not be null.
		fieldChanged(this.addressId, other.addressId);
		fieldChanged(this.ipId, other.ipId);
		fieldChanged(this.preferredContact, other.preferredContact);
		fieldChanged(this.locationCode, other.locationCode);
		fieldChanged(this.addressLine1, other.addressLine1);
		fieldChanged(this.addressLine2, other.addressLine2);
		fieldChanged(this.addressLine3, other.addressLine3);
		fieldChanged(this.suburb, other.suburb);
		fieldChanged(this.postCode, other.postCode);
		fieldChanged(this.stateCode, other.stateCode);
		fieldChanged(this.countryCode, other.countryCode);
		fieldChanged(this.addrDesc, other.addrDesc);
		// The values are shared references; String, Integer and Boolean cannot change, so the two
		// beans stay independent.
		this.addressId = other.addressId;
		this.ipId = other.ipId;
		this.preferredContact = other.preferredContact;
		this.locationCode = other.locationCode;
		this.addressLine1 = other.addressLine1;
		this.addressLine2 = other.addressLine2;
		this.addressLine3 = other.addressLine3;
		this.suburb = other.suburb;
		this.postCode = other.postCode;
		this.stateCode = other.stateCode;
		this.countryCode = other.countryCode;
		this.addrDesc = other.addrDesc;
	}

	/**
	 * The address id alone is the key.
	 */
	public Object getPrimaryKey() {
		return addressId;
	}
}
