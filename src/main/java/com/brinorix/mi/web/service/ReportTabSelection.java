/*
 * Immutable value for one section tab: the final fields are set only by the constructor, so a list
 * of these keeps the tabs exactly as built.
 */
package com.brinorix.mi.web.service;

/**
 * A section tab of a report: its place among the tabs, its title, and whether it is shown.
 */
public class ReportTabSelection {

	private final int index;
	private final String tabTitle;
	private final boolean selected;

	public ReportTabSelection(int index, String tabTitle, boolean selected) {
		this.index = index;
		this.tabTitle = tabTitle;
		this.selected = selected;
	}

	public int getIndex() {
		return index;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public boolean getSelected() {
		return selected;
	}
}
