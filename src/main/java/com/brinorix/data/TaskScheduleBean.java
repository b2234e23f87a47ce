/*
 * Holds one schedule row for a job: whether it is on, how often it runs, its local run time and
 * zone, and how the last run went. Every column setter passes the old and the new value to
 * fieldChanged before storing. The exception is scheduleUUID, which is not a column and is
 * assigned directly. The last run time is kept both as a GMT number and as separate date and time
 * fields, and nothing in the bean keeps these in step. Because the key is organisation, subject,
 * unit code and unit id, each organisation has at most one schedule per subject for each unit.
 */
package com.brinorix.data;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * One row of the TaskSchedule table: when a scheduled job runs and how its last run went. The
 * key is IpOrg, ScheduleSubjectCode, ScheduleUnitCode and ScheduleUnitId.
 */
public class TaskScheduleBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipOrg;
	private String scheduleSubjectCode;
	/**
	 * A Boolean, so it can be null as well as true or false.
	 */
	private Boolean scheduleIsOn;
	private String frequencyTypeCode;
	private String frequencyCode;
	private Integer frequencyUnit;
	private String scheduleUnitCode;
	private Integer scheduleUnitId;
	private BigDecimal lastRunGMTDateTime;
	private Date lastRunDate;
	private Integer lastRunTime;
	private String lastRunStatus;
	private String lastRunErrorDesc;
	private String localTimezoneCode;
	private Integer scheduledLocalRunTime;
	private String lastRunUUID;
	private String scheduleUUID;

	/**
	 * Leaves every field null, including the key parts, so getPrimaryKey combines nulls until the
	 * key setters run.
	 */
	public TaskScheduleBean() {
	}

	/**
	 * Takes every column but leaves scheduleUUID null, and calls no fieldChanged.
	 */
	public TaskScheduleBean(Integer ipOrg, String scheduleSubjectCode, Boolean scheduleIsOn,
			String frequencyTypeCode, String frequencyCode, Integer frequencyUnit,
			String scheduleUnitCode, Integer scheduleUnitId, BigDecimal lastRunGMTDateTime,
			Date lastRunDate, Integer lastRunTime, String lastRunStatus, String lastRunErrorDesc,
			String localTimezoneCode, Integer scheduledLocalRunTime, String lastRunUUID) {
		this.ipOrg = ipOrg;
		this.scheduleSubjectCode = scheduleSubjectCode;
		this.scheduleIsOn = scheduleIsOn;
		this.frequencyTypeCode = frequencyTypeCode;
		this.frequencyCode = frequencyCode;
		this.frequencyUnit = frequencyUnit;
		this.scheduleUnitCode = scheduleUnitCode;
		this.scheduleUnitId = scheduleUnitId;
		this.lastRunGMTDateTime = lastRunGMTDateTime;
		this.lastRunDate = lastRunDate;
		this.lastRunTime = lastRunTime;
		this.lastRunStatus = lastRunStatus;
		this.lastRunErrorDesc = lastRunErrorDesc;
		this.localTimezoneCode = localTimezoneCode;
		this.scheduledLocalRunTime = scheduledLocalRunTime;
		this.lastRunUUID = lastRunUUID;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	/**
	 * The key is recomputed on each getPrimaryKey call, so changing the organisation, subject,
	 * unit code or unit id through a setter changes the bean's key.
	 */
	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public String getScheduleSubjectCode() {
		return scheduleSubjectCode;
	}

	public void setScheduleSubjectCode(String scheduleSubjectCode) {
		fieldChanged(this.scheduleSubjectCode, scheduleSubjectCode);
		this.scheduleSubjectCode = scheduleSubjectCode;
	}

	/**
	 * Returns the Boolean itself, so a test such as if (bean.getScheduleIsOn()) throws
	 * NullPointerException when the value is unset.
	 */
	public Boolean getScheduleIsOn() {
		return scheduleIsOn;
	}

	public void setScheduleIsOn(Boolean scheduleIsOn) {
		// Accepts null, which stays distinct from false.
		fieldChanged(this.scheduleIsOn, scheduleIsOn);
		this.scheduleIsOn = scheduleIsOn;
	}

	public String getFrequencyTypeCode() {
		return frequencyTypeCode;
	}

	public void setFrequencyTypeCode(String frequencyTypeCode) {
		fieldChanged(this.frequencyTypeCode, frequencyTypeCode);
		this.frequencyTypeCode = frequencyTypeCode;
	}

	public String getFrequencyCode() {
		return frequencyCode;
	}

	public void setFrequencyCode(String frequencyCode) {
		fieldChanged(this.frequencyCode, frequencyCode);
		this.frequencyCode = frequencyCode;
	}

	public Integer getFrequencyUnit() {
		return frequencyUnit;
	}

	public void setFrequencyUnit(Integer frequencyUnit) {
		fieldChanged(this.frequencyUnit, frequencyUnit);
		this.frequencyUnit = frequencyUnit;
	}

	public String getScheduleUnitCode() {
		return scheduleUnitCode;
	}

	public void setScheduleUnitCode(String scheduleUnitCode) {
		fieldChanged(this.scheduleUnitCode, scheduleUnitCode);
		this.scheduleUnitCode = scheduleUnitCode;
	}

	public Integer getScheduleUnitId() {
		return scheduleUnitId;
	}

	public void setScheduleUnitId(Integer scheduleUnitId) {
		fieldChanged(this.scheduleUnitId, scheduleUnitId);
		this.scheduleUnitId = scheduleUnitId;
	}

	public BigDecimal getLastRunGMTDateTime() {
		return lastRunGMTDateTime;
	}

	public void setLastRunGMTDateTime(BigDecimal lastRunGMTDateTime) {
		// Nothing here updates lastRunDate or lastRunTime to match; each of the three last-run
		// fields is set on its own.
		fieldChanged(this.lastRunGMTDateTime, lastRunGMTDateTime);
		this.lastRunGMTDateTime = lastRunGMTDateTime;
	}

	public Date getLastRunDate() {
		return lastRunDate;
	}

	public void setLastRunDate(Date lastRunDate) {
		fieldChanged(this.lastRunDate, lastRunDate);
		this.lastRunDate = lastRunDate;
	}

	public Integer getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(Integer lastRunTime) {
		fieldChanged(this.lastRunTime, lastRunTime);
		this.lastRunTime = lastRunTime;
	}

	public String getLastRunStatus() {
		return lastRunStatus;
	}

	/**
	 * No rule links the status to the error description; either can be set without the other.
	 */
	public void setLastRunStatus(String lastRunStatus) {
		fieldChanged(this.lastRunStatus, lastRunStatus);
		this.lastRunStatus = lastRunStatus;
	}

	public String getLastRunErrorDesc() {
		return lastRunErrorDesc;
	}

	public void setLastRunErrorDesc(String lastRunErrorDesc) {
		fieldChanged(this.lastRunErrorDesc, lastRunErrorDesc);
		this.lastRunErrorDesc = lastRunErrorDesc;
	}

	public String getLocalTimezoneCode() {
		return localTimezoneCode;
	}

	public void setLocalTimezoneCode(String localTimezoneCode) {
		fieldChanged(this.localTimezoneCode, localTimezoneCode);
		this.localTimezoneCode = localTimezoneCode;
	}

	public Integer getScheduledLocalRunTime() {
		return scheduledLocalRunTime;
	}

	public void setScheduledLocalRunTime(Integer scheduledLocalRunTime) {
		fieldChanged(this.scheduledLocalRunTime, scheduledLocalRunTime);
		this.scheduledLocalRunTime = scheduledLocalRunTime;
	}

	public String getLastRunUUID() {
		return lastRunUUID;
	}

	public void setLastRunUUID(String lastRunUUID) {
		fieldChanged(this.lastRunUUID, lastRunUUID);
		this.lastRunUUID = lastRunUUID;
	}

	/**
	 * An id of the schedule for callers to tell schedules apart. It is held on the bean only: the
	 * TaskSchedule table has no column for it, so TaskScheduleManager neither stores nor reads it.
	 */
	public String getScheduleUUID() {
		return scheduleUUID;
	}

	/**
	 * Assigned directly with no fieldChanged call.
	 */
	public void setScheduleUUID(String scheduleUUID) {
		this.scheduleUUID = scheduleUUID;
	}

	public Object getPrimaryKey() {
		// Built by joinKey from organisation, subject, unit code and unit id, in that order, on
		// each call.
		return joinKey(ipOrg, scheduleSubjectCode, scheduleUnitCode, scheduleUnitId);
	}
}
