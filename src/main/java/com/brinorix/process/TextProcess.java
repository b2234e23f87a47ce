/*
 * Cuts a text into numbered TextData chunks and writes them, together with their TextEntity row,
 * through TextEntityManager and TextDataManager. saveText and updateText both use stamp, which
 * timestamps the row and cuts the text, and insertChunks, which writes the pieces. The bean's
 * attached list is swapped for the new chunks only after every write has succeeded. Any exception
 * becomes an ApplicationErrors holding a single global message.
 */
package com.brinorix.process;

import com.brinorix.data.TextDataBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.manager.SeqManager;
import com.brinorix.manager.TextDataManager;
import com.brinorix.manager.TextEntityManager;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.i4DateTime;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * Loads, saves and deletes texts: a TextEntity row with its text in TextData chunks of at most
 * CHUNK_SIZE characters, numbered from 1 (TextCodexChunks holds their number). Every method works
 * in the caller's DBAction and never commits; the save, update and delete methods report a
 * failure as errors (null means success) and leave the rollback to the caller.
 */
public class TextProcess
{
	private static Category log = Category.getInstance(TextProcess.class.getName());

	/** The most characters one TextData chunk holds */
	public static final int CHUNK_SIZE = 4000;

	/**
	 * Loads a text with its chunks attached, in order.
	 *
	 * @param action - DBAction object
	 * @param textId - the text
	 * @return the text, or null when there is none (or the id is null or 0)
	 * @throws Exception
	 */
	public static TextEntityBean loadText(DBAction action, Integer textId) throws Exception
	{
		TextEntityBean text = new TextEntityManager().selectTextEntityById(action, textId);
		// When the row is missing, the chunk load is skipped and null is returned without touching
		// TextData.
		if (text != null)
		{
			// loadTextDatas works on a map of texts keyed by id; here the map holds just this one
			// text.
			Map<Integer, TextEntityBean> texts = new HashMap<Integer, TextEntityBean>();
			texts.put(text.getTextId(), text);
			new TextDataManager().loadTextDatas(action, texts);
		}
		return text;
	}

	/**
	 * Saves a new text: the TextEntity row of the bean, stamped with the current GMT time, and the
	 * chunks of the text, which are also attached to the bean.
	 *
	 * @param action - DBAction object
	 * @param textId - the id to save it under, or null (or 0) for a new id, which is set on the bean
	 * @param text - the text; null saves no chunks
	 * @param textEntity - the row to insert
	 * @return null, or the errors when it could not be saved
	 */
	public static ApplicationErrors saveText(DBAction action, Integer textId, String text, TextEntityBean textEntity)
	{
		try
		{
			// A textId equal to Const.ZERO, like a null one, draws a fresh id from SeqManager.
			if (textId == null || Const.ZERO.equals(textId))
			{
				textId = SeqManager.getNextTextId(action);
			}
			// The id must be on the bean before stamp runs, because stamp copies getTextId into
			// every chunk it creates.
			textEntity.setTextId(textId);
			ArrayList<TextDataBean> chunks = stamp(textEntity, text);

			new TextEntityManager().insertTextEntity(action, textEntity);
			insertChunks(action, chunks);

			// The attached list is replaced only after all writes have succeeded, so after a
			// failure the bean still lists its old chunks, although stamp has already changed its
			// timestamps and chunk count.
			textEntity.getAttachedTextFields().clear();
			textEntity.getAttachedTextFields().addAll(chunks);
			textEntity.resetEBChangeStat();
			return null;
		}
		catch (Exception e)
		{
			// textId here is the newly drawn id if the sequence call succeeded, or still the value
			// passed in if that call failed.
			log.error("Error saving text " + textId + ": " + e, e);
			return errors("error.process.save");
		}
	}

	/**
	 * Replaces the text of a stored text: the row of the bean is written again, stamped with the
	 * current GMT time, and its chunks are replaced by those of the new text.
	 *
	 * @param action - DBAction object
	 * @param text - the new text; null leaves no chunks
	 * @param textEntity - the stored text
	 * @return null, or the errors when it could not be saved
	 */
	public ApplicationErrors updateText(DBAction action, String text, TextEntityBean textEntity)
	{
		try
		{
			ArrayList<TextDataBean> chunks = stamp(textEntity, text);

			new TextEntityManager().updateTextEntity(action, textEntity);
			// All old chunks are deleted before the new ones are inserted, so shrinking a text
			// from 3 chunks to 1 leaves no stale chunks 2 and 3 behind.
			new TextDataManager().deleteTextDataByTextId(action, textEntity.getTextId());
			insertChunks(action, chunks);

			textEntity.getAttachedTextFields().clear();
			textEntity.getAttachedTextFields().addAll(chunks);
			textEntity.resetEBChangeStat();
			return null;
		}
		catch (Exception e)
		{
			log.error("Error updating text " + textEntity.getTextId() + ": " + e, e);
			return errors("error.process.save");
		}
	}

	/**
	 * Deletes a text for good: its chunks and its TextEntity row.
	 *
	 * @param action - DBAction object
	 * @param textId - the text
	 * @return null, or the errors when it could not be deleted
	 */
	public ApplicationErrors hardDeleteText(DBAction action, Integer textId)
	{
		try
		{
			// Chunks are deleted first, which is the reverse of the insert order used in saveText.
			new TextDataManager().deleteTextDataByTextId(action, textId);
			new TextEntityManager().deleteTextEntityById(action, textId);
			return null;
		}
		catch (Exception e)
		{
			log.error("Error deleting text " + textId + ": " + e, e);
			return errors("error.process.delete");
		}
	}

	/**
	 * Sets the update time and the chunk count of a text and cuts the text into its chunks.
	 */
	private static ArrayList<TextDataBean> stamp(TextEntityBean textEntity, String text)
	{
		// One GMT calendar feeds all three fields, so they describe the same instant whatever the
		// server's time zone is.
		GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		textEntity.setLastUpdateGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(now));
		textEntity.setLastUpdateDate(i4DateTime.getAsSQLDate(now));
		textEntity.setLastUpdateTime(i4DateTime.getTimeInSeconds(now));

		ArrayList<TextDataBean> chunks = new ArrayList<TextDataBean>();
		if (text != null)
		{
			// start steps by CHUNK_SIZE while seq counts up from 1; a text of length 0 runs no
			// iterations and, like null, gives no chunks, so the count becomes 0.
			for (int start = 0, seq = 1; start < text.length(); start += CHUNK_SIZE, seq++)
			{
				// Math.min clips the last chunk at the end of the text, for example characters
				// 8000 to 9500 of a 9,500-character text, so substring never runs past the end.
				String chunk = text.substring(start, Math.min(text.length(), start + CHUNK_SIZE));
				chunks.add(new TextDataBean(textEntity.getTextId(), Integer.valueOf(seq), chunk));
			}
		}
		textEntity.setTextCodexChunks(Integer.valueOf(chunks.size()));
		return chunks;
	}

	private static void insertChunks(DBAction action, ArrayList<TextDataBean> chunks) throws Exception
	{
		TextDataManager dataMgr = new TextDataManager();
		for (TextDataBean chunk : chunks)
		{
			// Chunks are inserted and reset in list order; an exception stops the loop, leaving
			// the earlier chunks written and the later ones not written.
			dataMgr.insertTextDataPS(action, chunk);
			chunk.resetEBChangeStat();
		}
	}

	private static ApplicationErrors errors(String key)
	{
		ApplicationErrors errors = new ApplicationErrors();
		errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError(key));
		return errors;
	}
}
