/*
 * Holds one report task row: what the task is, its dates and status, how it runs and refreshes,
 * the subject it acts on, the text holding its SQL and the people who asked for it and are given
 * it. The full constructor sets all fourteen columns directly without fieldChanged calls, while
 * each setter reports the old and new value to the inherited fieldChanged before assigning. The
 * task id alone is the key, and ReportTaskParameter rows carry the same id in their taskId.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

import java.sql.Date;

/**
 * One row of the ReportTask table: a task run for a subject (SubjectTypeCode, SubjectId),
 * such as the refresh of a report reference type. RunType says how it runs (AUTO, QUERY,
 * SCHEDULE ...), RefreshCode whether it replaces or adds to what it refreshes (OVERWRITE,
 * APPEND); TextId names the text holding its SQL. Its schedule is a TaskSchedule row with unit
 * code REPORTTASKID.
 */
public class ReportTaskBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer taskId;
	private String taskType;
	private String shortDescription;
	/**
	 * java.sql.Date, not java.util.Date: it stands for a SQL DATE value, the date part without a
	 * time of day.
	 */
	private Date startDate;
	private Date endDate;
	private String statusCode;
	private String priorityCode;
	/**
	 * Held as free text: nothing here limits it to AUTO, QUERY, SCHEDULE or the other run types,
	 * nor refreshCode to OVERWRITE or APPEND.
	 */
	private String runType;
	private String refreshCode;
	private String subjectTypeCode;
	private Integer subjectId;
	/**
	 * Id of the text holding the task's SQL, not the SQL itself; the text is not loaded into this
	 * bean.
	 */
	private Integer textId;
	/**
	 * requestorId and allocateToId are ids only; the people they name are not loaded into this
	 * bean.
	 */
	private Integer requestorId;
	private Integer allocateToId;

	public ReportTaskBean() {
	}

	/**
	 * Argument order matches the field order, and many neighbouring arguments share a type, so
	 * swapping e.g. subjectId and textId compiles without error; callers must keep the order.
	 */
	public ReportTaskBean(Integer taskId, String taskType, String shortDescription, Date startDate,
			Date endDate, String statusCode, String priorityCode, String runType, String refreshCode,
			String subjectTypeCode, Integer subjectId, Integer textId, Integer requestorId,
			Integer allocateToId) {
		this.taskId = taskId;
		this.taskType = taskType;
		this.shortDescription = shortDescription;
		this.startDate = startDate;
		this.endDate = endDate;
		this.statusCode = statusCode;
		this.priorityCode = priorityCode;
		this.runType = runType;
		this.refreshCode = refreshCode;
		this.subjectTypeCode = subjectTypeCode;
		this.subjectId = subjectId;
		this.textId = textId;
		this.requestorId = requestorId;
		this.allocateToId = allocateToId;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		fieldChanged(this.taskId, taskId);
		this.taskId = taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		fieldChanged(this.taskType, taskType);
		this.taskType = taskType;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		fieldChanged(this.shortDescription, shortDescription);
		this.shortDescription = shortDescription;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		fieldChanged(this.startDate, startDate);
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		fieldChanged(this.endDate, endDate);
		this.endDate = endDate;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		fieldChanged(this.statusCode, statusCode);
		this.statusCode = statusCode;
	}

	public String getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(String priorityCode) {
		fieldChanged(this.priorityCode, priorityCode);
		this.priorityCode = priorityCode;
	}

	public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		fieldChanged(this.runType, runType);
		this.runType = runType;
	}

	public String getRefreshCode() {
		return refreshCode;
	}

	public void setRefreshCode(String refreshCode) {
		fieldChanged(this.refreshCode, refreshCode);
		this.refreshCode = refreshCode;
	}

	public String getSubjectTypeCode() {
		return subjectTypeCode;
	}

	public void setSubjectTypeCode(String subjectTypeCode) {
		fieldChanged(this.subjectTypeCode, subjectTypeCode);
		this.subjectTypeCode = subjectTypeCode;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		fieldChanged(this.subjectId, subjectId);
		this.subjectId = subjectId;
	}

	public Integer getTextId() {
		return textId;
	}

	public void setTextId(Integer textId) {
		fieldChanged(this.textId, textId);
		this.textId = textId;
	}

	public Integer getRequestorId() {
		return requestorId;
	}

	public void setRequestorId(Integer requestorId) {
		fieldChanged(this.requestorId, requestorId);
		this.requestorId = requestorId;
	}

	public Integer getAllocateToId() {
		return allocateToId;
	}

	public void setAllocateToId(Integer allocateToId) {
		fieldChanged(this.allocateToId, allocateToId);
		this.allocateToId = allocateToId;
	}

	public Object getPrimaryKey() {
		// A task not yet given an id has a null taskId and so a null key.
		return taskId;
	}
}
