/*
 * Holds one manager link for an employee, fixed at construction, plus a display name that list
 * queries may fill in afterwards. The name uses a plain setter with no fieldChanged call, in
 * keeping with it not being a column.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the StaffHierarchy table: who manages an employee (IpManager) in an organisation
 * under a staff relationship code, for the period StartDate up to, not including, EndDate. Lists
 * that join Person also carry a name (the manager's or the subordinate's, as the query says).
 */
public class StaffHierarchyBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private Integer ipEmployee;
	private String staffRltshpCode;
	private Integer ipManager;
	private Date startDate;
	private Date endDate;
	private String managerName;

	public StaffHierarchyBean(Integer ipOrg, Integer ipEmployee, String staffRltshpCode,
			Integer ipManager, Date startDate, Date endDate) {
		this.ipOrg = ipOrg;
		this.ipEmployee = ipEmployee;
		this.staffRltshpCode = staffRltshpCode;
		this.ipManager = ipManager;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public Integer getIpEmployee() {
		return ipEmployee;
	}

	public String getStaffRltshpCode() {
		return staffRltshpCode;
	}

	public Integer getIpManager() {
		return ipManager;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * The FullName the list query joined to the row; not a column of StaffHierarchy.
	 */
	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public Object getPrimaryKey() {
		// The manager is not part of the key. Two rows for the same organisation, employee,
		// relationship code and start date but with different managers give the same key.
		return joinKey(ipOrg, ipEmployee, staffRltshpCode, startDate);
	}
}
