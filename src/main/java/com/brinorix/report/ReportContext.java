/*
 * Read-only view of a report run's settings, plus one piece of mutable state: the list of embedded
 * images, which the run fills through addEmbeddedImage and reads back with getEmbeddedImages. An
 * implementation may take the caller details from elsewhere; ReportContextNonSessionImpl passes
 * them on from a parent context. recreateFormatters has an empty default, so implementers need not
 * override it.
 */
package com.brinorix.report;

import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.util.LanguageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Everything a report run needs besides the report: who runs it (organisation, client
 * organisation, person, language), how (run mode, whether cached data may be used, which
 * snapshot) and the access filters that restrict what the person sees.
 */
public interface ReportContext {

	/** The report being run */
	ReportWrapperBean getReport();

	/** The organisation the user logged on to */
	Integer getIpPrimaryOrg();

	/** The client organisation the user works for, the primary organisation when none */
	Integer getIpClientOrg();

	/** The person running the report, null when the run is not a person's */
	Integer getIpPerson();

	/** The client organisation's reference, null when none */
	String getClientReferenceId();

	/**
	 * ReportContextNonSessionImpl returns its parent's value here, so a child run uses the
	 * parent's language.
	 */
	LanguageInfo getLanguageInfo();

	/**
	 * Unlike the caller details, ReportContextNonSessionImpl takes this from its own constructor,
	 * so a child run can use a different mode from its parent.
	 */
	ReportRunner.RunMode getReportRunMode();

	/**
	 * The person's access filters on the source of the report and on those of its associated
	 * reports, by ReportId
	 */
	Map<Integer, ArrayList<ReportSourceFilterBean>> getSourceFilters();

	/** True when the data must be read again rather than taken from a snapshot or the cache */
	boolean isForceRefresh();

	/** The snapshot (ReportInstanceId) to show, null for live data */
	Integer getRunInstance();

	/** Keeps an image made for the report's display (e.g. a chart), to be served by its key */
	void addEmbeddedImage(BinaryObject image);

	/** The images kept for the report's display, in the order they were added */
	List<BinaryObject> getEmbeddedImages();

	/**
	 * Makes the formatters of the report's values again, for a PDF or for the screen. Values are
	 * formatted by the stand-in FormatResultSetModifier, which writes them as they are, so a
	 * context keeps no formatters to make.
	 *
	 * @param forPdf - true for a PDF export, false for the screen
	 * @param forText - true for a plain-text export
	 */
	default void recreateFormatters(boolean forPdf, boolean forText) {
	}
}
