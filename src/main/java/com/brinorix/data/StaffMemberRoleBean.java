/*
 * Describes a role a person holds in an organisation, with the functions that role grants there.
 * The constructor fixes the role row. The function list and the guest flag are attached afterwards
 * through setters, and until then isCRUD and SessionBean.hasFunction find no function. isCRUD
 * tests one right on one function, while hasFunction only asks whether the function appears at
 * all.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the StaffMemberRole table: the role a person (IpEmployee) holds in an organisation
 * (IpAccessOrg) for a period, with whether that role is a guest role.
 */
public class StaffMemberRoleBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipAccessOrg;
	private Integer ipEmployer;
	private String roleCode;
	private Integer ipEmployee;
	private Date startDate;
	private Date endDate;
	private String accessOrgRltshpTypeCode;
	private String employerRltshpTypeCode;
	private String roleDesc;
	private Boolean guest;
	/**
	 * Null until setFunctions is called; the constructor does not set it.
	 */
	private java.util.ArrayList<AccessClassListBean> functions;

	public StaffMemberRoleBean(Integer ipAccessOrg, Integer ipEmployer, String roleCode,
			Integer ipEmployee, Date startDate, Date endDate, String accessOrgRltshpTypeCode,
			String employerRltshpTypeCode, String roleDesc) {
		this.ipAccessOrg = ipAccessOrg;
		this.ipEmployer = ipEmployer;
		this.roleCode = roleCode;
		this.ipEmployee = ipEmployee;
		this.startDate = startDate;
		this.endDate = endDate;
		this.accessOrgRltshpTypeCode = accessOrgRltshpTypeCode;
		this.employerRltshpTypeCode = employerRltshpTypeCode;
		this.roleDesc = roleDesc;
	}

	public Integer getIpAccessOrg() {
		return ipAccessOrg;
	}

	public Integer getIpEmployer() {
		return ipEmployer;
	}

	public Integer getIpEmployee() {
		return ipEmployee;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/** The access org's relationship to the employer ('OWN' when it has none). */
	public String getAccessOrgRltshpTypeCode() {
		return accessOrgRltshpTypeCode;
	}

	/** The employer's relationship to the employee, null when there is none. */
	public String getEmployerRltshpTypeCode() {
		return employerRltshpTypeCode;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	/** The functions of the role in the access org, as the org cache lists them. */
	public java.util.ArrayList<AccessClassListBean> getFunctions() {
		return functions;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list change what
	 * isCRUD sees.
	 */
	public void setFunctions(java.util.ArrayList<AccessClassListBean> functions) {
		this.functions = functions;
	}

	public String getRoleCode() {
		return roleCode;
	}

	/**
	 * Tells whether the role has the right crud (C create, R read, U update or D delete) on the
	 * function functionCode: one of its functions has that code with crud as its function type.
	 */
	public boolean isCRUD(String functionCode, String crud) {
		if (functions != null) {
			for (AccessClassListBean function : functions) {
				// Each right is its own entry, and U does not imply R. For example, entries (RPT,
				// R) and (RPT, U) make isCRUD("RPT", "U") true and isCRUD("RPT", "D") false. An
				// entry with a null code throws. A null crud throws once a code matches.
				if (function.getFunctionCode().equals(functionCode) && crud.equals(function.getFunctionTypeCode())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the role is known to be a guest role.
	 */
	public boolean isGuest() {
		// A null flag, as the constructor leaves it, counts as not a guest.
		return guest != null && guest.booleanValue();
	}

	public void setGuest(Boolean guest) {
		this.guest = guest;
	}

	public Object getPrimaryKey() {
		// The key uses access org, employer, employee, role and start date, so the same role over
		// separate periods or for another employer makes separate rows.
		return joinKey(ipAccessOrg, ipEmployer, ipEmployee, roleCode, startDate);
	}
}
