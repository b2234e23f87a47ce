/*
 * Holds an organisation joined with one address for display. Every value comes through the single
 * twenty-four-argument constructor, and there are no setters, so nothing is reported through
 * fieldChanged. Only ipOrg and localTimeZoneCode have getters here.
 */
package com.brinorix.data;

/**
 * An Organisation row together with its preferred Address, as shown on screen.
 */
public class OrganisationDisplayBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String orgName;
	private String orgTypeCode;
	private String tradingName;
	private String memberTypeCode;
	private String businessNbr;
	private String altBusinessNbr;
	private String soundex;
	private String orgSizeCode;
	private String industryCode;
	private String internalURL;
	private String externalURL;
	private String authorisationTypeCode;
	private Integer addressId;
	private String locationCode;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String suburb;
	private String postCode;
	private String stateCode;
	private String countryCode;
	private String localTimeZoneCode;
	private String orgScopeCode;

	/**
	 * Arguments follow field order: thirteen organisation values, then addressId and eight address
	 * strings, then localTimeZoneCode and orgScopeCode. This differs from OrganisationBean, where
	 * staffRltshpCode follows authorisationTypeCode. A call copied from there shifts every later
	 * string by one position and still compiles.
	 */
	public OrganisationDisplayBean(Integer ipOrg, String orgName, String orgTypeCode,
			String tradingName, String memberTypeCode, String businessNbr, String altBusinessNbr,
			String soundex, String orgSizeCode, String industryCode, String internalURL,
			String externalURL, String authorisationTypeCode, Integer addressId,
			String locationCode, String addressLine1, String addressLine2, String addressLine3,
			String suburb, String postCode, String stateCode, String countryCode,
			String localTimeZoneCode, String orgScopeCode) {
		this.ipOrg = ipOrg;
		this.orgName = orgName;
		this.orgTypeCode = orgTypeCode;
		this.tradingName = tradingName;
		this.memberTypeCode = memberTypeCode;
		this.businessNbr = businessNbr;
		this.altBusinessNbr = altBusinessNbr;
		this.soundex = soundex;
		this.orgSizeCode = orgSizeCode;
		this.industryCode = industryCode;
		this.internalURL = internalURL;
		this.externalURL = externalURL;
		this.authorisationTypeCode = authorisationTypeCode;
		this.addressId = addressId;
		this.locationCode = locationCode;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.addressLine3 = addressLine3;
		this.suburb = suburb;
		this.postCode = postCode;
		this.stateCode = stateCode;
		this.countryCode = countryCode;
		this.localTimeZoneCode = localTimeZoneCode;
		this.orgScopeCode = orgScopeCode;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getLocalTimeZoneCode() {
		return localTimeZoneCode;
	}

	/**
	 * The key is ipOrg alone, so two beans for the same organisation with different addresses have
	 * equal keys.
	 */
	public Object getPrimaryKey() {
		return ipOrg;
	}
}
