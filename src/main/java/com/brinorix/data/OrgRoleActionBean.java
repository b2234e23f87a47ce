/*
 * Holds one role-action grant as an immutable entity: the constructor sets all five values once,
 * there are no setters and so no fieldChanged calls, and getPrimaryKey joins all five.
 */
package com.brinorix.data;

/**
 * One row of the OrgRoleAction table: an action a role of an organisation may take on an access
 * id (a group for SEARCH/GROUP, a content id for help). All five columns form the key.
 */
public class OrgRoleActionBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String roleCode;
	private String actionTypeCode;
	private String actionCode;
	private Integer accessId;

	/**
	 * The only way to set the values; to change any of them, build a new bean, which also gives a
	 * new key.
	 */
	public OrgRoleActionBean(Integer ipOrg, String roleCode, String actionTypeCode,
			String actionCode, Integer accessId) {
		this.ipOrg = ipOrg;
		this.roleCode = roleCode;
		this.actionTypeCode = actionTypeCode;
		this.actionCode = actionCode;
		this.accessId = accessId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public String getActionTypeCode() {
		return actionTypeCode;
	}

	public String getActionCode() {
		return actionCode;
	}

	public Integer getAccessId() {
		return accessId;
	}

	public Object getPrimaryKey() {
		return joinKey(ipOrg, roleCode, actionTypeCode, actionCode, accessId);
	}
}
