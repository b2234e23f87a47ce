/*
 * Reads and writes rows of the OrgContact table, each row pairing an IpContact with an IpOrg, by
 * building SQL text with UtilString.toSQL and running it through the DBAction the caller passes
 * in. Every method follows the same steps: append the statement, set it on the DBAction, run
 * doSelect, doInsert or doUpdate, and map columns to beans. On any exception it logs the message
 * and the statement text, then rethrows. The three bean selects share one 17-column list whose
 * positions match the OrgContactBean constructor arguments. Result sets are closed in finally
 * blocks, while the DBAction itself is never closed here and is left to the caller.
 */
package com.brinorix.crm.manager;

import com.brinorix.crm.data.OrgContactBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Holds no instance state, so one instance can serve any number of calls; all per-call state lives
 * in the DBAction passed to each method.
 */
public class OrgContactManager {

  /**
   * Revision Control tag
   */
  private static final String revisionTag = "$Id: OrgContactManager.java,v 1.2 2006/08/02 06:57:07 devuser Exp $";

  /**
   * Category for logging
   */
  static Category logger = Category.getInstance(OrgContactManager.class.getName());


  /**
   * Select one OrgContactBean whose primary key matches that provided.
   * @param dbAction Database connection.
   * @param keyBean bean containing primary key criteria
   * @return OrgContactBean, or null if none matches
   * @exception Exception
   */
  public OrgContactBean selectOrgContact(DBAction dbAction, OrgContactBean keyBean)
    throws Exception {

    // Declared outside the try so the catch block can log whatever part of the statement was built
    // before the failure.
    StringBuffer stmt = new StringBuffer(1024);
    ResultSet rs = null;
    OrgContactBean returnBean = null;
    logger.debug("Entering method selectOrgContact()");

    try {
      stmt.append("SELECT IpContact, IpOrg, PositionTitle, JobLevelCode,\n");
      stmt.append("   OccupationCode, InfluenceLevelCode, DepartmentName, StartDate, EndDate,\n");
      stmt.append("   OrgName, Soundex, TradingName, PrimaryContactFlag, RltshpDescription,\n");
      stmt.append("   EndReasonCode, IpManager, IpAssistant\n");
      stmt.append("FROM OrgContact\n");
      // The FROM line ends with a newline but the WHERE and AND lines do not, so each starts with
      // whitespace to keep tokens apart. Only IpContact and IpOrg are matched, so when several
      // rows share them only the first row the database returns is used.
      stmt.append(" WHERE IpContact = " + UtilString.toSQL(keyBean.getIpContact()));
      stmt.append("   AND IpOrg = " + UtilString.toSQL(keyBean.getIpOrg()));

      // Guarded so the concatenated debug string is only built when debug logging is on.
      if (logger.isDebugEnabled()) {
        logger.debug("OrgContact SELECT SQL: \n" + stmt.toString() + "\n");
      }

      dbAction.setStmtString(stmt.toString());
      // doSelect runs whatever statement was last set, so setStmtString must come before each
      // execution.
      rs = dbAction.doSelect();

      // Column positions 1 to 17 follow the SELECT list: ids 1, 2, 16 and 17 go through
      // ResultSetUtil.getInteger, column 13 goes through getBoolean, and the dates come straight
      // from getDate. Reordering the SELECT list means reordering these arguments too.
      if (rs.next()) {
        returnBean = new OrgContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                                ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                                rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
                                rs.getDate(8), rs.getDate(9), rs.getString(10), rs.getString(11),
                                rs.getString(12), ResultSetUtil.getBoolean(rs.getObject(13)),
                                rs.getString(14), rs.getString(15),
                                ResultSetUtil.getInteger(rs.getObject(16)),
                                ResultSetUtil.getInteger(rs.getObject(17)));
        // Every bean loaded by this class goes through resetEBChangeStat before it is returned.
        returnBean.resetEBChangeStat();
      }

      logger.debug("Method selectOrgContact() completed successfully");

      return returnBean;

    }
    catch (Exception e) {
      logger.error("Errors occured obtaining OrgContactBean: " + e.getMessage());
      logger.error("SQL Stmt: \n" + stmt.toString());
      // The original exception is rethrown unchanged after logging, so callers see the real cause.
      throw e;
    }
    finally {
      // Runs on success and on failure; rs is still null if the failure happens before doSelect
      // returns.
      dbAction.closeResultSet(rs);
    }
  }
  
  /**
   * Select the latest OrgContactBean of the specified contact, ordered by
   * end date with open-ended relationships first.
   * @param dbAction Database connection.
   * @param ipContact Primary key of the contact bean
   * @return OrgContactBean, or null if none exists
   * @exception Exception
   */
  public OrgContactBean selectLatestOrgContact(DBAction dbAction, Integer ipContact)
    throws Exception {

    StringBuffer stmt = new StringBuffer(1024);
    ResultSet rs = null;
    OrgContactBean returnBean = null;
    logger.debug("Entering method selectLatestOrgContact()");

    try {
      stmt.append("SELECT IpContact, IpOrg, PositionTitle, JobLevelCode,\n");
      stmt.append("   OccupationCode, InfluenceLevelCode, DepartmentName, StartDate, EndDate,\n");
      stmt.append("   OrgName, Soundex, TradingName, PrimaryContactFlag, RltshpDescription,\n");
      stmt.append("   EndReasonCode, IpManager, IpAssistant\n");
      stmt.append("FROM OrgContact\n");
      // Ends with a newline because the ORDER BY clause follows directly.
      stmt.append("WHERE IpContact = " + UtilString.toSQL(ipContact) + "\n");
      
      // A null end date counts as the latest
      stmt.append("ORDER BY COALESCE(EndDate, '9999-12-31') DESC\n");

      logger.debug("OrgContact SELECT SQL: \n" + stmt.toString() + "\n");

      dbAction.setStmtString(stmt.toString());
      // Only the first row is read below, so the result is always the top of the ordering.
      rs = dbAction.doSelect(1);

      if (rs.next()) {
        returnBean = new OrgContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                                ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                                rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
                                rs.getDate(8), rs.getDate(9), rs.getString(10), rs.getString(11),
                                rs.getString(12), ResultSetUtil.getBoolean(rs.getObject(13)),
                                rs.getString(14), rs.getString(15),
                                ResultSetUtil.getInteger(rs.getObject(16)),
                                ResultSetUtil.getInteger(rs.getObject(17)));
        returnBean.resetEBChangeStat();
      }

      logger.debug("Method selectLatestOrgContact() completed successfully");

      return returnBean;

    }
    catch (Exception e) {
      logger.error("Errors occured obtaining OrgContactBean: " + e.getMessage());
      e.printStackTrace();
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
    finally {
      dbAction.closeResultSet(rs);
    }
  }


  /**
   * Select a list of OrgContactBeans whose IpContact matches those provided.
   * All results are returned no matter the relationship dates.
   * @param dbAction Database connection.
   * @param ipContacts Collection of Integer primary keys comprising IpContact
   * @return Map with keys of IpContact whose values are ArrayLists of OrgContactBeans
   * @exception Exception
   */
  public Map selectOrgContacts(DBAction dbAction, Collection ipContacts)
    throws Exception {

    // Delegates with current false and ipOrg null, so no date or organisation filter is added.
    return selectOrgContacts(dbAction, ipContacts, false, null);
  }

  /**
   * Select a list of OrgContactBeans whose IpContact matches those provided.
   * @param dbAction Database connection.
   * @param ipContacts Collection of Integer primary keys comprising IpContact
   * @param current indicates that any expired relationships are to be disregarded.
   * @param ipOrg IpOrg to select over, or null for all.
   * @return Map with keys of IpContact whose values are ArrayLists of
   *         OrgContactBeans
   * @exception Exception
   */
  public Map selectOrgContacts(DBAction dbAction, Collection ipContacts, boolean current,
                                    Integer ipOrg)
    throws Exception {

    StringBuffer stmt = new StringBuffer(1024);
    ResultSet rs = null;

    // Returns an empty map before any SQL is built, because an empty IN list is not valid SQL;
    // null and empty input are treated alike.
    if ((ipContacts == null) || (ipContacts.size() == 0)) {
      return new HashMap();
    }

    logger.debug("Entering method selectOrgContacts()");

    try {
      stmt.append("SELECT IpContact, IpOrg, PositionTitle, JobLevelCode,\n");
      stmt.append("   OccupationCode, InfluenceLevelCode, DepartmentName, StartDate, EndDate,\n");
      stmt.append("   OrgName, Soundex, TradingName, PrimaryContactFlag, RltshpDescription,\n");
      stmt.append("   EndReasonCode, IpManager, IpAssistant\n");
      stmt.append("FROM OrgContact\n");
      stmt.append("WHERE IpContact IN (");

      Iterator crConts = ipContacts.iterator();

      // flag is true only for the first element, so a separator goes before every id except the
      // first; ids 5 and 9 yield exactly one comma between them.
      boolean flag = true;

      while (crConts.hasNext()) {
        if (!flag) {
          stmt.append(", ");
        }
        flag = false;
        // Each element must be an Integer; any other type fails the cast with ClassCastException,
        // which the catch below logs and rethrows.
        stmt.append(UtilString.toSQL((Integer)crConts.next()));
      }
      stmt.append(")\n");
      
      if (current) {
        // today is the current date in GMT; because the test is EndDate > today, a relationship
        // whose end date is today already counts as expired.
        Date today = i4DateTime.getCurrentDate("GMT");
        stmt.append("AND (EndDate IS NULL OR EndDate > " + UtilString.toSQL(today) + ")\n");
      }
      if (ipOrg != null) {
        stmt.append("AND IpOrg = " + UtilString.toSQL(ipOrg) + "\n");
      }

      // Rows are appended in result order, so each per-contact list holds its newest start date
      // first.
      stmt.append("ORDER BY StartDate DESC\n");

      logger.debug("OrgContact SELECT SQL: \n" + stmt.toString() + "\n");

      dbAction.setStmtString(stmt.toString());
      rs = dbAction.doSelect();

      // Counted only for the debug log.
      int rows = 0;
      HashMap contactRltshps = new HashMap();
      OrgContactBean orgCont = null;
      OrgContactBean orgContact = null;
      ArrayList conts = null;

      while (rs.next()) {

        rows++;
        orgContact = new OrgContactBean(ResultSetUtil.getInteger(rs.getObject(1)),
                                ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3),
                                rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
                                rs.getDate(8), rs.getDate(9), rs.getString(10), rs.getString(11),
                                rs.getString(12), ResultSetUtil.getBoolean(rs.getObject(13)),
                                rs.getString(14), rs.getString(15),
                                ResultSetUtil.getInteger(rs.getObject(16)),
                                ResultSetUtil.getInteger(rs.getObject(17)));
        orgContact.resetEBChangeStat();

        // Groups rows by IpContact and creates the list the first time a contact appears. Contacts
        // with no matching rows get no key at all, so callers must handle a missing entry.
        conts = (ArrayList)contactRltshps.get(orgContact.getIpContact());
        if (conts == null) {
          conts = new ArrayList();
          contactRltshps.put(orgContact.getIpContact(), conts);
        }
        conts.add(orgContact);
      }

      logger.debug("Method selectOrgContacts() completed successfully");
      logger.debug(rows + " rows returned");

      return contactRltshps;

    }
    catch (Exception e) {
      logger.error("Errors occured obtaining OrgContactBeans: " + e.getMessage());
      e.printStackTrace();
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
    finally {
      dbAction.closeResultSet(rs);
    }
  }

  /**
   * Select the contacts of IpOrg that are owned by IpParent, and the persons
   * of IpOrg that are related to IpParent by a current IpRltshp, returning
   * each one found in a PersonSearchBean.
   *
   * @param dbAction Database connection.
   * @param ipParent the owning org
   * @param ipOrg the Org to select over.
   * @param current indicates that any expired relationships are to be disregarded.
   * @return ArrayList of PersonSearchBeans with ipPerson, names and subject type filled in
   * @exception Exception
   */
  public ArrayList selectOrgContactRltshps(DBAction dbAction, Integer ipParent, Integer ipOrg, boolean current)
    throws Exception {

    StringBuffer stmt = new StringBuffer(1024);
    ResultSet rs = null;

    logger.debug("Entering method selectOrgContactRltshps()");

    try {

      // Computed once so both queries compare against the same date.
      Date today = i4DateTime.getCurrentDate("GMT");

      stmt.append("SELECT b.IpContact, b.FullName, b.FirstName, b.LastName\n");
      stmt.append("FROM OrgContact a, Contact b\n");
      stmt.append("WHERE a.IpOrg = " + UtilString.toSQL(ipOrg) + "\n");
      stmt.append("AND b.IpOwnerOrg = " + UtilString.toSQL(ipParent) + "\n");
      stmt.append("AND a.IpContact = b.IpContact\n");
    
      // Without current, every OrgContact row linking ipOrg to an owned contact is returned
      // whatever its dates; with it, a relationship starting today counts and one ending today
      // does not.
      if (current) {
        stmt.append("AND a.StartDate <= " + UtilString.toSQL(today) + "\n");
        stmt.append("AND (a.EndDate IS NULL OR a.EndDate > " + UtilString.toSQL(today) + ")");
      }

      logger.debug("OrgContact SELECT SQL: \n" + stmt.toString() + "\n");

      dbAction.setStmtString(stmt.toString());
      rs = dbAction.doSelect();

      ArrayList retList = new ArrayList();
      PersonSearchBean pSB = null;

      while (rs.next()) {

        // Only the id, the names and a subject type are filled in; CONTACT marks rows found
        // through the Contact table.
        pSB = new PersonSearchBean();
        pSB.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
        pSB.setFullName(rs.getString(2));
        pSB.setFirstName(rs.getString(3));
        pSB.setLastName(rs.getString(4));
        pSB.setSubjectType("CONTACT");

        retList.add(pSB);
      }
      
      // Releases the first result set before rs is reused for the second query.
      dbAction.closeResultSet(rs);
      rs = null;
      
      // Now search for persons associated with IpOrg and then associated
      // with ipParent by a current IpRltshp
      stmt = new StringBuffer(1024);
      stmt.append("SELECT b.IpPerson, b.FullName, b.FirstName, b.LastName\n");
      stmt.append("FROM OrgContact a, Person b, IpRltshp c\n");
      stmt.append("WHERE a.IpOrg = " + UtilString.toSQL(ipOrg) + "\n");
      stmt.append("AND a.IpContact = b.IpPerson\n");
      stmt.append("AND c.IpParent = " + UtilString.toSQL(ipParent) + "\n");
      stmt.append("AND c.IpChild = b.IpPerson\n");
      // The IpRltshp link must be current whatever the current flag says; the flag only adds the
      // OrgContact date checks below.
      stmt.append("AND c.StartDate <= " + UtilString.toSQL(today) + "\n");
      stmt.append("AND (c.EndDate IS NULL OR c.EndDate > " + UtilString.toSQL(today) + ")");
      
      if (current) {
        // Starts with a newline because the preceding line ends without one.
        stmt.append("\nAND a.StartDate <= " + UtilString.toSQL(today) + "\n");
        stmt.append("AND (a.EndDate IS NULL OR a.EndDate > " + UtilString.toSQL(today) + ")");
      }
      
      logger.debug("OrgContact SELECT SQL: \n" + stmt.toString() + "\n");

      dbAction.setStmtString(stmt.toString());
      rs = dbAction.doSelect();

      while (rs.next()) {

        pSB = new PersonSearchBean();
        pSB.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
        pSB.setFullName(rs.getString(2));
        pSB.setFirstName(rs.getString(3));
        pSB.setLastName(rs.getString(4));
        pSB.setSubjectType("PERSON");

        // Persons are appended after contacts without merging, so an id matched by both queries
        // appears twice, once per subject type.
        retList.add(pSB);
      }

      logger.debug("Method selectOrgContactRltshps() completed successfully");
      logger.debug(retList.size() + " rows returned");

      return retList;

    }
    catch (Exception e) {
      logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
    finally {
      dbAction.closeResultSet(rs);
    }
  }

  /**
   * Add an OrgContactBean object to the database.
   * @param dbAction database connection
   * @param ipRel OrgContactBean to be inserted.
   * @exception Exception
   */
  public void insertOrgContact(DBAction dbAction, OrgContactBean ipRel)
    throws Exception {

    StringBuffer stmt = new StringBuffer(1024);
    logger.debug("Entering method insertOrgContact()");

    try {

      stmt.append("INSERT INTO OrgContact (");
      stmt.append("   IpContact, IpOrg, PositionTitle, JobLevelCode,\n");
      stmt.append("   OccupationCode, InfluenceLevelCode, DepartmentName, StartDate, EndDate,\n");
      stmt.append("   OrgName, Soundex, TradingName, PrimaryContactFlag, RltshpDescription,\n");
      stmt.append("   EndReasonCode, IpManager, IpAssistant ) VALUES (\n");
      // Values must follow the same order as the 17 column names above; the first value is
      // appended without a leading comma.
      stmt.append(UtilString.toSQL(ipRel.getIpContact()));
      stmt.append(","+ UtilString.toSQL(ipRel.getIpOrg()));
      stmt.append(","+ UtilString.toSQL(ipRel.getPositionTitle()));
      stmt.append(","+ UtilString.toSQL(ipRel.getJobLevelCode()));
      stmt.append(","+ UtilString.toSQL(ipRel.getOccupationCode()));
      stmt.append(","+ UtilString.toSQL(ipRel.getInfluenceLevelCode()));
      stmt.append(","+ UtilString.toSQL(ipRel.getDepartmentName()));
      stmt.append(","+ UtilString.toSQL(ipRel.getStartDate()));
      stmt.append(","+ UtilString.toSQL(ipRel.getEndDate()));
      stmt.append(","+ UtilString.toSQL(ipRel.getOrgName()));
      stmt.append(","+ UtilString.toSQL(ipRel.getSoundex()));
      stmt.append(","+ UtilString.toSQL(ipRel.getTradingName()));
      stmt.append(","+ UtilString.toSQL(ipRel.getPrimaryContactFlag()));
      stmt.append(","+ UtilString.toSQL(ipRel.getRltshpDescription()));
      stmt.append(","+ UtilString.toSQL(ipRel.getEndReasonCode()));
      stmt.append(","+ UtilString.toSQL(ipRel.getIpManager()));
      stmt.append(","+ UtilString.toSQL(ipRel.getIpAssistant()));
      stmt.append(")");

      if (logger.isDebugEnabled()) {
        logger.debug("OrgContact INSERT SQL: \n" + stmt.toString() + "\n");
      }
      
      dbAction.setStmtString(stmt.toString());
      dbAction.doInsert();

      logger.debug("Method insertOrgContact() completed successfully");
    }
    catch (Exception e) {
      logger.error("Errors occured inserting into OrgContact: " + e.getMessage());
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
  }


  /**
   * Update an OrgContact bean in the database
   * @param dbAction database connection
   * @param ipRel OrgContactBean to be updated.
   * @return number of rows updated
   * @exception Exception
   */
  public int updateOrgContact(DBAction dbAction, OrgContactBean ipRel)
    throws Exception {

    StringBuffer stmt = new StringBuffer(1024);
    logger.debug("Entering method updateOrgContact()");

    try {

      stmt.append("UPDATE OrgContact \n");
      // IpContact, IpOrg and StartDate are absent from the SET list because they identify the row
      // in the WHERE clause, so this method cannot change them.
      stmt.append("SET PositionTitle = " + UtilString.toSQL(ipRel.getPositionTitle()));
      stmt.append(", JobLevelCode = " + UtilString.toSQL(ipRel.getJobLevelCode()));
      stmt.append(", OccupationCode = " + UtilString.toSQL(ipRel.getOccupationCode()));
      stmt.append(", InfluenceLevelCode = " + UtilString.toSQL(ipRel.getInfluenceLevelCode()));
      stmt.append(", DepartmentName = " + UtilString.toSQL(ipRel.getDepartmentName()));
      stmt.append(", EndDate = " + UtilString.toSQL(ipRel.getEndDate()));
      stmt.append(", OrgName = " + UtilString.toSQL(ipRel.getOrgName()));
      stmt.append(", Soundex = " + UtilString.toSQL(ipRel.getSoundex()));
      stmt.append(", TradingName = " + UtilString.toSQL(ipRel.getTradingName()));
      stmt.append(", PrimaryContactFlag = " + UtilString.toSQL(ipRel.getPrimaryContactFlag()));
      stmt.append(", RltshpDescription = " + UtilString.toSQL(ipRel.getRltshpDescription()));
      stmt.append(", EndReasonCode = " + UtilString.toSQL(ipRel.getEndReasonCode()));
      stmt.append(", IpManager = " + UtilString.toSQL(ipRel.getIpManager()));
      stmt.append(", IpAssistant = " + UtilString.toSQL(ipRel.getIpAssistant()));
      stmt.append(" WHERE IpContact = " + UtilString.toSQL(ipRel.getIpContact()));
      stmt.append("   AND IpOrg = " + UtilString.toSQL(ipRel.getIpOrg()));
      stmt.append("   AND StartDate = " + UtilString.toSQL(ipRel.getStartDate()));

      logger.debug("OrgContact UPDATE SQL: \n" + stmt.toString() + "\n");      
      dbAction.setStmtString(stmt.toString());
      // The row count from doUpdate is passed back so the caller can tell when no row had that
      // IpContact, IpOrg and StartDate.
      int rowsAffected = dbAction.doUpdate();

      logger.debug("Method updateOrgContact() completed successfully");
      logger.debug(rowsAffected + " rows updated");

      return rowsAffected;
    }
    catch (Exception e) {
      logger.error("Errors occured updating OrgContact: " + e.getMessage());
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
  }

  /**
   * Delete an OrgContactBean object from the database.
   * @param dbAction database connection
   * @param ipRel OrgContactBean to be deleted.
   * @return number of rows deleted
   * @exception Exception
   */
  public int deleteOrgContact(DBAction dbAction, OrgContactBean ipRel)
    throws Exception {
    StringBuffer stmt = new StringBuffer(1024);
    logger.debug("Entering method deleteOrgContact()");

    try {
      stmt.append("DELETE FROM OrgContact\n");
      stmt.append(" WHERE IpContact = " + UtilString.toSQL(ipRel.getIpContact()));
      stmt.append("   AND IpOrg = " + UtilString.toSQL(ipRel.getIpOrg()));
      // Matches on all three key columns, so only the relationship with this exact start date is
      // removed.
      stmt.append("   AND StartDate = " + UtilString.toSQL(ipRel.getStartDate()));

      logger.debug("OrgContact DELETE SQL: \n" + stmt.toString() + "\n");

      dbAction.setStmtString(stmt.toString());
      // The DELETE runs through doUpdate, and its affected-row count is returned as the number of
      // rows deleted.
      int rowsAffected = dbAction.doUpdate();

      logger.debug("Method deleteOrgContact() completed successfully");
      logger.debug(rowsAffected + " rows deleted");

      return rowsAffected;
    }
    catch (Exception e) {
      logger.error("Errors occured deleting from OrgContact: " + e.getMessage());
      logger.error("SQL Stmt: \n" + stmt.toString());
      throw e;
    }
  }
}
