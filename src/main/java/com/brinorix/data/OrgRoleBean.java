/*
 * Carries a role row plus its description in the caller's language, fixed at construction: there
 * are no setters, and getPrimaryKey joins only ipOrg and roleCode.
 */
package com.brinorix.data;

/**
 * One row of the OrgRole table, with the role's description from OrgReferenceCodeDesc (type ROLE)
 * in the language given.
 */
public class OrgRoleBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String roleCode;
	private Boolean mandatoryFlag;
	private Boolean defaultFlag;
	private Boolean guestFlag;
	/**
	 * The descriptions, languageCode and ipOwner are not in the key, so beans for the same role
	 * read in two languages return equal keys.
	 */
	private String shortDescription;
	private String longDescription;
	private String languageCode;
	private Integer ipOwner;

	/**
	 * The three flags are Boolean objects, not primitives, so any of them may be null rather than
	 * false.
	 */
	public OrgRoleBean(Integer ipOrg, String roleCode, Boolean mandatoryFlag, Boolean defaultFlag,
			Boolean guestFlag, String shortDescription, String longDescription,
			String languageCode, Integer ipOwner) {
		this.ipOrg = ipOrg;
		this.roleCode = roleCode;
		this.mandatoryFlag = mandatoryFlag;
		this.defaultFlag = defaultFlag;
		this.guestFlag = guestFlag;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.languageCode = languageCode;
		this.ipOwner = ipOwner;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public Boolean getMandatoryFlag() {
		return mandatoryFlag;
	}

	public Boolean getDefaultFlag() {
		return defaultFlag;
	}

	public Boolean getGuestFlag() {
		return guestFlag;
	}

	public Integer getIpOwner() {
		return ipOwner;
	}

	public Object getPrimaryKey() {
		return joinKey(ipOrg, roleCode);
	}
}
