/*
 * Holds one function an organisation offers, with getters only. The short constructor leaves the
 * description fields null, and the long one adds a description in one language. The key covers
 * organisation, type and code only.
 */
package com.brinorix.data;

/**
 * One row of the OrgFunction table: a function (a reference code of type SECFN) an organisation
 * offers, with its link and flags; optionally with the function's description in one language.
 * The key is IpOrg, FunctionTypeCode and FunctionCode.
 */
public class OrgFunctionBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String functionTypeCode;
	private String functionCode;
	private String functionExecuteLink;
	private String functionName;
	private Boolean menuFlag;
	private Boolean secureFlag;
	/**
	 * This field, longDescription and languageCode are null when the bean is built with the short
	 * constructor.
	 */
	private String shortDescription;
	private String longDescription;
	private String languageCode;

	public OrgFunctionBean(Integer ipOrg, String functionTypeCode, String functionCode,
			String functionExecuteLink, String functionName, Boolean menuFlag, Boolean secureFlag) {
		// Delegates with three nulls so that every field is assigned in one constructor.
		this(ipOrg, functionTypeCode, functionCode, functionExecuteLink, functionName, menuFlag,
				secureFlag, null, null, null);
	}

	public OrgFunctionBean(Integer ipOrg, String functionTypeCode, String functionCode,
			String functionExecuteLink, String functionName, Boolean menuFlag, Boolean secureFlag,
			String shortDescription, String longDescription, String languageCode) {
		this.ipOrg = ipOrg;
		this.functionTypeCode = functionTypeCode;
		this.functionCode = functionCode;
		this.functionExecuteLink = functionExecuteLink;
		this.functionName = functionName;
		this.menuFlag = menuFlag;
		this.secureFlag = secureFlag;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.languageCode = languageCode;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getFunctionTypeCode() {
		return functionTypeCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public String getFunctionExecuteLink() {
		return functionExecuteLink;
	}

	public String getFunctionName() {
		return functionName;
	}

	public Boolean getMenuFlag() {
		return menuFlag;
	}

	public Boolean getSecureFlag() {
		return secureFlag;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public Object getPrimaryKey() {
		// languageCode is left out, so beans of one function in two languages have the same key:
		// organisation 5, type "T" and code "C" give "5|T|C" for either.
		return joinKey(ipOrg, functionTypeCode, functionCode);
	}
}
