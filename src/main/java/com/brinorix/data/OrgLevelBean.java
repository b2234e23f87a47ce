/*
 * Holds one link between an organisation and a sub-organisation in its hierarchy, with getters
 * only.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the OrgLevel table: places organisation IpOrgSubClass in the hierarchy of
 * organisation IpOrgClass (level code and index) for a period.
 */
public class OrgLevelBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrgClass;
	private String orgLevelCode;
	private Integer orgLevelIndex;
	private Integer ipOrgSubClass;
	private Date startDate;
	private Date endDate;

	public OrgLevelBean(Integer ipOrgClass, String orgLevelCode, Integer orgLevelIndex,
			Integer ipOrgSubClass, Date startDate, Date endDate) {
		this.ipOrgClass = ipOrgClass;
		this.orgLevelCode = orgLevelCode;
		this.orgLevelIndex = orgLevelIndex;
		this.ipOrgSubClass = ipOrgSubClass;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Integer getIpOrgClass() {
		return ipOrgClass;
	}

	public String getOrgLevelCode() {
		return orgLevelCode;
	}

	public Integer getOrgLevelIndex() {
		return orgLevelIndex;
	}

	public Integer getIpOrgSubClass() {
		return ipOrgSubClass;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Object getPrimaryKey() {
		// The key has the parent organisation, level code and index but not the sub-organisation
		// or the dates: 5, "L" and 2 give "5|L|2", so two periods at the same place share one key.
		return joinKey(ipOrgClass, orgLevelCode, orgLevelIndex);
	}
}
