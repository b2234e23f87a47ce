/*
 * Holds a list of TextEntityBean comments; the list starts empty and getComments returns it
 * directly, so whoever loads the comments fills it through that method.
 */
package com.brinorix.mi.util;

import com.brinorix.data.TextEntityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of something (TextEntity rows), as ActivityStreamProcess.loadComments reads them.
 */
public class CommentsObject {

	private final List<TextEntityBean> comments = new ArrayList<TextEntityBean>();

	/** The comments (TextEntityBean), oldest first */
	@SuppressWarnings("rawtypes")
	public List getComments() {
		return comments;
	}
}
