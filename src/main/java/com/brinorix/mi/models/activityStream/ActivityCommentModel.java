/*
 * Holds a comment ready for display, with its replies nested as further ActivityCommentModels, so
 * a thread forms a tree. All values are fixed when it is built; only the list of replies grows.
 */
package com.brinorix.mi.models.activityStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A comment as it is shown: who wrote it and when, its text (HTML) and the replies to it.
 */
public class ActivityCommentModel {

	private final Integer commentId;
	private final String personFullName;
	private final Date date;
	/**
	 * The date as text, kept apart from date and not derived from it here.
	 */
	private final String formattedDate;
	private final String activityText;
	/**
	 * Made empty for each comment and handed out by its getter, so callers build the thread by
	 * adding to it.
	 */
	private final List<ActivityCommentModel> commentReplies = new ArrayList<ActivityCommentModel>();

	public ActivityCommentModel(Integer commentId, String personFullName, Date date, String formattedDate, String activityText) {
		this.commentId = commentId;
		this.personFullName = personFullName;
		this.date = date;
		this.formattedDate = formattedDate;
		this.activityText = activityText;
	}

	/** The comment's TextId */
	public Integer getCommentId() {
		return commentId;
	}

	public String getPersonFullName() {
		return personFullName;
	}

	/** When it was last written */
	public Date getDate() {
		return date;
	}

	public String getFormattedDate() {
		return formattedDate;
	}

	public String getActivityText() {
		return activityText;
	}

	/** The replies to the comment; add to the list to add one */
	public List<ActivityCommentModel> getCommentReplies() {
		return commentReplies;
	}
}
