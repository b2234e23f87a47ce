/*
 * Static reads of activity-stream comments, all wrapped in the same pattern. Each opens its own
 * DBAction when the caller passes null and turns any failure into an ActionErrorsException keyed
 * error.process.load. In finally it closes only the connection it opened itself. loadComments adds
 * raw TextEntity beans to a CommentsObject. loadCommentThread builds display models and recurses
 * through replies, joining the text from TextData chunks and looking up the author's name with
 * PersonManager.
 */
package com.brinorix.mi.process;

import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.data.TextDataBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.manager.PersonManager;
import com.brinorix.manager.TextDataManager;
import com.brinorix.manager.TextEntityManager;
import com.brinorix.mi.models.activityStream.ActivityCommentModel;
import com.brinorix.mi.util.CommentsObject;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.i4DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * Reads the comments of the activity stream: the TextEntity rows whose source is a thing of the
 * page they are shown on (a slide of a storyboard ...), each with its text in TextData and its
 * replies (rows whose ParentTextId is the comment). Each method given a null action uses a
 * connection of its own.
 */
public class ActivityStreamProcess
{
	private static Category log = Category.getInstance(ActivityStreamProcess.class.getName());

	/** Where comments are shown, with the source type of the things commented on there */
	public enum ActivityStreamPage {
		/** comments on the slides of a storyboard */
		STORYBOARD("DISCUSSION_SLIDE");

		private final String sourceTypeCode;

		private ActivityStreamPage(String sourceTypeCode) {
			this.sourceTypeCode = sourceTypeCode;
		}

		public String getSourceTypeCode() {
			return sourceTypeCode;
		}
	}

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private ActivityStreamProcess()
	{
	}

