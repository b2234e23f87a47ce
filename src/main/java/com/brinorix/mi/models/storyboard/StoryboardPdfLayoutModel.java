/*
 * Connects a storyboard to AbstractPdfLayoutModel with no values of its own. getFormatValue always
 * returns null, so every lookup falls through to the organisation's parameters, and
 * saveFormatValue discards what it is given.
 */
package com.brinorix.mi.models.storyboard;

import com.brinorix.mi.models.AbstractPdfLayoutModel;

/**
 * The PDF layout of a storyboard: a storyboard keeps no PDF settings of its own, so the
 * organisation's parameters give them all. Its pages are the fixed A4 pages of the storyboard
 * export; of this model it reads the fonts.
 */
public class StoryboardPdfLayoutModel extends AbstractPdfLayoutModel {

	public StoryboardPdfLayoutModel(Integer ipOrg) {
		super(ipOrg);
	}

	protected String getFormatValue(String code) {
		return null;
	}

	/** Nothing is kept: a storyboard has no settings to keep it in */
	public void saveFormatValue(String code, String value) {
	}
}
