/*
 * Declares one render overload per component class, so each output can draw every kind of
 * component. Java picks the overload at compile time from the static type of the argument, not
 * from the object's run-time class. A caller walking the component tree must therefore hold each
 * component as its concrete type; anything held as ReportComponent lands in
 * render(ReportComponent). Adding a component class means adding an overload here and in every
 * implementation.
 */
package com.brinorix.report.render;

import com.brinorix.report.component.AnimatedChartComponent;
import com.brinorix.report.component.ChartSeriesSelectionComponent;
import com.brinorix.report.component.ChartWidgetComponent;
import com.brinorix.report.component.ColumnTableComponent;
import com.brinorix.report.component.ConditionalFormatTableComponent;
import com.brinorix.report.component.CrossTabTableComponent;
import com.brinorix.report.component.DateSliderComponent;
import com.brinorix.report.component.DrillAnywhereBreadcrumbComponent;
import com.brinorix.report.component.DrillDownBreadcrumbComponent;
import com.brinorix.report.component.DrillThroughBreadcrumbComponent;
import com.brinorix.report.component.FilterValueTableComponent;
import com.brinorix.report.component.GISBottomNavComponent;
import com.brinorix.report.component.GISHoverNavComponent;
import com.brinorix.report.component.GISLayerNavComponent;
import com.brinorix.report.component.GoogleMapChartComponent;
import com.brinorix.report.component.IconWidgetComponent;
import com.brinorix.report.component.ImageWidgetComponent;
import com.brinorix.report.component.MultiChartComponent;
import com.brinorix.report.component.PageHeaderFooterComponent;
import com.brinorix.report.component.PageLinksComponent;
import com.brinorix.report.component.RectangleWidgetComponent;
import com.brinorix.report.component.ReportChartComponent;
import com.brinorix.report.component.ReportComponent;
import com.brinorix.report.component.ReportFooterComponent;
import com.brinorix.report.component.ReportHeaderComponent;
import com.brinorix.report.component.ReportSectionComponent;
import com.brinorix.report.component.ReportSummaryComponent;
import com.brinorix.report.component.ReportTitleComponent;
import com.brinorix.report.component.RowTableComponent;
import com.brinorix.report.component.RunErrorComponent;
import com.brinorix.report.component.SectionSummaryComponent;
import com.brinorix.report.component.SectionTabsComponent;
import com.brinorix.report.component.SectionValuesTableComponent;
import com.brinorix.report.component.SingleChartComponent;
import com.brinorix.report.component.TextWidgetComponent;
import com.brinorix.report.component.TimeAnimationControlComponent;
import com.brinorix.report.component.TimeUnitSelectionComponent;

/**
 * Draws the components of a report for one kind of output, one overload per component type. The
 * overload is chosen by the type the caller holds the component as.
 */
public interface ComponentRenderer {

	/**
	 * Chosen for any argument whose static type is ReportComponent, whatever its run-time class,
	 * so a subclass passed this way skips its own overload.
	 */
	void render(ReportComponent component);

	void render(PageHeaderFooterComponent component);

	void render(ReportHeaderComponent component);

	void render(ReportTitleComponent component);

	void render(RunErrorComponent component);

	void render(FilterValueTableComponent component);

	void render(SectionSummaryComponent component);

	void render(PageLinksComponent component);

	void render(SectionTabsComponent component);

	void render(DrillDownBreadcrumbComponent component);

	void render(DrillAnywhereBreadcrumbComponent component);

	void render(DrillThroughBreadcrumbComponent component);

	void render(ReportSummaryComponent component);

	/**
	 * The section's chart comes from getChart() typed as SectionChartComponent, which has no
	 * overload of its own. It must be cast to SingleChartComponent or AnimatedChartComponent
	 * before being passed to render, and it may be null.
	 */
	void render(ReportSectionComponent component);

	void render(SectionValuesTableComponent component);

	void render(ColumnTableComponent component);

	void render(RowTableComponent component);

	void render(CrossTabTableComponent component);

	/**
	 * The component carries only an image key; the drawn image is stored among the context's
	 * embedded images under that key.
	 */
	void render(ReportChartComponent component);

	void render(GoogleMapChartComponent component);

	void render(ChartSeriesSelectionComponent component);

	void render(DateSliderComponent component);

	void render(TimeUnitSelectionComponent component);

	void render(GISBottomNavComponent component);

	void render(GISHoverNavComponent component);

	void render(GISLayerNavComponent component);

	/**
	 * The one chart it wraps is reached through getChartComponent(), and a null chart is not ruled
	 * out by its constructor.
	 */
	void render(SingleChartComponent component);

	void render(MultiChartComponent component);

	void render(ChartWidgetComponent component);

	void render(IconWidgetComponent component);

	void render(ImageWidgetComponent component);

	void render(RectangleWidgetComponent component);

	void render(TextWidgetComponent component);

	void render(ReportFooterComponent component);

	void render(ConditionalFormatTableComponent component);

	/**
	 * Its frames come in order from getChartComponents(); each frame is a ReportChartComponent
	 * with its own image key.
	 */
	void render(AnimatedChartComponent component);

	void render(TimeAnimationControlComponent component);
}