	/**
	 * Adds the comments on a thing to the comments object: those of the user's organisation,
	 * oldest first, deleted ones left out.
	 *
	 * @param commentsObject - where they are added
	 * @param action - DBAction object, or null
	 * @param session - the user's session
	 * @param sourceId - the thing (e.g. the SlideId)
	 * @param topLevelOnly - true to leave out the replies
	 * @param page - the ActivityStreamPage the thing is shown on (STORYBOARD)
	 * @throws ActionErrorsException when they cannot be read
	 */
	@SuppressWarnings("unchecked")
	public static void loadComments(CommentsObject commentsObject, DBAction action, SessionBean session, Integer sourceId,
			boolean topLevelOnly, String page) throws ActionErrorsException
	{
		// Remembers whether the connection was opened here, so finally closes it only in that case
		// and never the caller's.
		boolean ownAction = (action == null);
		try {
			if (ownAction) {
				action = new DBAction("ActivityStreamProcess loading comments");
			}
			for (TextEntityBean comment : new TextEntityManager().selectTextEntities(action, sourceId,
					ActivityStreamPage.valueOf(page).getSourceTypeCode(), session.getOrgBean().getIpOrg(), null)) {
				// A ParentTextId of null or Const.ZERO counts as top level. With topLevelOnly
				// false, every row is kept.
				if (!topLevelOnly || comment.getParentTextId() == null || Const.ZERO.equals(comment.getParentTextId())) {
					commentsObject.getComments().add(comment);
				}
			}
		}
		catch (Exception e) {
			// Every exception, including one raised while opening the connection, becomes this
			// error with the original as its cause.
			throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("error.process.load"), e);
		}
		finally {
			disconnect(ownAction, action);
		}
	}

	/**
	 * A comment and the replies to it, as shown.
	 *
	 * @param comment - the comment
	 * @param session - the user's session (dates are shown in the user's format and time zone)
	 * @param withReplies - true to read the replies, and theirs (in getCommentReplies())
	 * @param versionId - the version of the storyboard the comment is shown in
	 * @param action - DBAction object, or null
	 * @param page - where the comment is shown
	 * @return the comment first, then its direct replies, oldest first
	 * @throws ActionErrorsException when they cannot be read
	 */
	public static List<ActivityCommentModel> loadCommentThread(TextEntityBean comment, SessionBean session, boolean withReplies,
			Integer versionId, DBAction action, ActivityStreamPage page) throws ActionErrorsException
	{
		boolean ownAction = (action == null);
		try {
			if (ownAction) {
				action = new DBAction("ActivityStreamProcess loading a comment thread");
			}
			// The comment is converted before its replies so that it heads the list.
			ActivityCommentModel model = toModel(action, session, comment);
			List<ActivityCommentModel> thread = new ArrayList<ActivityCommentModel>();
			thread.add(model);
			if (withReplies) {
				loadReplies(action, session, model);
				// Only direct replies are added to the returned list. Deeper replies stay nested
				// in each reply's getCommentReplies.
				thread.addAll(model.getCommentReplies());
			}
			return thread;
		}
		catch (Exception e) {
			throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("error.process.load"), e);
		}
		finally {
			disconnect(ownAction, action);
		}
	}

	private static void disconnect(boolean ownAction, DBAction action)
	{
		try {
			// action is still null when opening the DBAction failed, so it is checked before
			// closing.
			if (ownAction && action != null) action.disconnect();
		}
		catch (Exception e) {
			// Close failures are logged rather than thrown, so they do not replace the method's
			// result or its original exception.
			log.error(e, e);
		}
	}

	private static void loadReplies(DBAction action, SessionBean session, ActivityCommentModel parent) throws Exception
	{
		// Replies are selected by parent comment id within the organisation, with no source or
		// type filter.
		for (TextEntityBean reply : new TextEntityManager().selectTextEntities(action, null, null, session.getOrgBean().getIpOrg(), null,
				parent.getCommentId(), null, null)) {
			ActivityCommentModel model = toModel(action, session, reply);
			// Depth-first: each reply's own replies are loaded before the reply is added. This
			// costs one query per comment at every level.
			loadReplies(action, session, model);
			parent.getCommentReplies().add(model);
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityCommentModel toModel(DBAction action, SessionBean session, TextEntityBean comment) throws Exception
	{
		// loadTextDatas works on a map keyed by TextId. The single comment is wrapped in such a
		// map so its text chunks attach to it.
		Map<Integer, TextEntityBean> texts = new HashMap<Integer, TextEntityBean>();
		texts.put(comment.getTextId(), comment);
		// Text is read only when none is attached yet, so a bean that already carries its text is
		// not read again.
		if (comment.getAttachedTextFields().isEmpty()) {
			new TextDataManager().loadTextDatas(action, texts);
		}
		StringBuilder text = new StringBuilder();
		for (TextDataBean chunk : comment.getAttachedTextFields()) {
			// Chunks are joined in their attached order; a null chunk adds nothing.
			text.append(chunk.getDataChunk() == null ? "" : chunk.getDataChunk());
		}
		// A comment with no person id gets an empty author name.
		PersonBean person = (comment.getIpPerson() == null) ? null : new PersonManager().selectPerson(action, comment.getIpPerson());
		// The stored time is read as GMT. The session's formatter then shows it as day, month and
		// year.
		Calendar written = i4DateTime.getAsCalendar(comment.getLastUpdateGMTDateTime(), "GMT");
		String date = session.makeDateFormatter("d", "M", "yyyy").format(written.getTime());
		return new ActivityCommentModel(comment.getTextId(), (person == null) ? "" : person.getFormattedFullName(), written.getTime(), date,
				text.toString());
	}

	/**
	 * The people who found each comment of a storyboard version insightful. No table of this
	 * application records it, so no comment has any.
	 *
	 * @return TextId to the list of those people: empty
	 */
	public static Map<Integer, List<Integer>> loadInsightfulCount(DBAction action, Integer versionId, SessionBean session)
	{
		// Always returns a new empty map, so a caller may add to it.
		return new HashMap<Integer, List<Integer>>();
	}
}
