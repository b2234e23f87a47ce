/*
 * Holds the optional conditions of an event query as plain properties, which the caller sets and
 * the query-building code reads back through EventFilter. Only the two lists select several values
 * at once: contentIds lists ids to match and omitEventCodeList lists codes to exclude. Nothing is
 * checked here, so any mix of conditions can be set.
 */
package com.brinorix.util;

import java.util.List;

/**
 * Event query conditions; a null property (or an empty list) adds no condition.
 */
public class StandardEventFilter implements EventFilter {

	private String eventTypeCode;
	private String eventCode;
	private Integer ipSource;
	private List<Integer> contentIds;
	private List<String> omitEventCodeList;

	public String getEventTypeCode() {
		return eventTypeCode;
	}

	public void setEventTypeCode(String eventTypeCode) {
		this.eventTypeCode = eventTypeCode;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public Integer getIpSource() {
		return ipSource;
	}

	public void setIpSource(Integer ipSource) {
		this.ipSource = ipSource;
	}

	/**
	 * Events whose ContentId is one of these.
	 */
	public List<Integer> getContentIds() {
		return contentIds;
	}

	/**
	 * The list is kept as given, not copied, so later changes the caller makes to it change this
	 * filter too.
	 */
	public void setContentIds(List<Integer> contentIds) {
		this.contentIds = contentIds;
	}

	/**
	 * Event codes to leave out.
	 */
	public List<String> getOmitEventCodeList() {
		return omitEventCodeList;
	}

	public void setOmitEventCodeList(List<String> omitEventCodeList) {
		this.omitEventCodeList = omitEventCodeList;
	}
}
