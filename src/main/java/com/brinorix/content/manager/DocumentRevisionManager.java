/*
 * deleteDocumentRevisions removes all DocumentRevision rows of one document through a single
 * parameterised DELETE on the caller's DBAction and returns the count the driver reports.
 */
package com.brinorix.content.manager;

import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Writes rows of the DocumentRevision table (the revisions of each document). The DBAction comes from the caller, who commits.
 */
public class DocumentRevisionManager
{
	static Category logger = Category.getInstance(DocumentRevisionManager.class.getName());

	/**
	 * Deletes every revision of a document.
	 *
	 * @param action - DBAction object
	 * @param documentId - the document
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteDocumentRevisions(DBAction action, Integer documentId) throws Exception
	{
		String sql = "DELETE FROM DocumentRevision\nWHERE DocumentId = ?\n";

		logger.debug("Entering method deleteDocumentRevisions()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// The lock spans binding and execution, so another thread holding the same statement
			// object cannot rebind the id in between.
			synchronized (ps)
			{
				ps.setObject(1, documentId, Types.INTEGER);
				// A document without revisions gives 0, not an error.
				int count = ps.executeUpdate();
				logger.debug("Method deleteDocumentRevisions() completed successfully");
				return count;
			}
		}
		catch (Exception e)
		{
			// The exception is logged with its SQL and rethrown as is, so the caller's transaction
			// can still be rolled back.
			logger.error("Errors occured deleting DocumentRevision: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
