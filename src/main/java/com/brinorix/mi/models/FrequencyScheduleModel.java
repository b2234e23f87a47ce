/*
 * Carries a schedule's five settings, with a getter and setter for each and no checks. Any type,
 * code, unit or time is kept as given, and each field may be null.
 */
package com.brinorix.mi.models;

import java.io.Serializable;

/**
 * When a scheduled task runs, as a user sets it: the frequency type (HOURLY, MINUTES, DAILY,
 * WEEKLY, FORTNIGHTLY, MONTHLY, QUARTERLY, BIANNUAL, ANNUAL, ENDOFMONTH), the unit and code that
 * type needs, and the local time of day of the run. ReportBroadcastProcess.applyFrequencyScheduleModel
 * copies it to a TaskSchedule row, and says which unit and code each type needs.
 */
public class FrequencyScheduleModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The type decides which of frequencyCode and frequencyUnit matter; nothing here checks that
	 * they fit the type.
	 */
	private String frequencyType;
	private String frequencyCode;
	private Integer frequencyUnit;
	/**
	 * The local run time is kept as two parts. OrgRefCodeModelImpl derives them from a count of
	 * seconds, so 52200 seconds gives hour 14 and minute 30.
	 */
	private Integer runHour;
	private Integer runMinute;

	/**
	 * All five fields stay null until they are set.
	 */
	public FrequencyScheduleModel()
	{
	}

	/**
	 * @param frequencyType - HOURLY, MINUTES, DAILY, WEEKLY ...
	 * @param frequencyCode - the week, month or period month the type needs, or null
	 * @param frequencyUnit - the interval, weekday or day of the month the type needs, or null
	 * @param runHour - hour of the local run time (0-23), or null for 0
	 * @param runMinute - minute of the local run time (0-59), or null for 0
	 */
	public FrequencyScheduleModel(String frequencyType, String frequencyCode, Integer frequencyUnit,
			Integer runHour, Integer runMinute)
	{
		this.frequencyType = frequencyType;
		this.frequencyCode = frequencyCode;
		this.frequencyUnit = frequencyUnit;
		this.runHour = runHour;
		this.runMinute = runMinute;
	}

	public String getFrequencyType()
	{
		return frequencyType;
	}

	public void setFrequencyType(String frequencyType)
	{
		this.frequencyType = frequencyType;
	}

	public String getFrequencyCode()
	{
		return frequencyCode;
	}

	public void setFrequencyCode(String frequencyCode)
	{
		this.frequencyCode = frequencyCode;
	}

	public Integer getFrequencyUnit()
	{
		return frequencyUnit;
	}

	public void setFrequencyUnit(Integer frequencyUnit)
	{
		this.frequencyUnit = frequencyUnit;
	}

	public Integer getRunHour()
	{
		return runHour;
	}

	public void setRunHour(Integer runHour)
	{
		this.runHour = runHour;
	}

	public Integer getRunMinute()
	{
		return runMinute;
	}

	public void setRunMinute(Integer runMinute)
	{
		this.runMinute = runMinute;
	}
}
