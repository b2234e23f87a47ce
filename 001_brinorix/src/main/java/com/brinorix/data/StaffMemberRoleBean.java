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

	public String getRoleCode() {
		return roleCode;
	}

	/**
	 * True only when the role is known to be a guest role.
	 */
	public boolean isGuest() {
		return guest != null && guest.booleanValue();
	}

	public void setGuest(Boolean guest) {
		this.guest = guest;
	}

	public Object getPrimaryKey() {
		return joinKey(ipAccessOrg, ipEmployer, ipEmployee, roleCode, startDate);
	}
}
