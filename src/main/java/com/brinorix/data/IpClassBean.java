/*
 * Holds one login row with getters only. Its key combines the person, both halves of the address
 * and the validity dates, so the same address can appear again with different dates.
 */
package com.brinorix.data;

import java.sql.Date;

/**
 * One row of the IpClass table: a login of a person (IpId) by its address EmailLeft@EmailRight
 * (or EmailLeft alone when EmailRight is null), with its password, CRC and the period it is
 * valid for.
 */
public class IpClassBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String emailRight;
	private String emailLeft;
	private Integer ipId;
	private String password;
	private String crc;
	/**
	 * A Boolean wrapper, so it may be null as well as true or false.
	 */
	private Boolean passwordExpired;
	private Date startDate;
	private Date endDate;
	/**
	 * An Integer, so it may be null rather than zero.
	 */
	private Integer accessAttempts;

	public IpClassBean(String emailRight, String emailLeft, Integer ipId, String password,
			String crc, Boolean passwordExpired, Date startDate, Date endDate,
			Integer accessAttempts) {
		this.emailRight = emailRight;
		this.emailLeft = emailLeft;
		this.ipId = ipId;
		this.password = password;
		this.crc = crc;
		this.passwordExpired = passwordExpired;
		this.startDate = startDate;
		this.endDate = endDate;
		this.accessAttempts = accessAttempts;
	}

	public String getEmailRight() {
		return emailRight;
	}

	public String getEmailLeft() {
		return emailLeft;
	}

	public Integer getIpId() {
		return ipId;
	}

	public String getPassword() {
		return password;
	}

	public String getCRC() {
		return crc;
	}

	public Boolean getPasswordExpired() {
		return passwordExpired;
	}

	public Date getStartDate() {
		return startDate;
	}

	/** Null for a login with no end. */
	public Date getEndDate() {
		return endDate;
	}

	public Integer getAccessAttempts() {
		return accessAttempts;
	}

	public Object getPrimaryKey() {
		// The order is id, left, right, start, end: ipId 7, left "a", no right part and no end
		// date give "7|a|null|", then the start date's toString text, then "|null".
		return joinKey(ipId, emailLeft, emailRight, startDate, endDate);
	}
}
