/*
 * Lays out table-of-contents entries as floated HTML columns for the slide template. It copies and
 * sorts the storyboard's slides and keeps only section title, content and quote slides. Each kept
 * slide becomes one fixed-height div, and a new column starts when the next entry would not fit in
 * the height left below the title.
 */
package com.brinorix.mi.models.storyboard;

import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;
import com.brinorix.util.UtilComparator;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table of contents slide of a storyboard's PDF: the titles of the section and content slides
 * in slide order, sections in bold, in columns of as many entries as fit the slide.
 */
public class TableContentsSlideModelPdfImp extends AbstractSlideModelPdf {

	private static final int ENTRY_HEIGHT = 30;

	public TableContentsSlideModelPdfImp(StoryboardObject storyboard, SlideObject slide, String overrideFontName) {
		super(storyboard, slide, overrideFontName);
	}

	/** The height the entries may take below the title */
	public int getMaxContentHeight() {
		// 495 - 120 = 375px available for entries.
		return SLIDE_HEIGHT - 120;
	}

	/** The HTML of each column of entries */
	public List<String> generateTableContentsColumnList() {
		// The slides are copied so that sorting does not reorder the storyboard's own list.
		List<SlideObject> slides = new ArrayList<SlideObject>(storyboard.getSlides());
		Collections.sort(slides, new UtilComparator("SlideOrder"));
		List<String> columns = new ArrayList<String>();
		StringBuilder column = new StringBuilder();
		int entries = 0;
		for (SlideObject entry : slides) {
			String type = entry.getSlideBean().getSlideTypeCode();
			// Any other slide type is skipped and takes no room.
			if (!"SECTIONTITLE".equals(type) && !"CONTENT".equals(type) && !"QUOTE".equals(type)) {
				continue;
			}
			column.append("<div style=\"height: " + ENTRY_HEIGHT + "px; font-size: 18px; " + fontCss);
			column.append("SECTIONTITLE".equals(type) ? "font-weight: bold;\">" : "padding-left: 20px;\">");
			// Titles are escaped so markup in a title shows as text. A null title still gives an
			// entry, empty but taking one row.
			column.append(UtilString.xmlEscape(entry.getSlideBean().getTitle() == null ? "" : entry.getSlideBean().getTitle(), true));
			column.append("</div>");
			// Closes the column when one more entry would exceed the height. After 11 entries, 330
			// + 30 = 360 is not over 375, so filling continues. After 12, 360 + 30 = 390 > 375, so
			// each full column holds 12 entries.
			if (++entries * ENTRY_HEIGHT + ENTRY_HEIGHT > getMaxContentHeight()) {
				columns.add(columnHtml(column));
				column.setLength(0);
				entries = 0;
			}
		}
		// Adds the last, partly filled column. When no slide qualifies the list is empty.
		if (entries > 0) {
			columns.add(columnHtml(column));
		}
		return columns;
	}

	private static String columnHtml(StringBuilder entries) {
		// A width of 48% lets two columns sit side by side on the slide.
		return "<div style=\"float: left; width: 48%;\">" + entries + "</div>";
	}
}
