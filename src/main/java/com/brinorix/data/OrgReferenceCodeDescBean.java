/*
 * Holds one language's description of a reference code, with a setter per field that reports to
 * fieldChanged before assigning. duplicate gives forms a separate copy to edit. The key adds the
 * language code to the four fields of the code row's key.
 */
package com.brinorix.data;

/**
 * One row of the OrgReferenceCodeDesc table: the description of a reference code of an
 * organisation in one language. The key is IpOrg, RefTypeCode, RefVersion, RefCode and
 * LanguageCode.
 */
public class OrgReferenceCodeDescBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String refTypeCode;
	private String refVersion;
	private String languageCode;
	private String refCode;
	private String shortDescription;
	private String longDescription;
	private Integer screenSortOrder;

	public OrgReferenceCodeDescBean() {
	}

	public OrgReferenceCodeDescBean(Integer ipOrg, String refTypeCode, String refVersion,
			String languageCode, String refCode, String shortDescription, String longDescription,
			Integer screenSortOrder) {
		this.ipOrg = ipOrg;
		this.refTypeCode = refTypeCode;
		this.refVersion = refVersion;
		this.languageCode = languageCode;
		this.refCode = refCode;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.screenSortOrder = screenSortOrder;
	}

	/**
	 * Returns a copy with the same values and change status, so a form can edit it and keep the
	 * listed bean as it was.
	 */
	public OrgReferenceCodeDescBean duplicate() {
		// The copy holds the same references to immutable String and Integer values, and it is a
		// plain OrgReferenceCodeDescBean even when called on a subclass.
		OrgReferenceCodeDescBean copy = new OrgReferenceCodeDescBean(ipOrg, refTypeCode, refVersion,
				languageCode, refCode, shortDescription, longDescription, screenSortOrder);
		// Needed because the constructor starts the copy at EB_INSERT, so without it every copy
		// would look new; a deleted bean's copy stays deleted too.
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getRefTypeCode() {
		return refTypeCode;
	}

	public void setRefTypeCode(String refTypeCode) {
		fieldChanged(this.refTypeCode, refTypeCode);
		this.refTypeCode = refTypeCode;
	}

	public String getRefVersion() {
		return refVersion;
	}

	public void setRefVersion(String refVersion) {
		fieldChanged(this.refVersion, refVersion);
		this.refVersion = refVersion;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		// The language code is in the key, so on a loaded bean this marks an update and changes
		// getPrimaryKey, for example from "5|T|1|C|EN" to "5|T|1|C|FR".
		fieldChanged(this.languageCode, languageCode);
		this.languageCode = languageCode;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		fieldChanged(this.refCode, refCode);
		this.refCode = refCode;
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

	public Integer getScreenSortOrder() {
		return screenSortOrder;
	}

	public void setScreenSortOrder(Integer screenSortOrder) {
		fieldChanged(this.screenSortOrder, screenSortOrder);
		this.screenSortOrder = screenSortOrder;
	}

	public Object getPrimaryKey() {
		// The code row's key order comes first and the language last: organisation 5, type "T",
		// version "1", code "C" and language "EN" give "5|T|1|C|EN".
		return joinKey(ipOrg, refTypeCode, refVersion, refCode, languageCode);
	}
}
