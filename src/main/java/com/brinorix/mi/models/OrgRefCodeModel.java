/*
 * Lets the edit page of a report reference type read one type's settings: its identity and names,
 * how and from where its values are refreshed, who is told, on what schedule, and which extras
 * each value carries. Only getters are declared, and which of them matter depends on
 * getRefreshType.
 */
package com.brinorix.mi.models;

import java.util.Map;

/**
 * A report reference type as its edit page shows it: an organisation's REPORTREFTYPE code whose
 * name is the type's description, with how its values are refreshed. MANUAL values are kept as
 * entered; AUTO values are synchronised from a field template of a view; QUERY values come from
 * SQL run on a data source. AUTO and QUERY run as a report task on a schedule.
 */
public interface OrgRefCodeModel {

	/** The id the page gave the model, or null. */
	Integer getModelId();

	/**
	 * The organisation that owns the type.
	 */
	Integer getIpOrg();

	/** The type's code (its REPORTREFTYPE code), null for a type not saved yet. */
	String getRefCode();

	/** The type's description in the organisation's language. */
	String getName();

	/** The descriptions in other languages, keyed by language code. */
	Map<String, String> getTranslatedNames();

	/** Whether surrounding blanks are trimmed from the value codes. */
	boolean isTrimValues();

	/** MANUAL, AUTO or QUERY. */
	String getRefreshType();

	/** Whether a refresh replaces the values (OVERWRITE) rather than adding to them (APPEND). */
	boolean isRefreshReplaceValues();

	/** AUTO: the field template the values come from, and the data source of its view. */
	Integer getSyncFieldTemplateId();

	Integer getSyncSourceId();

	/** QUERY: the data source the SQL runs on, and the SQL. */
	Integer getQuerySourceId();

	String getQuerySQL();

	/** The person told about the refreshes, or null. */
	RecipientModel getRefreshAdmin();

	/** When the refresh runs, or null. */
	FrequencyScheduleModel getRefreshSchedule();

	/** Whether the values carry their own sort order, colour and image. */
	boolean isCustomSort();

	boolean isCustomColours();

	boolean isCustomImages();
}
