/*
 * Adds a policy's description and flags to the configuration values. It inherits getPrimaryKey
 * from ConfigurationBean, so the added fields never affect the key.
 */
package com.brinorix.data;

/**
 * A configuration policy (ConfigurationPolicy row) together with the value an organisation has
 * stored for it in Configuration, if any, as listed on the settings screens.
 */
public class ConfigurationDisplayBean extends ConfigurationBean {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * Wrapper types, so either flag may be null as well as true or false, and callers unboxing
	 * them must allow for that.
	 */
	private Boolean mandatoryFlag;
	private Boolean systemwideFlag;

	public ConfigurationDisplayBean(Integer ipOrg, String configTypeCode, String configCode,
			String configData, String description, Boolean mandatoryFlag, Boolean systemwideFlag) {
		super(ipOrg, configTypeCode, configCode, configData);
		this.description = description;
		this.mandatoryFlag = mandatoryFlag;
		this.systemwideFlag = systemwideFlag;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getMandatoryFlag() {
		return mandatoryFlag;
	}

	public Boolean getSystemwideFlag() {
		return systemwideFlag;
	}
}
