/*
 * Base of every report component: each one inherits a section list that is created empty and never
 * replaced, and getSectionList hands it out live so callers fill it directly.
 */
package com.brinorix.report.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a report as a ComponentRenderer draws it. Every part is a ReportComponent; the root
 * one holds the report's sections.
 */
public class ReportComponent {

	private final List<ReportSectionComponent> sectionList = new ArrayList<ReportSectionComponent>();

	/**
	 * @return the sections of the report, in order; add to the list to add one
	 */
	public List<ReportSectionComponent> getSectionList() {
		return sectionList;
	}
}
