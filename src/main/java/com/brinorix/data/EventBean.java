/*
 * Carries one event, with mutable fields for most columns. Each setter passes the old and new
 * values to fieldChanged before assigning, so a loaded and reset event becomes an update only when
 * a value really differs. The financial values and the reason fields have no setters and are
 * filled only by the long constructor. Its key is the event id itself, not joined text.
 */
package com.brinorix.data;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * One row of the Event table (and of EventArchive, which has the same columns). GMTDateTime holds
 * yyyyMMddHHmmss as a number, EventTime the seconds of the day.
 */
public class EventBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer eventId;
	private String eventTypeCode;
	private BigDecimal gmtDateTime;
	private Integer ipSource;
	private String sessionId;
	private BigDecimal financialTransactionValue;
	private BigDecimal financialCommission;
	private BigDecimal financialDestinationValue;
	private BigDecimal financialTaxValue;
	/**
	 * Seconds of the day, so values run from 0 to 86399.
	 */
	private Integer eventTime;
	private Date eventDate;
	private String eventCode;
	private String eventData;
	private Integer referenceId;
	private Integer unitId;
	private String tomcatSessionId;
	private String reasonCode;
	private String reasonDescription;
	private Integer contentId;

	/**
	 * Leaves every field null with status EB_INSERT, for code that fills the event through its
	 * setters; getPrimaryKey returns null until setEventId is called.
	 */
	public EventBean() {
	}

	public EventBean(Integer eventId, String eventTypeCode, BigDecimal gmtDateTime,
			Integer ipSource, String sessionId, BigDecimal financialTransactionValue,
			BigDecimal financialCommission, BigDecimal financialDestinationValue,
			BigDecimal financialTaxValue, Integer eventTime, Date eventDate, String eventCode,
			String eventData, Integer referenceId, Integer unitId, String tomcatSessionId,
			String reasonCode, String reasonDescription, Integer contentId) {
		this.eventId = eventId;
		this.eventTypeCode = eventTypeCode;
		this.gmtDateTime = gmtDateTime;
		this.ipSource = ipSource;
		this.sessionId = sessionId;
		this.financialTransactionValue = financialTransactionValue;
		this.financialCommission = financialCommission;
		this.financialDestinationValue = financialDestinationValue;
		this.financialTaxValue = financialTaxValue;
		this.eventTime = eventTime;
		this.eventDate = eventDate;
		this.eventCode = eventCode;
		this.eventData = eventData;
		this.referenceId = referenceId;
		this.unitId = unitId;
		this.tomcatSessionId = tomcatSessionId;
		this.reasonCode = reasonCode;
		this.reasonDescription = reasonDescription;
		this.contentId = contentId;
	}

	public Integer getEventId() {
		return eventId;
	}

	/**
	 * Changing the id of a loaded event marks it for update and also changes what getPrimaryKey
	 * returns.
	 */
	public void setEventId(Integer eventId) {
		// Must run before the assignment because fieldChanged needs the old value still in the
		// field; swapping the two lines would compare the new value with itself and never mark an
		// update.
		fieldChanged(this.eventId, eventId);
		this.eventId = eventId;
	}

	public String getEventTypeCode() {
		return eventTypeCode;
	}

	public void setEventTypeCode(String eventTypeCode) {
		fieldChanged(this.eventTypeCode, eventTypeCode);
		this.eventTypeCode = eventTypeCode;
	}

	public BigDecimal getGMTDateTime() {
		return gmtDateTime;
	}

	public void setGMTDateTime(BigDecimal gmtDateTime) {
		// BigDecimal.equals also compares scale, so on a reset bean setting 20 over an equal 20
		// keeps it unchanged, but 20.0 over 20 marks an update.
		fieldChanged(this.gmtDateTime, gmtDateTime);
		this.gmtDateTime = gmtDateTime;
	}

	public Integer getIpSource() {
		return ipSource;
	}

	public void setIpSource(Integer ipSource) {
		fieldChanged(this.ipSource, ipSource);
		this.ipSource = ipSource;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		fieldChanged(this.sessionId, sessionId);
		this.sessionId = sessionId;
	}

	/**
	 * None of the four financial amounts has a setter, so they change only by building a new bean,
	 * and they never affect the change status.
	 */
	public BigDecimal getFinancialTransactionValue() {
		return financialTransactionValue;
	}

	public BigDecimal getFinancialCommission() {
		return financialCommission;
	}

	public BigDecimal getFinancialDestinationValue() {
		return financialDestinationValue;
	}

	public BigDecimal getFinancialTaxValue() {
		return financialTaxValue;
	}

	public Integer getEventTime() {
		return eventTime;
	}

	public void setEventTime(Integer eventTime) {
		fieldChanged(this.eventTime, eventTime);
		this.eventTime = eventTime;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		fieldChanged(this.eventDate, eventDate);
		this.eventDate = eventDate;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		fieldChanged(this.eventCode, eventCode);
		this.eventCode = eventCode;
	}

	public String getEventData() {
		return eventData;
	}

	public void setEventData(String eventData) {
		fieldChanged(this.eventData, eventData);
		this.eventData = eventData;
	}

	public Integer getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(Integer referenceId) {
		fieldChanged(this.referenceId, referenceId);
		this.referenceId = referenceId;
	}

	public Integer getUnitId() {
		return unitId;
	}

	public void setUnitId(Integer unitId) {
		fieldChanged(this.unitId, unitId);
		this.unitId = unitId;
	}

	public String getTomcatSessionId() {
		return tomcatSessionId;
	}

	public void setTomcatSessionId(String tomcatSessionId) {
		fieldChanged(this.tomcatSessionId, tomcatSessionId);
		this.tomcatSessionId = tomcatSessionId;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	/**
	 * Like reasonCode, set only by the long constructor and left null by the empty one.
	 */
	public String getReasonDescription() {
		return reasonDescription;
	}

	public Integer getContentId() {
		return contentId;
	}

	public void setContentId(Integer contentId) {
		fieldChanged(this.contentId, contentId);
		this.contentId = contentId;
	}

	public Object getPrimaryKey() {
		// Returns the Integer id itself rather than joinKey text, so unlike the other beans the
		// key is not a String.
		return eventId;
	}
}
