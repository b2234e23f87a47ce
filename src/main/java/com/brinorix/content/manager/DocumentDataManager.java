/*
 * deleteDocumentDatas removes every DocumentData row of a document with one parameterised DELETE
 * on the caller's DBAction and returns the driver's row count.
 */
package com.brinorix.content.manager;

import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Writes rows of the DocumentData table (the content of each revision of a document, in chunks). The DBAction comes from the caller, who commits.
 */
public class DocumentDataManager
{
	static Category logger = Category.getInstance(DocumentDataManager.class.getName());

	/**
	 * Deletes the content of every revision of a document.
	 *
	 * @param action - DBAction object
	 * @param documentId - the document
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteDocumentDatas(DBAction action, Integer documentId) throws Exception
	{
		String sql = "DELETE FROM DocumentData\nWHERE DocumentId = ?\n";

		logger.debug("Entering method deleteDocumentDatas()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// The statement stays locked from binding to execution, so another thread locking the
			// same statement object cannot rebind its parameter in between.
			synchronized (ps)
			{
				ps.setObject(1, documentId, Types.INTEGER);
				// A document with no DocumentData rows gives 0, not an error.
				int count = ps.executeUpdate();
				logger.debug("Method deleteDocumentDatas() completed successfully");
				return count;
			}
		}
		catch (Exception e)
		{
			// The failure is logged with its SQL and the same exception is rethrown, so the caller
			// still sees it and can roll back.
			logger.error("Errors occured deleting DocumentData: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
