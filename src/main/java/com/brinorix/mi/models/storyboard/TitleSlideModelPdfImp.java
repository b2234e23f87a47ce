/*
 * Centres the text of a title-style slide: a large top padding pushes the title towards the middle
 * of the slide. The slide bean's hide flags tell the template whether to print the title and
 * subtitle. It also builds an image layer that covers the whole slide.
 */
package com.brinorix.mi.models.storyboard;

import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;

/**
 * A title page, section title or image slide of a storyboard's PDF: its title and subtitle in
 * the middle of the slide, unless the slide hides them.
 */
public class TitleSlideModelPdfImp extends AbstractSlideModelPdf {

	public TitleSlideModelPdfImp(StoryboardObject storyboard, SlideObject slide, String overrideFontName) {
		super(storyboard, slide, overrideFontName);
	}

	/** The background image's layer, filling the slide */
	public String getBackgroundImageLayout() {
		// z-index 1 keeps the image under the text cells at z-index 10. The image source is
		// "background" followed by getBackgroundImageId().
		return "<div style=\"position: absolute; width: " + SLIDE_WIDTH + "px; height: " + SLIDE_HEIGHT + "px; z-index: 1;\"><img src=\"background"
				+ getBackgroundImageId() + "\" style=\"width: " + SLIDE_WIDTH + "px; height: " + SLIDE_HEIGHT + "px;\" /></div>";
	}

	public String getTitleCellCss() {
		// 170px of top padding above 44px text puts the title near the vertical middle of the
		// 495px slide.
		return "position: relative; z-index: 10; padding: 170px 60px 10px 60px; text-align: center; font-size: 44px; color: #333333; " + fontCss;
	}

	public String getSubtitleCellCss() {
		return "position: relative; z-index: 10; padding: 0px 60px; text-align: center; font-size: 24px; color: #666666; " + fontCss;
	}

	public boolean isHideTitleText() {
		return getSlideBean().isHideTitle();
	}

	public boolean isHideSubtitleText() {
		return getSlideBean().isHideSubtitle();
	}
}
