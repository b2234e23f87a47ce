/*
 * Supplies an empty implementation of every render overload declared by ComponentRenderer, one for
 * each component type. A concrete renderer can extend it and override only the component types it
 * actually draws. Because each body is empty, any component type a subclass does not override is
 * skipped rather than causing a failure. The overloads share no state and need no particular call
 * order. Which overload runs is fixed at compile time by the declared type of the argument, not by
 * the runtime class of the object.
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
 * A subclass that wants output for a component must override the matching overload with exactly
 * the same parameter type. A method with a different parameter type would add a new overload
 * instead of replacing the empty one here.
 */
public abstract class AbstractComponentRenderer implements ComponentRenderer {

	/**
	 * This catch-all overload is chosen whenever the caller's reference is declared as
	 * ReportComponent. That holds even if the object's runtime class is one of the types below
	 * that extends ReportComponent. A subclass that needs per-type output from such calls must
	 * route them to the specific overloads itself.
	 */
	@Override
	public void render(final ReportComponent component) {
	}

	/**
	 * Like every overload here, this body never touches its argument, so a null component is
	 * harmless at this level. A subclass override has to decide its own null handling.
	 */
	@Override
	public void render(final PageHeaderFooterComponent component) {
	}

	@Override
	public void render(final ReportHeaderComponent component) {
	}

	@Override
	public void render(final ReportTitleComponent component) {
	}

	@Override
	public void render(final RunErrorComponent component) {
	}

	@Override
	public void render(final FilterValueTableComponent component) {
	}

	@Override
	public void render(final SectionSummaryComponent component) {
	}

	@Override
	public void render(final PageLinksComponent component) {
	}

	@Override
	public void render(final SectionTabsComponent component) {
	}

	@Override
	public void render(final DrillDownBreadcrumbComponent component) {
	}

	@Override
	public void render(final DrillAnywhereBreadcrumbComponent component) {
	}

	@Override
	public void render(final DrillThroughBreadcrumbComponent component) {
	}

	@Override
	public void render(final ReportSummaryComponent component) {
	}

	@Override
	public void render(final ReportSectionComponent component) {
	}

	@Override
	public void render(final SectionValuesTableComponent component) {
	}

	@Override
	public void render(final ColumnTableComponent component) {
	}

	@Override
	public void render(final RowTableComponent component) {
	}

	@Override
	public void render(final CrossTabTableComponent component) {
	}

	@Override
	public void render(final ReportChartComponent component) {
	}

	@Override
	public void render(final GoogleMapChartComponent component) {
	}

	@Override
	public void render(final ChartSeriesSelectionComponent component) {
	}

	@Override
	public void render(final DateSliderComponent component) {
	}

	@Override
	public void render(final TimeUnitSelectionComponent component) {
	}

	@Override
	public void render(final GISBottomNavComponent component) {
	}

	@Override
	public void render(final GISHoverNavComponent component) {
	}

	@Override
	public void render(final GISLayerNavComponent component) {
	}

	@Override
	public void render(final SingleChartComponent component) {
	}

	@Override
	public void render(final MultiChartComponent component) {
	}

	@Override
	public void render(final ChartWidgetComponent component) {
	}

	@Override
	public void render(final IconWidgetComponent component) {
	}

	@Override
	public void render(final ImageWidgetComponent component) {
	}

	@Override
	public void render(final RectangleWidgetComponent component) {
	}

	@Override
	public void render(final TextWidgetComponent component) {
	}

	@Override
	public void render(final ReportFooterComponent component) {
	}

	@Override
	public void render(final ConditionalFormatTableComponent component) {
	}

	@Override
	public void render(final AnimatedChartComponent component) {
	}

	/**
	 * Suppose a new abstract overload is added to ComponentRenderer. An empty override here keeps
	 * every concrete subclass compiling; without it, each subclass would have to implement the new
	 * method itself.
	 */
	@Override
	public void render(final TimeAnimationControlComponent component) {
	}
}
