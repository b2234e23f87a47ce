/*
 * Carries one translation row, unchanged after construction. Its fields are the parts of the row's
 * key plus the translated text. Which key parts apply depends on the column that is translated,
 * and the rest hold their none value.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the Translation table: the text of one translated item in one language. The item is
 * named by its column (what is translated, e.g. VIEWCATCODE for a view category's name) and by
 * whichever of the other key values apply to it: the UUIDs of the entity and of a part of it
 * ("-1" or null when none), the report, view, field template, field and filter ids (0 when none),
 * and the reference code and sub code of a category.
 */
public class TranslationBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Names what is translated; which of the other key values matter depends on it.
	 */
	private final String columnName;
	/**
	 * "-1" or null when the item has no entity.
	 */
	private final String entityUUID;
	private final String subEntityUUID;
	/**
	 * The language translatedText is written in.
	 */
	private final String languageCode;
	/**
	 * This and the other ids below are 0 when they do not apply to the item.
	 */
	private final Integer reportId;
	private final Integer viewId;
	private final Integer fieldTemplateId;
	private final Integer fieldId;
	private final Integer filterId;
	/**
	 * With refSubCode, set only for a category's translation.
	 */
	private final String refCode;
	private final String refSubCode;
	/**
	 * The organisation the row belongs to.
	 */
	private final Integer ipOrg;
	private final String translatedText;

	public TranslationBean(String columnName, String entityUUID, String subEntityUUID, String languageCode,
			Integer reportId, Integer viewId, Integer fieldTemplateId, Integer fieldId, Integer filterId,
			String refCode, String refSubCode, Integer ipOrg, String translatedText) {
		this.columnName = columnName;
		this.entityUUID = entityUUID;
		this.subEntityUUID = subEntityUUID;
		this.languageCode = languageCode;
		this.reportId = reportId;
		this.viewId = viewId;
		this.fieldTemplateId = fieldTemplateId;
		this.fieldId = fieldId;
		this.filterId = filterId;
		this.refCode = refCode;
		this.refSubCode = refSubCode;
		this.ipOrg = ipOrg;
		this.translatedText = translatedText;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getEntityUUID() {
		return entityUUID;
	}

	public String getSubEntityUUID() {
		return subEntityUUID;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public Integer getReportId() {
		return reportId;
	}

	public Integer getViewId() {
		return viewId;
	}

	public Integer getFieldTemplateId() {
		return fieldTemplateId;
	}

	public Integer getFieldId() {
		return fieldId;
	}

	public Integer getFilterId() {
		return filterId;
	}

	public String getRefCode() {
		return refCode;
	}

	public String getRefSubCode() {
		return refSubCode;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getTranslatedText() {
		return translatedText;
	}
}
