/*
 * Reads, searches, inserts, updates and deletes rows of the Organisation table, and finds
 * organisations through the IpRltshp, StaffHierarchy, orglevel and Address tables by id, name,
 * phonetic key, business number or external URL. Every method builds its SQL in a fresh
 * StringBuffer, with values appended through UtilString.toSQL; selectOrgDisplayPS is the one
 * exception, binding a ? placeholder. Each method then hands the text to the caller's DBAction
 * with setStmtString and runs it with doSelect, doInsert or doUpdate. Result rows are mapped by
 * column position into OrganisationBean, OrganisationDisplayBean or PersonSearchBean objects, or
 * into plain ids and id-to-name maps. The only state shared between calls is the static logger.
 * Failures are logged together with the SQL text and rethrown unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.OrganisationBean;
import com.brinorix.data.OrganisationDisplayBean;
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
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Keeps no instance state. Every method receives the DBAction it works through and returns newly
 * built objects, so one instance can serve many callers.
 */
public class OrganisationManager{

    private static final String versionId = "$Id: OrganisationManager.java,v 1.30 2013/09/02 02:38:31 builder Exp $";
    /**
     * Direction flags for selectRelatedOrganisations. Only RELCODE_PARENT is tested there; any
     * other relCode, RELCODE_CHILD included, takes the child branch.
     */
    public static final String RELCODE_PARENT = "PARENT";
    public static final String RELCODE_CHILD = "CHILD";

    /**
     * Shared by all instances. Methods log their entry and the generated SQL at debug level; on
     * failure they log the exception message and the SQL text before rethrowing.
     */
    static Category logger =
        Category.getInstance(OrganisationManager.class.getName());

    /**
     * Loads the Organisation row whose IpOrg equals ipOrg into an OrganisationBean, or returns
     * null when no row matches. The selected columns must line up with the constructor arguments.
     * The fourteenth argument, which selectManagedOrganisations fills with StaffRltshpCode, is
     * null here, so LocalTimeZoneCode (column 14) and OrgScopeCode (column 15) go into the last
     * two slots.
     */
    public OrganisationBean selectOrganisation(DBAction dbAction,
        Integer ipOrg) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        OrganisationBean organisation = null;

        logger.debug("Entering method selectOrganisation()");

        try {
            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, TradingName");
            stmt.append(", MemberTypeCode, BusinessNbr, AltBusinessNbr");
            stmt.append(", Soundex, OrgSizeCode, IndustryCode, InternalURL");
            stmt.append(", ExternalURL, AuthorisationTypeCode");
            stmt.append(", LocalTimeZoneCode, OrgScopeCode");
            stmt.append("  FROM Organisation");
            stmt.append(" WHERE IpOrg = ");
            stmt.append(UtilString.toSQL(ipOrg));

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            // Every method uses this pair of calls: setStmtString with the finished text, then the
            // do method. The statement that runs is the one set just before it, so nothing may be
            // placed between the two calls.
            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            // Only the first row is read; when no row matches, organisation stays null and null is
            // returned.
            if ( result.next()) {
                organisation = new OrganisationBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            null,
                            result.getString(14), // LocalTimeZoneCode
                            result.getString(15) // OrgScopeCode
                            );
                // Called once every field has come from the database and before the bean leaves
                // the method. Every method that builds beans through the full constructor keeps
                // this order.
                organisation.resetEBChangeStat();
            }

            logger.debug("Method selectOrganisation() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            // Rethrows the original exception after logging, so callers see the DBAction or JDBC
            // failure unchanged.
            throw exc;
        } finally {
            // Runs on success and on failure. result is still null here if the failure came before
            // doSelect returned.
            dbAction.closeResultSet(result);
        }

