/*
 * Loads IpContact rows for one party, or for a batch of people in a single query, and uses the
 * batch form to copy each person's chosen e-mail address or phone number onto PersonSearchBeans.
 * Every query goes through the private select, which binds values in order, builds one
 * IpContactBean per row and closes the result set in finally. loadEmailAddresses and
 * loadPhoneNumbers follow the same path. They gather the distinct ids and query through
 * selectForPeople, pick one contact per id into a map, then write the map back onto the beans.
 */
package com.brinorix.ip.manager;

import com.brinorix.data.PersonSearchBean;
import com.brinorix.ip.data.IpContactBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Reads rows of the IpContact table: the e-mail addresses and phone numbers of people. The
 * DBAction comes from the caller.
 */
public class IpContactManager
{
	static Category logger = Category.getInstance(IpContactManager.class.getName());

	/**
	 * Ends after the FROM line, so each caller appends its own WHERE and ORDER BY. The column
	 * positions match the constructor call in select.
	 */
	private static final String SELECT_COLUMNS =
			"SELECT IpId, ContactTypeCode, ContactCode, EmailAddress, AreaDialCode, PhoneNbr, PreferredContact\n"
			+ "FROM IpContact\n";

	/**
	 * Selects every contact point of a party.
	 *
	 * @param action - DBAction object
	 * @param ipId - the party (person)
	 * @return the contacts in ContactTypeCode, ContactCode order; empty when there are none
	 * @throws Exception
	 */
	public ArrayList<IpContactBean> selectIpContacts(DBAction action, Integer ipId) throws Exception
	{
		return select(action, SELECT_COLUMNS + "WHERE IpId = ?\nORDER BY ContactTypeCode, ContactCode\n", ipId);
	}

	/**
	 * Selects the contact points of one type (EMAIL, PHONE) of a party.
	 *
	 * @param action - DBAction object
	 * @param ipId - the party (person)
	 * @param contactTypeCode - the type
	 * @return the contacts in ContactCode order; empty when there are none
	 * @throws Exception
	 */
	public ArrayList<IpContactBean> selectIpContactsByContactType(DBAction action, Integer ipId, String contactTypeCode)
			throws Exception
	{
		return select(action, SELECT_COLUMNS + "WHERE IpId = ?\nAND ContactTypeCode = ?\nORDER BY ContactCode\n",
				ipId, contactTypeCode);
	}

