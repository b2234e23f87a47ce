/*
 * Reads and writes rows of the Contact table through a caller-supplied DBAction, turning query
 * rows into ContactBean or PersonSearchBean objects. Every method follows the same sequence: it
 * appends SQL text to a StringBuffer, hands the text to dba with setStmtString (or
 * prepareStatement), runs a select, insert or update, maps each row by column position, and closes
 * the ResultSet in a finally block. The class opens no connection of its own and commits nothing,
 * so connection and transaction handling stay with the DBAction the caller passes in. The search
 * methods join Contact to IpRltshp, OrgContact, IpContact and Organisation to filter by owning
 * organisation, relationship type, active dates, soundex, email address or visibility to a
 * requesting contact. On failure each method logs the exception message and the statement text,
 * then rethrows the same exception.
 */
package com.brinorix.crm.manager;

import com.brinorix.crm.data.ContactBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no per-instance fields; every method takes the DBAction to run against as its first
 * argument, so the database state each call sees comes entirely from that argument.
 */
public class ContactManager {

    /**
     * Static, so one logger serves every instance; debug output of whole statements is guarded by
     * isDebugEnabled below so the large strings are only built when debug logging is on.
     */
    static Logger logger = Logger.getLogger(ContactManager.class.getName());

    /**
     * Nothing to initialise, because every query input and the database handle arrive as method
     * arguments.
     */
    public ContactManager() {
    }

    /**
     * Returns the ContactBean with the given IpContact, or null if there
     * is none.
     */
    public ContactBean selectContact(DBAction dba, Integer paramIpContact)
            throws Exception {
        // Starts as null and is only replaced when the query yields a row, so a missing IpContact
        // comes back to the caller as null rather than as an exception.
        ContactBean theBean = null;
        // Declared outside the try so the catch block can log the exact statement text that
        // failed, even if it was only partly built.
        StringBuffer sbStmtStr = new StringBuffer(1024);

        ResultSet rs = null;

        logger.debug("Entering method selectContact()");

        try {
            sbStmtStr.append("SELECT IpContact, IpPerson, LastName, FirstName,\n");
            sbStmtStr.append("   MiddleInitial, Gender, DateOfBirth, Soundex, SalutationCode,\n");
            sbStmtStr.append("   FullName, PreferredName, PreferredLanguageCode, ExposureLevelCode, PrivateContactCode,\n");
            sbStmtStr.append("   PreferredContactMethodCode, PrivateURL, LocalTimezoneCode, LastContactDate, Description,\n");
            sbStmtStr.append("   KnownEntityFlag, SourceCode, IpStaffContact, RefererTypeCode, IpReferer,\n");
            sbStmtStr.append("   ContactCategoryCode, ContactSubCategoryCode, PartnersName, Anniversary, IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact\n");
            // The id is rendered into the statement text through UtilString.toSQL rather than
            // bound as a parameter, so the SQL that runs is exactly the string logged on debug or
            // error.
            sbStmtStr.append("WHERE IpContact = ");
            sbStmtStr.append(UtilString.toSQL(paramIpContact));

            // The guard avoids concatenating the whole statement into a new string when debug
            // logging is disabled.
            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            // doSelect takes no statement argument, so the text has to be set on dba first;
            // swapping these two lines would run whatever statement dba last held.
            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            // Reads at most one row; if several rows matched, the rest are ignored and the
            // ResultSet is closed in the finally block.
            if (rs.next()) {
                // Arguments are read by column position, so their order must match the SELECT list
                // exactly, from IpContact as 1 to IpOwnerOrg as 29. Integer columns go through
                // getObject so that a SQL NULL reaches ResultSetUtil.getInteger as null instead of
                // being turned into 0 as getInt would do; column 20, KnownEntityFlag, goes through
                // ResultSetUtil.getBoolean.
                theBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                // Every bean built from a row in this class has resetEBChangeStat called on it
                // before it is returned or stored; new readers should keep the same step so beans
                // from all methods leave in the same state.
                theBean.resetEBChangeStat();
            }

            logger.debug("Method selectContact() completed successfully");
        } catch (Exception ex) {
            // The exception is logged together with the statement and then rethrown unchanged, so
            // callers still see the original exception type and can decide on rollback.
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            // Runs on success and on failure; if doSelect itself threw, rs is still null when it
            // reaches closeResultSet.
            dba.closeResultSet(rs);
        }

        return theBean;
    }

