/*
 * Base for the per-slide models that the storyboard PDF export reads. It holds the storyboard, the
 * slide and a CSS font fragment, and answers the size, border, colour and title getters from the
 * slide's bean. Subclasses override the title and subtitle CSS to place their text differently.
 * They keep appending fontCss, so an override font reaches every text cell.
 */
package com.brinorix.mi.models.storyboard;

import com.brinorix.mi.data.SlideBean;
import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;

/**
 * What the slide models of a storyboard's PDF share: a slide is a 16:9 area of SLIDE_WIDTH x
 * SLIDE_HEIGHT pixels on a landscape page, with a thin border, its background colour, and its
 * title and subtitle at the top. Slides keep no background images, so they have none.
 */
public abstract class AbstractSlideModelPdf {

	public static final int SLIDE_WIDTH = 880;
	/**
	 * 880 x 495 keeps the 16:9 ratio: 880 / 16 = 55, and 55 x 9 = 495.
	 */
	public static final int SLIDE_HEIGHT = 495;

	protected final StoryboardObject storyboard;
	protected final SlideObject slide;
	/** "font-family: <font>; " for the override font, empty for none */
	protected final String fontCss;

	protected AbstractSlideModelPdf(StoryboardObject storyboard, SlideObject slide, String overrideFontName) {
		this.storyboard = storyboard;
		this.slide = slide;
		// The fragment ends with a space so it can be appended straight after other declarations.
		// With no override font the empty string adds nothing.
		this.fontCss = (overrideFontName == null) ? "" : "font-family: " + overrideFontName + "; ";
	}

	protected SlideBean getSlideBean() {
		return slide.getSlideBean();
	}

	public byte[] getBackgroundData() {
		// Both background getters return null here, so a template reading them through this base
		// gets no image data and no id.
		return null;
	}

	public Integer getBackgroundImageId() {
		return null;
	}

	public String getBackgroundColour() {
		return getSlideBean().getBackgroundColour();
	}

	public String getSlideBorderCss() {
		return "border: 1px solid #cecece;";
	}

	public int getSlideWidth() {
		return SLIDE_WIDTH;
	}

	public int getSlideHeight() {
		return SLIDE_HEIGHT;
	}

	public String getSlideTitle() {
		return getSlideBean().getTitle();
	}

	public String getSlideSubtitle() {
		return getSlideBean().getSubtitle();
	}

	public String getTitleCellCss() {
		// z-index 10 keeps the text cells above any background layer drawn at a lower z-index,
		// such as the z-index 1 image layer of TitleSlideModelPdfImp.
		return "position: relative; z-index: 10; padding: 20px 30px 5px 30px; font-size: 32px; color: #333333; " + fontCss;
	}

	public String getSubtitleCellCss() {
		return "position: relative; z-index: 10; padding: 0px 30px 10px 30px; font-size: 20px; color: #666666; " + fontCss;
	}
}
