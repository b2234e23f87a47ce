/*
 * Builds the editable state of a report reference type. The short constructor starts a new type
 * with MANUAL refresh and every other field unset. The long one chains to it and then copies the
 * code row, the refresh task and its schedule, turning the task's run type, subject, refresh code
 * and assignee, and the schedule's seconds, into the page's fields. Every field has a plain
 * setter, and nothing checks that the fields agree with the refresh type.
 */
package com.brinorix.mi.models;

import com.brinorix.data.OrgReferenceCodeUpdateBean;
import com.brinorix.data.TaskScheduleBean;
import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.util.Const;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report reference type for its edit page, made blank for a new type or from the stored type,
 * its refresh task and the task's schedule. The page sets what the user changed before the model
 * is saved. The stored rows do not hold the SQL text of a QUERY task, the source of an AUTO
 * task's field template, the translations or the custom sort, colour and image flags, so a
 * loaded model starts without them.
 */
public class OrgRefCodeModelImpl implements OrgRefCodeModel, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer modelId;
	private Integer ipOrg;
	private String refCode;
	private String name;
	/**
	 * Starts as an empty map that keeps insertion order. The getter hands out this same map, so
	 * callers can add translations to it directly; the setter replaces it with whatever is passed.
	 */
	private Map<String, String> translatedNames = new LinkedHashMap<String, String>();
	private boolean trimValues;
	/**
	 * A new type is MANUAL until the page or a stored task sets another type.
	 */
	private String refreshType = "MANUAL";
	private boolean refreshReplaceValues;
	private Integer syncFieldTemplateId;
	/**
	 * Neither constructor sets this; only setSyncSourceId fills it.
	 */
	private Integer syncSourceId;
	private Integer querySourceId;
	private String querySQL;
	private RecipientModel refreshAdmin;
	private FrequencyScheduleModel refreshSchedule;
	private boolean customSort;
	private boolean customColours;
	private boolean customImages;

	/**
	 * A new type of the organisation, refreshed manually.
	 */
	public OrgRefCodeModelImpl(Integer ipOrg, Integer modelId) {
		this.ipOrg = ipOrg;
		this.modelId = modelId;
	}

	/**
	 * A stored type.
	 *
	 * @param refCode - the REPORTREFTYPE code with its description
	 * @param task - its refresh task, or null for MANUAL
	 * @param schedule - the task's schedule, or null
	 * @param modelId - the id the page gives the model
	 */
	public OrgRefCodeModelImpl(OrgReferenceCodeUpdateBean refCode, ReportTaskBean task, TaskScheduleBean schedule,
			Integer modelId) {
		this(refCode.getIpOrg(), modelId);
		this.refCode = refCode.getRefCode();
		this.name = refCode.getShortDescription();
		this.trimValues = refCode.getTrimValues();

		if (task != null) {
			// The run type is copied as stored, so any value can end up here, not only MANUAL,
			// AUTO or QUERY. The task's subject id goes to the field template for AUTO and to the
			// query source for QUERY, and is dropped for any other type.
			refreshType = task.getRunType();
			// Only the exact code OVERWRITE gives true; APPEND, null or any other code gives
			// false.
			refreshReplaceValues = "OVERWRITE".equals(task.getRefreshCode());
			if ("AUTO".equals(refreshType)) {
				syncFieldTemplateId = task.getSubjectId();
			} else if ("QUERY".equals(refreshType)) {
				querySourceId = task.getSubjectId();
			}
			// A task allocated to nobody stores 0.
			if (task.getAllocateToId() != null && !Const.ZERO.equals(task.getAllocateToId())) {
				refreshAdmin = new RecipientModel(task.getAllocateToId());
			}
		}

		if (schedule != null) {
			Integer runTime = schedule.getScheduledLocalRunTime();
			// The stored run time counts seconds after local midnight, and null is read as
			// midnight. For example, 52200 gives hour 52200 / 3600 = 14 and minute (52200 % 3600)
			// / 60 = 30; any leftover seconds are dropped.
			int seconds = (runTime == null) ? 0 : runTime.intValue();
			refreshSchedule = new FrequencyScheduleModel(schedule.getFrequencyTypeCode(),
					schedule.getFrequencyCode(), schedule.getFrequencyUnit(), Integer.valueOf(seconds / 3600),
					Integer.valueOf((seconds % 3600) / 60));
		}
	}

	public Integer getModelId() {
		return modelId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getTranslatedNames() {
		return translatedNames;
	}

	public void setTranslatedNames(Map<String, String> translatedNames) {
		this.translatedNames = translatedNames;
	}

	public boolean isTrimValues() {
		return trimValues;
	}

	public void setTrimValues(boolean trimValues) {
		this.trimValues = trimValues;
	}

	public String getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}

	public boolean isRefreshReplaceValues() {
		return refreshReplaceValues;
	}

	public void setRefreshReplaceValues(boolean refreshReplaceValues) {
		this.refreshReplaceValues = refreshReplaceValues;
	}

	public Integer getSyncFieldTemplateId() {
		return syncFieldTemplateId;
	}

	public void setSyncFieldTemplateId(Integer syncFieldTemplateId) {
		this.syncFieldTemplateId = syncFieldTemplateId;
	}

	public Integer getSyncSourceId() {
		return syncSourceId;
	}

	public void setSyncSourceId(Integer syncSourceId) {
		this.syncSourceId = syncSourceId;
	}

	public Integer getQuerySourceId() {
		return querySourceId;
	}

	public void setQuerySourceId(Integer querySourceId) {
		this.querySourceId = querySourceId;
	}

	public String getQuerySQL() {
		return querySQL;
	}

	public void setQuerySQL(String querySQL) {
		this.querySQL = querySQL;
	}

	public RecipientModel getRefreshAdmin() {
		return refreshAdmin;
	}

	public void setRefreshAdmin(RecipientModel refreshAdmin) {
		this.refreshAdmin = refreshAdmin;
	}

	public FrequencyScheduleModel getRefreshSchedule() {
		return refreshSchedule;
	}

	public void setRefreshSchedule(FrequencyScheduleModel refreshSchedule) {
		this.refreshSchedule = refreshSchedule;
	}

	public boolean isCustomSort() {
		return customSort;
	}

	public void setCustomSort(boolean customSort) {
		this.customSort = customSort;
	}

	public boolean isCustomColours() {
		return customColours;
	}

	public void setCustomColours(boolean customColours) {
		this.customColours = customColours;
	}

	public boolean isCustomImages() {
		return customImages;
	}

	public void setCustomImages(boolean customImages) {
		this.customImages = customImages;
	}
}
