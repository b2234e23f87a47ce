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

	public Object getPrimaryKey() {
		return addressId;
	}
}
