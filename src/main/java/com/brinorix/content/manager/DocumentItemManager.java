/*
 * deleteDocumentItem removes a document's DocumentItem row with one parameterised DELETE on the
 * caller's DBAction and returns how many rows the driver reports.
 */
package com.brinorix.content.manager;

import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Writes rows of the DocumentItem table (the stored documents, one row each). The DBAction comes from the caller, who commits.
 */
public class DocumentItemManager
{
	static Category logger = Category.getInstance(DocumentItemManager.class.getName());

	/**
	 * Deletes the row of a document.
	 *
	 * @param action - DBAction object
	 * @param documentId - the document
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteDocumentItem(DBAction action, Integer documentId) throws Exception
	{
		String sql = "DELETE FROM DocumentItem\nWHERE DocumentId = ?\n";

		logger.debug("Entering method deleteDocumentItem()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// Binding and executing happen under the statement's lock, so a thread locking the
			// same statement object cannot change the parameter between them.
			synchronized (ps)
			{
				ps.setObject(1, documentId, Types.INTEGER);
				// An id with no row gives 0 rather than an exception.
				int count = ps.executeUpdate();
				logger.debug("Method deleteDocumentItem() completed successfully");
				return count;
			}
		}
		catch (Exception e)
		{
			// The exception is logged together with the SQL and then rethrown unchanged, leaving
			// rollback to the caller.
			logger.error("Errors occured deleting DocumentItem: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
