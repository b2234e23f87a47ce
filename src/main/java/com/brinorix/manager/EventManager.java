/*
 * Reads and writes event records in the Event table and its EventArchive copy. It builds SQL text
 * from bean fields and filter values, runs it through a caller-supplied DBAction, and maps result
 * rows back into EventBean objects. There are two ways to create an event: insertEvent writes a
 * bean's columns directly, while the createEvent overloads hand a bean to an EventCreation object
 * looked up through BOFinder, opening, committing and closing their own DBAction only when the
 * caller passes null. Archiving copies old rows to EventArchive and then deletes them from Event,
 * both keyed on one GMT cutoff. The four select methods share a 19-column list whose order must
 * match the EventBean constructor call.
 */
package com.brinorix.manager;

import com.brinorix.data.EventBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;
import com.brinorix.util.EventFilter;
import com.brinorix.util.KeyValuePair;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.StandardEventFilter;
import com.brinorix.util.UtilString;
import com.brinorix.util.YFLogger;
import com.brinorix.util.i4DateTime;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 *  Manager class for EventBeans
 *
 *@version    $Revision: 1.29 $
 */
public class EventManager {

    /**
     *  RCS version marker
     *
     *  @type String
     */
    private static final String rcsVersionId =
        "$Id: EventManager.java,v 1.29 2014/10/08 00:23:27 devuser Exp $";

    /**
     * Shared by every method, the static ones included; the isDebugEnabled checks around the large
     * SQL dumps avoid building those strings when debug logging is off.
     */
    static YFLogger log = YFLogger.getLogger(EventManager.class.getName());


