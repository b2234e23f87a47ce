/*
 * Wraps a parent context. Caller details, filters and the snapshot are read from the parent on
 * every call, so they follow any change to it. The report, run mode, refresh flag and images
 * belong to this context alone. The image list is guarded by this object's monitor.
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
 * The context of a report run on behalf of another run, e.g. the child report of a sub-query: who
 * runs it and the access filters are those of the parent context.
 */
public class ReportContextNonSessionImpl implements ReportContext {

	private final ReportContext parent;
	private final ReportWrapperBean report;
	private final ReportRunner.RunMode runMode;
	private boolean forceRefresh;

	public ReportContextNonSessionImpl(ReportContext parent, ReportWrapperBean report, ReportRunner.RunMode runMode) {
		this.parent = parent;
		this.report = report;
		this.runMode = runMode;
		// The parent's flag is copied once, here: later changes to it are not seen, and
		// setForceRefresh changes only this context. parent must not be null.
		this.forceRefresh = parent.isForceRefresh();
	}

	public ReportWrapperBean getReport() {
		return report;
	}

	public Integer getIpPrimaryOrg() {
		return parent.getIpPrimaryOrg();
	}

	public Integer getIpClientOrg() {
		return parent.getIpClientOrg();
	}

	public Integer getIpPerson() {
		return parent.getIpPerson();
	}

	public String getClientReferenceId() {
		return parent.getClientReferenceId();
	}

	public LanguageInfo getLanguageInfo() {
		return parent.getLanguageInfo();
	}

	public ReportRunner.RunMode getReportRunMode() {
		return runMode;
	}

	public Map<Integer, ArrayList<ReportSourceFilterBean>> getSourceFilters() {
		return parent.getSourceFilters();
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public Integer getRunInstance() {
		return parent.getRunInstance();
	}

	private final List<BinaryObject> embeddedImages = new ArrayList<BinaryObject>();

	/** An image added under the key of one kept before replaces it */
	public synchronized void addEmbeddedImage(BinaryObject image) {
		// Keys are compared one by one and a match is replaced in place: adding A(k1), then B(k2),
		// then C(k1) leaves [C, B].
		for (int i = 0; i < embeddedImages.size(); i++) {
			if (embeddedImages.get(i).getUniqueKey().equals(image.getUniqueKey())) {
				embeddedImages.set(i, image);
				return;
			}
		}
		embeddedImages.add(image);
	}

	public synchronized List<BinaryObject> getEmbeddedImages() {
		// A copy is returned, so callers can iterate over it while other threads add images.
		return new ArrayList<BinaryObject>(embeddedImages);
	}
}
