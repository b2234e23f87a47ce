/*
 * Carries one slide component's HTML and CSS with the id of its slide, all set once in the
 * constructor. It is Serializable so that a SlideObject holding it in its component list can be
 * serialized too.
 */
package com.brinorix.mi.util;

import java.io.Serializable;

/**
 * A component placed on a slide (a SlideComponent row): its HTML and the CSS rules it brings.
 */
public class SlideComponentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer slideId;
	private final String componentHtml;
	private final String styleHtml;

	public SlideComponentObject(Integer slideId, String componentHtml, String styleHtml) {
		this.slideId = slideId;
		this.componentHtml = componentHtml;
		this.styleHtml = styleHtml;
	}

	public Integer getSlideId() {
		return slideId;
	}

	public String getComponentHtml() {
		return componentHtml;
	}

	/** CSS rules the component's HTML uses, null for none */
	public String getStyleHtml() {
		return styleHtml;
	}
}