    /**
     *  Insert a new Event into the database.
     */
    public void insertEvent(DBAction dba, EventBean eb) throws Exception {
        // Builds one literal INSERT with all 19 columns, EventId included, so the bean must
        // already carry its key. The caller owns dba: nothing here commits or disconnects it, so
        // the row's fate depends on what the caller does with the connection afterwards.
        StringBuffer sql = new StringBuffer(1024);
        log.debug("Entering method insertEvent()");

        try {

            sql.append("INSERT INTO  Event (");
            sql.append("  EventId, EventTypeCode, GMTDateTime, IpSource");
            sql.append(
                ", SessionId, FinancialTransactionValue, FinancialCommission, FinancialDestinationValue, FinancialTaxValue"
            );
            sql.append(
                ", EventTime, EventDate, EventCode, EventData, ReferenceId"
            );
            sql.append(
                ", UnitId, TomcatSessionId, ReasonCode, ReasonDescription, ContentId ) VALUES ("
            );
            // The VALUES order below mirrors the column list above, one UtilString.toSQL call per
            // column; adding or moving a column means editing both lists in step, or values land
            // in the wrong columns or the statement fails.
            sql.append(UtilString.toSQL(eb.getEventId()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getEventTypeCode()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getGMTDateTime()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getIpSource()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getSessionId()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getFinancialTransactionValue()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getFinancialCommission()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getFinancialDestinationValue()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getFinancialTaxValue()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getEventTime()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getEventDate()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getEventCode()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getEventData()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getReferenceId()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getUnitId()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getTomcatSessionId()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getReasonCode()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getReasonDescription()));
            sql.append(",");
            sql.append(UtilString.toSQL(eb.getContentId()));
            sql.append(")");

            if (log.isDebugEnabled()) {
                log.debug("Event INSERT SQL: \n" + sql.toString() + "\n");
            }

            dba.setStmtString(sql.toString());
            dba.doInsert();

            log.debug("Method insertEvent() completed successfully");
        }
        catch (Exception e) {
            // The SQL logged here may be partial if a bean getter threw while it was being built;
            // the same exception is then rethrown, so the caller still sees the failure.
            log.error("Errors occured inserting into Event: " + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }


    /**
     *  Create an Event on a DBAction.
     */
    public void createEvent(DBAction dba, EventBean eb) throws Exception {
        // A null dba means this call owns the connection: it opens a new DBAction, commits after a
        // successful create and disconnects in finally. A non-null dba belongs to the caller, who
        // must commit and disconnect it. Example: createEvent(null, eb) opens, commits and closes;
        // createEvent(txDba, eb) only adds work to txDba.
        boolean externalConn = (dba != null);

        try {
            log.debug("Creating an Event");
            if (!externalConn) {
                dba = new DBAction();
            }
            // The EventCreation implementation is looked up by the interface's class name on every
            // call; if the registry hands back another type, the cast throws and that error is
            // logged and rethrown like any other.
            EventCreation ec = (EventCreation) BOFinder
                .getInstance()
                .find(EventCreation.class.getName());
            ec.createEvent(dba, eb);
            // Commit only when the connection was opened here, so a caller's transaction is not
            // committed by this method.
            if (!externalConn) {
                dba.commit();
            }
        }
        catch (Exception e) {
            // Errors are logged and rethrown; no rollback is issued here, and an owned connection
            // is only disconnected in finally.
            log.error(e);
            throw e;
        }
        finally {
            // Disconnect errors are logged and swallowed so they cannot replace an exception
            // already thrown from the try block.
            try {
                if (!externalConn && dba != null) {
                    dba.disconnect();
                }
            }
            catch (Exception e) {
                log.error(e);
            }
        }
    }


    /**
     *  Create an Event on a new DBAction.
     */
    public void createEvent(EventBean eb) throws Exception {
        // Passing null makes the two-argument overload open, commit and close its own DBAction for
        // this single event.
        createEvent((DBAction) null, eb);
    }
    
    /**
     * Flattens the map into key=value pairs joined by commas, in the map's own iteration order,
     * and passes the text on as event data. Example: a LinkedHashMap {user=7, op=null} gives
     * "user=7,op=null", since StringBuffer renders a null value as "null"; a null map gives an
     * empty string. No escaping is applied to ',' or '=' inside keys or values.
     */
    public static void createEvent( 
        DBAction dba,
        String   eventTypeCode, 
        String   eventCode, 
        Map<String, Object> data, 
        Integer  fkreCompanyIpId, 
        Integer  errorUserId, 
        Integer  fkPartnerId, 
        String   tomcatSessionId,
        Integer  fkMessageId ) 
    {
        StringBuffer eventBuf = new StringBuffer();
        
        if (null != data) {
            // firstEntry puts a comma before every entry except the first, so the text has no
            // leading or trailing separator.
            boolean firstEntry = true;
    
            for (String key : data.keySet()) {
                if (firstEntry) {
                    firstEntry = false;
                } else {
                    eventBuf.append(",");
                }
                eventBuf.append( key );
                eventBuf.append("=");
                eventBuf.append( data.get(key) );        
            }
        }
      
        // Delegates to the String overload, which does all connection handling and catches every
        // error, so this method never throws either.
        createEvent(    
            dba,
            eventTypeCode,
            eventCode,
            eventBuf.toString(),
            fkreCompanyIpId,
            errorUserId,
            fkPartnerId,
            tomcatSessionId,
            fkMessageId );
    }
    
    /**
     * Same flattening as the Map overload but over KeyValuePair items in the collection's
     * iteration order, so repeated keys stay as separate pairs. Example: pairs (a,1) and (a,2)
     * give "a=1,a=2"; a null collection gives an empty string.
     */
    public static void createEvent( 
        DBAction dba,
        String   eventTypeCode, 
        String   eventCode, 
        Collection<KeyValuePair<Object>>  data,
        Integer  fkreCompanyIpId,
        Integer  errorUserId,
        Integer  fkPartnerId,
        String   tomcatSessionId,
        Integer  fkMessageId ) 
        
    {
        StringBuffer eventBuf = new StringBuffer();
        
        if (null != data) {
            boolean firstEntry = true;
    
            for (KeyValuePair<Object> pair : data) {
                if (firstEntry) {
                    firstEntry = false;
                } else {
                    eventBuf.append(",");
                }
                eventBuf.append( pair.getKey() );
                eventBuf.append("=");
                // String.valueOf turns a null value into the text "null" instead of failing.
                eventBuf.append( String.valueOf(pair.getValue()) );        
            }
        }
      
        createEvent(    
            dba,
            eventTypeCode,
            eventCode,
            eventBuf.toString(),
            fkreCompanyIpId,
            errorUserId,
            fkPartnerId,
            tomcatSessionId,
            fkMessageId );
    }
    
    
    /**
     * Builds an EventBean from the arguments and passes it to the EventCreation implementation,
     * with the same connection rule as the instance overload: a null dba means a new DBAction is
     * opened, committed and closed here. Unlike that overload, every exception is logged and
     * printed rather than thrown, so callers get no signal when the event is not recorded.
     */
    public static void createEvent(
        DBAction dba,
        String eventTypeCode, 
        String eventCode, 
        String eventData,
        Integer  fkreCompanyIpId,
        Integer  errorUserId,
        Integer  fkPartnerId,
        String   tomcatSessionId,
        Integer  fkMessageId ) 
    {
        // tempDba leaves the caller's reference untouched and lets finally tell whether a
        // connection was really opened; if new DBAction() throws, it stays null and no disconnect
        // is tried.
        DBAction tempDba = null;
        boolean externalConn = (dba != null);

        log.debug("Entering createEvent()");
        try {
            if (!externalConn) {
                tempDba = new DBAction();
            } else {
                tempDba = dba;
            }
            EventCreation ec = (EventCreation) BOFinder
                .getInstance()
                .find(EventCreation.class.getName());
            EventBean eb = new EventBean();
            // Parameters map onto bean fields as coded: fkreCompanyIpId to IpSource, errorUserId
            // to ReferenceId, fkPartnerId to UnitId, tomcatSessionId to SessionId, eventData to
            // EventData and fkMessageId to ContentId. EventId, GMTDateTime, the financial fields
            // and the TomcatSessionId field are not set here.
            eb.setEventTypeCode(eventTypeCode);
            eb.setEventCode(eventCode);
            eb.setIpSource(fkreCompanyIpId);
            eb.setReferenceId(errorUserId);
            eb.setUnitId(fkPartnerId);
            eb.setSessionId(tomcatSessionId);
            eb.setEventData(eventData);
            eb.setContentId(fkMessageId);
            ec.createEvent(tempDba, eb);
            // Commit only an owned connection; a caller's dba is left for the caller to commit.
            if (!externalConn) {
                tempDba.commit();
            }
        }
        catch (Exception e) {
            // The exception is swallowed here: the method returns normally, and the completion
            // message below is logged whether or not the event was created.
            log.error("Error: " + e);
            e.printStackTrace();
        }
        finally {
            try {
                if (!externalConn && tempDba != null) {
                    tempDba.disconnect();
                }
            }
            catch (Exception e) {
                log.error(e);
            }
        }
        log.debug("createEvent() completed successfully");
    }    

    /**
     *  Get the minimum and maximum EventIds and GMT DateTimes for all Events
     */
    public Map<String, Object> selectEventStatistics(DBAction dba)
        throws Exception
    {
        // Reads one aggregate row over Event and stores its four values under MINEVENTID,
        // MINGMTDATETIME, MAXEVENTID and MAXGMTDATETIME. It runs on the caller's dba and neither
        // commits nor disconnects it.
        StringBuffer sql = new StringBuffer(1024);
        Map<String, Object> stats;
        ResultSet rs = null;
        log.debug("Entering method eventStatistics()");

        try {
            sql.append("SELECT MIN(EventId), MIN(GMTDateTime), ");
            sql.append("MAX(EventId), MAX(GMTDateTime)\n");
            sql.append("FROM Event\n");
            // Rows stamped with GMTDateTime 0 are left out, so they play no part in either the
            // minimum or the maximum.
            sql.append("WHERE GMTDateTime != 0\n");

            log.debug("Event SELECT SQL: \n" + sql.toString() + "\n");

            dba.setStmtString(sql.toString());
            rs = dba.doSelect();
            stats = new HashMap<String, Object>();

            // An aggregate query without GROUP BY returns one row even when nothing matches, with
            // SQL NULL in each column; the map is filled from that row and stays empty only if no
            // row comes back at all.
            if (rs.next()) {
                // Positions follow the SELECT list: 1 and 3 are EventIds read as Integer, and 2
                // and 4 are GMTDateTime values read as BigDecimal.
                stats.put("MINEVENTID", ResultSetUtil.getInteger(rs.getObject(1)));
                stats.put("MINGMTDATETIME", ResultSetUtil.getBigDecimal(rs.getObject(2)));
                stats.put("MAXEVENTID", ResultSetUtil.getInteger(rs.getObject(3)));
                stats.put("MAXGMTDATETIME", ResultSetUtil.getBigDecimal(rs.getObject(4)));
            }

            log.debug("Method eventStatistics() completed successfully");
            return stats;
        }
        catch (Exception e) {
            log.error(
                "Errors occured obtaining EventBean: " + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            // Runs even when doSelect threw, in which case rs is still null.
            dba.closeResultSet(rs);
        }
    }


    /**
     *  Get the minimum and maximum EventIds and GMT DateTimes for
     *  all EventArchive records
     */
    public Map<String, Object> selectEventArchiveStatistics(DBAction dba)
        throws Exception
    {
        // Same query, filter on zero timestamps and map keys as selectEventStatistics but over
        // EventArchive, so the two maps can be compared key by key.
        StringBuffer sql = new StringBuffer(1024);
        Map<String, Object> stats;
        ResultSet rs = null;
        log.debug("Entering method eventArchiveStatistics()");

        try {
            sql.append("SELECT MIN(EventId), MIN(GMTDateTime), ");
            sql.append("MAX(EventId), MAX(GMTDateTime)\n");
            sql.append("FROM EventArchive\n");
            sql.append("WHERE GMTDateTime != 0\n");

            log.debug("EventArchive SELECT SQL: \n" + sql.toString() + "\n");

            dba.setStmtString(sql.toString());
            rs = dba.doSelect();
            stats = new HashMap<String, Object>();

            if (rs.next()) {
                stats.put("MINEVENTID", ResultSetUtil.getInteger(rs.getObject(1)));
                stats.put("MINGMTDATETIME", ResultSetUtil.getBigDecimal(rs.getObject(2)));
                stats.put("MAXEVENTID", ResultSetUtil.getInteger(rs.getObject(3)));
                stats.put("MAXGMTDATETIME", ResultSetUtil.getBigDecimal(rs.getObject(4)));
            }

            log.debug("Method eventArchiveStatistics() completed successfully");
            return stats;
        }
        catch (Exception e) {
            log.error(
                "Errors occured obtaining EventArchive stats: " +
                    e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            dba.closeResultSet(rs);
        }
    }


    /**
     *  Archive all Events older than given number of days.
     */
    public int archiveEvents(DBAction dba, int days) throws Exception {
        StringBuffer sql;
        int nInserted, nDeleted;
        GregorianCalendar cutoffTime;
        BigDecimal cutoff;

        // Avoid unexpected results if days parm is negative
        if (days <= 0) {
            // A days value of 0 also returns here, so a result of 0 covers both a rejected
            // argument and a run that moved nothing.
            return 0;
        }

        log.debug("Entering method archiveEvents()");
        sql = new StringBuffer(1024);
        // The cutoff is the current GMT time minus the given number of days. It is computed once
        // and used by both statements so the copy and the delete select by the same boundary.
        // Example: with days = 30, every Event whose GMTDateTime is earlier than this moment 30
        // days ago is copied and then deleted.
        cutoffTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cutoffTime.add(Calendar.DAY_OF_YEAR, -days);
        // i4DateTime turns the calendar into the BigDecimal value that GMTDateTime is compared
        // against in both statements.
        cutoff = i4DateTime.getAsYYMMDDhhmmss(cutoffTime);

        try {

            // Build EventArchive insert
            sql.append(
                "INSERT INTO EventArchive (EventId, IpSource, EventTypeCode, EventCode,\n"
            );
            sql.append(
                "   GMTDateTime, EventDate, EventTime, EventData, FinancialTransactionValue,\n"
            );
            sql.append(
                "   FinancialCommission, FinancialDestinationValue, FinancialTaxValue,\n"
            );
            sql.append(
                "   SessionId, UnitId, ReferenceId, TomcatSessionId, ReasonCode,\n"
            );
            sql.append("   ReasonDescription, ContentId)\n");
            sql.append(
                "SELECT EventId, IpSource, EventTypeCode, EventCode,\n"
            );
            sql.append(
                "   GMTDateTime, EventDate, EventTime, EventData, FinancialTransactionValue,\n"
            );
            sql.append(
                "   FinancialCommission, FinancialDestinationValue, FinancialTaxValue,\n"
            );
            sql.append(
                "   SessionId, UnitId, ReferenceId, TomcatSessionId, ReasonCode,\n"
            );
            sql.append("   ReasonDescription, ContentId\n");
            sql.append("FROM Event\n");
            // Strict less-than: a row stamped exactly at the cutoff stays in Event.
            sql.append("WHERE GMTDateTime < ");
            sql.append(UtilString.toSQL(cutoff));

            if (log.isDebugEnabled()) {
                log.debug("EventArchive INSERT SQL: \n" + sql.toString() +
                    "\n");
            }

            dba.setStmtString(sql.toString());
            // The copy runs before the delete so rows reach EventArchive before they leave Event;
            // reversing the order would remove rows that were never copied. No commit happens
            // here, so keeping both statements in one unit of work is up to the caller through
            // dba.
            nInserted = dba.doUpdate();

            log.debug(nInserted + " rows inserted");

            // Build Event delete
            sql = new StringBuffer(1024);
            sql.append("DELETE FROM Event\n");
            sql.append("WHERE GMTDateTime < ");
            sql.append(UtilString.toSQL(cutoff));

            if (log.isDebugEnabled()) {
                log.debug("Event DELETE SQL: \n" + sql.toString() + "\n");
            }

            dba.setStmtString(sql.toString());
            nDeleted = dba.doUpdate();

            log.debug(nDeleted + " rows deleted");

            // Handle differences
            if (nInserted != nDeleted) {
                log.warn(nInserted +
                    " rows inserted into EventArchive, but " + nDeleted +
                    " rows deleted from Event");
            }

            log.debug("Method archiveEvents() completed successfully");
            return nDeleted;
        }
        catch (Exception e) {
            log.error("Errors occured archiving Events: " + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }


    /**
     *  Delete all archived Events older than given number of days.
     *
     *  Make sure you're actually sure before you call this method!
     */
    public int deleteArchivedEvents(DBAction dba, int days) throws Exception {
        StringBuffer sql;
        int nDeleted;
        GregorianCalendar cutoffTime;
        BigDecimal cutoff;

        // Avoid unexpected results if days parm is negative
        if (days <= 0) {
            return 0;
        }

        // Uses the same cutoff rule as archiveEvents, GMT now minus days with strict less-than,
        // but on EventArchive; the rows it removes are not copied anywhere first.
        log.debug("Entering method deleteArchivedEvents()");
        sql = new StringBuffer(1024);
        cutoffTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cutoffTime.add(Calendar.DAY_OF_YEAR, -days);
        cutoff = i4DateTime.getAsYYMMDDhhmmss(cutoffTime);

        try {

            sql.append("DELETE FROM EventArchive\n");
            sql.append("WHERE GMTDateTime < ");
            sql.append(UtilString.toSQL(cutoff));

            if (log.isDebugEnabled()) {
                log.debug("EventArchive DELETE SQL: \n" + sql.toString() +
                    "\n");
            }

            dba.setStmtString(sql.toString());
            // Returns the count reported by doUpdate; nothing is committed here, so the caller
            // decides whether the delete stands.
            nDeleted = dba.doUpdate();

            log.debug("Method deleteArchivedEvents() completed successfully");
            log.debug(nDeleted + " rows deleted");
            return nDeleted;
        }
        catch (Exception e) {
            log.error(
                "Errors occured deleting archived events: " + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }


    /**
     *  Returns a List<EventBean> matching the given criteria.
     */
    public List<EventBean> selectEvents(DBAction dba, BigDecimal minGMT, BigDecimal maxGMT, EventFilter filter)
        throws Exception
    {
        // Builds a SELECT over Event with a GMTDateTime range, optional filter clauses and a fixed
        // exclusion of SYSTEMTASK rows, ordered by EventId, and turns each row into an EventBean.
        // minGMT is always the lower bound, while a null maxGMT leaves the range open at the top.
        // Example: minGMT set, maxGMT null and no filter returns every non-SYSTEMTASK Event at or
        // after minGMT.
        StringBuffer sql = new StringBuffer(1024);
        List<EventBean> events;
        EventBean eb;
        ResultSet rs = null;
        log.debug("Entering method selectEvents()");

        try {
            // Build SELECT statement
            sql.append("SELECT EventId, EventTypeCode, GMTDateTime, IpSource,\n");
            sql.append("   SessionId, FinancialTransactionValue, FinancialCommission,\n");
            sql.append("   FinancialDestinationValue, FinancialTaxValue,\n");
            sql.append("   EventTime, EventDate, EventCode, EventData, ReferenceId,\n");
            sql.append("   UnitId, TomcatSessionId, ReasonCode, ReasonDescription, ContentId\n");
            sql.append("FROM Event\n");
            sql.append("WHERE GMTDateTime >= ");
            sql.append(UtilString.toSQL(minGMT));

            if (maxGMT != null) {
                sql.append("\nAND GMTDateTime <= ");
                sql.append(UtilString.toSQL(maxGMT));
            }

            // Only StandardEventFilter is understood; a null filter or any other EventFilter
            // implementation adds no clauses, so its criteria are not applied.
            if (null != filter && filter instanceof StandardEventFilter) {
                StandardEventFilter stdfilter = (StandardEventFilter)filter;

	            if (stdfilter.getEventTypeCode() != null) {
	                sql.append("\nAND EventTypeCode = ");
	                sql.append(UtilString.toSQL(stdfilter.getEventTypeCode()));
	            }
	
	            if (stdfilter.getEventCode() != null) {
	                sql.append("\nAND EventCode = ");
	                sql.append(UtilString.toSQL(stdfilter.getEventCode()));
	            }
	
	            if (stdfilter.getIpSource() != null) {
	                sql.append("\nAND IpSource = ");
	                sql.append(UtilString.toSQL(stdfilter.getIpSource()));
	            }

                // A null or empty list adds no clause, which also keeps the SQL from containing an
                // empty IN () list; elements are rendered through UtilString.toSQL and separated
                // by ", ".
                if (stdfilter.getContentIds() != null && !stdfilter.getContentIds().isEmpty()) {
                    sql.append("\nAND ContentId IN (");
                    for (int idx=0; idx<stdfilter.getContentIds().size(); idx++) {
                        if (idx != 0) {
                            sql.append(", ");
                        }
                        sql.append(UtilString.toSQL(stdfilter.getContentIds().get(idx)));
                    }
                    sql.append(")");
                }

                // Combined with an EventCode equality that names one of the omitted codes, this
                // clause makes the result empty.
                if (stdfilter.getOmitEventCodeList() != null && !stdfilter.getOmitEventCodeList().isEmpty()) {
                    sql.append("\nAND EventCode NOT IN (");
                    for (int idx=0; idx<stdfilter.getOmitEventCodeList().size(); idx++) {
                        if (idx != 0) {
                            sql.append(", ");
                        }
                        sql.append(UtilString.toSQL(stdfilter.getOmitEventCodeList().get(idx)));
                    }
                    sql.append(")");
                }
	
            }
            
            // Appended after the filter clauses, so SYSTEMTASK events are excluded even when the
            // filter asks for that type code.
            sql.append("\nAND EventTypeCode != 'SYSTEMTASK'");
            sql.append("\nORDER BY EventId\n");

            if (log.isDebugEnabled()) {
                log.debug("Event SELECT SQL: \n" + sql.toString() + "\n");
            }

            dba.setStmtString(sql.toString());
            rs = dba.doSelect();
            events = new ArrayList<EventBean>();
            eb = null;

            while (rs.next()) {
                // Arguments follow the 19 SELECT columns one to one; moving a column in the SELECT
                // list needs the same move here. Numeric columns go through ResultSetUtil, text
                // columns use getString, and column 11, EventDate, uses getDate.
                eb = new EventBean(
                    ResultSetUtil.getInteger(rs.getObject(1)),
                    rs.getString(2),
                    ResultSetUtil.getBigDecimal(rs.getObject(3)),
                    ResultSetUtil.getInteger(rs.getObject(4)),
                    rs.getString(5),
                    ResultSetUtil.getBigDecimal(rs.getObject(6)),
                    ResultSetUtil.getBigDecimal(rs.getObject(7)),
                    ResultSetUtil.getBigDecimal(rs.getObject(8)),
                    ResultSetUtil.getBigDecimal(rs.getObject(9)),
                    ResultSetUtil.getInteger(rs.getObject(10)),
                    rs.getDate(11),
                    rs.getString(12),
                    rs.getString(13),
                    ResultSetUtil.getInteger(rs.getObject(14)),
                    ResultSetUtil.getInteger(rs.getObject(15)),
                    rs.getString(16),
                    rs.getString(17),
                    rs.getString(18),
                    ResultSetUtil.getInteger(rs.getObject(19)));

                // Each bean's change status is reset after it is filled from the row and before it
                // joins the list.
                eb.resetEBChangeStat();
                events.add(eb);
            }

            log.debug("Method selectEvents() completed successfully");
            log.debug(events.size() + " rows returned");
            return events;
        }
        catch (Exception e) {
            log.error("Errors occured obtaining EventBeans: "
                + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            // Runs on success and failure alike; rs is null if doSelect threw.
            dba.closeResultSet(rs);
        }
    }


    /**
     *  Returns a List<EventBean> matching the given criteria.
     */
    public List<EventBean> selectArchivedEvents(DBAction dba, BigDecimal minGMT,
        BigDecimal maxGMT, EventFilter filter)
        throws Exception
    {
        // Same query shape, filter handling and row mapping as selectEvents but over EventArchive,
        // with one difference: the upper bound is always written, unlike selectEvents where a null
        // maxGMT drops it.
        StringBuffer sql = new StringBuffer(1024);
        List<EventBean> events;
        EventBean eb;
        ResultSet rs = null;
        log.debug("Entering method selectArchivedEvents()");

        try {
            // Build SELECT statement
            sql.append(
                "SELECT EventId, EventTypeCode, GMTDateTime, IpSource,\n"
            );
            sql.append(
                "   SessionId, FinancialTransactionValue, FinancialCommission,\n"
            );
            sql.append(
                "   FinancialDestinationValue, FinancialTaxValue,\n"
            );
            sql.append(
                "   EventTime, EventDate, EventCode, EventData, ReferenceId,\n"
            );
            sql.append(
                "   UnitId, TomcatSessionId, ReasonCode, ReasonDescription, ContentId\n"
            );
            sql.append("FROM EventArchive\n");
            sql.append("WHERE GMTDateTime >= ");
            sql.append(UtilString.toSQL(minGMT));

            sql.append("\nAND GMTDateTime <= ");
            sql.append(UtilString.toSQL(maxGMT));

            // As in selectEvents, a null filter or a filter other than StandardEventFilter adds
            // nothing.
            if (null != filter && filter instanceof StandardEventFilter) {
                StandardEventFilter sf = (StandardEventFilter)filter;

	            if (sf.getEventTypeCode() != null) {
	                sql.append("\nAND EventTypeCode = ");
	                sql.append(UtilString.toSQL(sf.getEventTypeCode()));
	            }
	
	            if (sf.getEventCode() != null) {
	                sql.append("\nAND EventCode = ");
	                sql.append(UtilString.toSQL(sf.getEventCode()));
	            }
	
	            if (sf.getIpSource() != null) {
	                sql.append("\nAND IpSource = ");
	                sql.append(UtilString.toSQL(sf.getIpSource()));
	            }
	
                if (sf.getContentIds() != null && !sf.getContentIds().isEmpty()) {
                    sql.append("\nAND ContentId IN (");
                    for (int idx=0; idx<sf.getContentIds().size(); idx++) {
                        if (idx != 0) {
                            sql.append(", ");
                        }
                        sql.append(UtilString.toSQL(sf.getContentIds().get(idx)));
                    }
                    sql.append(")");
                }

                if (sf.getOmitEventCodeList() != null && !sf.getOmitEventCodeList().isEmpty()) {
                    sql.append("\nAND EventCode NOT IN (");
                    for (int idx=0; idx<sf.getOmitEventCodeList().size(); idx++) {
                        if (idx != 0) {
                            sql.append(", ");
                        }
                        sql.append(UtilString.toSQL(sf.getOmitEventCodeList().get(idx)));
                    }
                    sql.append(")");
                }

            }
            
            // Appended regardless of the filter, so archived SYSTEMTASK rows are excluded here as
            // well.
            sql.append("\nAND EventTypeCode != 'SYSTEMTASK'");
            sql.append("\nORDER BY EventId\n");

            if (log.isDebugEnabled()) {
                log.debug("EventArchive SELECT SQL: \n" + sql.toString() +
                    "\n");
            }

            dba.setStmtString(sql.toString());
            rs = dba.doSelect();
            events = new ArrayList<EventBean>();
            eb = null;

            while (rs.next()) {
                // The mapping is identical to selectEvents; a column change must be kept in step
                // across all four select methods.
                eb = new EventBean(
                    ResultSetUtil.getInteger(rs.getObject(1)),
                    rs.getString(2),
                    ResultSetUtil.getBigDecimal(rs.getObject(3)),
                    ResultSetUtil.getInteger(rs.getObject(4)),
                    rs.getString(5),
                    ResultSetUtil.getBigDecimal(rs.getObject(6)),
                    ResultSetUtil.getBigDecimal(rs.getObject(7)),
                    ResultSetUtil.getBigDecimal(rs.getObject(8)),
                    ResultSetUtil.getBigDecimal(rs.getObject(9)),
                    ResultSetUtil.getInteger(rs.getObject(10)),
                    rs.getDate(11),
                    rs.getString(12),
                    rs.getString(13),
                    ResultSetUtil.getInteger(rs.getObject(14)),
                    ResultSetUtil.getInteger(rs.getObject(15)),
                    rs.getString(16),
                    rs.getString(17),
                    rs.getString(18),
                    ResultSetUtil.getInteger(rs.getObject(19)));

                eb.resetEBChangeStat();
                events.add(eb);
            }

            log.debug("Method selectArchivedEvents() completed successfully");
            log.debug(events.size() + " rows returned");
            return events;
        }
        catch (Exception e) {
            log.error("Errors occured obtaining EventBeans: "
                + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            dba.closeResultSet(rs);
        }
    }

    /**
     *  Returns a List<EventBean> matching the given eventcode.
     */
    public List<EventBean> selectEventsGeneric(DBAction dba, StandardEventFilter filter, int maxReturned, boolean orderByGmt)
        throws Exception
    {
        // Looks up Event rows by a required event code plus optional filter clauses, with no GMT
        // range and no SYSTEMTASK exclusion, and hands maxReturned to doSelect. filter must not be
        // null, since its getters are called without a check.
        StringBuffer sql = new StringBuffer(1024);
        List<EventBean> events;
        EventBean eb;
        ResultSet rs = null;
        log.debug("Entering method selectEventsGeneric()");

        try {
            // Build SELECT statement
            sql.append("SELECT EventId, EventTypeCode, GMTDateTime, IpSource,\n");
            sql.append("   SessionId, FinancialTransactionValue, FinancialCommission,\n");
            sql.append("   FinancialDestinationValue, FinancialTaxValue,\n");
            sql.append("   EventTime, EventDate, EventCode, EventData, ReferenceId,\n");
            sql.append("   UnitId, TomcatSessionId, ReasonCode, ReasonDescription, ContentId\n");
            sql.append("FROM Event\n");
            sql.append("WHERE EventCode = ");
            // The event code is written unconditionally, so what a null code yields depends on
            // UtilString.toSQL; the other fields only add clauses when set.
            sql.append(UtilString.toSQL(filter.getEventCode()));

            if (filter.getEventTypeCode() != null) {
                sql.append("\nAND EventTypeCode = ");
                sql.append(UtilString.toSQL(filter.getEventTypeCode()));
            }

            if (filter.getIpSource() != null) {
                sql.append("\nAND IpSource = ");
                sql.append(UtilString.toSQL(filter.getIpSource()));
            }

            if (filter.getContentIds() != null && !filter.getContentIds().isEmpty()) {
                sql.append("\nAND ContentId IN (");
                for (int idx=0; idx<filter.getContentIds().size(); idx++) {
                    if (idx != 0) {
                        sql.append(", ");
                    }
                    sql.append(UtilString.toSQL(filter.getContentIds().get(idx)));
                }
                sql.append(")");
            }

            // Listing the required event code here as well leaves no row that can match.
            if (filter.getOmitEventCodeList() != null && !filter.getOmitEventCodeList().isEmpty()) {
                sql.append("\nAND EventCode NOT IN (");
                for (int idx=0; idx<filter.getOmitEventCodeList().size(); idx++) {
                    if (idx != 0) {
                        sql.append(", ");
                    }
                    sql.append(UtilString.toSQL(filter.getOmitEventCodeList().get(idx)));
                }
                sql.append(")");
            }

            // orderByGmt sorts newest first by GMTDateTime; otherwise rows come in ascending
            // EventId order. Example: with orderByGmt true and maxReturned 10, if doSelect stops
            // after that many rows, the caller gets the ten latest matching events.
            if (orderByGmt) {
                sql.append("\nORDER BY GMTDATETIME desc\n");
            }
            else {
                sql.append("\nORDER BY EventId\n");
            }

            if (log.isDebugEnabled()) {
                log.debug("Event SELECT SQL: \n" + sql.toString() + "\n");
            }

            dba.setStmtString(sql.toString());
            // This overload of doSelect takes the row limit; the other select methods use the one
            // without it.
            rs = dba.doSelect(maxReturned);
            events = new ArrayList<EventBean>();
            eb = null;

            while (rs.next()) {
                eb = new EventBean(
                    ResultSetUtil.getInteger(rs.getObject(1)),
                    rs.getString(2),
                    ResultSetUtil.getBigDecimal(rs.getObject(3)),
                    ResultSetUtil.getInteger(rs.getObject(4)),
                    rs.getString(5),
                    ResultSetUtil.getBigDecimal(rs.getObject(6)),
                    ResultSetUtil.getBigDecimal(rs.getObject(7)),
                    ResultSetUtil.getBigDecimal(rs.getObject(8)),
                    ResultSetUtil.getBigDecimal(rs.getObject(9)),
                    ResultSetUtil.getInteger(rs.getObject(10)),
                    rs.getDate(11),
                    rs.getString(12),
                    rs.getString(13),
                    ResultSetUtil.getInteger(rs.getObject(14)),
                    ResultSetUtil.getInteger(rs.getObject(15)),
                    rs.getString(16),
                    rs.getString(17),
                    rs.getString(18),
                    ResultSetUtil.getInteger(rs.getObject(19)));

                // Change status is reset per bean, as in selectEvents.
                eb.resetEBChangeStat();
                events.add(eb);
            }

            log.debug("Method selectEventsGeneric() completed successfully");
            log.debug(events.size() + " rows returned");
            return events;
        }
        catch (Exception e) {
            log.error("Errors occured obtaining EventBeans: "
                + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            dba.closeResultSet(rs);
        }
    }

    /**
     *  Returns a List<EventBean> matching the given eventcode.
     */
    public List<EventBean> selectEventArchiveGeneric(DBAction dba, StandardEventFilter filter, int maxReturned, boolean orderByGmt)
        throws Exception
    {
        // Mirror of selectEventsGeneric over EventArchive: the same required event code, optional
        // clauses, ordering choice, row limit and non-null filter requirement.
        StringBuffer sql = new StringBuffer(1024);
        List<EventBean> events;
        EventBean eb;
        ResultSet rs = null;
        log.debug("Entering method selectEventArchiveGeneric()");

        try {
            // Build SELECT statement
            sql.append("SELECT EventId, EventTypeCode, GMTDateTime, IpSource,\n");
            sql.append("   SessionId, FinancialTransactionValue, FinancialCommission,\n");
            sql.append("   FinancialDestinationValue, FinancialTaxValue,\n");
            sql.append("   EventTime, EventDate, EventCode, EventData, ReferenceId,\n");
            sql.append("   UnitId, TomcatSessionId, ReasonCode, ReasonDescription, ContentId\n");
            sql.append("FROM EventArchive\n");
            sql.append("WHERE EventCode = ");
            sql.append(UtilString.toSQL(filter.getEventCode()));

            if (filter.getEventTypeCode() != null) {
                sql.append("\nAND EventTypeCode = ");
                sql.append(UtilString.toSQL(filter.getEventTypeCode()));
            }

            if (filter.getIpSource() != null) {
                sql.append("\nAND IpSource = ");
                sql.append(UtilString.toSQL(filter.getIpSource()));
            }

            if (filter.getContentIds() != null && !filter.getContentIds().isEmpty()) {
                sql.append("\nAND ContentId IN (");
                for (int idx=0; idx<filter.getContentIds().size(); idx++) {
                    if (idx != 0) {
                        sql.append(", ");
                    }
                    sql.append(UtilString.toSQL(filter.getContentIds().get(idx)));
                }
                sql.append(")");
            }

            if (filter.getOmitEventCodeList() != null && !filter.getOmitEventCodeList().isEmpty()) {
                sql.append("\nAND EventCode NOT IN (");
                for (int idx=0; idx<filter.getOmitEventCodeList().size(); idx++) {
                    if (idx != 0) {
                        sql.append(", ");
                    }
                    sql.append(UtilString.toSQL(filter.getOmitEventCodeList().get(idx)));
                }
                sql.append(")");
            }

            if (orderByGmt) {
                sql.append("\nORDER BY GMTDATETIME desc\n");
            }
            else {
                sql.append("\nORDER BY EventId\n");
            }

            if (log.isDebugEnabled()) {
                log.debug("Event SELECT SQL: \n" + sql.toString() + "\n");
            }

            dba.setStmtString(sql.toString());
            // maxReturned is passed through unchanged, as in selectEventsGeneric.
            rs = dba.doSelect(maxReturned);
            events = new ArrayList<EventBean>();
            eb = null;

            while (rs.next()) {
                eb = new EventBean(
                    ResultSetUtil.getInteger(rs.getObject(1)),
                    rs.getString(2),
                    ResultSetUtil.getBigDecimal(rs.getObject(3)),
                    ResultSetUtil.getInteger(rs.getObject(4)),
                    rs.getString(5),
                    ResultSetUtil.getBigDecimal(rs.getObject(6)),
                    ResultSetUtil.getBigDecimal(rs.getObject(7)),
                    ResultSetUtil.getBigDecimal(rs.getObject(8)),
                    ResultSetUtil.getBigDecimal(rs.getObject(9)),
                    ResultSetUtil.getInteger(rs.getObject(10)),
                    rs.getDate(11),
                    rs.getString(12),
                    rs.getString(13),
                    ResultSetUtil.getInteger(rs.getObject(14)),
                    ResultSetUtil.getInteger(rs.getObject(15)),
                    rs.getString(16),
                    rs.getString(17),
                    rs.getString(18),
                    ResultSetUtil.getInteger(rs.getObject(19)));

                // Change status is reset per bean before it is added, as in the other select
                // methods.
                eb.resetEBChangeStat();
                events.add(eb);
            }

            log.debug("Method selectEventArchiveGeneric() completed successfully");
            log.debug(events.size() + " rows returned");
            return events;
        }
        catch (Exception e) {
            log.error("Errors occured obtaining EventBeans: "
                + e.getMessage());
            log.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
        finally {
            // Closes the result set whether or not the loop finished; rs is null if doSelect
            // threw.
            dba.closeResultSet(rs);
        }
    }

}