        return organisation;
    }

    /**
     * Batch form of selectOrganisation. It fetches all listed ids in one IN query and returns the
     * beans keyed by IpOrg. Ids with no Organisation row are absent from the map. An id listed
     * twice yields one entry, because both DISTINCT and the map key collapse duplicates.
     */
    public Map<Integer, OrganisationBean> selectOrganisations(
        DBAction dbAction, Collection ipOrgList) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Map<Integer, OrganisationBean> organisations = null;

        logger.debug("Entering method selectOrganisations()");

        // A null or empty list returns an empty map without a query; an empty list would otherwise
        // produce the text IN ().
        if (ipOrgList == null || ipOrgList.size() == 0)
            return new HashMap<Integer, OrganisationBean>();

        try {
            stmt.append("SELECT DISTINCT IpOrg, OrgName, OrgTypeCode, TradingName,\n");
            stmt.append("   MemberTypeCode, BusinessNbr, AltBusinessNbr, Soundex,\n");
            stmt.append("   OrgSizeCode, IndustryCode, InternalURL, ExternalURL,\n");
            stmt.append("   AuthorisationTypeCode, LocalTimeZoneCode, OrgScopeCode \n");
            stmt.append("FROM Organisation\n");
            stmt.append("WHERE IpOrg IN (");

            Iterator iter = ipOrgList.iterator();
            boolean firstTime = true;

            // Joins the ids with separators. For three ids the first is appended bare and each
            // later one is preceded by ", ", giving IN (a, b, c). Each element is cast to Integer,
            // so an element of any other type raises ClassCastException, which the catch logs and
            // rethrows.
            while (iter.hasNext()) {
                if (!firstTime)
                    stmt.append(", ");
                stmt.append(UtilString.toSQL((Integer)iter.next()));
                firstTime = false;
            }
            stmt.append(")\n");

            logger.debug("Organisation SELECT SQL: \n" +
                stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            // Created only after doSelect succeeds; on failure the exception propagates and no map
            // is returned.
            organisations = new HashMap<Integer, OrganisationBean>();
            OrganisationBean organisation = null;
            while ( result.next()) {
                organisation = new OrganisationBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            null,
                            result.getString(14), // LocalTimeZoneCode
                            result.getString(15) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                // Keyed by the bean's IpOrg, so iterating the map does not follow the order of
                // ipOrgList.
                organisations.put(organisation.getIpOrg(), organisation);
            }

            logger.debug("Method selectOrganisations() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Returns the IpOrg of the first row whose OrgName matches the trimmed orgName under LIKE, or
     * null if none matches. No wildcard is added, so the match is exact unless the caller puts %
     * or _ in orgName. The query has no ORDER BY, so it does not fix which row comes first when
     * several match. A null orgName fails at trim inside the try, so the NullPointerException is
     * logged and rethrown.
     */
    public Integer findOrganisationByName(DBAction dbAction, String orgName)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Integer ipOrg = null;

        logger.debug("Entering method findOrganisationByName()");

        try {
            stmt.append("SELECT IpOrg\n");
            stmt.append("FROM Organisation\n");
            stmt.append("WHERE OrgName LIKE ");
            stmt.append(UtilString.toSQL(orgName.trim()));

            logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            if ( result.next() ) {
                ipOrg = ResultSetUtil.getInteger(result.getObject(1));
            }

            logger.debug("Method findOrganisationByName() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return ipOrg;
    }

    /**
     * Returns, ordered by OrgName, the ids of organisations that are children of ipParentOrg in
     * IpRltshp and whose Soundex starts with the metaPhone form of the trimmed orgName. Only the
     * parent and child columns are matched; no relationship type or date range applies here.
     */
    public ArrayList<Integer> findOrganisationsByName(DBAction dbAction,
        Integer ipParentOrg, String orgName) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<Integer> ipOrgList = null;

        logger.debug("Entering method findOrganisationsByName()");

        // Computed before the try, so a null orgName throws NullPointerException here without the
        // error logging that other failures get. The trailing % makes this a prefix match on the
        // stored Soundex: a key K finds rows whose Soundex equals K or begins with K.
        String soundex = UtilString.metaPhone(orgName.trim());
        soundex += "%";

        try {
            stmt.append("SELECT DISTINCT o.IpOrg\n");
            stmt.append("FROM Organisation o, IpRltshp i\n");
            stmt.append("WHERE o.Soundex LIKE ");
            stmt.append(UtilString.toSQL(soundex));
            stmt.append("\n");
            stmt.append("AND i.IpParent = ");
            stmt.append(UtilString.toSQL(ipParentOrg));
            stmt.append("\nAND i.IpChild = o.IpOrg\n");
            stmt.append("ORDER BY o.OrgName\n");

            logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            // A query that matches nothing returns an empty list, never null.
            ipOrgList = new ArrayList<Integer>();

            while ( result.next() ) {
                ipOrgList.add(ResultSetUtil.getInteger(result.getObject(1)));
            }

            logger.debug("Method findOrganisationsByName() completed successfully");
            logger.debug(ipOrgList.size() + " rows returned");

        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return ipOrgList;
    }

    /**
     * Returns, ordered by OrgName, the ids of organisations whose MemberTypeCode is REFERENCE and
     * whose Soundex matches the soundex pattern. The argument is used as the LIKE pattern
     * unchanged, so the caller decides whether it is an exact, prefix or contains match.
     */
    public ArrayList<Integer> findReferenceOrganisation(DBAction dbAction,
        Integer ipParentOrg, String soundex) throws Exception {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<Integer> ipOrgList = null;

        logger.debug("Entering method findReferenceOrganisation()");

        try {
            stmt.append(" SELECT DISTINCT o.IpOrg\n");
            stmt.append(" FROM Organisation o\n");
            stmt.append(" WHERE o.Soundex LIKE ");
            stmt.append(UtilString.toSQL(soundex));
            stmt.append(" AND o.MemberTypeCode = 'REFERENCE' ");
            stmt.append(" ORDER BY o.OrgName\n");

            logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            ipOrgList = new ArrayList<Integer>();

            while (result.next() ) {
                ipOrgList.add(ResultSetUtil.getInteger(result.getObject(1)));
            }

            logger.debug("Method findReferenceOrganisation() completed successfully");
            logger.debug(ipOrgList.size() + " rows returned");

        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return ipOrgList;
    }

    /**
     * Returns the ids of every organisation whose Soundex contains the metaPhone form of the
     * trimmed orgName anywhere, because the pattern is wrapped in % on both sides. Unlike
     * findOrganisationsByName, it has no parent restriction and the query has no ORDER BY.
     */
    public ArrayList <Integer> searchOrganisationByName(DBAction dbAction,
        String orgName) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<Integer> orgs = null;

        logger.debug("Entering method findOrganisationByName()");

        // Runs before the try, so a null orgName throws here and the failure is not logged.
        logger.debug("Soundex: " + orgName.trim());

        try {
            stmt.append("SELECT IpOrg ");
            stmt.append("  FROM Organisation");
            stmt.append(" WHERE Soundex like ");
            stmt.append(UtilString.toSQL("%" + UtilString.metaPhone(orgName.trim()) + "%"));

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();
            OrganisationBean organisation = null;
            orgs = new ArrayList<Integer>();

            while ( result.next()) {
                orgs.add(ResultSetUtil.getInteger(result.getObject(1)));
            }

            logger.debug("Method findOrganisationByName() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return orgs;
    }

    /**
     * Runs the same query as selectOrgDisplay, but ipOrg is bound to the ? placeholder of a
     * statement from dbAction.prepareStatement instead of being appended to the text. The LEFT
     * OUTER JOIN keeps an organisation that has no preferred-contact Address; its address columns
     * then come back null.
     */
    public OrganisationDisplayBean selectOrgDisplayPS(DBAction dbAction,
        Integer ipOrg) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        OrganisationDisplayBean organisation = null;
        PreparedStatement prestmt = null;

        logger.debug("Entering method selectOrgDisplay()");

        try {
            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, TradingName,\n");
            stmt.append("   MemberTypeCode, BusinessNbr, AltBusinessNbr, Soundex, OrgSizeCode,\n");
            stmt.append("   IndustryCode, InternalURL, ExternalURL, AuthorisationTypeCode,\n");
            stmt.append("   AddressId, LocationCode, AddressLine1, AddressLine2,\n");
            stmt.append("   AddressLine3, Suburb, PostCode,  StateCode, CountryCode,\n");
            stmt.append("   LocalTimeZoneCode, OrgScopeCode \n");
            stmt.append("FROM Organisation o LEFT OUTER JOIN Address a\n");
            stmt.append("   ON o.IpOrg = a.IpId\n");
            stmt.append("  AND a.PreferredContact = ");
            // PreferredContact is compared with Boolean.TRUE as rendered by UtilString.toSQL, so
            // only an address flagged as preferred is joined.
            stmt.append(UtilString.toSQL(Boolean.TRUE));
            stmt.append("\nWHERE o.IpOrg = ?\n");

            prestmt = dbAction.prepareStatement(stmt.toString());

            // Holding the statement's lock keeps setInt, executeQuery and the row read together.
            // Another thread holding the same PreparedStatement object cannot rebind the parameter
            // between them.
            synchronized (prestmt) {
                // setInt unboxes ipOrg, so a null id throws NullPointerException, which the catch
                // logs and rethrows.
                prestmt.setInt(1, ipOrg);
                result = prestmt.executeQuery();

                // Only the first row is used, so if several addresses are flagged preferred, the
                // one the database returns first wins.
                if (result.next()) {
                    organisation = new OrganisationDisplayBean(ResultSetUtil.getInteger(result.getObject(1)),
                                result.getString(2), // orgname
                                result.getString(3), // orgtypecode
                                result.getString(4), // tradingName
                                result.getString(5), // memberTypeCode
                                result.getString(6), // businessNbr
                                result.getString(7), // altBusinessNbr
                                result.getString(8), // soundex
                                result.getString(9), // orgSizeCode
                                result.getString(10), // industryCode
                                result.getString(11), // internalURL
                                result.getString(12), // externalURL
                                result.getString(13), // authorisationTypeCode
                                ResultSetUtil.getInteger(result.getObject(14)), // addressId
                                result.getString(15), // locationCode
                                result.getString(16), // addressLine1
                                result.getString(17), // addressLine2
                                result.getString(18), // addressLine3
                                result.getString(19), // suburb
                                result.getString(20), // postCode
                                result.getString(21), // stateCode
                                result.getString(22), // countryCode,
                                result.getString(23), // LocalTimeZoneCode
                                result.getString(24) // OrgScopeCode
                                );
                    organisation.resetEBChangeStat();
                }
            }

            logger.debug("Method selectOrgDisplay() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationDisplayBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisation;
    }

    /**
     * Loads one organisation with its preferred-contact address into an OrganisationDisplayBean,
     * or returns null when no row has that IpOrg. The 24 selected columns map in order onto the 24
     * constructor arguments. AddressId (column 14) is the only column besides IpOrg read through
     * ResultSetUtil.getInteger.
     */
    public OrganisationDisplayBean selectOrgDisplay(DBAction dbAction,
        Integer ipOrg) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        OrganisationDisplayBean organisation = null;

        logger.debug("Entering method selectOrgDisplay()");

        try {
            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, TradingName,\n");
            stmt.append("   MemberTypeCode, BusinessNbr, AltBusinessNbr, Soundex, OrgSizeCode,\n");
            stmt.append("   IndustryCode, InternalURL, ExternalURL, AuthorisationTypeCode,\n");
            stmt.append("   AddressId, LocationCode, AddressLine1, AddressLine2,\n");
            stmt.append("   AddressLine3, Suburb, PostCode,  StateCode, CountryCode,\n");
            stmt.append("   LocalTimeZoneCode, OrgScopeCode \n");
            stmt.append("FROM Organisation o LEFT OUTER JOIN Address a\n");
            stmt.append("   ON o.IpOrg = a.IpId\n");
            stmt.append("  AND a.PreferredContact = ");
            stmt.append(UtilString.toSQL(Boolean.TRUE));
            stmt.append("\nWHERE o.IpOrg = ");
            stmt.append(UtilString.toSQL(ipOrg));

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            // Reads a single row, so an organisation with several preferred addresses still yields
            // one bean.
            if ( result.next() ) {
                organisation = new OrganisationDisplayBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            ResultSetUtil.getInteger(result.getObject(14)), // addressId
                            result.getString(15), // locationCode
                            result.getString(16), // addressLine1
                            result.getString(17), // addressLine2
                            result.getString(18), // addressLine3
                            result.getString(19), // suburb
                            result.getString(20), // postCode
                            result.getString(21), // stateCode
                            result.getString(22), // countryCode
                            result.getString(23), // LocalTimeZoneCode
                            result.getString(24) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
            }

            logger.debug("Method selectOrgDisplay() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationDisplayBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisation;
    }

    /**
     * Lists the organisations that StaffHierarchy records as employees (IpEmployee) under manager
     * ipManager within organisation ipOrg. Only entries current today count. A non-null
     * staffRltshpCode narrows the result to that relationship code; null accepts any code.
     */
    public ArrayList<OrganisationBean> selectManagedOrganisations(DBAction dbAction,
        Integer ipOrg, Integer ipManager, String staffRltshpCode) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        // Today's date from the JVM clock, used at both ends of the validity window. A row with
        // StartDate today and EndDate tomorrow is included; one whose EndDate is today is not. A
        // null EndDate makes the > comparison not true in SQL, so such rows are excluded.
        Date systemDate = new java.sql.Date(System.currentTimeMillis());
        ArrayList<OrganisationBean> organisations = null;

        logger.debug("Entering method selectManagedOrganisations()");

        try {
            stmt.append("SELECT a.IpOrg, a.OrgName, a.OrgTypeCode, a.TradingName");
            stmt.append(", a.MemberTypeCode, a.BusinessNbr, a.AltBusinessNbr, a.Soundex, a.OrgSizeCode");
            // b.StaffRltshpCode is selected as column 14, so each bean carries the code that
            // linked it. It goes into the constructor slot that the other readers fill with null.
            stmt.append(", a.IndustryCode, a.InternalURL, a.ExternalURL, a.AuthorisationTypeCode, b.StaffRltshpCode");
            stmt.append(", a.LocalTimeZoneCode, a.OrgScopeCode ");
            stmt.append("  FROM Organisation a, StaffHierarchy b");
            stmt.append(" WHERE b.IpManager = ");
            stmt.append(UtilString.toSQL(ipManager));
            stmt.append(" AND b.IpOrg = ");
            stmt.append(UtilString.toSQL(ipOrg));
            stmt.append(" AND b.StartDate <= ");
            stmt.append(UtilString.toSQL(systemDate));
            stmt.append(" AND b.EndDate > ");
            stmt.append(UtilString.toSQL(systemDate));
            if (staffRltshpCode != null) {
                stmt.append(" AND b.StaffRltshpCode = ");
                stmt.append(UtilString.toSQL(staffRltshpCode));
            }
            stmt.append(" AND b.IpEmployee = a.IpOrg ");

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationBean>();
            OrganisationBean organisation = null;
            // One bean per joined row with no DISTINCT, so an organisation linked by two current
            // StaffHierarchy rows appears twice.
            while ( result.next()) {
                organisation = new OrganisationBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // AuthorisationTypeCode
                            result.getString(14), // StaffRltshpCode
                            result.getString(15), // LocalTimeZoneCode
                            result.getString(16) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method selectManagedOrganisations() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBeans: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Walks IpRltshp one step from ipOrg. With relCode PARENT, ipOrg is matched as IpParent and
     * the joined organisations are its children. Any other relCode matches ipOrg as IpChild and
     * returns its parents. Only relationships current today count, and a non-null rltshpTypeCode
     * restricts the type. Ordering by OrgName and then IpOrg gives organisations with equal names
     * a fixed order.
     */
    public ArrayList<OrganisationBean> selectRelatedOrganisations(DBAction dbAction,
        Integer ipOrg, String rltshpTypeCode, String relCode) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Date systemDate = new java.sql.Date(System.currentTimeMillis());
        ArrayList<OrganisationBean> organisations = null;

        logger.debug("Entering method selectRelatedOrganisations()");

        try {
            stmt.append("SELECT a.IpOrg, a.OrgName, a.OrgTypeCode, a.TradingName");
            stmt.append(", a.MemberTypeCode, a.BusinessNbr, a.AltBusinessNbr, a.Soundex, a.OrgSizeCode");
            stmt.append(", a.IndustryCode, a.InternalURL, a.ExternalURL, a.AuthorisationTypeCode");
            stmt.append("  FROM Organisation a, IpRltshp b");
            // relCode is dereferenced here, so a null relCode raises NullPointerException inside
            // the try. Example: relCode PARENT and ipOrg 10 give WHERE b.IpParent = 10 ... AND
            // b.IpChild = a.IpOrg, returning the children of 10.
            if (relCode.equals(RELCODE_PARENT))
              stmt.append(" WHERE b.IpParent = ");
            else // child
              stmt.append(" WHERE b.IpChild = ");
            stmt.append(UtilString.toSQL(ipOrg));

            if (rltshpTypeCode != null) {
                stmt.append(" AND b.RltshpTypeCode = ");
                stmt.append(UtilString.toSQL(rltshpTypeCode));
            }

            stmt.append(" AND b.StartDate <= ");
            stmt.append(UtilString.toSQL(systemDate));
            stmt.append(" AND b.EndDate > ");
            stmt.append(UtilString.toSQL(systemDate));

            // Must mirror the branch above: the join column is the opposite end of the
            // relationship from the one tied to ipOrg.
            if (relCode.equals(RELCODE_PARENT))
              stmt.append(" AND b.IpChild = a.IpOrg");
            else // child
              stmt.append(" AND b.IpParent = a.IpOrg");

            stmt.append(" ORDER BY a.OrgName, a.IpOrg ");

            logger.debug(stmt.toString());

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationBean>();
            OrganisationBean organisation = null;
            while ( result.next()) {
                // Only thirteen columns are selected, so the staff relationship code, time zone
                // and scope slots are all passed null. Beans from this method carry no
                // LocalTimeZoneCode or OrgScopeCode.
                organisation = new OrganisationBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            null,
                            null,
                            null);
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method selectRelatedOrganisations() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBeans: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Query by example over Organisation. A non-null IpOrg or MemberTypeCode on the given bean
     * becomes an equality filter and null fields are skipped, so a bean with both null returns
     * every organisation. A null organisationBean throws NullPointerException at the first getter,
     * inside the try.
     */
    public ArrayList<OrganisationBean> selectOrganisations(DBAction dbAction,
        OrganisationBean organisationBean) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<OrganisationBean> organisations = null;

        logger.debug("Entering method selectOrganisations()");

        try {
            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, TradingName");
            stmt.append(", MemberTypeCode, BusinessNbr, AltBusinessNbr, Soundex, OrgSizeCode");
            stmt.append(", IndustryCode, InternalURL, ExternalURL, AuthorisationTypeCode");
            stmt.append(", LocalTimeZoneCode, OrgScopeCode");
            stmt.append("  FROM Organisation");
            // Gives the statement a WHERE clause that the optional filters below can extend with
            // AND, whichever of them apply.
            stmt.append(" WHERE IpOrg IS NOT NULL ");
            if (organisationBean.getIpOrg() != null) {
                stmt.append(" AND IpOrg = ");
                stmt.append(UtilString.toSQL(organisationBean.getIpOrg()));
            }

            if (organisationBean.getMemberTypeCode() != null) {
                stmt.append(" AND MemberTypeCode = ");
                stmt.append(UtilString.toSQL(organisationBean.getMemberTypeCode()));
            }

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationBean>();
            OrganisationBean organisation = null;
            while ( result.next()) {
                organisation = new OrganisationBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            null,
                            result.getString(14), // LocalTimeZoneCode
                            result.getString(15) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method selectOrganisations() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBeans: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Returns a map from IpOrg to OrgName for the whole Organisation table, with no filter. The
     * capacity of 130 only presizes the HashMap, which grows for more rows.
     */
    public HashMap<Integer, String> selectAllOrganisations(DBAction dbAction)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        HashMap<Integer, String> organisations = null;

        logger.debug("Entering method selectOrganisations()");

        try {
            stmt.append("SELECT IpOrg, OrgName");
            stmt.append("  FROM Organisation");

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new HashMap<Integer, String>(130);
            while ( result.next()) {
                // If the same IpOrg came back twice, the later OrgName would replace the earlier
                // one.
                organisations.put(ResultSetUtil.getInteger(result.getObject(1)), result.getString(2));
            }

            logger.debug("Method selectAllOrganisations() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "Organisation Details: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Inserts one Organisation row from the bean's fifteen fields. The key is taken from the
     * bean's IpOrg; nothing here generates it. Soundex is stored exactly as the bean carries it
     * and is not derived from OrgName here, so the Soundex-based searches in this class find the
     * row only through that stored value.
     */
    public void insertOrganisation(DBAction dbAction,
        OrganisationBean organisationBean) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);

        logger.debug("Entering method insertOrganisation()");

        try {
            // The column list and the value list below are in the same order, fifteen entries
            // each. A new column needs its value appended at the matching position.
            stmt.append("INSERT INTO  Organisation (");
            stmt.append("  IpOrg, OrgName, OrgTypeCode, TradingName");
            stmt.append(", MemberTypeCode, BusinessNbr, AltBusinessNbr");
            stmt.append(", Soundex, OrgSizeCode");
            stmt.append(", IndustryCode, InternalURL, ExternalURL");
            stmt.append(", AuthorisationTypeCode, LocalTimeZoneCode , OrgScopeCode ) VALUES (");

            stmt.append(UtilString.toSQL(organisationBean.getIpOrg()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getOrgName()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getOrgTypeCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getTradingName()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getMemberTypeCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getBusinessNbr()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getAltBusinessNbr()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getSoundex()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getOrgSizeCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getIndustryCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getInternalURL()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getExternalURL()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getAuthorisationTypeCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getLocalTimeZoneCode()));
            stmt.append(",");
            stmt.append(UtilString.toSQL(organisationBean.getOrgScopeCode()));
            stmt.append(")");

            if (logger.isDebugEnabled())
                logger.debug("Organisation INSERT SQL: \n" + stmt.toString() + "\n");

            // No ResultSet is produced, so unlike the reading methods there is no finally block to
            // close one.
            dbAction.setStmtString(stmt.toString());
            dbAction.doInsert();

            logger.debug("Method insertOrganisation() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured inserting into " +
                "Organisation: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        }
    }

    /**
     * Writes all fourteen non-key columns of the row whose IpOrg equals the bean's IpOrg, whether
     * or not each field changed. A bean passed here therefore needs all its fields populated, as
     * selectOrganisation provides, for the row to keep its other values. Returns the value
     * reported by dbAction.doUpdate.
     */
    public int updateOrganisation(DBAction dbAction,
        OrganisationBean organisationBean) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        int rowsUpdated = 0;

        logger.debug("Entering method updateOrganisation()");

        try {
            stmt.append("UPDATE Organisation ");
            stmt.append("SET OrgName = ");
            stmt.append(UtilString.toSQL(organisationBean.getOrgName()));
            stmt.append(", OrgTypeCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getOrgTypeCode()));
            stmt.append(", TradingName = ");
            stmt.append(UtilString.toSQL(organisationBean.getTradingName()));
            stmt.append(", MemberTypeCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getMemberTypeCode()));
            stmt.append(", BusinessNbr = ");
            stmt.append(UtilString.toSQL(organisationBean.getBusinessNbr()));
            stmt.append(", AltBusinessNbr = ");
            stmt.append(UtilString.toSQL(organisationBean.getAltBusinessNbr()));
            stmt.append(", Soundex = ");
            stmt.append(UtilString.toSQL(organisationBean.getSoundex()));
            stmt.append(", OrgSizeCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getOrgSizeCode()));
            stmt.append(", IndustryCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getIndustryCode()));
            stmt.append(", InternalURL = ");
            stmt.append(UtilString.toSQL(organisationBean.getInternalURL()));
            stmt.append(", ExternalURL = ");
            stmt.append(UtilString.toSQL(organisationBean.getExternalURL()));
            stmt.append(", AuthorisationTypeCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getAuthorisationTypeCode()));
            stmt.append(", LocalTimeZoneCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getLocalTimeZoneCode()));
            stmt.append(", OrgScopeCode = ");
            stmt.append(UtilString.toSQL(organisationBean.getOrgScopeCode()));
            // IpOrg alone identifies the row. If it matches nothing, no row is changed and no
            // exception is raised here.
            stmt.append(" WHERE IpOrg = ");
            stmt.append(UtilString.toSQL(organisationBean.getIpOrg()));

            if (logger.isDebugEnabled())
                logger.debug("Organisation UPDATE SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            rowsUpdated = dbAction.doUpdate();

            logger.debug("Method updateOrganisation() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured updating " +
                "Organisation: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        }

        return rowsUpdated;
    }

    /**
     * Deletes the Organisation row whose IpOrg equals the bean's IpOrg; the other bean fields are
     * ignored. The statement runs through doUpdate, and its return value is passed back. Rows in
     * IpRltshp, Address or StaffHierarchy that refer to the id are not touched by this method.
     */
    public int deleteOrganisation(DBAction dbAction,
        OrganisationBean organisationBean) throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        int rowsUpdated = 0;

        logger.debug("Entering method deleteOrganisation()");

        try {
            stmt.append("DELETE FROM Organisation ");
            stmt.append(" WHERE IpOrg = ");
            stmt.append(UtilString.toSQL(organisationBean.getIpOrg()));

            if (logger.isDebugEnabled())
                logger.debug("Organisation DELETE SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            rowsUpdated = dbAction.doUpdate();

            logger.debug("Method deleteOrganisation() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured deleting from " +
                "Organisation: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        }

        return rowsUpdated;

    }

    /**
     * Searches organisations together with their preferred-contact address. searchType picks one
     * filter: 0 compares OrgName with LIKE, 1 compares Soundex with LIKE, and 2 requires
     * BusinessNbr to equal name. name is used exactly as passed, so wildcards or the metaPhone
     * conversion are the caller's job. Any other searchType adds no filter and returns every
     * organisation.
     */
    public ArrayList<OrganisationDisplayBean> searchOrganisationByName(DBAction dbAction,
        String name, Integer ipOrg, int searchType, Date theDate, boolean current)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<OrganisationDisplayBean> organisations = null;

        logger.debug("Entering method searchOrganisationByName()");

        try {
            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, TradingName,\n");
            stmt.append("   MemberTypeCode, BusinessNbr, AltBusinessNbr, Soundex, OrgSizeCode,\n");
            stmt.append("   IndustryCode, InternalURL, ExternalURL, AuthorisationTypeCode,\n");
            stmt.append("   AddressId, LocationCode, AddressLine1, AddressLine2,\n");
            stmt.append("   AddressLine3, Suburb, PostCode,  StateCode, CountryCode, LocalTimeZoneCode, OrgScopeCode \n");
            stmt.append("FROM Organisation o LEFT OUTER JOIN Address a\n");
            stmt.append("   ON o.IpOrg = a.IpId\n");
            stmt.append("  AND a.PreferredContact = 1 \n");
            // Lets the optional condition below begin with AND whether or not one is added.
            stmt.append("WHERE 1 = 1 \n");

            // searchType: 0 = name, 1 = soundex, 2 = business number
            if (searchType == 0)
            {
                stmt.append("AND OrgName LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 1)
            {
                stmt.append("AND Soundex LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 2)
            {
                stmt.append("AND BusinessNbr = ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationDisplayBean>();
            OrganisationDisplayBean organisation = null;
            // One bean per joined row with no de-duplication, so an organisation with two
            // preferred-contact addresses appears twice.
            while ( result.next()) {
                organisation = new OrganisationDisplayBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            result.getString(4), // tradingName
                            result.getString(5), // memberTypeCode
                            result.getString(6), // businessNbr
                            result.getString(7), // altBusinessNbr
                            result.getString(8), // soundex
                            result.getString(9), // orgSizeCode
                            result.getString(10), // industryCode
                            result.getString(11), // internalURL
                            result.getString(12), // externalURL
                            result.getString(13), // authorisationTypeCode
                            ResultSetUtil.getInteger(result.getObject(14)), // addressId
                            result.getString(15), // locationCode
                            result.getString(16), // addressLine1
                            result.getString(17), // addressLine2
                            result.getString(18), // addressLine3
                            result.getString(19), // suburb
                            result.getString(20), // postCode
                            result.getString(21), // stateCode
                            result.getString(22), // countryCode
                            result.getString(23), // LocalTimeZoneCode
                            result.getString(24) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method searchOrganisationByName() completed successfully");
            logger.debug("Results: " + organisations.size());

        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Same three-way search as searchOrganisationByName, limited to organisations reached through
     * orglevel. Those are rows whose iporgclass is ipOrgClass, whose orglevelcode is OWN or
     * CHILDREN and which are current today; iporgsubclass names the organisation returned.
     */
    public ArrayList<OrganisationDisplayBean> searchOrgLevelByName(DBAction dbAction,
        String name, Integer ipOrgClass, int searchType, Date theDate, boolean current)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<OrganisationDisplayBean> organisations = null;

        logger.debug("Entering method searchOrgLevelByName()");
        // Today's date from i4DateTime for the GMT zone; it sets the orglevel validity window
        // below.
        Date theToday = i4DateTime.getCurrentDate("GMT");


        try {

            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, MemberTypeCode, BusinessNbr,\n");
            stmt.append("   AltBusinessNbr, Soundex, OrgSizeCode, IndustryCode, InternalURL,\n");
            stmt.append("   ExternalURL, AuthorisationTypeCode, AddressId, LocationCode,\n");
            stmt.append("   AddressLine1, AddressLine2, AddressLine3, Suburb, PostCode,\n");
            stmt.append("   StateCode, CountryCode, LocalTimeZoneCode, OrgScopeCode\n");
            stmt.append("FROM orglevel ol, Organisation o LEFT OUTER JOIN Address a\n");
            stmt.append("   ON o.IpOrg = a.IpId\n");
            stmt.append("  AND a.PreferredContact = 1\n");

            stmt.append("WHERE ol.iporgclass = ");
            stmt.append(UtilString.toSQL(ipOrgClass));
            stmt.append("\nAND ol.orglevelcode in ('OWN','CHILDREN')\n");
            stmt.append("AND ol.startdate <= ");
            stmt.append(UtilString.toSQL(theToday));
            // A null enddate is replaced by 9999-12-31, so open-ended orglevel rows stay current.
            // A row starting yesterday with no end date matches; one whose enddate is today does
            // not.
            stmt.append("\nAND COALESCE(ol.enddate, '9999-12-31') > ");
            stmt.append(UtilString.toSQL(theToday));
            stmt.append("\nAND  ol.iporgsubclass = o.iporg\n");

            // searchType: 0 = name, 1 = soundex, 2 = business number
            if (searchType == 0)
            {
                stmt.append("AND OrgName LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 1)
            {
                stmt.append("AND Soundex LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 2)
            {
                stmt.append("AND BusinessNbr = ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationDisplayBean>();
            OrganisationDisplayBean organisation = null;
            while ( result.next()) {
                // TradingName is not in this SELECT, so the fourth constructor argument is null
                // and every later column index is one lower than in searchOrganisationByName:
                // MemberTypeCode is column 4, OrgScopeCode column 23. An organisation reached
                // through both an OWN and a CHILDREN row appears once per row.
                organisation = new OrganisationDisplayBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            null,
                            result.getString(4), // memberTypeCode
                            result.getString(5), // businessNbr
                            result.getString(6), // altBusinessNbr
                            result.getString(7), // soundex
                            result.getString(8), // orgSizeCode
                            result.getString(9), // industryCode
                            result.getString(10), // internalURL
                            result.getString(11), // externalURL
                            result.getString(12), // authorisationTypeCode
                            ResultSetUtil.getInteger(result.getObject(13)), // addressId
                            result.getString(14), // locationCode
                            result.getString(15), // addressLine1
                            result.getString(16), // addressLine2
                            result.getString(17), // addressLine3
                            result.getString(18), // suburb
                            result.getString(19), // postCode
                            result.getString(20), // stateCode
                            result.getString(21), // countryCode,
                            result.getString(22), // LocalTimeZoneCode
                            result.getString(23) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method searchOrgLevelByName() completed successfully");
            logger.debug("Results: " + organisations.size());

        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

     /**
      * Like searchOrgLevelByName, but the candidates are the current children of ipParent in
      * IpRltshp, optionally restricted to one relationship type, with the same searchType filters
      * on name.
      */
     public ArrayList<OrganisationDisplayBean> searchIpRltshpByName(DBAction dbAction,
        String name, Integer ipParent, int searchType, Date theDate, boolean current, String rltshpTypeCode)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        ArrayList<OrganisationDisplayBean> organisations = null;

        logger.debug("Entering method searchIpRltshpByName()");
        Date theToday = i4DateTime.getCurrentDate("GMT");


        try {

            stmt.append("SELECT IpOrg, OrgName, OrgTypeCode, MemberTypeCode, BusinessNbr,\n");
            stmt.append("   AltBusinessNbr, Soundex, OrgSizeCode, IndustryCode, InternalURL,\n");
            stmt.append("   ExternalURL, AuthorisationTypeCode, AddressId, LocationCode,\n");
            stmt.append("   AddressLine1, AddressLine2, AddressLine3, Suburb, PostCode,\n");
            stmt.append("   StateCode, CountryCode, LocalTimeZoneCode, OrgScopeCode \n");
            stmt.append("FROM IpRltshp ir, Organisation o LEFT OUTER JOIN Address a\n");
            stmt.append("   ON o.IpOrg = a.IpId\n");
            stmt.append("  AND a.PreferredContact = 1\n");

            stmt.append("WHERE ir.ipparent = ");
            stmt.append(UtilString.toSQL(ipParent));
            stmt.append("\nAND ir.startdate <= ");
            stmt.append(UtilString.toSQL(theToday));
            // Open-ended relationships with a null enddate count as current through the COALESCE,
            // as in searchOrgLevelByName.
            stmt.append("\nAND COALESCE(ir.enddate, '9999-12-31') > ");
            stmt.append(UtilString.toSQL(theToday));
            stmt.append("\nAND ir.ipchild = o.iporg\n");

            // A null, empty or all-blank rltshpTypeCode means any relationship type. A non-blank
            // value is matched as given, without trimming.
            if(rltshpTypeCode != null && rltshpTypeCode.trim().length() > 0)
            {
                stmt.append("AND ir.rltshptypecode = ");
                stmt.append(UtilString.toSQL(rltshpTypeCode));
                stmt.append("\n");
            }
            // searchType: 0 = name, 1 = soundex, 2 = business number
            if (searchType == 0)
            {
                stmt.append("AND OrgName LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 1)
            {
                stmt.append("AND Soundex LIKE ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }
            else if (searchType == 2)
            {
                stmt.append("AND BusinessNbr = ");
                stmt.append(UtilString.toSQL(name));
                stmt.append("\n");
            }

            if (logger.isDebugEnabled())
                logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            organisations = new ArrayList<OrganisationDisplayBean>();
            OrganisationDisplayBean organisation = null;
            while ( result.next()) {
                // Same 23-column layout as searchOrgLevelByName, with null for TradingName. A
                // child linked to ipParent by two current relationships yields two beans.
                organisation = new OrganisationDisplayBean(ResultSetUtil.getInteger(result.getObject(1)),
                            result.getString(2), // orgname
                            result.getString(3), // orgtypecode
                            null,
                            result.getString(4), // memberTypeCode
                            result.getString(5), // businessNbr
                            result.getString(6), // altBusinessNbr
                            result.getString(7), // soundex
                            result.getString(8), // orgSizeCode
                            result.getString(9), // industryCode
                            result.getString(10), // internalURL
                            result.getString(11), // externalURL
                            result.getString(12), // authorisationTypeCode
                            ResultSetUtil.getInteger(result.getObject(13)), // addressId
                            result.getString(14), // locationCode
                            result.getString(15), // addressLine1
                            result.getString(16), // addressLine2
                            result.getString(17), // addressLine3
                            result.getString(18), // suburb
                            result.getString(19), // postCode
                            result.getString(20), // stateCode
                            result.getString(21), // countryCode,
                            result.getString(22), // LocalTimeZoneCode
                            result.getString(23) // OrgScopeCode
                            );
                organisation.resetEBChangeStat();
                organisations.add(organisation);
            }

            logger.debug("Method searchIpRltshpByName() completed successfully");
            logger.debug("Results: " + organisations.size());

        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "OrganisationBean: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return organisations;
    }

    /**
     * Lists the current child organisations of ipParent as PersonSearchBean entries tagged
     * ORGANISATION. Each entry holds the manager that StaffHierarchy assigns within ipOrgClass
     * (null when none), the organisation's name and id, and the relationship type. soundexCheck
     * chooses phonetic or substring name matching. A non-null rltshpTypeCode narrows the type, and
     * all=false keeps only children managed by ipManager.
     */
    public ArrayList<PersonSearchBean> searchOrgs(DBAction dbAction,
        Integer ipParent, Integer ipOrgClass, Integer ipManager, boolean all,
        String rltshpTypeCode, String name, boolean soundexCheck)
        throws Exception
    {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Map<Integer, PersonSearchBean> ipEmployeeMaps = null;
        // Current date from i4DateTime for GMT, used for both the StaffHierarchy and IpRltshp
        // windows. Rows with a null EndDate fail the > comparison and are left out.
        Date theDate = new i4DateTime("GMT").getCurrentSQLDate();

        logger.debug("Entering method searchOrgs()");
        try {
            stmt.append("SELECT sh.IpManager, o.OrgName, o.IpOrg, ir.RltshpTypeCode\n");
            stmt.append("FROM Organisation o, IpRltshp ir\n");
            // The class and date conditions sit in the ON clause, so a child with no current
            // StaffHierarchy row is still returned with a null IpManager. Moving them into WHERE
            // would drop such children.
            stmt.append("   LEFT OUTER JOIN StaffHierarchy sh ON (\n");
            stmt.append("      sh.IpOrg = ");
            stmt.append(UtilString.toSQL(ipOrgClass));
            stmt.append("\n      AND sh.IpEmployee = ir.IpChild\n");
            stmt.append("      AND sh.StartDate <= ");
            stmt.append(UtilString.toSQL(theDate));
            stmt.append("\n      AND sh.EndDate > ");
            stmt.append(UtilString.toSQL(theDate));
            stmt.append("\n   )\n");

            stmt.append("WHERE ir.IpParent = ");
            stmt.append(UtilString.toSQL(ipParent));
            stmt.append("\nAND ir.IpChild = o.IpOrg\n");
            stmt.append("AND ir.StartDate <= ");
            stmt.append(UtilString.toSQL(theDate));
            stmt.append("\nAND ir.EndDate > ");
            stmt.append(UtilString.toSQL(theDate));

            // add the criteria here.
            if (soundexCheck){
                if (name != null){
                    // Phonetic mode: the name is upper-cased and trimmed before metaPhone and gets
                    // a trailing %, making a prefix match on Soundex. In either mode a null name
                    // adds no name filter.
                    String criteria = UtilString.metaPhone(name.toUpperCase().trim()) + "%";
                    stmt.append("\nAND o.Soundex LIKE ");
                    stmt.append(UtilString.toSQL(criteria));
                }
            }else{
                if (name != null){
                    // Substring mode wraps the untrimmed name in %, so leading or trailing spaces
                    // in name become part of the pattern.
                    String criteria = "%" + name + "%";
                    stmt.append("\nAND o.orgname LIKE ");
                    stmt.append(UtilString.toSQL(criteria));
                }
            }

            if (rltshpTypeCode != null) {
                stmt.append("\nAND ir.RltshpTypeCode = ");
                stmt.append(UtilString.toSQL(rltshpTypeCode));
            }

            // Testing sh.IpManager in WHERE rejects rows where the outer join found no staff row,
            // because a null IpManager never equals ipManager. With all=false, only children
            // assigned to that manager remain.
            if (!all) {
                stmt.append("\nAND sh.IpManager = ");
                stmt.append(UtilString.toSQL(ipManager));
            }
            stmt.append("\n");
            logger.debug("SELECT SQL: \n" + stmt.toString() + "\n");
            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();
            ipEmployeeMaps = new HashMap<Integer, PersonSearchBean> ();
            PersonSearchBean personBean;
            while (result.next()) {
                // Column 1 is sh.IpManager, which is null when no current staff row joined. The
                // four null arguments are left unset for organisation entries.
                personBean = new PersonSearchBean(ResultSetUtil.getInteger(result.getObject(1)),
                                                         result.getString(2),
                                                         ResultSetUtil.getInteger(result.getObject(3)),
                                                         null,
                                                         result.getString(4), // rltshpTypeCode
                                                         null,
                                                         null,
                                                         null);
                personBean.setSubjectType("ORGANISATION");
                // Rows with the same getIpOrg() value replace one another, so the last row read
                // for an id is kept. For example, a child under two current managers keeps
                // whichever manager came last.
                ipEmployeeMaps.put(personBean.getIpOrg(), personBean);
            }

            logger.debug("Method searchOrgs() completed successfully");
            // The list follows HashMap order, not query order. Returning inside the try still runs
            // the finally block, so the ResultSet is closed after the list is built.
            return new ArrayList<PersonSearchBean>(ipEmployeeMaps.values());
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "PersonSearchBeans: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }
    }

    /**
     * Finds current children of ipParent whose OrgName starts with name. When url is non-blank, it
     * also accepts children whose ExternalURL matches url, either as given or in a scheme-adjusted
     * form. Only IpOrg, OrgName and ExternalURL are set on the returned beans.
     */
    public ArrayList<OrganisationBean> searchOrgsByUrl(DBAction dbAction,
        Integer ipParent, String name, String url)
        throws Exception {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Date theDate = i4DateTime.getCurrentDate("GMT");
        Map<Integer, OrganisationBean> ipOrgMaps = null;

        logger.debug("Entering method searchOrgsByUrl()");
        try {
            stmt.append("SELECT o.IpOrg, o.OrgName, o.ExternalURL\n");
            stmt.append("FROM Organisation o, IpRltshp ir\n");
            stmt.append("WHERE ir.IpParent = ");
            stmt.append(UtilString.toSQL(ipParent));
            stmt.append("\nAND ir.IpChild = o.IpOrg\n");
            stmt.append("AND ir.StartDate <= ");
            stmt.append(UtilString.toSQL(theDate));
            stmt.append("\nAND ir.EndDate > ");
            stmt.append(UtilString.toSQL(theDate));
            // based on name
            stmt.append("\nAND (o.OrgName LIKE ");
            // A null name becomes the pattern null% through string concatenation. The parenthesis
            // opened before OrgName and closed after the URL alternatives keeps the ORs grouped,
            // so the parent and date conditions apply to every alternative.
            stmt.append(UtilString.toSQL(name + "%"));

            if (url != null && url.trim().length() > 0) {

                stmt.append("\nOR o.ExternalURL LIKE ");
                // url is used as a LIKE pattern with no added wildcards, so it matches only stored
                // values equal to it unless it contains % or _.
                stmt.append(UtilString.toSQL(url));

                // check whether a scheme is included or not
                String urlNoScheme;
                if (url.indexOf(':') >= 0)
                    urlNoScheme = url.substring(url.indexOf(':') + 1).replaceFirst("^//", "");
                else
                    urlNoScheme = "http://" + url;

                stmt.append("\nOR o.ExternalURL LIKE ");
                stmt.append(UtilString.toSQL(urlNoScheme));
              }
            stmt.append(")\n");

            logger.debug("SELECT SQL: \n" + stmt.toString() + "\n");
            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();
            OrganisationBean orgBean;
            // keyed by IpOrg to avoid duplicates in the returned list
            ipOrgMaps = new HashMap<Integer, OrganisationBean>();

            while (result.next()) {
                // Built with the no-argument constructor and three setters, so the other fields
                // keep whatever defaults OrganisationBean gives them, and resetEBChangeStat is not
                // called.
                orgBean = new OrganisationBean();
                orgBean.setIpOrg(ResultSetUtil.getInteger(result.getObject(1)));
                orgBean.setOrgName(result.getString(2));
                orgBean.setExternalURL(result.getString(3));
                ipOrgMaps.put(orgBean.getIpOrg(), orgBean);
            }
            logger.debug("Method searchOrgsByUrl() completed successfully");
            // Taken from the map's values, so the list order is not the query's OrgName or row
            // order.
            return new ArrayList<OrganisationBean>(ipOrgMaps.values());
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "PersonSearchBeans: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }
    }

    /**
     * Returns IpOrg to OrgName for the listed ids through one IN query, built as in
     * selectOrganisations(DBAction, Collection). Ids with no row are absent from the map. Each
     * element must be an Integer, or the cast fails inside the try and the exception is logged and
     * rethrown.
     */
    public Map<Integer, String> selectOrgNames(DBAction dbAction,
        Collection ipOrgList) throws Exception {
        StringBuffer stmt = new StringBuffer(1024);
        ResultSet result = null;
        Map<Integer, String> ipOrgNameMaps = null;

        // Checked before the entry log, so a null or empty list returns an empty map with nothing
        // logged and no query run.
        if (ipOrgList == null ||
            ipOrgList.size() == 0) {
            return new HashMap<Integer, String>();
        }

        logger.debug("Entering method selectOrgNames()");

        try {
            stmt.append("SELECT IpOrg, OrgName\n");
            stmt.append("FROM Organisation\n");
            stmt.append("WHERE IpOrg IN (");

            Iterator iter = ipOrgList.iterator();
            boolean firstTime = true;

            while (iter.hasNext()) {
                if (!firstTime)
                    stmt.append(", ");
                stmt.append(UtilString.toSQL((Integer)iter.next()));
                firstTime = false;
            }
            stmt.append(")\n");

            logger.debug("Organisation SELECT SQL: \n" + stmt.toString() + "\n");

            dbAction.setStmtString(stmt.toString());
            result = dbAction.doSelect();

            ipOrgNameMaps = new HashMap<Integer, String>();
            while (result.next()) {
                ipOrgNameMaps.put(ResultSetUtil.getInteger(result.getObject(1)),
                    result.getString(2));
            }

            logger.debug("Method selectOrgNames() completed successfully");
        } catch (Exception exc) {
            logger.error("Errors occured obtaining " +
                "Organisation Details: " + exc.getMessage());
            logger.error("SQL Stmt: \n" + stmt.toString());
            throw exc;
        } finally {
            dbAction.closeResultSet(result);
        }

        return ipOrgNameMaps;
    }
}
