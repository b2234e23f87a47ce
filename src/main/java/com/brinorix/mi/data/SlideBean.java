/*
 * Carries one slide row, unchanged after construction: its place and kind in a storyboard version,
 * its titles, its parent slide, the report it shows and how it looks. Its primary key is the slide
 * id alone. It is linked to its storyboard through the version id, not the storyboard id.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the Slide table: a slide of a storyboard version, in SlideOrder. SlideTypeCode is
 * TITLEPAGE, TABLECONTENTS, SECTIONTITLE, IMAGE, CONTENT, QUOTE or ASSOCIATEDCONTENT (a content
 * slide shown right after the slide ParentSlideId). A content slide shows the report ContentId,
 * laid out by SlideLayoutType (FULL, HALVES, TOPBOTTOM) beside the HTML of its components.
 */
public class SlideBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private final Integer slideId;
	/**
	 * Holds StoryboardBean.getVersionId, so slides belong to one version of a storyboard.
	 */
	private final Integer storyboardId;
	/**
	 * The position the slide is shown at within its storyboard version.
	 */
	private final Integer slideOrder;
	private final String slideTypeCode;
	private final String slideLayoutType;
	private final String title;
	private final String subtitle;
	/**
	 * Set for an ASSOCIATEDCONTENT slide to the slide it follows.
	 */
	private final Integer parentSlideId;
	private final Integer contentId;
	private final String quoteAttribute;
	private final String backgroundColour;
	/**
	 * Primitive flags, so they are false when not set and never null.
	 */
	private final boolean hideTitle;
	private final boolean hideSubtitle;

	public SlideBean(Integer slideId, Integer storyboardId, Integer slideOrder, String slideTypeCode, String slideLayoutType,
			String title, String subtitle, Integer parentSlideId, Integer contentId, String quoteAttribute,
			String backgroundColour, boolean hideTitle, boolean hideSubtitle) {
		this.slideId = slideId;
		this.storyboardId = storyboardId;
		this.slideOrder = slideOrder;
		this.slideTypeCode = slideTypeCode;
		this.slideLayoutType = slideLayoutType;
		this.title = title;
		this.subtitle = subtitle;
		this.parentSlideId = parentSlideId;
		this.contentId = contentId;
		this.quoteAttribute = quoteAttribute;
		this.backgroundColour = backgroundColour;
		this.hideTitle = hideTitle;
		this.hideSubtitle = hideSubtitle;
	}

	public Integer getSlideId() {
		return slideId;
	}

	/** The VersionId of the storyboard */
	public Integer getStoryboardId() {
		return storyboardId;
	}

	public Integer getSlideOrder() {
		return slideOrder;
	}

	public String getSlideTypeCode() {
		return slideTypeCode;
	}

	public String getSlideLayoutType() {
		return slideLayoutType;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Integer getParentSlideId() {
		return parentSlideId;
	}

	/** The report the slide shows, null for none */
	public Integer getContentId() {
		return contentId;
	}

	/** Who a quote slide's quote is by */
	public String getQuoteAttribute() {
		return quoteAttribute;
	}

	/** A CSS colour, null for none */
	public String getBackgroundColour() {
		return backgroundColour;
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	public boolean isHideSubtitle() {
		return hideSubtitle;
	}

	public Object getPrimaryKey() {
		// Only the slide id, so two slides with the same id count as the same row whatever their
		// other columns.
		return slideId;
	}
}
