/*
 * Holds one OrgContact row as read, filled only by the constructor and with no setters.
 * getPrimaryKey joins ipContact, ipOrg and startDate, so rows that differ only in startDate have
 * different keys.
 */
package com.brinorix.crm.data;

import com.brinorix.data.EntityBean;
import java.sql.Date;

/**
 * One row of the OrgContact table: the position a contact holds at an organisation for a period,
 * keyed by IpContact, IpOrg and StartDate.
 */
public class OrgContactBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipContact;
	private Integer ipOrg;
	private String positionTitle;
	private String jobLevelCode;
	private String occupationCode;
	private String influenceLevelCode;
	private String departmentName;
	/**
	 * startDate is part of the key and endDate is not; a null startDate is still passed to
	 * joinKey.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * orgName, soundex and tradingName are kept on each row as given; nothing here looks them up
	 * from the organisation.
	 */
	private String orgName;
	private String soundex;
	private String tradingName;
	/**
	 * primaryContactFlag may be null, and unboxing it then throws NullPointerException.
	 */
	private Boolean primaryContactFlag;
	private String rltshpDescription;
	private String endReasonCode;
	/**
	 * ipManager and ipAssistant are bare Integer ids; nothing here checks what they refer to.
	 */
	private Integer ipManager;
	private Integer ipAssistant;

	/**
	 * Seventeen positional arguments are assigned in declaration order. startDate and endDate are
	 * adjacent Dates, so swapping them still compiles and also changes the key.
	 */
	public OrgContactBean(Integer ipContact, Integer ipOrg, String positionTitle, String jobLevelCode,
			String occupationCode, String influenceLevelCode, String departmentName, Date startDate,
			Date endDate, String orgName, String soundex, String tradingName, Boolean primaryContactFlag,
			String rltshpDescription, String endReasonCode, Integer ipManager, Integer ipAssistant) {
		this.ipContact = ipContact;
		this.ipOrg = ipOrg;
		this.positionTitle = positionTitle;
		this.jobLevelCode = jobLevelCode;
		this.occupationCode = occupationCode;
		this.influenceLevelCode = influenceLevelCode;
		this.departmentName = departmentName;
		this.startDate = startDate;
		this.endDate = endDate;
		this.orgName = orgName;
		this.soundex = soundex;
		this.tradingName = tradingName;
		this.primaryContactFlag = primaryContactFlag;
		this.rltshpDescription = rltshpDescription;
		this.endReasonCode = endReasonCode;
		this.ipManager = ipManager;
		this.ipAssistant = ipAssistant;
	}

	public Integer getIpContact() {
		return ipContact;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getPositionTitle() {
		return positionTitle;
	}

	public String getJobLevelCode() {
		return jobLevelCode;
	}

	public String getOccupationCode() {
		return occupationCode;
	}

	public String getInfluenceLevelCode() {
		return influenceLevelCode;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getSoundex() {
		return soundex;
	}

	public String getTradingName() {
		return tradingName;
	}

	public Boolean getPrimaryContactFlag() {
		return primaryContactFlag;
	}

	public String getRltshpDescription() {
		return rltshpDescription;
	}

	public String getEndReasonCode() {
		return endReasonCode;
	}

	public Integer getIpManager() {
		return ipManager;
	}

	public Integer getIpAssistant() {
		return ipAssistant;
	}

	public Object getPrimaryKey() {
		return joinKey(ipContact, ipOrg, startDate);
	}
}
