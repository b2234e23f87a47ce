/*
 * Shows that the overload of render is chosen by an argument's declared type. An anonymous
 * renderer overrides only the title overload, and of three calls only the one typed as
 * ReportTitleComponent records anything.
 */
package com.brinorix.report.render;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brinorix.report.component.ReportComponent;
import com.brinorix.report.component.ReportFooterComponent;
import com.brinorix.report.component.ReportTitleComponent;

/**
 * A renderer built on AbstractComponentRenderer draws only the component types it overrides.
 */
public class AbstractComponentRendererTest {

	@Test
	public void onlyTheOverriddenTypeIsDrawn() {
		final List<String> drawn = new ArrayList<String>();
		// Only the ReportTitleComponent overload is overridden. Every other overload keeps the
		// base behaviour, which records nothing here.
		ComponentRenderer renderer = new AbstractComponentRenderer() {
			@Override
			public void render(ReportTitleComponent component) {
				drawn.add("title");
			}
		};
		ReportComponent held = new ReportTitleComponent();
		renderer.render(new ReportTitleComponent());
		// held as a ReportComponent, it reaches the ReportComponent overload, which draws nothing
		renderer.render(held);
		// A footer goes to its own inherited overload, so it adds nothing to drawn.
		renderer.render(new ReportFooterComponent());
		assertEquals(Arrays.asList("title"), drawn);
	}
}
