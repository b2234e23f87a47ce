/*
 * Supplies a report run's context from a logged-on user's session. Org, person and language are
 * read from the session on every call, while the access filters are loaded once, on first request,
 * and then kept. Embedded images added during the run are collected by unique key, and a later
 * image with the same key replaces the earlier one. The filter and image methods synchronize on
 * this object, so concurrent callers share one filter map and one image list.
 */
package com.brinorix.report;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.util.LanguageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The context of a report a logged-on user runs: organisations, person and language come from
 * the user's session. The user's access filters are read when first asked for.
 */
public class ReportContextSessionImpl implements ReportContext {

	private static final Logger logger = Logger.getLogger(ReportContextSessionImpl.class.getName());

	private final ReportWrapperBean report;
	private final ReportRunner.RunMode runMode;
	private final SessionBean session;
	private Map<Integer, ArrayList<ReportSourceFilterBean>> sourceFilters = null;

	/**
	 * @param report - the report
	 * @param remoteHost - the host the user runs it from, for the log
	 * @param runMode - how it is run
	 * @param session - the user's session
	 */
	public ReportContextSessionImpl(ReportWrapperBean report, String remoteHost, ReportRunner.RunMode runMode, SessionBean session) {
		this.report = report;
		this.runMode = runMode;
		this.session = session;
		// Both report and session are dereferenced to build this message, so neither may be null;
		// remoteHost only appears in the text.
		logger.debug("Report " + report.getReportId() + " opened by " + session.getUserid() + " from " + remoteHost);
	}

	public ReportWrapperBean getReport() {
		return report;
	}

	public Integer getIpPrimaryOrg() {
		return session.getOrgBean().getIpOrg();
	}

	public Integer getIpClientOrg() {
		// With no sub-organisation in the session, the client org falls back to the primary org.
		return (session.getSubOrg() != null) ? session.getSubOrg().getIpOrg() : getIpPrimaryOrg();
	}

	public Integer getIpPerson() {
		// Null when the session has no person bean; getSourceFilters passes this on, so the
		// filters are then loaded with a null person.
		return (session.getPrsnBean() != null) ? session.getPrsnBean().getIpPerson() : null;
	}

	/** The session holds no client reference */
	public String getClientReferenceId() {
		return null;
	}

	public LanguageInfo getLanguageInfo() {
		// The session object itself serves as the LanguageInfo; no copy is taken.
		return session;
	}

	public ReportRunner.RunMode getReportRunMode() {
		return runMode;
	}

	/**
	 * @throws IllegalStateException when the access filters cannot be read
	 */
	public synchronized Map<Integer, ArrayList<ReportSourceFilterBean>> getSourceFilters() {
		// A failed load leaves the field null, so the next call tries the load again.
		if (sourceFilters == null) {
			try {
				sourceFilters = MIReportProcess.loadSourceFilters(null, report, getIpPerson());
			} catch (Exception e) {
				throw new IllegalStateException("Access filters of report " + report.getReportId() + " not read", e);
			}
		}
		return sourceFilters;
	}

	/** A user's run may take cached data */
	public boolean isForceRefresh() {
		return false;
	}

	/** A user's run shows live data */
	public Integer getRunInstance() {
		return null;
	}

	private final List<BinaryObject> embeddedImages = new ArrayList<BinaryObject>();

	/** An image added under the key of one kept before replaces it */
	public synchronized void addEmbeddedImage(BinaryObject image) {
		// Linear scan by unique key: a replaced image keeps its position in the list, and a new
		// image goes to the end.
		for (int i = 0; i < embeddedImages.size(); i++) {
			if (embeddedImages.get(i).getUniqueKey().equals(image.getUniqueKey())) {
				embeddedImages.set(i, image);
				return;
			}
		}
		embeddedImages.add(image);
	}

	public synchronized List<BinaryObject> getEmbeddedImages() {
		// A copy, so callers can iterate over it while other callers keep adding images.
		return new ArrayList<BinaryObject>(embeddedImages);
	}
}
