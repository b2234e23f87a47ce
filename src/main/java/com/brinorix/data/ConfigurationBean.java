/*
 * Holds one organisation setting with getters only; ConfigurationDisplayBean extends it with
 * policy details and keeps its key.
 */
package com.brinorix.data;

/**
 * One row of the Configuration table: a setting of an organisation, keyed by IpOrg, ConfigTypeCode
 * and ConfigCode.
 */
public class ConfigurationBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String configTypeCode;
	private String configCode;
	private String configData;

	public ConfigurationBean(Integer ipOrg, String configTypeCode, String configCode,
			String configData) {
		this.ipOrg = ipOrg;
		this.configTypeCode = configTypeCode;
		this.configCode = configCode;
		this.configData = configData;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getConfigTypeCode() {
		return configTypeCode;
	}

	public String getConfigCode() {
		return configCode;
	}

	public String getConfigData() {
		return configData;
	}

	public Object getPrimaryKey() {
		// Organisation 5, type "T" and code "C" give "5|T|C"; configData is not part of the key,
		// so two values for one setting share a key.
		return joinKey(ipOrg, configTypeCode, configCode);
	}
}
