/*
 * Fills in the job titles of a batch of person beans with a single query. loadJobTitles collects
 * the distinct non-null ids and builds an IN list with one placeholder per id. It then reads
 * IpPerson and ConfigData pairs into a map and sets each bean's title from that map, so beans with
 * the same id get the same title.
 */
package com.brinorix.manager;

import com.brinorix.data.PersonSearchBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the PersonConfiguration table: the settings of a person, keyed by IpPerson,
 * ConfigTypeCode and ConfigCode. The DBAction comes from the caller.
 */
public class PersonConfigurationManager
{
	static Category logger = Category.getInstance(PersonConfigurationManager.class.getName());

	/** The setting that holds a person's job title. */
	public static final String JOBTITLE_TYPE = "USERCONFIG";
	public static final String JOBTITLE_CODE = "JOBTITLE";

	/**
	 * Sets the job title of each person from the USERCONFIG JOBTITLE setting. People without one
	 * get a null title.
	 *
	 * @param action - DBAction object
	 * @param people - the beans to fill in place
	 * @throws Exception
	 */
	public void loadJobTitles(DBAction action, Collection<PersonSearchBean> people) throws Exception
	{
		// A list rather than a set keeps the ids in order, because id i is later bound to
		// placeholder i + 3.
		List<Integer> ids = new ArrayList<Integer>();
		for (PersonSearchBean person : people)
		{
			if (person.getIpPerson() != null && !ids.contains(person.getIpPerson()))
			{
				ids.add(person.getIpPerson());
			}
		}
		if (ids.isEmpty())
		{
			// With no ids the beans are left untouched, and no empty IN () list is built.
			return;
		}

		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT IpPerson, ConfigData\n");
		sql.append("FROM PersonConfiguration\n");
		sql.append("WHERE ConfigTypeCode = ?\n");
		sql.append("AND ConfigCode = ?\n");
		sql.append("AND IpPerson IN (");
		for (int i = 0; i < ids.size(); i++)
		{
			// Three ids, for example, produce "IN (?, ?, ?)".
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")\n");

		ResultSet rs = null;
		logger.debug("Entering method loadJobTitles()");

		try
		{
			Map<Integer, String> titles = new HashMap<Integer, String>();
			PreparedStatement ps = action.prepareStatement(sql.toString());

			// The statement is shared, so the rows are read under the same lock as the binding.
			synchronized (ps)
			{
				ps.setString(1, JOBTITLE_TYPE);
				ps.setString(2, JOBTITLE_CODE);
				for (int i = 0; i < ids.size(); i++)
				{
					// Placeholders 1 and 2 hold the type and code, so the first id goes to 3.
					ps.setInt(i + 3, ids.get(i).intValue());
				}
				rs = ps.executeQuery();
				while (rs.next())
				{
					// If a person has more than one row, the last one read wins.
					titles.put(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2));
				}
			}

			for (PersonSearchBean person : people)
			{
				// Every bean is overwritten, so a person with no row ends up with a null title
				// even if one was set before.
				person.setJobTitle(titles.get(person.getIpPerson()));
			}

			logger.debug("Method loadJobTitles() completed successfully");
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining job titles: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