    /**
     * Returns the first ContactBean with the given first and last name at
     * the given owner organisation, or null if there is none.
     */
    public ContactBean selectContactByName(DBAction dba, String paramFirstName,
            String paramLastName, Integer paramIpOwnerOrg)
            throws Exception {
        // Stays null when no contact with this exact first and last name exists at the owner
        // organisation.
        ContactBean theBean = null;
        StringBuffer sbStmtStr = new StringBuffer(1024);

        ResultSet rs = null;

        logger.debug("Entering method selectContact()");

        try {
            sbStmtStr.append("SELECT IpContact, IpPerson, LastName, FirstName,\n");
            sbStmtStr.append("   MiddleInitial, Gender, DateOfBirth, Soundex, SalutationCode,\n");
            sbStmtStr.append("   FullName, PreferredName, PreferredLanguageCode, ExposureLevelCode, PrivateContactCode,\n");
            sbStmtStr.append("   PreferredContactMethodCode, PrivateURL, LocalTimezoneCode, LastContactDate, Description,\n");
            sbStmtStr.append("   KnownEntityFlag, SourceCode, IpStaffContact, RefererTypeCode, IpReferer,\n");
            sbStmtStr.append("   ContactCategoryCode, ContactSubCategoryCode, PartnersName, Anniversary, IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact\n");
            
            // Plain equality, not LIKE, so the names must match the stored values exactly under
            // the database's comparison rules; wildcards in the arguments are not expanded.
            sbStmtStr.append(" WHERE FirstName = ");
            sbStmtStr.append(UtilString.toSQL(paramFirstName));
            sbStmtStr.append(" AND LastName = ");
            sbStmtStr.append(UtilString.toSQL(paramLastName));
            sbStmtStr.append("\n");
            // The owner organisation is the third condition, so a contact with the same name at
            // another owner organisation is not returned.
            sbStmtStr.append("AND IpOwnerOrg = \n");
            sbStmtStr.append(UtilString.toSQL(paramIpOwnerOrg));
            
            

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            // Two contacts can share a first and last name at one owner organisation; the query
            // has no ORDER BY, so which of them becomes the single returned bean is up to the
            // database.
            if (rs.next()) {
                theBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                theBean.resetEBChangeStat();
            }

            logger.debug("Method selectContact() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }

        return theBean;
    }

    /**
     * Returns the ContactBeans, keyed by IpContact, that match the given
     * collection of IpContact values.
     */
    public HashMap<Integer, ContactBean> selectContacts(DBAction dba,
            Collection<Integer> paramIpContacts)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        // Returns before any SQL is built, so an empty collection never produces an empty IN ()
        // list, which is not valid SQL; the caller gets an empty map rather than null.
        if ((paramIpContacts == null) || (paramIpContacts.size() == 0)) {
            return new HashMap<Integer, ContactBean>();
        }

        logger.debug("Entering method selectContacts()");

        try {
            sbStmtStr.append("SELECT IpContact, IpPerson, LastName, FirstName,\n");
            sbStmtStr.append("   MiddleInitial, Gender, DateOfBirth, Soundex, SalutationCode,\n");
            sbStmtStr.append("   FullName, PreferredName, PreferredLanguageCode, ExposureLevelCode, PrivateContactCode,\n");
            sbStmtStr.append("   PreferredContactMethodCode, PrivateURL, LocalTimezoneCode, LastContactDate, Description,\n");
            sbStmtStr.append("   KnownEntityFlag, SourceCode, IpStaffContact, RefererTypeCode, IpReferer,\n");
            sbStmtStr.append("   ContactCategoryCode, ContactSubCategoryCode, PartnersName, Anniversary, IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact\n");
            sbStmtStr.append("WHERE IpContact IN (");

            // Writes the ids comma-separated inside the IN list: the first id is appended bare and
            // every later one is preceded by ", ". For three ids the loop emits three values and
            // two separators.
            Iterator<Integer> iter = paramIpContacts.iterator();
            boolean first = true;
            while (iter.hasNext()) {
                if (!first) {
                    sbStmtStr.append(", ");
                }
                first = false;
                sbStmtStr.append(UtilString.toSQL(iter.next()));
            }
            sbStmtStr.append(")\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            ContactBean cBean = null;
            // Keyed by IpContact, so a caller can look up each requested id directly; ids with no
            // Contact row are simply absent, and duplicate ids in the input still give one entry.
            HashMap<Integer, ContactBean> retObj = new HashMap<Integer, ContactBean>();

            while (rs.next()) {
                cBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                cBean.resetEBChangeStat();
                // The map key is taken from the bean just built, so it is the IpContact value read
                // from column 1 of the row.
                retObj.put(cBean.getIpContact(), cBean);
            }

            logger.debug("Method selectContacts() completed successfully");
            logger.debug((retObj != null ? retObj.size() : 0) + " rows returned");
            // Returning from inside the try still runs the finally block, so the ResultSet is
            // closed after the map has been filled.
            return retObj;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }

    /**
     * Returns all contacts of a given organisation.
     */
    public HashMap<Integer, ContactBean> selectOrgContacts(DBAction dba,
            Integer ipOwnerOrg,
            Integer orgIpOrg)
            throws Exception {
        // Lists contacts of one owner organisation that hang under orgIpOrg through an active
        // CONTACT relationship in IpRltshp; the result map is keyed by IpContact.
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectContacts()");

        try {
            sbStmtStr.append("SELECT a.IpContact, a.IpPerson, a.LastName, a.FirstName,\n");
            sbStmtStr.append("   a.MiddleInitial, a.Gender, a.DateOfBirth, a.Soundex, a.SalutationCode,\n");
            sbStmtStr.append("   a.FullName, a.PreferredName, a.PreferredLanguageCode, a.ExposureLevelCode, a.PrivateContactCode,\n");
            sbStmtStr.append("   a.PreferredContactMethodCode, a.PrivateURL, a.LocalTimezoneCode, a.LastContactDate, a.Description,\n");
            sbStmtStr.append("   a.KnownEntityFlag, a.SourceCode, a.IpStaffContact, a.RefererTypeCode, a.IpReferer,\n");
            sbStmtStr.append("   a.ContactCategoryCode, a.ContactSubCategoryCode, a.PartnersName, a.Anniversary, a.IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact a, IpRltshp b\n");
            sbStmtStr.append("WHERE a.IpOwnerOrg = ");
            // The two ids are appended with StringBuffer.append rather than UtilString.toSQL, so
            // they appear in the statement as their toString text.
            sbStmtStr.append(ipOwnerOrg);
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpParent = ");
            sbStmtStr.append(orgIpOrg);
            sbStmtStr.append("\n");
            // Only CONTACT relationships count, and the join on IpChild ties each relationship row
            // to the contact it points at.
            sbStmtStr.append("AND b.RltshpTypeCode = 'CONTACT' ");
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpChild = a.IpContact");
            sbStmtStr.append("\n");
            // A relationship is active when it has no end date or ends after the database's
            // current time (SYSDATE), so both open-ended and future-dated ends are included.
            sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            ContactBean cBean = null;
            HashMap<Integer, ContactBean> retObj = new HashMap<Integer, ContactBean>();

            while (rs.next()) {
                cBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                cBean.resetEBChangeStat();
                // If a contact has several active CONTACT relationships under the same parent, the
                // join yields one row per relationship, but the map keeps a single bean per
                // IpContact.
                retObj.put(cBean.getIpContact(), cBean);
            }

            logger.debug("Method selectContacts() completed successfully");
            logger.debug((retObj != null ? retObj.size() : 0) + " rows returned");
            return retObj;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    
	/**
	 * Returns the contacts of a given owner organisation that match a soundex
	 * and are either private to the given organisation or not private.
	 */
	public ArrayList<ContactBean> selectOrgContactsArray(DBAction dba, 
														 Integer ipOwnerOrg, 
														 Integer orgIpOrg, 
														 String soundex)
		throws Exception
	{
		// Unlike selectOrgContacts, results go into a list, so a contact reached through several
		// qualifying relationships appears once per matching relationship row.
		StringBuffer sbStmtStr = new StringBuffer(1024);
		ResultSet rs = null;
		
		logger.debug("Entering method selectContacts()");
		
		try
		{
			sbStmtStr.append("SELECT a.IpContact, a.IpPerson, a.LastName, a.FirstName,\n");
			sbStmtStr.append("   a.MiddleInitial, a.Gender, a.DateOfBirth, a.Soundex, a.SalutationCode,\n");
			sbStmtStr.append("   a.FullName, a.PreferredName, a.PreferredLanguageCode, a.ExposureLevelCode, a.PrivateContactCode,\n");
			sbStmtStr.append("   a.PreferredContactMethodCode, a.PrivateURL, a.LocalTimezoneCode, a.LastContactDate, a.Description,\n");
			sbStmtStr.append("   a.KnownEntityFlag, a.SourceCode, a.IpStaffContact, a.RefererTypeCode, a.IpReferer,\n");
			sbStmtStr.append("   a.ContactCategoryCode, a.ContactSubCategoryCode, a.PartnersName, a.Anniversary, a.IpOwnerOrg\n");
			sbStmtStr.append("FROM Contact a, IpRltshp b\n");
			sbStmtStr.append("WHERE a.IpOwnerOrg = ");
			sbStmtStr.append(ipOwnerOrg);
			sbStmtStr.append("\n");
			// LIKE is used against the contact's own Soundex, so any wildcards must already be in
			// the soundex argument; without them this is an exact match.
			sbStmtStr.append("AND a.Soundex LIKE ");
			sbStmtStr.append(UtilString.toSQL(soundex));
			sbStmtStr.append("\n");
			// A PRIVATE relationship only qualifies when its parent is orgIpOrg; a relationship
			// with any other privacy level qualifies whatever its parent. Under SQL's three-valued
			// logic, a NULL PrivacyLevelCode satisfies neither branch, so such relationships are
			// excluded.
			sbStmtStr.append("AND ((b.IpParent = ");
			sbStmtStr.append(orgIpOrg);
			sbStmtStr.append(" AND b.PrivacyLevelCode = 'PRIVATE')");
			sbStmtStr.append(" OR b.PrivacyLevelCode != 'PRIVATE')");
			sbStmtStr.append("\n");
			sbStmtStr.append("AND b.RltshpTypeCode = 'CONTACT' ");
			sbStmtStr.append("\n");
			sbStmtStr.append("AND b.IpChild = a.IpContact");
			sbStmtStr.append("\n");
			sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)");
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
			}
			
			dba.setStmtString(sbStmtStr.toString());
			rs = dba.doSelect();
			ContactBean cBean = null;
			// A list, not a map, so no duplicates are removed and rows keep the order the database
			// returns them in.
			ArrayList<ContactBean> retObj = new ArrayList<ContactBean>();
			
			while (rs.next())
			{
				cBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)), 
										ResultSetUtil.getInteger(rs.getObject(2)), 
										rs.getString(3), rs.getString(4), rs.getString(5),
										rs.getString(6), rs.getDate(7), rs.getString(8),
										rs.getString(9), rs.getString(10), rs.getString(11),
										rs.getString(12), rs.getString(13), rs.getString(14),
										rs.getString(15), rs.getString(16), rs.getString(17),
										rs.getDate(18), rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
										rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)), 
										rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)), 
										rs.getString(25), rs.getString(26), rs.getString(27),
										rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));
										
				cBean.resetEBChangeStat();
				retObj.add(cBean);
			}
			
			logger.debug("Method selectContacts() completed successfully");
			logger.debug((retObj!=null ? retObj.size() : 0 ) + " rows returned");
			return retObj;
		}
		catch(Exception ex)
		{
			logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
			logger.error("SQL Stmt: \n" + sbStmtStr.toString());
			throw ex;
		}
		finally
		{
			dba.closeResultSet(rs);			
		}
	}


	/**
	 * Returns all contacts of a given organisation
	 * whose organisation contact entry matches a soundex.
	 */
	public ArrayList<ContactBean> selectOrgArray(DBAction dba, 
												 Integer ipOwnerOrg, 
												 String soundex)
		throws Exception
	{
		StringBuffer sbStmtStr = new StringBuffer(1024);
		ResultSet rs = null;

		logger.debug("Entering method selectOrgArray()");

		try
		{
			sbStmtStr.append("SELECT a.IpContact, a.IpPerson, a.LastName, a.FirstName,\n");
			sbStmtStr.append("   a.MiddleInitial, a.Gender, a.DateOfBirth, a.Soundex, a.SalutationCode,\n");
			sbStmtStr.append("   a.FullName, a.PreferredName, a.PreferredLanguageCode, a.ExposureLevelCode, a.PrivateContactCode,\n");
			sbStmtStr.append("   a.PreferredContactMethodCode, a.PrivateURL, a.LocalTimezoneCode, a.LastContactDate, a.Description,\n");
			sbStmtStr.append("   a.KnownEntityFlag, a.SourceCode, a.IpStaffContact, a.RefererTypeCode, a.IpReferer,\n");
			sbStmtStr.append("   a.ContactCategoryCode, a.ContactSubCategoryCode, a.PartnersName, a.Anniversary, a.IpOwnerOrg\n");
			// Matches on the Soundex stored in OrgContact, the contact's entry at an organisation,
			// rather than on the soundex in Contact itself.
			sbStmtStr.append("FROM Contact a, OrgContact b\n");
			sbStmtStr.append("WHERE b.Soundex LIKE ");
			sbStmtStr.append(UtilString.toSQL(soundex));
			sbStmtStr.append("\n");
			// Only OrgContact entries that are open-ended or end after the database's current time
			// are considered.
			sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)");
			sbStmtStr.append("\n");
			sbStmtStr.append("AND b.IpContact = a.IpContact ");
			sbStmtStr.append("\n");
	    	// The owner organisation is appended as its toString text; a contact with active
	    	// OrgContact entries at several organisations comes back once for each matching entry.
	    	sbStmtStr.append("AND a.IpOwnerOrg = ");
	    	sbStmtStr.append(ipOwnerOrg);

			if (logger.isDebugEnabled())
			{
				logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
			}

			dba.setStmtString(sbStmtStr.toString());
			rs = dba.doSelect();
			ContactBean cBean = null;
			ArrayList<ContactBean> retObj = new ArrayList<ContactBean>();

			while (rs.next())
			{
				cBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
										ResultSetUtil.getInteger(rs.getObject(2)),
										rs.getString(3), rs.getString(4), rs.getString(5),
										rs.getString(6), rs.getDate(7), rs.getString(8),
										rs.getString(9), rs.getString(10), rs.getString(11),
										rs.getString(12), rs.getString(13), rs.getString(14),
										rs.getString(15), rs.getString(16), rs.getString(17),
										rs.getDate(18), rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
										rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
										rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
										rs.getString(25), rs.getString(26), rs.getString(27),
										rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

				cBean.resetEBChangeStat();
				retObj.add(cBean);
			}

			logger.debug("Method selectOrgArray() completed successfully");
			logger.debug((retObj!=null ? retObj.size() : 0) + " rows returned");
			return retObj;
		}
		catch(Exception ex)
		{
			logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
			logger.error("SQL Stmt: \n" + sbStmtStr.toString());
			throw ex;
		}
		finally
		{
			dba.closeResultSet(rs);
		}
	}

	/**
	 * Returns all contacts of a given organisation
	 * and it matches email address.
	 */
	public ArrayList<ContactBean> selectOrgEmailArray(DBAction dba,
													  Integer ipOwnerOrg,
													  String emailAdr)
		throws Exception
	{
		StringBuffer sbStmtStr = new StringBuffer(1024);
		ResultSet rs = null;

		logger.debug("Entering method selectOrgEmailArray()");

		try
		{
			sbStmtStr.append("SELECT a.IpContact, a.IpPerson, a.LastName, a.FirstName,\n");
			sbStmtStr.append("   a.MiddleInitial, a.Gender, a.DateOfBirth, a.Soundex, a.SalutationCode,\n");
			sbStmtStr.append("   a.FullName, a.PreferredName, a.PreferredLanguageCode, a.ExposureLevelCode, a.PrivateContactCode,\n");
			sbStmtStr.append("   a.PreferredContactMethodCode, a.PrivateURL, a.LocalTimezoneCode, a.LastContactDate, a.Description,\n");
			sbStmtStr.append("   a.KnownEntityFlag, a.SourceCode, a.IpStaffContact, a.RefererTypeCode, a.IpReferer,\n");
			sbStmtStr.append("   a.ContactCategoryCode, a.ContactSubCategoryCode, a.PartnersName, a.Anniversary, a.IpOwnerOrg\n");
			// IpContact is joined as the table of a contact's contact details, linked through
			// IpId, and filtered by the email address.
			sbStmtStr.append("FROM Contact a, IpContact b\n");
			// An exact equality on EmailAddress; this method applies no ContactTypeCode filter,
			// unlike the email checks in the find methods further down.
			sbStmtStr.append("WHERE b.EmailAddress = ");
			sbStmtStr.append(UtilString.toSQL(emailAdr));
			sbStmtStr.append("\n");
			// The IpId join ties each contact-detail row to its Contact, so a contact with two
			// detail rows carrying the same address is returned twice.
			sbStmtStr.append("AND b.IpId = a.IpContact");
			sbStmtStr.append("\n");
	    	sbStmtStr.append("AND a.IpOwnerOrg = ");
	    	sbStmtStr.append(ipOwnerOrg);

			if (logger.isDebugEnabled())
			{
				logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
			}

			dba.setStmtString(sbStmtStr.toString());
			rs = dba.doSelect();
			ContactBean cBean = null;
			ArrayList<ContactBean> retObj = new ArrayList<ContactBean>();

			while (rs.next())
			{
				cBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
										ResultSetUtil.getInteger(rs.getObject(2)),
										rs.getString(3), rs.getString(4), rs.getString(5),
										rs.getString(6), rs.getDate(7), rs.getString(8),
										rs.getString(9), rs.getString(10), rs.getString(11),
										rs.getString(12), rs.getString(13), rs.getString(14),
										rs.getString(15), rs.getString(16), rs.getString(17),
										rs.getDate(18), rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
										rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
										rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
										rs.getString(25), rs.getString(26), rs.getString(27),
										rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

				cBean.resetEBChangeStat();
				retObj.add(cBean);
			}

			logger.debug("Method selectOrgEmailArray() completed successfully");
			logger.debug((retObj!=null ? retObj.size() : 0) + " rows returned");
			return retObj;
		}
		catch(Exception ex)
		{
			logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
			logger.error("SQL Stmt: \n" + sbStmtStr.toString());
			throw ex;
		}
		finally
		{
			dba.closeResultSet(rs);
		}
	}
    
    /**
     * Returns all contacts of a given organisation.
     */
    public ArrayList<PersonSearchBean> selectAllOrgContacts(DBAction dba,
            Integer ipOwnerOrg,
            Integer orgIpOrg)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectContacts()");

        try {
            // Only five columns are fetched, enough to build a PersonSearchBean; IpOrg from
            // OrgContact fills the bean's organisation slot.
            sbStmtStr.append("SELECT a.IpContact, b.IpOrg, a.FirstName, a.MiddleInitial, a.LastName\n");
            sbStmtStr.append("FROM Contact a, OrgContact b\n");
            sbStmtStr.append("WHERE a.IpOwnerOrg = ");
            sbStmtStr.append(ipOwnerOrg);
            sbStmtStr.append("\n");
            // Restricts to OrgContact entries of one organisation, and the following conditions
            // keep only entries that are still active.
            sbStmtStr.append("AND b.IpOrg = ");
            sbStmtStr.append(orgIpOrg);
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpContact = a.IpContact");
            sbStmtStr.append("\n");
            sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)");


            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            // Rows are collected in a HashMap so that repeated keys collapse to one bean; the list
            // built from values() therefore has no defined order.
            HashMap<Integer, PersonSearchBean> personMap = new HashMap<Integer, PersonSearchBean>();
            while (rs.next()) {
                // Argument order is contact id, null, organisation id, null, null, first name,
                // middle initial, last name, matching columns 1, 2, 3, 4 and 5 of this query.
                PersonSearchBean personBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
                        ResultSetUtil.getInteger(rs.getObject(2)), null, null, rs.getString(3),
                        rs.getString(4), rs.getString(5));
                // The full name is composed here from the three name parts rather than read from
                // Contact.FullName.
                personBean.setFullName(UtilString.formatFullName(
                        personBean.getFirstName(),
                        personBean.getMiddleInitial(),
                        personBean.getLastName()));
                // The key is the bean's getIpPerson value; when two rows share it, the later row
                // replaces the earlier one.
                personMap.put(personBean.getIpPerson(), personBean);
            }
            // Closing here and setting rs to null means the finally block then passes null instead
            // of closing the same ResultSet a second time.
            dba.closeResultSet(rs);
            rs = null;
            return new ArrayList<PersonSearchBean>(personMap.values());
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    
/**
     * Returns the contacts of a given owner organisation matching a name
     * or soundex search.
     */
    public ArrayList<PersonSearchBean> selectAllContacts(DBAction dba,
            Integer ipOwnerOrg,
            String lastName, String firstName, int searchType, boolean active)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectContacts()");

        try {
            sbStmtStr.append("SELECT a.IpContact, b.IpOrg, a.FirstName, a.MiddleInitial, a.LastName\n");
            sbStmtStr.append("FROM Contact a, OrgContact b\n");
            sbStmtStr.append("WHERE a.IpOwnerOrg = ");
            sbStmtStr.append(ipOwnerOrg);
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpContact = a.IpContact\n");

            // active selects relationships that are open-ended or end in the future; otherwise
            // only entries whose end date is on or before now are returned.
            if (active) {
                sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)\n");
            } else {
                sbStmtStr.append("AND b.EndDate <= SYSDATE\n");
            }
            
            // searchType 0 matches names with LIKE, so the caller supplies any wildcards; first
            // name is only checked when given. searchType 1 compares the Soundex column with the
            // value passed in lastName and ignores firstName. Any other value adds no name filter
            // at all.
            if (searchType == 0) {
                sbStmtStr.append("AND a.LastName LIKE ");
                sbStmtStr.append(UtilString.toSQL(lastName));
                sbStmtStr.append("\n");
                if (firstName != null) {
                    sbStmtStr.append("AND a.FirstName LIKE ");
                    sbStmtStr.append(UtilString.toSQL(firstName));
                    sbStmtStr.append("\n");
                }
            } else if (searchType == 1) {
                sbStmtStr.append("AND a.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(lastName));
                sbStmtStr.append("\n");
            }


            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            // Deduplicates by the bean key as in selectAllOrgContacts, so a contact with several
            // active OrgContact entries is returned once, carrying the IpOrg of whichever row was
            // read last.
            Map<Integer, PersonSearchBean> personMap = new HashMap<Integer, PersonSearchBean>();
            while (rs.next()) {
                PersonSearchBean personBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
                        ResultSetUtil.getInteger(rs.getObject(2)), null, null, rs.getString(3),
                        rs.getString(4), rs.getString(5));
                personBean.setFullName(UtilString.formatFullName(
                        personBean.getFirstName(),
                        personBean.getMiddleInitial(),
                        personBean.getLastName()));
                personMap.put(personBean.getIpPerson(), personBean);
            }
            dba.closeResultSet(rs);
            rs = null;
            return new ArrayList<PersonSearchBean>(personMap.values());
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    } 

 /**
     * Returns the contacts of a given organisation matching a name
     * or soundex search.
     */
    public ArrayList<PersonSearchBean> selectContacts(DBAction dba,
            Integer ipOwnerOrg,
            String lastName, String firstName, int searchType, boolean active, Integer orgIpOrg)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectContacts()");

        try {
            // Only four columns are selected, so the bean below reads first, middle and last name
            // from columns 2 to 4 and has no organisation id.
            sbStmtStr.append("SELECT a.IpContact, a.FirstName, a.MiddleInitial, a.LastName\n");
            sbStmtStr.append("FROM Contact a, IpRltshp b\n");
            sbStmtStr.append("WHERE a.IpOwnerOrg = ");
            sbStmtStr.append(ipOwnerOrg);
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpParent = ");
            sbStmtStr.append(orgIpOrg);
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.RltshpTypeCode = 'CONTACT' ");
            sbStmtStr.append("\n");
            sbStmtStr.append("AND b.IpChild = a.IpContact");
            sbStmtStr.append("\n");
            sbStmtStr.append("AND (b.EndDate IS NULL OR b.EndDate > SYSDATE)"); 
            // Each filter begins with its own newline because the active-date condition above ends
            // without one.
            if (searchType == 0) {
                sbStmtStr.append("\n");
                sbStmtStr.append("AND a.LastName LIKE ");
                // A leading % is added before rendering, giving a suffix match: a lastName of
                // "son" becomes the pattern %son, which matches Johnson but not Sonders.
                sbStmtStr.append(UtilString.toSQL("%"+ lastName));
                sbStmtStr.append("\n");
                if (firstName != null) {
                    sbStmtStr.append("AND a.FirstName LIKE ");
                    sbStmtStr.append(UtilString.toSQL("%"+firstName));
                    sbStmtStr.append("\n");
                }
            } else if (searchType == 1) {
                sbStmtStr.append("\n");
                // searchType 1 matches the Soundex column against the value passed in lastName,
                // again with a leading wildcard; firstName is not used here.
                sbStmtStr.append("AND Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL("%"+lastName));
                sbStmtStr.append("\n");
            }


            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            Map<Integer, PersonSearchBean> personMap = new HashMap<Integer, PersonSearchBean>();
            while (rs.next()) {
                // The casts on null only settle which constructor overload is chosen at compile
                // time; at runtime all five slots are plain null.
                PersonSearchBean personBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), (String) null,
                        (Integer) null, (String) null, (String) null, rs.getString(2),
                        rs.getString(3), rs.getString(4));
                personBean.setFullName(UtilString.formatFullName(
                        personBean.getFirstName(),
                        personBean.getMiddleInitial(),
                        personBean.getLastName()));
                personMap.put(personBean.getIpPerson(), personBean);
            }
            dba.closeResultSet(rs);
            rs = null;
            return new ArrayList<PersonSearchBean>(personMap.values());
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    /**
     * Returns an ArrayList containing all contacts for the
     * specified organisation or group.
     *
     * @param paramIpOrg  Id of organisation or group.
     * @return            ArrayList with ContactBeans.
     *
     * @throws Exception  Exception object containing SQL error message.
     */
    public ArrayList<ContactBean> selectUserContacts(DBAction dba,
            Integer paramIpOrg)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;
        logger.debug("Entering method selectUserContacts()");

        // The current date is taken in GMT through i4DateTime and inserted as a literal, so the
        // active-date window follows the application clock rather than the database clock.
        i4DateTime dtDateTime = new i4DateTime("GMT");

        try {
            sbStmtStr.append("SELECT c.IpContact, c.IpPerson, c.LastName, c.FirstName,\n");
            sbStmtStr.append("   c.MiddleInitial, c.Gender, c.DateOfBirth, c.Soundex,\n");
            sbStmtStr.append("   c.SalutationCode, c.FullName, c.PreferredName,\n");
            sbStmtStr.append("   c.PreferredLanguageCode, c.ExposureLevelCode,\n");
            sbStmtStr.append("   c.PrivateContactCode, c.PreferredContactMethodCode,\n");
            sbStmtStr.append("   c.PrivateURL, c.LocalTimezoneCode, c.LastContactDate,\n");
            sbStmtStr.append("   c.Description, c.KnownEntityFlag, c.SourceCode,\n");
            sbStmtStr.append("   c.IpStaffContact, c.RefererTypeCode, c.IpReferer,\n");
            sbStmtStr.append("   c.ContactCategoryCode, c.ContactSubCategoryCode,\n");
            sbStmtStr.append("   c.PartnersName, c.Anniversary, c.IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact c, IpRltshp r\n");

            sbStmtStr.append("WHERE r.IpParent = ");
            // The organisation or group id is the relationship parent, and each CONTACT
            // relationship row links it to one contact.
            sbStmtStr.append(UtilString.toSQL(paramIpOrg));
            sbStmtStr.append("\nAND r.IpChild = c.IpContact\n");
            sbStmtStr.append("AND r.RltshpTypeCode = 'CONTACT'\n");
            // A relationship counts when it has started on or before today.
            sbStmtStr.append("AND r.StartDate <= ");
            sbStmtStr.append(UtilString.toSQL(dtDateTime.getCurrentSQLDate()));
            sbStmtStr.append("\n");
            // COALESCE treats a missing end date as the far future, so open-ended relationships
            // are kept along with those that end after today.
            sbStmtStr.append("AND COALESCE(r.EndDate, '9999-12-31') > ");
            sbStmtStr.append(UtilString.toSQL(dtDateTime.getCurrentSQLDate()));

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            ArrayList<ContactBean> theContacts = new ArrayList<ContactBean>();
            ContactBean contactBean = null;

            while (rs.next()) {
                contactBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));
                contactBean.resetEBChangeStat();
                theContacts.add(contactBean);
            }

            logger.debug("Method selectContacts() completed successfully");
            logger.debug((theContacts != null ? theContacts.size() : 0) + " rows returned");

            return theContacts;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBeans: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }

    /**
     * Writes one new Contact row from every field of the bean; IpContact is taken from the bean,
     * so the caller must assign it before the call, and the method returns nothing.
     */
    public void insertContact(DBAction dba,
            ContactBean paramBean)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);

        logger.debug("Entering method insertContact()");

        try {
            sbStmtStr.append("INSERT INTO Contact (");
            sbStmtStr.append("   IpContact, IpPerson, LastName, FirstName,\n");
            sbStmtStr.append("   MiddleInitial, Gender, DateOfBirth, Soundex, SalutationCode,\n");
            sbStmtStr.append("   FullName, PreferredName, PreferredLanguageCode, ExposureLevelCode, PrivateContactCode,\n");
            sbStmtStr.append("   PreferredContactMethodCode, PrivateURL, LocalTimezoneCode, LastContactDate, Description,\n");
            sbStmtStr.append("   KnownEntityFlag, SourceCode, IpStaffContact, RefererTypeCode, IpReferer,\n");
            sbStmtStr.append("   ContactCategoryCode, ContactSubCategoryCode, PartnersName, Anniversary, IpOwnerOrg ) VALUES (\n");
            // Values follow the column list above in exactly the same order, 29 in all; adding or
            // moving a column means changing both lists together.
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpContact()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpPerson()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLastName()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getFirstName()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getMiddleInitial()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getGender()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getDateOfBirth()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSoundex()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSalutationCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getFullName()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredName()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredLanguageCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getExposureLevelCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPrivateContactCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredContactMethodCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPrivateURL()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLocalTimezoneCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLastContactDate()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getDescription()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getKnownEntityFlag()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSourceCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpStaffContact()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getRefererTypeCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpReferer()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getContactCategoryCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getContactSubCategoryCode()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPartnersName()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getAnniversary()));
            sbStmtStr.append(",");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpOwnerOrg()));
            sbStmtStr.append(")");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact INSERT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            // The insert count is not checked; a failed insert surfaces only as an exception from
            // doInsert, which the catch below logs and rethrows.
            dba.doInsert();

            logger.debug("Method insertContact() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured inserting into Contact: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        }
    }

    /**
     * Overwrites every column of the row identified by the bean's IpContact with the bean's
     * values, including ones the caller did not change, and returns the number of rows updated.
     */
    public int updateContact(DBAction dba,
            ContactBean paramBean)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        int intUpdateCount = 0;

        logger.debug("Entering method updateContact()");

        try {
            sbStmtStr.append("UPDATE Contact \n");
            // All 28 non-key columns are assigned, so a null field in the bean is written to the
            // row as well.
            sbStmtStr.append("SET IpPerson = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpPerson()));
            sbStmtStr.append(", LastName = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLastName()));
            sbStmtStr.append(", FirstName = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getFirstName()));
            sbStmtStr.append(", MiddleInitial = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getMiddleInitial()));
            sbStmtStr.append(", Gender = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getGender()));
            sbStmtStr.append(", DateOfBirth = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getDateOfBirth()));
            sbStmtStr.append(", Soundex = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSoundex()));
            sbStmtStr.append(", SalutationCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSalutationCode()));
            sbStmtStr.append(", FullName = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getFullName()));
            sbStmtStr.append(", PreferredName = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredName()));
            sbStmtStr.append(", PreferredLanguageCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredLanguageCode()));
            sbStmtStr.append(", ExposureLevelCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getExposureLevelCode()));
            sbStmtStr.append(", PrivateContactCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPrivateContactCode()));
            sbStmtStr.append(", PreferredContactMethodCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPreferredContactMethodCode()));
            sbStmtStr.append(", PrivateURL = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPrivateURL()));
            sbStmtStr.append(", LocalTimezoneCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLocalTimezoneCode()));
            sbStmtStr.append(", LastContactDate = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getLastContactDate()));
            sbStmtStr.append(", Description = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getDescription()));
            sbStmtStr.append(", KnownEntityFlag = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getKnownEntityFlag()));
            sbStmtStr.append(", SourceCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getSourceCode()));
            sbStmtStr.append(", IpStaffContact = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpStaffContact()));
            sbStmtStr.append(", RefererTypeCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getRefererTypeCode()));
            sbStmtStr.append(", IpReferer = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpReferer()));
            sbStmtStr.append(", ContactCategoryCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getContactCategoryCode()));
            sbStmtStr.append(", ContactSubCategoryCode = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getContactSubCategoryCode()));
            sbStmtStr.append(", PartnersName = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getPartnersName()));
            sbStmtStr.append(", Anniversary = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getAnniversary()));
            sbStmtStr.append(", IpOwnerOrg = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpOwnerOrg()));
            // The key is only used in WHERE and never assigned, so an update cannot move a row to
            // a different IpContact.
            sbStmtStr.append(" WHERE IpContact = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpContact()));

            if (logger.isDebugEnabled()) {
                logger.debug("Contact UPDATE SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            // The count returned by doUpdate is passed back; 0 means no Contact row had this
            // IpContact.
            intUpdateCount = dba.doUpdate();

            logger.debug("Method updateContact() completed successfully");
            logger.debug(intUpdateCount + " rows updated");
        } catch (Exception ex) {
            logger.error("Errors occured updating Contact: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        }

        return intUpdateCount;
    }

    /**
     * Deletes the single Contact row whose IpContact matches the bean's; only the key of the bean
     * is read, and the number of deleted rows is returned.
     */
    public int deleteContact(DBAction dba,
            ContactBean paramBean)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);
        int intUpdateCount = 0;

        logger.debug("Entering method deleteContact()");

        try {
            sbStmtStr.append("DELETE FROM Contact\n");
            sbStmtStr.append(" WHERE IpContact = ");
            sbStmtStr.append(UtilString.toSQL(paramBean.getIpContact()));

            if (logger.isDebugEnabled()) {
                logger.debug("Contact DELETE SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            // DELETE runs through doUpdate, which is what supplies the affected-row count returned
            // below.
            intUpdateCount = dba.doUpdate();

            logger.debug("Method deleteContact() completed successfully");
            logger.debug(intUpdateCount + " rows deleted");
        } catch (Exception ex) {
            logger.error("Errors occured deleting from Contact: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        }

        return intUpdateCount;
    }

    /**
     * Returns the first contact under a parent through a CONTACT relationship that matches
     * whichever of first name, last name, email address and owner organisation are non-null; with
     * all four null it returns the first contact under that parent.
     */
    public ContactBean findContactAtOrg(DBAction dba,
            Integer paramParentId,
            String paramFirstName,
            String paramLastName,
            String paramEmailAddress,
            Integer paramOwnerOrg)
            throws Exception {
        ContactBean theBean = null;
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method findContactAtOrg()");

        try {
            sbStmtStr.append("SELECT c.IpContact, c.IpPerson, c.LastName, c.FirstName,\n");
            sbStmtStr.append("   c.MiddleInitial, c.Gender, c.DateOfBirth, c.Soundex,\n");
            sbStmtStr.append("   c.SalutationCode, c.FullName, c.PreferredName,\n");
            sbStmtStr.append("   c.PreferredLanguageCode, c.ExposureLevelCode,\n");
            sbStmtStr.append("   c.PrivateContactCode, c.PreferredContactMethodCode,\n");
            sbStmtStr.append("   c.PrivateURL, c.LocalTimezoneCode, c.LastContactDate,\n");
            sbStmtStr.append("   c.Description, c.KnownEntityFlag, c.SourceCode,\n");
            sbStmtStr.append("   c.IpStaffContact, c.RefererTypeCode, c.IpReferer,\n");
            sbStmtStr.append("   c.ContactCategoryCode, c.ContactSubCategoryCode,\n");
            sbStmtStr.append("   c.PartnersName, c.Anniversary, c.IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact c, IpRltshp r");
            // The IpContact table is only joined when an email is given; the matching join
            // conditions are added further down under the same null check, and both halves must
            // stay in step.
            if (paramEmailAddress != null) {
                sbStmtStr.append(", IpContact e");
            }
            // The FROM clause ends without a newline, so WHERE starts with one here.
            sbStmtStr.append("\nWHERE c.IpContact = r.IpChild\n");
            sbStmtStr.append("AND r.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(paramParentId));
            sbStmtStr.append("\nAND r.RltshpTypeCode = 'CONTACT'\n");

            // Each optional filter is a plain equality and ends with a newline, so the filters can
            // be added in any combination.
            if (paramFirstName != null) {
                sbStmtStr.append("AND c.FirstName = ");
                sbStmtStr.append(UtilString.toSQL(paramFirstName));
                sbStmtStr.append("\n");
            }
            if (paramLastName != null) {
                sbStmtStr.append("AND c.LastName = ");
                sbStmtStr.append(UtilString.toSQL(paramLastName));
                sbStmtStr.append("\n");
            }
            // Only contact details of type EMAIL are searched, and they must belong to the contact
            // through IpId.
            if (paramEmailAddress != null) {
                sbStmtStr.append("AND e.IpId = c.IpContact\n");
                sbStmtStr.append("AND e.ContactTypeCode = 'EMAIL'\n");
                sbStmtStr.append("AND e.EmailAddress = ");
                sbStmtStr.append(UtilString.toSQL(paramEmailAddress));
                sbStmtStr.append("\n");
            }
            // Without an owner organisation the search can return a contact owned by any
            // organisation.
            if (paramOwnerOrg != null) {
                sbStmtStr.append("AND c.IpOwnerOrg = ");
                sbStmtStr.append(UtilString.toSQL(paramOwnerOrg));
                sbStmtStr.append("\n");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            // At most one row is read and there is no ORDER BY, so when several contacts match,
            // which one is returned is up to the database.
            if (rs.next()) {
                theBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                theBean.resetEBChangeStat();
            }

            logger.debug("Method selectContact() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }

        return theBean;
    }

    /**
     * Like findContactAtOrg, but the contact is found through an OrgContact entry for the given
     * organisation instead of an IpRltshp relationship; OrgContact end dates are not checked, so
     * ended entries match too.
     */
    public ContactBean findExistingContactAtOrg(DBAction dba,
            Integer paramOrgIpOrg,
            String paramFirstName,
            String paramLastName,
            String paramEmailAddress)
            throws Exception {
        ContactBean theBean = null;
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method findExistingContactAtOrg()");

        try {
            sbStmtStr.append("SELECT c.IpContact, c.IpPerson, c.LastName, c.FirstName,\n");
            sbStmtStr.append("   c.MiddleInitial, c.Gender, c.DateOfBirth, c.Soundex,\n");
            sbStmtStr.append("   c.SalutationCode, c.FullName, c.PreferredName,\n");
            sbStmtStr.append("   c.PreferredLanguageCode, c.ExposureLevelCode,\n");
            sbStmtStr.append("   c.PrivateContactCode, c.PreferredContactMethodCode,\n");
            sbStmtStr.append("   c.PrivateURL, c.LocalTimezoneCode, c.LastContactDate,\n");
            sbStmtStr.append("   c.Description, c.KnownEntityFlag, c.SourceCode,\n");
            sbStmtStr.append("   c.IpStaffContact, c.RefererTypeCode, c.IpReferer,\n");
            sbStmtStr.append("   c.ContactCategoryCode, c.ContactSubCategoryCode,\n");
            sbStmtStr.append("   c.PartnersName, c.Anniversary, c.IpOwnerOrg\n");
            // The alias r refers to OrgContact here, not to IpRltshp as it does in
            // findContactAtOrg.
            sbStmtStr.append("FROM Contact c, OrgContact r");
            if (paramEmailAddress != null) {
                sbStmtStr.append(", IpContact e");
            }
            sbStmtStr.append("\nWHERE c.IpContact = r.IpContact\n");
            // An extra blank line before AND is harmless in the statement text.
            sbStmtStr.append("\nAND r.IpOrg = ");
            sbStmtStr.append(UtilString.toSQL(paramOrgIpOrg));
            sbStmtStr.append("\n");

            if (paramFirstName != null) {
                sbStmtStr.append("AND c.FirstName = ");
                sbStmtStr.append(UtilString.toSQL(paramFirstName));
                sbStmtStr.append("\n");
            }
            if (paramLastName != null) {
                sbStmtStr.append("AND c.LastName = ");
                sbStmtStr.append(UtilString.toSQL(paramLastName));
                sbStmtStr.append("\n");
            }
            if (paramEmailAddress != null) {
                sbStmtStr.append("AND e.IpId = c.IpContact\n");
                sbStmtStr.append("AND e.ContactTypeCode = 'EMAIL'\n");
                sbStmtStr.append("AND e.EmailAddress = ");
                sbStmtStr.append(UtilString.toSQL(paramEmailAddress));
                sbStmtStr.append("\n");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            if (rs.next()) {
                theBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                theBean.resetEBChangeStat();
            }

            logger.debug("Method selectContact() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }

        return theBean;
    }

    /**
     * Returns every contact of the owner organisation that matches the given first name, last name
     * and email address, each filter applying only when non-null; the list is never null and is
     * empty when nothing matches.
     */
    public ArrayList<ContactBean> findAllExistingContacts(DBAction dba,
            Integer paramOrgIpOrg,
            String paramFirstName,
            String paramLastName,
            String paramEmailAddress,
            Integer paramOwnerOrg)
            throws Exception {
        ContactBean theBean = null;
        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;
        // Created before the try, so the method returns an empty list rather than null when no row
        // matches.
        ArrayList<ContactBean> retObj = new ArrayList<ContactBean>();

        logger.debug("Entering method findExistingContactAtOrg()");

        try {
            sbStmtStr.append("SELECT IpContact, IpPerson, LastName, FirstName,\n");
            sbStmtStr.append("   MiddleInitial, Gender, DateOfBirth, Soundex,\n");
            sbStmtStr.append("   SalutationCode, FullName, PreferredName,\n");
            sbStmtStr.append("   PreferredLanguageCode, ExposureLevelCode,\n");
            sbStmtStr.append("   PrivateContactCode, PreferredContactMethodCode,\n");
            sbStmtStr.append("   PrivateURL, LocalTimezoneCode, LastContactDate,\n");
            sbStmtStr.append("   Description, KnownEntityFlag, SourceCode,\n");
            sbStmtStr.append("   IpStaffContact, RefererTypeCode, IpReferer,\n");
            sbStmtStr.append("   ContactCategoryCode, ContactSubCategoryCode,\n");
            sbStmtStr.append("   PartnersName, Anniversary, IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact");
            if (paramEmailAddress != null) {
                sbStmtStr.append(", IpContact e");
            }
            // The always-true 1 = 1 lets every following condition start with AND, whichever
            // optional filters are present.
            sbStmtStr.append("\nWHERE 1 = 1\n");

            if (paramFirstName != null) {
                sbStmtStr.append("AND FirstName = ");
                sbStmtStr.append(UtilString.toSQL(paramFirstName));
                sbStmtStr.append("\n");
            }
            if (paramLastName != null) {
                sbStmtStr.append("AND LastName = ");
                sbStmtStr.append(UtilString.toSQL(paramLastName));
                sbStmtStr.append("\n");
            }
            if (paramEmailAddress != null) {
                // Contact has no alias in this query, so the join refers to it by table name.
                sbStmtStr.append("AND e.IpId = Contact.IpContact\n");
                sbStmtStr.append("AND e.ContactTypeCode = 'EMAIL'\n");
                sbStmtStr.append("AND e.EmailAddress = ");
                sbStmtStr.append(UtilString.toSQL(paramEmailAddress));
                sbStmtStr.append("\n");
            }

            // Unlike the optional filters, the owner organisation condition is always added.
            sbStmtStr.append("AND IpOwnerOrg = ");
            sbStmtStr.append(UtilString.toSQL(paramOwnerOrg));
            sbStmtStr.append("\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            // Every matching row is added; with an email join, a contact with several matching
            // EMAIL rows appears several times.
            while (rs.next()) {
                theBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                theBean.resetEBChangeStat();
                retObj.add(theBean);
            }

            logger.debug("Method selectContact() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }

        return retObj;
    }

    /**
     * Finds contacts of an owner organisation that are CONTACT children of paramParentId, narrowed
     * by optional soundex, email and organisation-entry soundex, and finally kept only if the
     * subquery below grants visibility through a search access group or a shared staff membership.
     */
    public ArrayList<ContactBean> searchContactsAtOrg(DBAction dba,
            Integer paramOrgIpOrg,
            Integer paramParentId,
            String paramRoleCode,
            String paramSoundex,
            String paramEmailAddress,
            String paramOrgSoundex,
            Integer paramOwnerOrg)
            throws Exception {
        // Today's GMT date is read once into nowDate, so every date condition in the statement
        // compares against the same day even if the call runs across midnight.
        i4DateTime nowDateTime = new i4DateTime("GMT");

        ArrayList<ContactBean> retVal = new ArrayList<ContactBean>();

        StringBuffer sbStmtStr = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method searchContactsAtOrg()");

        Date nowDate = nowDateTime.getCurrentSQLDate();

        try {
            sbStmtStr.append("SELECT c.IpContact, c.IpPerson, c.LastName, c.FirstName,\n");
            sbStmtStr.append("   c.MiddleInitial, c.Gender, c.DateOfBirth, c.Soundex,\n");
            sbStmtStr.append("   c.SalutationCode, c.FullName, c.PreferredName,\n");
            sbStmtStr.append("   c.PreferredLanguageCode, c.ExposureLevelCode,\n");
            sbStmtStr.append("   c.PrivateContactCode, c.PreferredContactMethodCode,\n");
            sbStmtStr.append("   c.PrivateURL, c.LocalTimezoneCode, c.LastContactDate,\n");
            sbStmtStr.append("   c.Description, c.KnownEntityFlag, c.SourceCode,\n");
            sbStmtStr.append("   c.IpStaffContact, c.RefererTypeCode, c.IpReferer,\n");
            sbStmtStr.append("   c.ContactCategoryCode, c.ContactSubCategoryCode,\n");
            sbStmtStr.append("   c.PartnersName, c.Anniversary, c.IpOwnerOrg\n");
            sbStmtStr.append("FROM Contact c, IpRltshp r");

            // Each optional table is joined only when its filter is used; the join conditions come
            // under the same null checks further down.
            if (paramEmailAddress != null) {
                sbStmtStr.append(", IpContact e");
            }

            if (paramOrgSoundex != null) {
                sbStmtStr.append(", OrgContact o");
            }

            // paramOwnerOrg is appended as its toString text rather than through UtilString.toSQL.
            sbStmtStr.append("\nWHERE c.IpOwnerOrg = ");
            sbStmtStr.append(paramOwnerOrg);
            sbStmtStr.append("\nAND c.IpContact = r.IpChild\n");
            sbStmtStr.append("AND r.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(paramParentId));
            sbStmtStr.append("\nAND r.RltshpTypeCode = 'CONTACT'\n");

            if (paramSoundex != null) {
                sbStmtStr.append("AND c.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(paramSoundex));
                sbStmtStr.append("\n");
            }

            if (paramEmailAddress != null) {
                sbStmtStr.append("AND e.IpId = c.IpContact\n");
                sbStmtStr.append("AND e.ContactTypeCode = 'EMAIL'\n");
                sbStmtStr.append("AND e.EmailAddress = ");
                sbStmtStr.append(UtilString.toSQL(paramEmailAddress));
                sbStmtStr.append("\n");
            }

            // An OrgContact entry qualifies when it has started by today, is open-ended or ends
            // after today, and its Soundex matches the pattern, which carries whatever wildcards
            // the caller put in it.
            if (paramOrgSoundex != null) {
                sbStmtStr.append("AND o.IpContact = c.IpContact\n");
                sbStmtStr.append("AND o.StartDate <= ");
                sbStmtStr.append(UtilString.toSQL(nowDate));
                sbStmtStr.append("\nAND (o.EndDate IS NULL OR o.EndDate > ");
                sbStmtStr.append(UtilString.toSQL(nowDate) + ")");
                sbStmtStr.append("\nAND o.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(paramOrgSoundex));
                sbStmtStr.append("\n");
            }


            // The contact must appear in at least one branch of the UNION: either as a person in
            // an access group that the role has a SEARCH/GROUP action for at paramOrgIpOrg, or as
            // someone on the same staff as the requester.
            sbStmtStr.append("AND c.IpContact IN (\n");
            sbStmtStr.append("   SELECT f.IpPerson\n");
            // The aliases f and o here are local to the subquery; this o is OrgRoleAction and
            // hides the outer OrgContact alias of the same name.
            sbStmtStr.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
            sbStmtStr.append("   WHERE o.IpOrg = ");
            sbStmtStr.append(UtilString.toSQL(paramOrgIpOrg));
            sbStmtStr.append("\n   AND o.RoleCode = ");
            sbStmtStr.append(UtilString.toSQL(paramRoleCode));
            sbStmtStr.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
            sbStmtStr.append("   AND o.ActionCode = 'GROUP'\n");
            sbStmtStr.append("   AND o.AccessId = f.AccessGroupId\n");

            //--- Everyone on the same staff as the requestor can see everyone else.
            sbStmtStr.append("   UNION\n");
            // Inside this branch c is a second copy of Contact, separate from the outer c; the
            // result only links back through the IN comparison.
            sbStmtStr.append("   SELECT c.IpContact\n");
            sbStmtStr.append("   FROM Contact c, IpRltshp ir1, IpRltshp ir2\n");
            sbStmtStr.append("   WHERE ir1.IpChild = ");
            sbStmtStr.append(UtilString.toSQL(paramParentId));
            // ir1 finds the organisation the requester is a staff member of, and ir2 finds every
            // staff member under that same parent; both memberships must have started by today and
            // end after today.
            sbStmtStr.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
            sbStmtStr.append("   AND ir1.StartDate <= ");
            sbStmtStr.append(UtilString.toSQL(nowDate));
            sbStmtStr.append("\n   AND ir2.IpParent = ir1.IpParent\n");
            sbStmtStr.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
            sbStmtStr.append("   AND ir2.StartDate <= ");
            sbStmtStr.append(UtilString.toSQL(nowDate));
            sbStmtStr.append("\n   AND c.IpContact = ir2.IpChild\n");
            sbStmtStr.append("   AND ir1.EndDate > ");
            sbStmtStr.append(UtilString.toSQL(nowDate));
            sbStmtStr.append("\n   AND ir2.EndDate > ");
            sbStmtStr.append(UtilString.toSQL(nowDate));
            sbStmtStr.append("\n)\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();
            // Results keep database order and are not deduplicated; a contact matching through
            // several relationship or detail rows appears more than once.
            ContactBean tmpBean = null;
            while (rs.next()) {
                tmpBean = new ContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6),
                        rs.getDate(7), rs.getString(8), rs.getString(9),
                        rs.getString(10), rs.getString(11), rs.getString(12),
                        rs.getString(13), rs.getString(14), rs.getString(15),
                        rs.getString(16), rs.getString(17), rs.getDate(18),
                        rs.getString(19), ResultSetUtil.getBoolean(rs.getObject(20)),
                        rs.getString(21), ResultSetUtil.getInteger(rs.getObject(22)),
                        rs.getString(23), ResultSetUtil.getInteger(rs.getObject(24)),
                        rs.getString(25), rs.getString(26), rs.getString(27),
                        rs.getDate(28), ResultSetUtil.getInteger(rs.getObject(29)));

                tmpBean.resetEBChangeStat();
                retVal.add(tmpBean);
            }

            logger.debug("Method searchContactsAtOrg() completed successfully");
            logger.debug((retVal != null ? retVal.size() : 0) + " rows returned");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }

        return retVal;
    }

    /**
     *	Retrieves all contacts for a user within a set of organisations
     *
     *	@param in_soundex				Soundex representation of
     *									the search name.
     *	@param in_lstOrgs				The list of organisations to limit
     *									the search to.
     *	@param in_bActive				Indicates if the relationship
     *									between the contacts and the organisations
     *									is currently active.
     *	@param in_parentIpContact		The IP of the contact who is
     *									requesting the search.
     *	@param in_owningGroup			The group performing the search.
     *	@param in_owningOrg				The organisation performing the
     *									search.
     */
    public ArrayList<PersonSearchBean> findContactsInOrgsPS(DBAction dba,
            String in_soundex,
            Collection<Integer> in_lstOrgs,
            boolean in_bActive,
            Integer in_parentIpContact,
            String in_owningGroup,
            Integer in_owningOrg,
            int in_maxResults)
            throws Exception {
        // Built inside the try but declared here so the catch block can log it.
        StringBuffer sbStmtStr = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        
        // Returns an empty list before any SQL when no organisations are given, since an empty IN
        // list would not be valid.
        if ((in_lstOrgs == null) || (in_lstOrgs.size() == 0)) {
            return new ArrayList<PersonSearchBean>();
        }

        logger.debug("Entering method findContactsInOrgs()");

        // The current GMT date is bound as the first statement parameter and decides whether a
        // relationship counts as active.
        i4DateTime dtDateTime = new i4DateTime("GMT");
        Date currDate = dtDateTime.getCurrentSQLDate();

        try {
            sbStmtStr = new StringBuffer(1024);
            sbStmtStr.append("SELECT c.IpContact, r.IpParent, c.FirstName, c.MiddleInitial, c.LastName,\n");
            sbStmtStr.append("   ic.AreaDialCode, ic.PhoneNbr\n");
            sbStmtStr.append("FROM Contact c\n");
            sbStmtStr.append("INNER JOIN IpRltshp r\n");
            sbStmtStr.append("   ON c.IpContact = r.IpChild\n");
            sbStmtStr.append("LEFT OUTER JOIN IpContact ic\n");
            sbStmtStr.append("   ON c.IpContact = ic.IpId\n");
            sbStmtStr.append("   AND ic.ContactTypeCode = 'PHONE'\n");
            sbStmtStr.append("   AND ic.PreferredContact = 1\n");
            // The organisation ids are written into the text because their count varies; the
            // values with fixed positions go through ? placeholders.
            sbStmtStr.append("WHERE r.IpParent IN (");
            Iterator<Integer> iter = in_lstOrgs.iterator();
            boolean first = true;
            while (iter.hasNext()) {
                if (!first) {
                    sbStmtStr.append(", ");
                }
                first = false;
                sbStmtStr.append(UtilString.toSQL(iter.next()));
            }
            sbStmtStr.append(")\n");

            // The first placeholder is always the date: with in_bActive a relationship must end
            // after today, otherwise on or before today.
            if (in_bActive) {
                sbStmtStr.append("AND r.EndDate > ?\n");
            } else {
                sbStmtStr.append("AND r.EndDate <= ?\n");
            }

            // A result contact is visible when it is GLOBAL or when the requesting contact is the
            // parent of some relationship to it; the second placeholder is that requesting
            // contact.
            sbStmtStr.append("AND (\n");
            sbStmtStr.append("   c.PrivateContactCode = 'GLOBAL'\n");

            //--- Check to see the owning requesting contact is related to the result contact.
            sbStmtStr.append("   OR EXISTS (\n");
            sbStmtStr.append("      SELECT p.*\n");
            sbStmtStr.append("      FROM IpRltshp p\n");
            sbStmtStr.append("      WHERE p.IpParent = ?\n");
            sbStmtStr.append("      AND p.IpChild = c.IpContact\n");
            sbStmtStr.append("   )\n");

            sbStmtStr.append(")\n");

            //--- If a soundex is specified then check to limit by soundex
            if (in_soundex != null) {
                // The soundex placeholder is only added when a soundex is given, which is why
                // index 3 is only set under the same condition below.
                sbStmtStr.append("AND c.Soundex LIKE ?\n");
            }

            sbStmtStr.append("ORDER BY c.LastName, c.FirstName\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            pStmt = dba.prepareStatement(sbStmtStr.toString());
            // Setting parameters and running the query happen in one block synchronized on the
            // statement object, so no other thread that synchronizes on the same object can
            // interleave its own parameters between these calls.
            synchronized (pStmt) {
                pStmt.setDate(1, currDate);
                // setInt takes an int, so in_parentIpContact is unboxed and must not be null, or a
                // NullPointerException is thrown before the query runs.
                pStmt.setInt(2, in_parentIpContact);
                if (in_soundex != null) {
                    pStmt.setString(3, in_soundex);
                }
                // Caps the number of rows the driver returns; under JDBC a value of 0 means no
                // limit.
                pStmt.setMaxRows(in_maxResults);
                rs = pStmt.executeQuery();
            
                PersonSearchBean perSearchBean = null;
                String tmpNbr = null;
                String tmpCode = null;
                ArrayList<PersonSearchBean> theBeans = new ArrayList<PersonSearchBean>();

                while (rs.next()) {
                    perSearchBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)),
                            null,
                            ResultSetUtil.getInteger(rs.getObject(2)),
                            null, null, rs.getString(3),
                            rs.getString(4), rs.getString(5));

                    perSearchBean.setFullName(UtilString.formatFullName(
                            perSearchBean.getFirstName(),
                            perSearchBean.getMiddleInitial(),
                            perSearchBean.getLastName()));

                    // The LEFT OUTER JOIN keeps contacts without a preferred phone; for them
                    // columns 6 and 7 come back null and pass through nullToSpace.
                    tmpCode = rs.getString(6);
                    tmpNbr = rs.getString(7);

                    // The number is the area code and the phone number joined by one space, so an
                    // area code 02 and number 5550123 give "02 5550123".
                    perSearchBean.setContactNbr(UtilString.nullToSpace(tmpCode)
                            + " " + UtilString.nullToSpace(tmpNbr));

                    perSearchBean.setSubjectType("CONTACT");

                    theBeans.add(perSearchBean);
                }

                logger.debug("Method findContactsInOrgs() completed successfully");
                logger.debug((theBeans != null ? theBeans.size() : 0) + " contacts returned");
                return theBeans;
            }
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            // rs stays null if the statement failed before executing, so closing is skipped in
            // that case.
            if(rs != null) {
                dba.closeResultSet(rs);
            }
        }
    }    

    /**
     * Retrieves all contacts for a user within a set of organisations
     *
     * @param in_soundex Soundex representation of the search name.
     * @param in_lstOrgs The list of organisations to limit the search to.
     * @param in_bActive Indicates if the relationship between the contacts and
     * the organisations is currently active.
     * @param in_parentIpContact The IP of the contact who is requesting the
     * search.
     * @param in_owningGroup The group performing the search.
     * @param in_owningOrg The organisation performing the search.
     */
    public ArrayList<PersonSearchBean> findContactsInOrgs(DBAction dba,
            String in_soundex,
            Collection<Integer> in_lstOrgs,
            boolean in_bActive,
            Integer in_parentIpContact,
            String in_owningGroup,
            Integer in_owningOrg,
            int in_maxResults)
            throws Exception {
        // Produces the same search as findContactsInOrgsPS, but every value is written into the
        // statement text and the row limit is passed to doSelect instead of setMaxRows.
        StringBuffer sbStmtStr = null;
        ResultSet rs = null;
        
        if ((in_lstOrgs == null) || (in_lstOrgs.size() == 0)) {
            return new ArrayList<PersonSearchBean>();
        }

        logger.debug("Entering method findContactsInOrgs()");

        i4DateTime dtDateTime = new i4DateTime("GMT");
        Date currDate = dtDateTime.getCurrentSQLDate();

        try {
            sbStmtStr = new StringBuffer(1024);
            sbStmtStr.append("SELECT c.IpContact, r.IpParent, c.FirstName, c.MiddleInitial, c.LastName,\n");
            sbStmtStr.append("   ic.AreaDialCode, ic.PhoneNbr\n");
            sbStmtStr.append("FROM Contact c\n");
            sbStmtStr.append("INNER JOIN IpRltshp r\n");
            sbStmtStr.append("   ON c.IpContact = r.IpChild\n");
            sbStmtStr.append("LEFT OUTER JOIN IpContact ic\n");
            sbStmtStr.append("   ON c.IpContact = ic.IpId\n");
            sbStmtStr.append("   AND ic.ContactTypeCode = 'PHONE'\n");
            sbStmtStr.append("   AND ic.PreferredContact = 1\n");
            sbStmtStr.append("WHERE r.IpParent IN (");
            Iterator<Integer> iter = in_lstOrgs.iterator();
            boolean first = true;
            while (iter.hasNext()) {
                if (!first) {
                    sbStmtStr.append(", ");
                }
                first = false;
                sbStmtStr.append(UtilString.toSQL(iter.next()));
            }
            sbStmtStr.append(")\n");

            // Both branches leave the comparison open, and the date literal is appended once after
            // the if, so it serves either operator.
            if (in_bActive) {
                sbStmtStr.append("AND r.EndDate > ");
            } else {
                sbStmtStr.append("AND r.EndDate <= ");
            }
            sbStmtStr.append(UtilString.toSQL(currDate));
            sbStmtStr.append("\n");

            sbStmtStr.append("AND (\n");
            sbStmtStr.append("   c.PrivateContactCode = 'GLOBAL'\n");

            //--- Check to see the owning requesting contact is related to the result contact.
            sbStmtStr.append("   OR EXISTS (\n");
            sbStmtStr.append("      SELECT p.*\n");
            sbStmtStr.append("      FROM IpRltshp p\n");
            // The requesting contact is written in as a literal; the visibility rule is the same
            // GLOBAL-or-related check as in the prepared version.
            sbStmtStr.append("      WHERE p.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(in_parentIpContact));
            sbStmtStr.append("\n");
            sbStmtStr.append("      AND p.IpChild = c.IpContact\n");
            sbStmtStr.append("   )\n");

            sbStmtStr.append(")\n");

            //--- If a soundex is specified then check to limit by soundex
            if (in_soundex != null) {
                sbStmtStr.append("AND c.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(in_soundex));
                sbStmtStr.append("\n");
            }

            sbStmtStr.append("ORDER BY c.LastName, c.FirstName\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            // This overload of doSelect receives the row cap, so at most in_maxResults contacts
            // are mapped.
            rs = dba.doSelect(in_maxResults);
            PersonSearchBean perSearchBean = null;
            String tmpNbr = null;
            String tmpCode = null;
            ArrayList<PersonSearchBean> theBeans = new ArrayList<PersonSearchBean>();

            while (rs.next()) {
                perSearchBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        null,
                        ResultSetUtil.getInteger(rs.getObject(2)),
                        null, null, rs.getString(3),
                        rs.getString(4), rs.getString(5));

                tmpCode = rs.getString(6);
                tmpNbr = rs.getString(7);
                perSearchBean.setFullName(UtilString.formatFullName(
                        perSearchBean.getFirstName(),
                        perSearchBean.getMiddleInitial(),
                        perSearchBean.getLastName()));

                perSearchBean.setContactNbr(UtilString.nullToSpace(tmpCode)
                        + " " + UtilString.nullToSpace(tmpNbr));
                perSearchBean.setSubjectType("CONTACT");
                theBeans.add(perSearchBean);
            }

            logger.debug("Method findContactsInOrgs() completed successfully");
            logger.debug((theBeans != null ? theBeans.size() : 0) + " contacts returned");
            return theBeans;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            if(rs != null) {
                dba.closeResultSet(rs);
            }
        }
    }


 /**
  * Finds contacts related to organisations whose name sound matches the search text, limited to
  * contacts that also have a relationship under in_owningOrg and that are GLOBAL or related to the
  * requesting contact; each result carries the matching organisation's id and the preferred phone.
  */
 public ArrayList<PersonSearchBean> orgSearch(DBAction dba,
            String in_soundex,
            Integer in_organisationIpOrg,
            boolean in_bActive,
            Integer in_parentIpContact,
            String in_owningGroup,
            Integer in_owningOrg,
            int in_maxResults)
            throws Exception {
        StringBuffer sbStmtStr = null;
        ResultSet rs = null;

        logger.debug("Entering method orgSearch()");

        i4DateTime dtDateTime = new i4DateTime("GMT");
        Date currDate = dtDateTime.getCurrentSQLDate();

        try {
            sbStmtStr = new StringBuffer(1024);
            sbStmtStr.append("SELECT c.IpContact, r.IpParent, c.FirstName, c.MiddleInitial, c.LastName,\n");
            sbStmtStr.append("   ic.AreaDialCode, ic.PhoneNbr\n");
            sbStmtStr.append("FROM Contact c\n");
            sbStmtStr.append("INNER JOIN IpRltshp r\n");
            sbStmtStr.append("   ON c.IpContact = r.IpChild\n");
            // The second relationship join requires every result to be a child of the owning
            // organisation as well as of the matched organisation.
            sbStmtStr.append("INNER JOIN IpRLtshp r2\n");
            sbStmtStr.append("   ON r2.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(in_owningOrg));
            sbStmtStr.append("\n   AND r2.IpChild = c.IpContact\n");
            sbStmtStr.append("INNER JOIN Organisation o\n");
            sbStmtStr.append("   ON r.IpParent = o.IpOrg\n");

            // The search text is first made non-null and trimmed, then converted with metaPhone,
            // so callers pass plain text here, not an already encoded soundex.
            in_soundex = UtilString.nullToSpace(in_soundex).trim();
            in_soundex = UtilString.metaPhone(in_soundex);
            // When the encoded text is empty no organisation filter is added, and every
            // organisation linked to a contact qualifies.
            if (in_soundex.length() > 0) {
                sbStmtStr.append("   AND (o.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(in_soundex));

                // With in_organisationIpOrg set, that organisation matches whether or not its
                // soundex does; the parentheses keep the OR inside the join condition.
                if (in_organisationIpOrg != null) {
                    sbStmtStr.append("\n   OR o.IpOrg = ");
                    sbStmtStr.append(UtilString.toSQL(in_organisationIpOrg));
                }

                sbStmtStr.append(")\n");
            }
            // The phone join is left outer so contacts without a preferred PHONE row still appear,
            // with null phone columns.
            sbStmtStr.append("LEFT OUTER JOIN IpContact ic\n");
            sbStmtStr.append("   ON c.IpContact = ic.IpId\n");
            sbStmtStr.append("   AND ic.ContactTypeCode = 'PHONE'\n");
            sbStmtStr.append("   AND ic.PreferredContact = 1\n");

            // Both relationships are held to the same active or ended state: both end after today,
            // or both ended on or before today.
            if (in_bActive) {
                sbStmtStr.append("WHERE r.EndDate > ");
                sbStmtStr.append(UtilString.toSQL(currDate));
                sbStmtStr.append("\nAND r2.EndDate > ");
                sbStmtStr.append(UtilString.toSQL(currDate));
            } else {
                sbStmtStr.append("WHERE r.EndDate <= ");
                sbStmtStr.append(UtilString.toSQL(currDate));
                sbStmtStr.append("\nAND r2.EndDate <= ");
                sbStmtStr.append(UtilString.toSQL(currDate));
            }

            // Starts with a newline because the date conditions above end without one.
            sbStmtStr.append("\nAND (\n");
            sbStmtStr.append("   c.PrivateContactCode = 'GLOBAL'\n");

            //--- Check to see the owning requesting contact is related to the result contact.
            sbStmtStr.append("   OR EXISTS (\n");
            sbStmtStr.append("      SELECT p.*\n");
            sbStmtStr.append("      FROM IpRltshp p\n");
            sbStmtStr.append("      WHERE p.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(in_parentIpContact));
            sbStmtStr.append("\n      AND p.IpChild = c.IpContact\n");
            sbStmtStr.append("   )\n");

            sbStmtStr.append(")\n");

            sbStmtStr.append("ORDER BY c.LastName, c.FirstName\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect(in_maxResults);

            PersonSearchBean perSearchBean = null;
            String tmpNbr = null;
            String tmpCode = null;
            ArrayList<PersonSearchBean> theBeans = new ArrayList<PersonSearchBean>();

            while (rs.next()) {
                perSearchBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        null,
                        ResultSetUtil.getInteger(rs.getObject(2)),
                        null, null, rs.getString(3),
                        rs.getString(4), rs.getString(5));

                tmpCode = rs.getString(6);
                tmpNbr = rs.getString(7);

                perSearchBean.setFullName(UtilString.formatFullName(
                        perSearchBean.getFirstName(),
                        perSearchBean.getMiddleInitial(),
                        perSearchBean.getLastName()));

                perSearchBean.setContactNbr(UtilString.nullToSpace(tmpCode)
                        + " " + UtilString.nullToSpace(tmpNbr));
                perSearchBean.setSubjectType("CONTACT");
                theBeans.add(perSearchBean);
            }

            logger.debug("Method findContactsInOrgs() completed successfully");
            logger.debug((theBeans != null ? theBeans.size() : 0) + " contacts returned");
            return theBeans;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            if(rs != null) {
                    dba.closeResultSet(rs);
            }
        }
    }

 /**
  * Lists contacts owned by orgIpOrg that have a relationship to an organisation whose soundex
  * contains the encoded search text; unlike orgSearch there is no owning-organisation or
  * visibility check and no phone lookup.
  */
 public ArrayList<PersonSearchBean> orgContactSearch(DBAction dba,
            String in_soundex,
            Integer in_organisationIpOrg,
            boolean in_bActive,
            Integer in_parentIpContact,
            String in_owningGroup,
            Integer in_owningOrg,
            int in_maxResults,
            Integer orgIpOrg)
            throws Exception {
        StringBuffer sbStmtStr = null;
        ResultSet rs = null;
        // The search text is normalised and encoded before the try, so any failure there is not
        // logged by the catch below.
        in_soundex = UtilString.nullToSpace(in_soundex).trim();
        in_soundex = UtilString.metaPhone(in_soundex);


        logger.debug("Entering method orgSearch()");

        try {
            sbStmtStr = new StringBuffer(1024);
            sbStmtStr.append("SELECT c.IpContact, i.IpParent, c.FirstName, c.MiddleInitial, c.LastName\n");
            sbStmtStr.append("FROM Contact c, IpRltshp i, Organisation o \n");
            // orgIpOrg decides ownership here, while in_owningOrg is not used in the statement.
            sbStmtStr.append("WHERE c.IpOwnerOrg = ");
            sbStmtStr.append(orgIpOrg);
            sbStmtStr.append("\nAND i.IpChild = c.IpContact");

            // Active uses the database clock (SYSDATE) and treats an open-ended relationship as
            // active; the inactive branch needs an end date on or before now.
            if (in_bActive) {
                sbStmtStr.append("\nAND (i.EndDate IS NULL OR i.EndDate > SYSDATE)");
            } else {
                sbStmtStr.append("\nAND i.EndDate <= SYSDATE");
            }

            sbStmtStr.append("\nAND o.Soundex LIKE ");
            // The encoded text is wrapped in % on both sides, so it matches anywhere inside the
            // organisation's Soundex.
            sbStmtStr.append(UtilString.toSQL("%" + in_soundex + "%"));
            sbStmtStr.append("\nAND o.IpOrg = i.IpParent");
            // Ordinal sorting uses positions in this SELECT list: 5 is LastName and 4 is
            // MiddleInitial, so reordering the selected columns changes the sort.
            sbStmtStr.append("\nORDER BY 5, 4\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect(in_maxResults);

            PersonSearchBean perSearchBean = null;
            ArrayList<PersonSearchBean> theBeans = new ArrayList<PersonSearchBean>();

            while (rs.next()) {
                perSearchBean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)),
                        null,
                        ResultSetUtil.getInteger(rs.getObject(2)),
                        null, null, rs.getString(3),
                        rs.getString(4), rs.getString(5));

                perSearchBean.setFullName(UtilString.formatFullName(
                        perSearchBean.getFirstName(),
                        perSearchBean.getMiddleInitial(),
                        perSearchBean.getLastName()));


                // The subject type is set on every result, and no phone number is attached.
                perSearchBean.setSubjectType("CONTACT");
                theBeans.add(perSearchBean);
            }

            logger.debug("Method findContactsInOrgs() completed successfully");
            logger.debug((theBeans != null ? theBeans.size() : 0) + " contacts returned");
            return theBeans;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining ContactBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            if(rs != null) {
                    dba.closeResultSet(rs);
            }
        }
    }

    /**
     * Maps each requested contact id to the FullName stored in Contact; ids with no row are absent
     * from the map, and a null or empty collection returns an empty map without running a query.
     */
    public Map<Integer, String> selectFullNames(DBAction dba,
            Collection<Integer> in_contacts)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);

        ResultSet rs = null;

        // Checked before the statement is built, because an empty IN list is not valid SQL.
        if ((in_contacts == null) || (in_contacts.size() == 0)) {
            return new HashMap<Integer, String>();
        }

        logger.debug("Entering method selectFullNames()");

        try {
            sbStmtStr.append("SELECT IpContact, FullName\n");
            sbStmtStr.append("FROM Contact\n");
            sbStmtStr.append("WHERE IpContact IN (");

            Iterator<Integer> iter = in_contacts.iterator();
            boolean first = true;
            while (iter.hasNext()) {
                if (!first) {
                    sbStmtStr.append(", ");
                }
                first = false;
                sbStmtStr.append(UtilString.toSQL(iter.next()));
            }
            sbStmtStr.append(")\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            rs = dba.doSelect();

            HashMap<Integer, String> hshContacts = new HashMap<Integer, String>();

            while (rs.next()) {
                // Stores the FullName column as stored, not a name composed from its parts as the
                // search methods do.
                hshContacts.put(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2));
            }

            logger.debug("Method selectFullNames() completed successfully");

            return hshContacts;
        } catch (Exception ex) {
            logger.error("Errors occured obtaining PersonBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            dba.closeResultSet(rs);
        }
    }

    /**
     * Returns PersonSearchBeans for the contacts of the owning organisation
     * that match either a first or last name, or else a soundex, and that are
     * global or related to the requesting contact.
     */
    public List<PersonSearchBean> searchContacts(DBAction dba,
            String in_name,
            String in_soundex,
            Integer in_parentIpContact,
            Integer in_owningOrgIpOrg,
            int in_maxResults)
            throws Exception {
        StringBuffer sbStmtStr = new StringBuffer(1024);

        PersonSearchBean tmpPerSearchBean = null;
        ArrayList<PersonSearchBean> tmpPerSearchBeans = null;
        ResultSet rs = null;

        // With neither a name nor a soundex there would be no WHERE clause for the following AND
        // to attach to, so the method returns an empty list first.
        if ((in_name == null) && (in_soundex == null)) {
            return new ArrayList<PersonSearchBean>();
        }

        logger.debug("Entering method searchContacts()");

        // Today's date in GMT is fixed once and used for both ends of the relationship date
        // window.
        Date currDate = i4DateTime.getCurrentDate("GMT");
        try {
            sbStmtStr.append("SELECT DISTINCT ");
            sbStmtStr.append("c.IpContact,\n");
            sbStmtStr.append("   c.FirstName, c.MiddleInitial, c.LastName\n");
            sbStmtStr.append("FROM Contact c\n");

            // A name takes precedence: when in_name is set, in_soundex is ignored. The name must
            // equal either the first or the last name exactly; the soundex is matched with LIKE.
            if (in_name != null) {
                sbStmtStr.append("WHERE (c.FirstName = ");
                sbStmtStr.append(UtilString.toSQL(in_name));
                sbStmtStr.append("\nOR c.LastName = ");
                sbStmtStr.append(UtilString.toSQL(in_name));
                sbStmtStr.append(")\n");
            } else if (in_soundex != null) {
                sbStmtStr.append("WHERE c.Soundex LIKE ");
                sbStmtStr.append(UtilString.toSQL(in_soundex));
                sbStmtStr.append("\n");
            }

            // The subquery limits results to contacts of the owning organisation that have a
            // relationship active today which is either GLOBAL or has the requesting contact as
            // parent.
            sbStmtStr.append("AND c.IpContact in (\n");
            sbStmtStr.append("   SELECT x.IpContact\n");
            sbStmtStr.append("   FROM Contact x, IpRltshp y\n");
            sbStmtStr.append("   WHERE x.IpOwnerOrg = ");
            sbStmtStr.append(UtilString.toSQL(in_owningOrgIpOrg));
            sbStmtStr.append("\n   AND y.IpChild = x.IpContact\n");
            sbStmtStr.append("   AND y.StartDate <= ");
            sbStmtStr.append(UtilString.toSQL(currDate));
            sbStmtStr.append("\n   AND y.EndDate > ");
            sbStmtStr.append(UtilString.toSQL(currDate));
            // The parentheses keep the OR confined to the privacy test, so the owner and date
            // conditions still apply to both alternatives.
            sbStmtStr.append("\n   AND (y.PrivacyLevelCode = 'GLOBAL' OR y.IpParent = ");
            sbStmtStr.append(UtilString.toSQL(in_parentIpContact));
            sbStmtStr.append(")\n");
            sbStmtStr.append(")\n");

            if (logger.isDebugEnabled()) {
                logger.debug("Contact SELECT SQL: \n" + sbStmtStr.toString() + "\n");
            }

            dba.setStmtString(sbStmtStr.toString());
            // At most in_maxResults rows are read, and with no ORDER BY which contacts fall within
            // the cap is up to the database.
            rs = dba.doSelect(in_maxResults);

            tmpPerSearchBeans = new ArrayList<PersonSearchBean>();

            tmpPerSearchBean = null;
            while (rs.next()) {
                // Built with setters rather than the positional constructor; the contact id is
                // stored through setIpPerson and no organisation id is set.
                tmpPerSearchBean = new PersonSearchBean();

                tmpPerSearchBean.setIpPerson(
                        ResultSetUtil.getInteger(rs.getObject(1)));

                tmpPerSearchBean.setFirstName(rs.getString(2));
                tmpPerSearchBean.setMiddleInitial(rs.getString(3));
                tmpPerSearchBean.setLastName(rs.getString(4));
                tmpPerSearchBean.setFullName(UtilString.formatFullName(
                        tmpPerSearchBean.getFirstName(),
                        tmpPerSearchBean.getMiddleInitial(),
                        tmpPerSearchBean.getLastName()));
                tmpPerSearchBean.setSubjectType("CONTACT");
                tmpPerSearchBeans.add(tmpPerSearchBean);
            }

            logger.debug("Method searchContacts() completed successfully");
            logger.debug((tmpPerSearchBeans != null
                    ? tmpPerSearchBeans.size() : 0) + " rows returned");

        } catch (Exception ex) {
            logger.error("Errors occured obtaining PersonSearchBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sbStmtStr.toString());
            throw ex;
        } finally {
            if (rs != null) {
                dba.closeResultSet(rs);
            }
        }

        return tmpPerSearchBeans;
    }
}
