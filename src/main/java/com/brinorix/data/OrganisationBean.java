/*
 * Represents an organisation row as a change-tracked entity whose key is ipOrg alone, returned
 * itself rather than through joinKey. Only ipOrg, orgName and externalURL have setters, each
 * calling fieldChanged with the old value before assigning. Every other column is fixed by the
 * sixteen-argument constructor, so a bean made by the empty constructor can have only those three
 * filled.
 */
package com.brinorix.data;

/**
 * One row of the Organisation table. StaffRltshpCode is not a column; it is filled only where the
 * row is read together with a StaffHierarchy relationship.
 */
public class OrganisationBean extends EntityBean {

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
	private String staffRltshpCode;
	private String localTimeZoneCode;
	private String orgScopeCode;

	public OrganisationBean() {
	}

	/**
	 * Sixteen arguments, nearly all String, taken in field order, with staffRltshpCode between
	 * authorisationTypeCode and localTimeZoneCode. Swapping two adjacent strings still compiles,
	 * so callers must match this order exactly.
	 */
	public OrganisationBean(Integer ipOrg, String orgName, String orgTypeCode, String tradingName,
			String memberTypeCode, String businessNbr, String altBusinessNbr, String soundex,
			String orgSizeCode, String industryCode, String internalURL, String externalURL,
			String authorisationTypeCode, String staffRltshpCode, String localTimeZoneCode,
			String orgScopeCode) {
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
		this.staffRltshpCode = staffRltshpCode;
		this.localTimeZoneCode = localTimeZoneCode;
		this.orgScopeCode = orgScopeCode;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	/**
	 * This changes the key itself, since getPrimaryKey returns this field.
	 */
	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		fieldChanged(this.orgName, orgName);
		this.orgName = orgName;
	}

	public String getOrgTypeCode() {
		return orgTypeCode;
	}

	public String getTradingName() {
		return tradingName;
	}

	public String getMemberTypeCode() {
		return memberTypeCode;
	}

	public String getBusinessNbr() {
		return businessNbr;
	}

	public String getAltBusinessNbr() {
		return altBusinessNbr;
	}

	public String getSoundex() {
		return soundex;
	}

	public String getOrgSizeCode() {
		return orgSizeCode;
	}

	public String getIndustryCode() {
		return industryCode;
	}

	public String getInternalURL() {
		return internalURL;
	}

	public String getExternalURL() {
		return externalURL;
	}

	public void setExternalURL(String externalURL) {
		fieldChanged(this.externalURL, externalURL);
		this.externalURL = externalURL;
	}

	public String getAuthorisationTypeCode() {
		return authorisationTypeCode;
	}

	public String getLocalTimeZoneCode() {
		return localTimeZoneCode;
	}

	public String getOrgScopeCode() {
		return orgScopeCode;
	}

	/**
	 * Returns the Integer as it is, so a bean without an ipOrg has a null key.
	 */
	public Object getPrimaryKey() {
		return ipOrg;
	}
}