	/**
	 * Runs a select of SELECT_COLUMNS with the values bound in order.
	 */
	private ArrayList<IpContactBean> select(DBAction action, String sql, Object... values)
			throws Exception
	{
		ResultSet rs = null;
		logger.debug("Entering method selectIpContacts()");

		try
		{
			ArrayList<IpContactBean> results = new ArrayList<IpContactBean>();
			PreparedStatement ps = action.prepareStatement(sql);

			// The statement is shared, so the rows are read under the same lock as the binding.
			synchronized (ps)
			{
				for (int i = 0; i < values.length; i++)
				{
					// JDBC parameters are 1-based, hence i + 1. A String binds as VARCHAR and
					// anything else, a null included, as INTEGER; the callers here pass only
					// Strings and Integers.
					ps.setObject(i + 1, values[i], values[i] instanceof String ? Types.VARCHAR : Types.INTEGER);
				}
				rs = ps.executeQuery();
				while (rs.next())
				{
					IpContactBean contact = new IpContactBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							rs.getString(3),
							rs.getString(4),
							rs.getString(5),
							rs.getString(6),
							ResultSetUtil.getBoolean(rs.getObject(7)));
					contact.resetEBChangeStat();
					results.add(contact);
				}
			}

			logger.debug("Method selectIpContacts() completed successfully");
			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining IpContactBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Sets the e-mail address of each person: the preferred EMAIL contact, or else the first one
	 * in ContactCode order. People without one keep the address they had.
	 *
	 * @param action - DBAction object
	 * @param people - the beans to fill in place
	 * @throws Exception
	 */
	public void loadEmailAddresses(DBAction action, Collection<PersonSearchBean> people) throws Exception
	{
		Map<Integer, IpContactBean> emails = new HashMap<Integer, IpContactBean>();
		for (IpContactBean contact : selectForPeople(action, people, "EMAIL"))
		{
			// Rows come in IpId and ContactCode order. A person's first e-mail is kept until a
			// preferred one turns up, and a preferred choice is never replaced. With E1 (not
			// preferred), E2 (preferred) and E3 (preferred), E2 is kept. A null flag counts as not
			// preferred.
			IpContactBean chosen = emails.get(contact.getIpId());
			if (chosen == null
					|| (Boolean.TRUE.equals(contact.getPreferredContact()) && !Boolean.TRUE.equals(chosen.getPreferredContact())))
			{
				emails.put(contact.getIpId(), contact);
			}
		}

		for (PersonSearchBean person : people)
		{
			// People with a null id, or with no e-mail row, find nothing here and keep the address
			// they already had.
			IpContactBean email = emails.get(person.getIpPerson());
			if (email != null)
			{
				person.setEmailAddress(email.getEmailAddress());
			}
		}
	}

	/**
	 * Sets the contact number of each person from the preferred PHONE contact: the area dial code
	 * and the number, separated by a space. People without one keep the number they had.
	 *
	 * @param action - DBAction object
	 * @param people - the beans to fill in place
	 * @throws Exception
	 */
	public void loadPhoneNumbers(DBAction action, List<PersonSearchBean> people) throws Exception
	{
		Map<Integer, String> phones = new HashMap<Integer, String>();
		for (IpContactBean contact : selectForPeople(action, people, "PHONE"))
		{
			// Only preferred phones are used. If several are preferred, put replaces the earlier
			// one, so the last in ContactCode order stays.
			if (Boolean.TRUE.equals(contact.getPreferredContact()))
			{
				// Each missing part becomes empty, and trim drops the separating space it leaves.
				// Area code "02" with number "5550 1234" gives "02 5550 1234"; a null area code
				// gives "5550 1234".
				String areaDialCode = contact.getAreaDialCode() == null ? "" : contact.getAreaDialCode();
				String phoneNbr = contact.getPhoneNbr() == null ? "" : contact.getPhoneNbr();
				phones.put(contact.getIpId(), (areaDialCode + " " + phoneNbr).trim());
			}
		}

		for (PersonSearchBean person : people)
		{
			String phone = phones.get(person.getIpPerson());
			if (phone != null)
			{
				person.setContactNbr(phone);
			}
		}
	}

	/**
	 * The contacts of one type of the people, in IpId and ContactCode order.
	 */
	private List<IpContactBean> selectForPeople(DBAction action, Collection<PersonSearchBean> people,
			String contactTypeCode) throws Exception
	{
		// A set, so a person listed twice, or two beans with the same id, yields a single IN
		// placeholder.
		Set<Integer> ids = new HashSet<Integer>();
		if (people != null)
		{
			for (PersonSearchBean person : people)
			{
				if (person.getIpPerson() != null)
				{
					ids.add(person.getIpPerson());
				}
			}
		}
		// No query runs for an empty id set, since an IN list with nothing in it is not valid SQL.
		if (ids.isEmpty())
		{
			return new ArrayList<IpContactBean>();
		}

		StringBuilder sql = new StringBuilder(SELECT_COLUMNS);
		sql.append("WHERE ContactTypeCode = ?\n");
		sql.append("AND IpId IN (");
		// One placeholder per distinct id: three ids give IN (?, ?, ?).
		for (int i = 0; i < ids.size(); i++)
		{
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")\nORDER BY IpId, ContactCode\n");

		// The type code goes first because its placeholder precedes the IN list. The ids follow in
		// the set's iteration order, which does not matter since every IN placeholder plays the
		// same part.
		List<Object> values = new ArrayList<Object>();
		values.add(contactTypeCode);
		values.addAll(ids);
		return select(action, sql.toString(), values.toArray());
	}
}
