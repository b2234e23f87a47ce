/*
 * Wraps a StoryboardBean with its ordered slides. Associated content slides live in the same list
 * and are picked out by their ParentSlideId. getSlides returns the live list, so adding to it is
 * how slides are added.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.StoryboardBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A storyboard as it is shown: its row and its slides (associated content slides among them).
 */
public class StoryboardObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final StoryboardBean storyboardBean;
	private final List<SlideObject> slides = new ArrayList<SlideObject>();

	public StoryboardObject(StoryboardBean storyboardBean) {
		this.storyboardBean = storyboardBean;
	}

	public StoryboardBean getStoryboardBean() {
		return storyboardBean;
	}

	/** All the slides; add to the list to add one */
	public List<SlideObject> getSlides() {
		return slides;
	}

	/** The slides shown right after a slide (ParentSlideId), in the order of the slides */
	public List<SlideObject> getAssociatedContentSlides(Integer slideId) {
		// Builds a new list on each call by scanning every slide and keeping their order; no match
		// gives an empty list, and a null slideId throws NullPointerException.
		List<SlideObject> associated = new ArrayList<SlideObject>();
		for (SlideObject slide : slides) {
			if (slideId.equals(slide.getSlideBean().getParentSlideId())) {
				associated.add(slide);
			}
		}
		return associated;
	}
}
