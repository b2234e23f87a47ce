/*
 * Describes the control a chart's series are chosen with. It pairs a control kind with the list of
 * series offered, each holding a report field and whether it is chosen. Both are fixed when the
 * object is built.
 */
package com.brinorix.mi.data;

import java.util.List;

/**
 * How the user chooses the series a chart of a report shows: the kind of control and the series
 * it offers.
 */
public class SeriesSelectionInfo {

	/** The kind of control: check boxes, or a panel of previews to the left of or above the chart */
	public enum SeriesSelectionType {
		MULTIPLE,
		LEFTPANEL,
		TOPPANEL
	}

	/** A series offered: the report field it shows, and whether it is chosen */
	public static class SeriesOption {

		private final ReportFieldBean rfb;
		/**
		 * Fixed when the option is built; a change of choice needs a new SeriesOption.
		 */
		private final boolean selected;

		public SeriesOption(ReportFieldBean rfb, boolean selected) {
			this.rfb = rfb;
			this.selected = selected;
		}

		public ReportFieldBean getRfb() {
			return rfb;
		}

		public boolean isSelected() {
			return selected;
		}
	}

	private final SeriesSelectionType type;
	/**
	 * Raw, so the list's element type is not checked here and callers cast each element to
	 * SeriesOption.
	 */
	@SuppressWarnings("rawtypes")
	private final List visibleOptions;

	/**
	 * @param type - the kind of control
	 * @param visibleOptions - the SeriesOption the control shows, in order
	 */
	public SeriesSelectionInfo(SeriesSelectionType type, List<SeriesOption> visibleOptions) {
		this.type = type;
		// The caller's list is kept as it is, not copied, so later changes to it show through
		// getVisibleOptions.
		this.visibleOptions = visibleOptions;
	}

	public SeriesSelectionType getType() {
		return type;
	}

	/** The SeriesOption the control shows, in order */
	@SuppressWarnings("rawtypes")
	public List getVisibleOptions() {
		return visibleOptions;
	}
}
