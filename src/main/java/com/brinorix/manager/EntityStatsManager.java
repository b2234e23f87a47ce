/*
 * Maintains per-entity counters and metadata in the EntityStats table, keyed by the pair EntityId
 * and EntityTypeCode. Every method is static and builds one SQL statement as text, with values
 * rendered by UtilString.toSQL. It passes that text to the caller's DBAction through setStmtString
 * and runs it with doSelect, doUpdate or doInsert. insertEntityStats creates a row, and
 * selectEntityStats reads one back into an EntityStatsBean. The update methods change single
 * columns or counters in place, so they affect nothing until a row exists for that key. Errors are
 * logged along with the SQL built so far and rethrown unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.EntityStatsBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.ResultSet;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class EntityStatsManager {

	private static final String cvsRevision =
		"$Id: EntityStatsManager.java,v 1.11 2010/12/20 04:19:40 rroe Exp $";

	static Logger logger = Logger.getLogger(TextEntityManager.class.getName());

    /**
     * Reads the row for the given EntityId and EntityTypeCode into a new EntityStatsBean, or
     * returns null when none matches; if several rows match, only the first is used.
     */
    public static EntityStatsBean selectEntityStats(Integer entityId, String entityTypeCode,
            DBAction action) throws Exception {
        ResultSet rs = null;

        logger.debug("Entering method selectTextEntity()");

        StringBuffer sb = new StringBuffer();

        try {

            // Build query
            sb.append("SELECT EntityTypeCode, EntityId, ReadCount, WriteCount, FollowerCount,\n");
            sb
                    .append("   IpCreator, IpLastModifier, StartDate, LastModifiedDate, PopularityData\n");
            sb.append("FROM EntityStats\n");
           
            // Lines of this SQL end with a newline so the debug and error logs show one clause per
            // line; the newlines do not change what the statement selects.
            sb.append("WHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));

            logger.debug(sb.toString());
            action.setStmtString(sb.toString());

            rs = action.doSelect();

            EntityStatsBean bean = null;

            if (rs.next()) {

                // Columns are taken by position: 1 is EntityTypeCode as a String; 2 to 7 are
                // EntityId, the three counters and the two Ip columns as Integer; 8 and 9 are the
                // dates as Timestamp; 10 is PopularityData as a String. The SELECT lists
                // EntityTypeCode before EntityId, the reverse of the INSERT order, and these
                // positions follow the SELECT.
                bean = new EntityStatsBean(rs.getString(1),
                        ResultSetUtil.getInteger(rs.getObject(2)),
                        ResultSetUtil.getInteger(rs.getObject(3)),
                        ResultSetUtil.getInteger(rs.getObject(4)),
                        ResultSetUtil.getInteger(rs.getObject(5)),
                        ResultSetUtil.getInteger(rs.getObject(6)),
                        ResultSetUtil.getInteger(rs.getObject(7)),
                        rs.getTimestamp(8), rs.getTimestamp(9), rs
                                .getString(10));

                bean.resetEBChangeStat();
            }

            logger.info("Exiting method selectTextEntity() successfully");

            return bean;

        } catch (Exception e) {
            logger.error("Errors occured obtaining EntityStatsBean: "
                    + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            // Hands the ResultSet back to the action on every path; it is still null if the
            // failure came before doSelect.
            action.closeResultSet(rs);
        }

    }

    /**
     * Adds 1 inside the database through ReadCount = ReadCount + 1, so no prior select is needed,
     * and returns doUpdate's result. In standard SQL a NULL ReadCount stays NULL, because NULL + 1
     * is NULL.
     */
    public static int incrementReads(Integer entityId, String entityTypeCode,
            DBAction action) throws Exception {

        int rtnval = 0;
        logger.info("Entering method incrementReads()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET ReadCount = ReadCount + 1\n");
            sb.append("WHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));
            logger.debug(sb.toString());
            action.setStmtString(sb.toString());
            rtnval = action.doUpdate();
            logger.info("Exiting method incrementReads() successfully");
            return rtnval;
        } catch (Exception e) {
            logger.error("Errors updating EntityStatsBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }

    /**
     * Overwrites FollowerCount instead of adjusting it, so the caller passes the full new total;
     * passing 12 sets the count to 12 whatever was stored before.
     */
    public static int updateFollowerCount(DBAction action, Integer entityId,
            String entityTypeCode, Integer followerCount) throws Exception {

        int rtnval = 0;
        logger.info("Entering method updateFollowerCount()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET FollowerCount = ");
            sb.append(UtilString.toSQL(followerCount));
            sb.append("\nWHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));
            logger.debug(sb.toString());
            action.setStmtString(sb.toString());
            rtnval = action.doUpdate();
            logger.info("Exiting method updateFollowerCount() successfully");
            return rtnval;
        } catch (Exception e) {
            logger.error("Errors updating EntityStatsBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }

    /**
     * Replaces PopularityData as a whole string. The exiting message is written before doUpdate
     * runs, and if doUpdate then throws, the catch block logs the error after it.
     */
    public static int updatePopularity(DBAction action, Integer entityId,
            String entityTypeCode, String popularityData) throws Exception {

        logger.info("Entering method updatePopularity()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET PopularityData = ");
            sb.append(UtilString.toSQL(popularityData));
            sb.append("\nWHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));
            logger.debug(sb.toString());
            action.setStmtString(sb.toString());
            logger.info("Exiting method updatePopularity() successfully");
            return action.doUpdate();
        } catch (Exception e) {
            logger.error("Errors updating EntityStatsBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }

    /**
     * Re-keys the rows for entityId and entityTypeCode to newEntityId while keeping the type, so
     * later calls must pass newEntityId to reach them. Returns doUpdate's result.
     */
    public static int updateEntityId(DBAction action, Integer entityId,
            String entityTypeCode, Integer newEntityId) throws Exception {

        logger.info("Entering method updatePopularity()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET EntityId = ");
            sb.append(UtilString.toSQL(newEntityId));
            sb.append("\nWHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));
            logger.debug(sb.toString());
            action.setStmtString(sb.toString());
            logger.info("Exiting method updatePopularity() successfully");
            return action.doUpdate();
        } catch (Exception e) {
            logger.error("Errors updating EntityStatsBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }

    /**
     * Records one write in a single statement: WriteCount goes up by 1 while LastModifiedDate and
     * IpLastModifier are set together. The stored date comes from the caller's nowTimestamp,
     * converted by i4DateTime.getAsTimestamp, not from the database clock.
     */
    public static int incrementWrites(DBAction action, Integer entityId,
            String entityTypeCode, Integer ipLastModifier,
            GregorianCalendar nowTimestamp) throws Exception {

        int rtnval = 0;
        logger.debug("Entering method incrementWrites()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET WriteCount = WriteCount + 1,\n");
            sb.append("   LastModifiedDate = ");
            sb.append(UtilString.toSQL(i4DateTime
                    .getAsTimestamp(nowTimestamp)));
            sb.append(", IpLastModifier = ");
            sb.append(UtilString.toSQL(ipLastModifier));
            sb.append("\nWHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));

            logger.debug(sb.toString());
            action.setStmtString(sb.toString());

            rtnval = action.doUpdate();
            logger.info("Exiting method incrementWrites() successfully");
            return rtnval;
        } catch (Exception e) {
            logger.error("Errors updating obtaining incrementWrites: "
                    + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }

    /**
     * Takes 1 off WriteCount but still stamps LastModifiedDate and IpLastModifier with the values
     * given. Nothing here keeps the count from going below zero, so a row at 0 becomes -1 unless
     * the database rejects it.
     */
    public static int decrementWrites(DBAction action, Integer entityId,
            String entityTypeCode, Integer ipLastModifier,
            GregorianCalendar nowTimestamp) throws Exception {

        int rtnval = 0;
        logger.debug("Entering method incrementWrites()");
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("UPDATE EntityStats\n");
            sb.append("SET WriteCount = WriteCount - 1,\n");
            sb.append("   LastModifiedDate = ");
            sb.append(UtilString.toSQL(i4DateTime
                    .getAsTimestamp(nowTimestamp)));
            sb.append(", IpLastModifier = ");
            sb.append(UtilString.toSQL(ipLastModifier));
            sb.append("\nWHERE EntityId = ");
            sb.append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ");
            sb.append(UtilString.toSQL(entityTypeCode));

            logger.debug(sb.toString());
            action.setStmtString(sb.toString());

            rtnval = action.doUpdate();
            logger.info("Exiting method incrementWrites() successfully");
            return rtnval;
        } catch (Exception e) {
            logger.error("Errors updating obtaining incrementWrites: "
                    + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }

    }
    
    
	/**
	 * Creates the row with every column taken from the bean, so the starting counters and both
	 * dates come from the caller and not from the database; a bean with ReadCount 0 starts the row
	 * at 0. The VALUES follow the column list order, with EntityId before EntityTypeCode.
	 */
	public static void insertEntityStats(EntityStatsBean bean, DBAction action) throws Exception {

		ResultSet rs = null;

		logger.info("Entering method insertEntityStats()");

		StringBuffer sb = new StringBuffer();

		try {

			sb.append("INSERT INTO EntityStats (EntityId, EntityTypeCode, ReadCount, WriteCount,\n");
			sb.append("   FollowerCount, IpCreator, IpLastModifier, StartDate, LastModifiedDate, PopularityData)\n");
			sb.append("VALUES(");
			sb.append(UtilString.toSQL(bean.getEntityId()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getEntityTypeCode()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getReadCount()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getWriteCount()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getFollowerCount()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getIpCreator()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getIpLastModifier()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getStartDate()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getLastModifiedDate()));
			sb.append(",");
			sb.append(UtilString.toSQL(bean.getPopularityData()) + ")");

			logger.debug(sb.toString());
			action.setStmtString(sb.toString());

			action.doInsert();
			logger.info("Exiting method insertEntityStats() succesfully");

		}

		catch (Exception e) {

			logger.error("Errors occured inserting EntityStatsyBean: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sb.toString());
			throw e;
		} finally {

			action.closeResultSet(rs);

		}

	}

}
