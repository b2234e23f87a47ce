/*
 * Reads and writes rows of the IpClass table, each tying an IpId to an address split into
 * EmailLeft and EmailRight, with password fields, an access-attempt count and a StartDate/EndDate
 * range. Methods build SQL text in a StringBuffer and hand it to the caller's DBAction with
 * setStmtString. They then run doSelect, doInsert or doUpdate, and most selects map the same nine
 * columns into IpClassBean objects. No instance state is kept; the DBAction belongs to the caller.
 * Methods that build a statement log the error with the statement text on failure, then rethrow
 * the original exception.
 */
package com.brinorix.manager;

import com.brinorix.data.IpClassBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * Entity Manager Class
 * This entity provides an interface to the IpClass table and data
*/
public class IpClassManager
{
  static private final String CVS_VERSION_ID =
                   "$Id: IpClassManager.java,v 1.33 2014/12/02 23:18:22 devuser Exp $";
  /////////////////////////////////////////////////////////////////////////////
                  // Declare Class Variables
  /////////////////////////////////////////////////////////////////////////////
  static Category LOG =
                Category.getInstance( IpClassManager.class.getName() );

  /** Constructor - Do nothing */
  public IpClassManager() {}

  /**
   *
   * @return the bean requested
   * @throws Exception
   */
  public IpClassBean selectIpClass( DBAction a_db, IpClassBean keyBean,
      boolean a_fchCurrentBean )
    throws Exception
  {
    // Returns the first row whose address matches keyBean and whose StartDate is not after today,
    // or null when none matches. With a_fchCurrentBean the row must also have an EndDate after
    // now, and no ORDER BY is added, so among several such rows the database picks which comes
    // first. Without the flag, rows are sorted by EndDate then StartDate, both descending, so the
    // latest-ending row wins. Only EmailLeft and EmailRight of keyBean are read.
    StringBuffer stmt = new StringBuffer( 1024 );
    ResultSet rs         = null;
    IpClassBean dataBean    = null;
    // One timestamp is taken once, so the StartDate and EndDate tests in the same statement
    // compare against the same instant.
    Date curDate         =
            new Date( System.currentTimeMillis() );

    LOG.debug( "Entering method selectIpClass()" );
    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password");
      stmt.append( ", CRC, PasswordExpired, StartDate, EndDate, AccessAttempts" );

      stmt.append( "  FROM IpClass" );

      // A constant first predicate lets every later condition start with AND; it also leaves out
      // rows whose IpId is zero or negative.
      stmt.append( " WHERE IpId > 0 " );

      // On Oracle both sides are upper-cased, so "Ann" and "ANN" match; on other products the
      // value is compared as given, and case handling follows the database's collation. On the
      // Oracle path a null EmailLeft throws NullPointerException, which the catch below logs and
      // rethrows.
      if( a_db.getDBInfo().getJdbcProductName().equals( "Oracle" ) )
      {
        stmt.append( " AND upper(EmailLeft) = " );
        stmt.append( ( UtilString.toSQL(
                keyBean.getEmailLeft().toUpperCase() ) )  );
      }
      else
      {
        stmt.append( " AND EmailLeft = " );
        stmt.append( UtilString.toSQL(
                keyBean.getEmailLeft() )  );
      }

      // A null EmailRight must use IS NULL, because "= NULL" is never true in SQL and would match
      // no rows.
      if( keyBean.getEmailRight() != null )
      {
        stmt.append( "   AND EmailRight = " );
        stmt.append( UtilString.toSQL(
                keyBean.getEmailRight() )  );
      }
      else
      {
        stmt.append( "   AND EmailRight IS NULL " );
      }
      stmt.append( "   AND StartDate <= " );
      stmt.append( UtilString.toSQL(
              curDate ) );
      // The two branches are exclusive: the EndDate filter must be appended before any ORDER BY,
      // and ORDER BY is added only when no EndDate filter is used. With the flag false, a row
      // still open into the future sorts ahead of one that has already ended.
      if( a_fchCurrentBean )
      {
        stmt.append( "   AND EndDate > " );
        stmt.append( UtilString.toSQL(
               curDate ) );
      }
      else
      {
        stmt.append( " ORDER BY EndDate DESC, StartDate DESC " );
      }

      // The guard skips building the concatenated debug string when debug logging is off.
      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }

      // The statement text is handed to the DBAction before doSelect is called, and the ResultSet
      // it returns is closed in the finally block.
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      // Loop through the result set and create data beans
      while( rs.next() )
      {
        // Column numbers follow the SELECT list: 1 EmailRight, 2 EmailLeft, 3 IpId, 4 Password, 5
        // CRC, 6 PasswordExpired, 7 StartDate, 8 EndDate, 9 AccessAttempts. Reordering the SELECT
        // requires changing these indexes as well. ResultSetUtil turns the raw objects of columns
        // 3, 6 and 9 into Integer and Boolean values.
        dataBean = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                          ResultSetUtil.getInteger(   rs.getObject( 3 ) ), rs.getString( 4 ),
                          rs.getString( 5 ), ResultSetUtil.getBoolean(       rs.getObject( 6 ) ),
                          rs.getDate( 7 ), rs.getDate( 8 ),
                          ResultSetUtil.getInteger(   rs.getObject( 9 ) ) );
        // resetEBChangeStat is called on every bean this class builds from a row, right after
        // construction and before the bean is handed back.
        dataBean.resetEBChangeStat();
        // Only the first row is kept, so the loop acts as a single "if (rs.next())".
        break;
      }

      LOG.debug( "Method selectIpClass() completed successfully" );
      return dataBean;
    }
    catch( Exception e )
    {
      // The message and the complete SQL text are logged, then the same exception is rethrown so
      // callers still see the failure; the finally block runs afterwards.
      LOG.error( "Errors occured obtaining IpClassBean: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      // Runs on success and failure alike; rs is still null here when building the statement or
      // calling doSelect threw before a ResultSet existed.
      a_db.closeResultSet( rs );
    }
  }

  /**
   *
   * @return an ArrayList of IpClassBeans. If none are
   * found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectIpClasss( DBAction a_db, IpClassBean a_bean )
    throws Exception
  {
    // Delegates with the bean's IpId and false, so every row for that IpId is returned, whatever
    // its StartDate or EndDate.
    return this.selectIpClasss( a_db, a_bean.getIpId(), false );
  }

  /**
   *
   * @return an ArrayList of IpClassBeans. If none are found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectIpClasss( DBAction a_db, Integer a_ipId, boolean a_fchCurrentBean )
    throws Exception
  {
    // Returns every row for a_ipId, sorted by address and then by newest StartDate, or an empty
    // list. There is no StartDate test here. With a_fchCurrentBean only rows whose EndDate is
    // after now are kept, and because a NULL comparison is not true in SQL, rows with a null
    // EndDate are left out too.
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs = null;
    LOG.debug( "Entering method selectIpClasss()" );

    Date curDate = new Date( System.currentTimeMillis() );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password" );
      stmt.append( ", CRC, PasswordExpired, StartDate, EndDate, AccessAttempts" );

      stmt.append( "  FROM IpClass" );
      stmt.append( " WHERE IpId = " );
      stmt.append( UtilString.toSQL( a_ipId ) );
      if( a_fchCurrentBean )
      {
        stmt.append( "   AND EndDate > " );
        stmt.append( UtilString.toSQL(
               curDate ) );
      }
      // Groups the rows of each address together and puts the latest StartDate first within each
      // group.
      stmt.append( " ORDER BY EmailLeft, EmailRight, StartDate Desc ");

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      // A fresh list is returned even when no rows match, so callers get an empty list rather than
      // null.
      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      IpClassBean beanIpClass = null;
      while( rs.next() )
      {
        beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                  ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                  rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                  rs.getDate( 7 ), rs.getDate( 8 ),
                  ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        beanIpClass.resetEBChangeStat();
        myidList.add( beanIpClass );
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return myidList;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

  /**
   *
   * @return the first matching IpClassBean, or null if none is found.
   * @throws Exception
   */
  public IpClassBean selectIpClasss( DBAction a_db, String emailLeft, String emailRight )
    throws Exception
  {
    // Returns the first row whose EmailRight equals emailRight, or null. When emailLeft is null
    // the EmailLeft test is dropped, so any local part under that EmailRight can match. There is
    // no date filter and no ORDER BY, so with several matches the database decides which row comes
    // first.
    StringBuffer stmt           = new StringBuffer( 1024 );
    ResultSet rs = null;
    LOG.debug( "Entering method selectIpClasss()" );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password" );
      stmt.append( ", CRC, PasswordExpired, StartDate, EndDate, AccessAttempts" );

      stmt.append( "  FROM IpClass" );

      stmt.append( " WHERE EmailRight = " );
      stmt.append( UtilString.toSQL( emailRight ) );

      if (emailLeft != null) {
          stmt.append( "  AND EmailLeft = " );
          stmt.append( UtilString.toSQL( emailLeft ) );
      }

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      IpClassBean valueBean = null;
      IpClassBean beanIpClass = null;
      while( rs.next() )
      {
          beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                      ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                      rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                      rs.getDate( 7 ), rs.getDate( 8 ),
                      ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
          beanIpClass.resetEBChangeStat();
          // The first row becomes the result and the loop stops; valueBean stays null when the
          // query returns nothing.
          valueBean = beanIpClass;
          break;
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return valueBean;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

  /**
   *
   * @return an ArrayList of IpClassBeans. If none are
   * found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectIpClasses( DBAction a_db, Collection<String> a_emails, boolean a_fchCurrentBean )
    throws Exception
  {
    // Looks up rows for a set of full addresses. Each address is cut at its first "@" and only the
    // local part goes into an IN list, so the query can return rows under other EmailRight values.
    // The loop below drops those by rebuilding each row's address and checking it against
    // a_emails. Only IpId, EmailRight and EmailLeft are selected, so the other bean fields are
    // null. a_emails must hold at least one entry, or nothing is written between the IN
    // parentheses.
    StringBuffer stmt = new StringBuffer( 1024 );
    ResultSet rs  = null;
    Date curDate  = new Date( System.currentTimeMillis() );
    LOG.debug( "Entering method selectIpClasses()" );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT IpId, EmailRight, EmailLeft " );
      stmt.append( "  FROM IpClass" );

      stmt.append( " WHERE EmailLeft IS NOT NULL AND EmailLeft IN (  " );
      boolean firstEmail = true;
      for( String email : a_emails )
      {
          if (!firstEmail) {
              stmt.append( "," );
          }
          else {
              firstEmail = false;
          }
          // Example: "p@q" contributes p to the IN list, while an entry without "@" such as "p" is
          // used whole. Only the first "@" counts, so for "p@q@r" the local part is p.
          int index = email.indexOf("@");
          if (index != -1) {
              stmt.append(UtilString.toSQL(email.substring(0, index)));
          }
          else {
              stmt.append(UtilString.toSQL(email));
          }
      }
      stmt.append( "  ) " );

      // Only EndDate is tested here, with no StartDate condition; rows with a null EndDate drop
      // out when the flag is set, because the comparison is not true for NULL.
      if( a_fchCurrentBean )
      {
        stmt.append( "   AND EndDate > " );
        stmt.append( UtilString.toSQL( curDate ) );
      }

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      IpClassBean beanIpClass = null;
      while( rs.next() )
      {
        // This query's column order differs from the other selects: 1 is IpId, 2 EmailRight and 3
        // EmailLeft, hence the indexes 2, 3, 1 passed to the constructor.
        beanIpClass = new IpClassBean( rs.getString( 2 ), rs.getString( 3 ),
                  ResultSetUtil.getInteger( rs.getObject( 1 ) ), null,
                  null, null,
                  null, null, null );
        // Only keep rows whose full address was actually requested
        String email = beanIpClass.getEmailRight() != null ? beanIpClass.getEmailLeft() + "@" + beanIpClass.getEmailRight() : beanIpClass.getEmailLeft();
        // Matching uses the collection's contains, so it is exact. Example: requesting "p@q"
        // selects every row with EmailLeft p. A row with EmailRight r rebuilds "p@r" and is
        // skipped, and a row with EmailRight q rebuilds "p@q" and is kept. A row with a null
        // EmailRight rebuilds just "p" and is kept only if "p" itself was requested.
        if (!a_emails.contains(email)) {
            continue;
        }
        myidList.add(beanIpClass);
        // The bean is the same object already in the list, so resetting it after add has the same
        // effect as resetting it before.
        beanIpClass.resetEBChangeStat();
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return myidList;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

  /**
   *
   * @throws Exception
   */
    public void insertIpClass( DBAction a_db, IpClassBean bean )
      throws Exception
    {
      // Inserts one row from bean, writing all nine columns through UtilString.toSQL, null fields
      // included. The column list and the VALUES list must stay in the same order, since values
      // are matched to columns by position. No ResultSet is opened, so there is no finally block.
      StringBuffer stmt = new StringBuffer( 1024 );
      LOG.debug( "Entering method insertIpClass()" );

      try
      {
        // Construct Insert Statement
        stmt.append( "INSERT INTO " );
        stmt.append( " IpClass (" );
        stmt.append( "  EmailRight, EmailLeft, IpId, Password");
        stmt.append( ", CRC, PasswordExpired, StartDate, EndDate, AccessAttempts" );
        stmt.append( " )" );

        // Construct Values Statement
        stmt.append( " VALUES (" );
        stmt.append( UtilString.toSQL(
                      bean.getEmailRight() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getEmailLeft() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getIpId() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getPassword() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getCRC() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getPasswordExpired() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getStartDate() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getEndDate() ) );
        stmt.append( "," );
        stmt.append( UtilString.toSQL(
                      bean.getAccessAttempts() ) );
        stmt.append( ")" );

        if( LOG.isDebugEnabled() )
        {
          LOG.debug( "IpClass INSERT SQL: \n" +
                         stmt.toString() + "\n" );
        }

        a_db.setStmtString( stmt.toString() );
        // doInsert executes the statement set just above; its result is not read here.
        a_db.doInsert();

        LOG.debug( "Method insertIpClass() completed successfully" );
      }
      catch( Exception e )
      {
        LOG.error( "Errors occured inserting into IpClass: " +
                        e.getMessage() );
        LOG.error( "SQL Stmt: \n" + stmt.toString() );
        throw e;
      }
    }

  /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
    public int updateIpClass( DBAction a_db, IpClassBean a_keyBean )
      throws Exception
    {
      // Rewrites every column except IpId from a_keyBean on the rows matched by IpId plus the
      // bean's own EmailLeft and EmailRight, and returns the count. StartDate is not part of the
      // match, so when one address has several date ranges for the same IpId, all of them receive
      // the bean's StartDate and EndDate. A null EmailLeft throws NullPointerException at the
      // upper-casing step, which is logged and rethrown.
      StringBuffer stmt = new StringBuffer( 1024 );
      LOG.debug( "Entering method updateIpClass()" );

      try
      {
        int rowsUpdated  = 0;

        // Construct Update Statement
        stmt.append( "UPDATE IpClass " );

        // Set non-key bean fields
        stmt.append( "SET Password = " );
        stmt.append( UtilString.toSQL( a_keyBean.getPassword() ) );
        stmt.append( ", CRC = " );
        stmt.append( UtilString.toSQL( a_keyBean.getCRC() ) );
        stmt.append( ", PasswordExpired = " );
        stmt.append( UtilString.toSQL( a_keyBean.getPasswordExpired() ) );
        stmt.append( ", StartDate = " );
        stmt.append( UtilString.toSQL( a_keyBean.getStartDate() ) );
        stmt.append( ", EndDate = " );
        stmt.append( UtilString.toSQL( a_keyBean.getEndDate() ) );
        stmt.append( ", AccessAttempts = " );
        stmt.append( UtilString.toSQL( a_keyBean.getAccessAttempts() ) );
        stmt.append( ", EmailLeft = " );
        stmt.append( UtilString.toSQL( a_keyBean.getEmailLeft() ) );
        stmt.append( ", EmailRight = " );
        stmt.append( UtilString.toSQL( a_keyBean.getEmailRight() ) );

        // Set key criteria
        stmt.append( " WHERE " + UtilString.toSqlUpper( a_db,  "EmailLeft" ) + " = " );
        // The key value is upper-cased in Java and compared with the column expression that
        // UtilString.toSqlUpper builds for this DBAction. Because EmailLeft and EmailRight are
        // also written in SET, each matched row ends up holding exactly the bean's spelling.
        stmt.append( UtilString.toSQL( a_keyBean.getEmailLeft().toUpperCase() )  );
        stmt.append( " AND IpId = " );
        stmt.append( UtilString.toSQL( a_keyBean.getIpId() )  );
        // As in the selects, a null EmailRight is matched with IS NULL rather than "= NULL".
        if( a_keyBean.getEmailRight() != null )
        {
          stmt.append( "   AND " + UtilString.toSqlUpper( a_db,  "EmailRight" ) + " = " );
          stmt.append( UtilString.toSQL( a_keyBean.getEmailRight().toUpperCase() )  );
        }
        else
        {
          stmt.append( "   AND EmailRight IS NULL " );
        }

        if( LOG.isDebugEnabled() )
        {
          LOG.debug( "IpClass UPDATE SQL: \n" +
                         stmt.toString() + "\n" );
        }

        a_db.setStmtString( stmt.toString() );
        // doUpdate returns the count of affected rows; 0 means no row matched the key and nothing
        // changed.
        rowsUpdated = a_db.doUpdate();
        LOG.debug( "Method updateIpClass() completed successfully ("
                   + rowsUpdated + ")" );
        return rowsUpdated;
      }
      catch( Exception e )
      {
        LOG.error( "Errors occured updating IpClass: " +
                        e.getMessage() );
        LOG.error( "SQL Stmt: \n" + stmt.toString() );
        throw e;
      }

    }

  /**
   *
   * @return the number of rows deleted
   * @throws Exception
   */
  public int deleteIpClass( DBAction a_db, IpClassBean a_keyBean )
    throws Exception
  {
    // Deletes the single date range identified by IpId, EmailLeft, EmailRight, StartDate and
    // EndDate, and returns how many rows were removed. EmailLeft is compared case-insensitively
    // only on Oracle, as in selectIpClass, and a null EmailRight is matched with IS NULL. The
    // newlines between clauses only format the logged SQL.
    StringBuffer stmt = new StringBuffer( 1024 );

    LOG.debug( "Entering method deleteIpClass()" );

    try
    {
      int rowsUpdated = 0;

      // Construct Delete Statement
      stmt.append( "DELETE FROM IpClass\n" );

      // Construct where clause - match only on key fields
      stmt.append( "WHERE IpId = " );
      stmt.append( UtilString.toSQL( a_keyBean.getIpId() ) );
      stmt.append( "\n" );

      if( a_db.getDBInfo().getJdbcProductName().equals( "Oracle" ) )
      {
        stmt.append( "   AND upper(EmailLeft) = " );
        stmt.append( ( UtilString.toSQL(
                a_keyBean.getEmailLeft().toUpperCase() ) )  );
      }
      else
      {
        stmt.append( "   AND EmailLeft = " );
        stmt.append( UtilString.toSQL(
                a_keyBean.getEmailLeft() )  );
      }
      stmt.append( "\n" );

      if( a_keyBean.getEmailRight() != null )
      {
        stmt.append( "   AND EmailRight = " );
        stmt.append( UtilString.toSQL(
                a_keyBean.getEmailRight() )  );
      }
      else
      {
        stmt.append( "   AND EmailRight IS NULL " );
      }
      stmt.append( "\n" );

      stmt.append( "   AND StartDate = " );
      stmt.append( UtilString.toSQL(
              a_keyBean.getStartDate() ) );
      stmt.append( "\n" );

      // EndDate may be null for an open-ended range, so a null value is matched with IS NULL,
      // while a set value must equal the stored date exactly.
      if( a_keyBean.getEndDate() != null )
      {
        stmt.append( "   AND EndDate = " );
        stmt.append( UtilString.toSQL(
                a_keyBean.getEndDate() ) );
      }
      else
      {
        stmt.append( "   AND EndDate IS NULL " );
      }
      stmt.append( "\n" );

      // There is no isDebugEnabled guard here, so the string is built on every call even when
      // debug output is off.
      LOG.debug( "IpClass DELETE SQL: \n" +
                     stmt.toString() + "\n" );

      a_db.setStmtString( stmt.toString() );
      // doUpdate also serves DELETE statements; its return value is the number of rows removed.
      rowsUpdated = a_db.doUpdate();
      LOG.debug( "Method deleteIpClass() completed successfully" );
      LOG.debug( rowsUpdated + " rows deleted" );

      return rowsUpdated;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured deleting from IpClass: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }

  }

   /**
   *
   * @return an ArrayList of IpClassBeans. If none are found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectCurrentIpClasss( DBAction a_db, IpClassBean a_bean )
    throws Exception
  {
    // Returns the rows for a_bean's IpId that are in effect now: StartDate not after today, and
    // EndDate either null or later than now. A null EndDate counts as open-ended here, unlike in
    // selectIpClass, whose EndDate test excludes nulls. Results are ordered by address.
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs = null;
    IpClassBean beanIpClass = null;
    LOG.debug( "Entering method selectCurrentIpClass()" );

    Date curDate = new Date( System.currentTimeMillis() );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password" );
      stmt.append( ", CRC, PasswordExpired, StartDate, EndDate, AccessAttempts" );

      stmt.append( "  FROM IpClass" );
      stmt.append( " WHERE IpId = " );
      stmt.append( UtilString.toSQL( a_bean.getIpId() ) );
      stmt.append( "   AND StartDate <= " );
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append( "   AND (EndDate IS NULL OR EndDate > " );
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append( ") " );
      stmt.append( " ORDER BY EmailLeft, EmailRight ");

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      while( rs.next() )
      {
        beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                rs.getDate( 7 ), rs.getDate( 8 ),
                ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        beanIpClass.resetEBChangeStat();
        myidList.add(beanIpClass);
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return myidList;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                    e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

   /**
   *
   * @return an ArrayList of IpClassBeans. If none are found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectCurrentIpClasses( DBAction a_db, Collection<Integer> a_ids )
    throws Exception
  {
    // A null or empty collection returns an empty list without touching the database, which also
    // keeps an empty IN list out of the SQL.
    if (a_ids == null || a_ids.size() == 0) {
        return new ArrayList<IpClassBean>();
    }
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs = null;
    IpClassBean beanIpClass = null;
    LOG.debug( "Entering method selectCurrentIpClasses()" );

    Date curDate = new Date( System.currentTimeMillis() );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password, CRC,\n" );
      stmt.append( "   PasswordExpired, StartDate, EndDate, AccessAttempts\n" );

      stmt.append( "FROM IpClass\n" );
      stmt.append( "WHERE IpId IN (" );
      // Commas go before every id except the first, so ids 3 and 8 produce their two toSQL values
      // joined by ", ". A duplicated id is written twice but does not duplicate rows, since IN
      // matches a row once.
      boolean firstAppend = true;
      for (Integer id : a_ids) {
          if (!firstAppend) {
              stmt.append(", ");
          }
          stmt.append(UtilString.toSQL(id));
          firstAppend = false;
      }
      stmt.append(")\n");

      // Uses the same "current" rule as selectCurrentIpClasss: started by today, with EndDate null
      // or still ahead. There is no ORDER BY, so the list comes back in whatever order the
      // database returns.
      stmt.append("AND StartDate <= ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append("\nAND (EndDate IS NULL OR EndDate > ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append(")\n");

      LOG.debug( "IpClass SELECT SQL: \n" +
                     stmt.toString() + "\n" );
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      while( rs.next() )
      {
        beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                rs.getDate( 7 ), rs.getDate( 8 ),
                ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        beanIpClass.resetEBChangeStat();
        myidList.add(beanIpClass);
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return myidList;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                    e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

 /**
   *
   * @return an ArrayList of IpClassBeans. If none are found, an empty ArrayList is returned.
   * @throws Exception
   */
  public ArrayList<IpClassBean> selectCurrentIpClasses( DBAction a_db )
    throws Exception
  {
    // Returns every row in the table that is current under that same rule, across all IpIds, in
    // database order.
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs = null;
    IpClassBean beanIpClass = null;
    LOG.debug( "Entering method selectCurrentIpClasses()" );

    Date curDate = new Date( System.currentTimeMillis() );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password, CRC,\n" );
      stmt.append( "   PasswordExpired, StartDate, EndDate, AccessAttempts\n" );

      stmt.append( "FROM IpClass\n" );
      stmt.append("WHERE StartDate <= ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append("\nAND (EndDate IS NULL OR EndDate > ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append(")\n");

      LOG.debug( "IpClass SELECT SQL: \n" +
                     stmt.toString() + "\n" );
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      ArrayList<IpClassBean> myidList = new ArrayList<IpClassBean>();
      while( rs.next() )
      {
        beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                rs.getDate( 7 ), rs.getDate( 8 ),
                ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        beanIpClass.resetEBChangeStat();
        myidList.add(beanIpClass);
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return myidList;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                    e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

  /**
   *
   * @return a HashMap of parent IpId to HashMap<String, IpClassBean>. If none are found, an empty map is returned.
   * @throws Exception
   */
  public HashMap<Integer, HashMap<String, IpClassBean>> selectCurrentLDAPIpClasses( DBAction a_db, Integer a_parentIpId )
    throws Exception
  {
    // Collects the current rows of IpIds that are linked both to a Person row marked 'LDAP' and to
    // a current STAFFMEMBER relationship in IpRltshp with no EndReasonCode, grouped by the
    // relationship's IpParent. When a_parentIpId is given, the result is limited to that one
    // parent. The outer map is keyed by parent IpId. Each inner map is keyed by the Person's
    // PrivateURL, or by EmailLeft@EmailRight when PrivateURL is null or empty.
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs = null;
    IpClassBean beanIpClass = null;
    LOG.debug( "Entering method selectCurrentIpClasses()" );

    Date curDate = new Date( System.currentTimeMillis() );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT a.EmailRight, a.EmailLeft, a.IpId, a.Password, a.CRC,\n" );
      stmt.append( "   a.PasswordExpired, a.StartDate, a.EndDate, a.AccessAttempts, c.IpParent, b.PrivateURL\n" );

      stmt.append( "FROM IpClass a INNER JOIN Person b ON (a.IpId = b.ipPerson AND b.PrivateKeyId = 'LDAP')\n" );
      stmt.append( "INNER JOIN IpRltshp c ON (a.IpId = c.IpChild AND c.RltshpTypeCode = 'STAFFMEMBER' AND EndReasonCode IS NULL)\n" );
      // Both the IpClass row and the relationship row must be current: started by today, and ended
      // either never or after now.
      stmt.append("WHERE a.StartDate <= ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append("\nAND (a.EndDate IS NULL OR a.EndDate > ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append(")\n");

      stmt.append("AND c.StartDate <= ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append("\nAND (c.EndDate IS NULL OR c.EndDate > ");
      stmt.append( UtilString.toSQL( curDate ) );
      stmt.append(")\n");

      if (a_parentIpId != null) {
          stmt.append("AND c.IpParent = ");
          stmt.append( UtilString.toSQL( a_parentIpId ) );
      }

      LOG.debug( "IpClass SELECT SQL: \n" +
                     stmt.toString() + "\n" );
      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      HashMap<Integer, HashMap<String,IpClassBean>> valueMap = new HashMap<Integer, HashMap<String,IpClassBean>>();
      HashMap<String,IpClassBean> valueList = null;
      while( rs.next() )
      {
        beanIpClass = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                rs.getDate( 7 ), rs.getDate( 8 ),
                ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        beanIpClass.resetEBChangeStat();
        // Column 10 is c.IpParent and column 11 is b.PrivateURL, read after the nine standard
        // columns.
        Integer ipParent = ResultSetUtil.getInteger( rs.getObject( 10 )  );
        // The inner map for a parent is created on that parent's first row and reused afterwards;
        // an IpId with two parents appears in both inner maps.
        valueList = valueMap.get(ipParent);
        if (valueList == null) {
           valueList = new HashMap<String,IpClassBean>();
        }
        String PrivateURL = rs.getString( 11 );
        // Example: EmailLeft p, EmailRight q and an empty PrivateURL give the key "p@q", and a
        // null EmailRight gives "p@null", because Java string concatenation renders null that way.
        // Rows with the same key under one parent overwrite each other, so the last row read wins.
        if ( (PrivateURL == null) || (PrivateURL.isEmpty())) {
        	valueList.put(beanIpClass.getEmailLeft() + "@" + beanIpClass.getEmailRight(), beanIpClass);
        }
        else {
        	valueList.put(PrivateURL, beanIpClass);
        }
        // Putting the map back is needed after it is first created; for an existing parent it
        // replaces the entry with the same object.
        valueMap.put(ipParent, valueList);
      }

      LOG.debug( "Method selectIpClasss() completed successfully" );

      return valueMap;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBeans: " +
                    e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

 /**
   *
   * @return an int which is the current AccessAttempts for the provided IpId
   * @throws Exception
   */
  public int selectIpClassAccessAttempts( DBAction a_db, Integer a_ipId )
    throws Exception
  {
    // Returns AccessAttempts for a_ipId without any address or date test. Every row for the IpId
    // is read and the variable is overwritten each time, so with several rows the last one read
    // wins, and with no ORDER BY the database decides which row that is. 0 is returned when no row
    // exists.
    StringBuffer stmt     = new StringBuffer( 1024 );
    ResultSet rs          = null;
    Date curDate         = new Date( System.currentTimeMillis() );

    LOG.debug( "Entering method selectIpClassAccessAttempts()" );

    try
    {
      // Construct Select Statement
      stmt.append( "SELECT AccessAttempts" );

      stmt.append( "  FROM IpClass" );

      stmt.append( " WHERE IpId = " );
      stmt.append( UtilString.toSQL(
              a_ipId ) );

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass SELECT SQL: \n" +
                       stmt.toString() + "\n" );
      }

      a_db.setStmtString( stmt.toString() );
      rs = a_db.doSelect();

      // The value of the last row read is returned
      int accessAttempts = 0;
      while( rs.next() )
      {
        // The Integer from ResultSetUtil is unboxed into an int; a null value there would throw
        // NullPointerException, which is logged and rethrown.
        accessAttempts = ResultSetUtil.getInteger( rs.getObject( 1 ) );
      }

      LOG.debug( "Method selectIpClassAccessAttempts() completed successfully" );
      return accessAttempts;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining AccessAttempts: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }

 /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassAccessAttempts( DBAction a_db, Integer a_ipId, Integer a_accessAttempts )
    throws Exception
  {
    // Sets AccessAttempts on every row of a_ipId, whatever the address or date range, and returns
    // the number of rows changed.
    StringBuffer stmt = new StringBuffer( 1024 );
    LOG.debug( "Entering method updateIpClass()" );

    try
    {
      int rowsUpdated  = 0;

      // Construct Update Statement
      stmt.append( "UPDATE IpClass " );

      // Set non-key bean fields
      stmt.append( "SET AccessAttempts = " );
      stmt.append( UtilString.toSQL( a_accessAttempts ) );
      stmt.append( " WHERE IpId = " );
      stmt.append( UtilString.toSQL( a_ipId )  );


      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass UPDATE SQL: \n" +
                       stmt.toString() + "\n" );
      }

      a_db.setStmtString( stmt.toString() );
      rowsUpdated = a_db.doUpdate();
      LOG.debug( "Method updateIpClassAccessAttempts() completed successfully" );
      return rowsUpdated;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured updating IpClass: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }

  }

 /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassPasswordExpired( DBAction a_db, Integer a_ipId, boolean a_passwordExpired )
    throws Exception
  {
    // Sets PasswordExpired on every row of a_ipId and returns the count. The primitive flag is
    // boxed so that toSQL receives a Boolean, as for the other PasswordExpired values in this
    // class.
    StringBuffer stmt = new StringBuffer( 1024 );
    LOG.debug( "Entering method updateIpClassPasswordExpired()" );

    try
    {
      int rowsUpdated  = 0;

      // Construct Update Statement
      stmt.append( "UPDATE IpClass " );

      // Set non-key bean fields
      stmt.append( "SET PasswordExpired = " );
      stmt.append( UtilString.toSQL( new Boolean(a_passwordExpired) ) );
      stmt.append( " WHERE IpId = " );
      stmt.append( UtilString.toSQL( a_ipId )  );


      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass UPDATE SQL: \n" +
                       stmt.toString() + "\n" );
      }

      a_db.setStmtString( stmt.toString() );
      rowsUpdated = a_db.doUpdate();
      LOG.debug( "Method updateIpClassPasswordExpired() completed successfully" );
      return rowsUpdated;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured updating IpClass: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
  }

  /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassEndDate( DBAction a_db, Integer a_ipId )
    throws Exception
  {
      // Passing a null date makes the list version below use the current time as the new EndDate.
      return this.updateIpClassEndDate( a_db, a_ipId, null );
  }

  /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassEndDate( DBAction a_db, Integer a_ipId, Date a_date )
    throws Exception
  {
      // Wraps the single id in a one-element list so that all EndDate updates share the same
      // statement builder.
      ArrayList<Integer> idList = new ArrayList<Integer>();
      idList.add(a_ipId);
      return this.updateIpClassEndDate(a_db, idList, a_date);
  }

  /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassEndDate( DBAction a_db, Collection<Integer> a_idList, Date a_date )
    throws Exception
  {
    // Null or empty input returns 0 with no database call.
    if (a_idList == null || a_idList.size() == 0) {
        return 0;
    }
    StringBuffer sb = new StringBuffer( 1024 );
    // The list starts with -1 so each real id can be preceded by a comma. Ids 5 and 7 give "( -1
    // ," followed by 5's value, then ",", then 7's value, then ")".
    sb.append("( -1 ");
    for (Integer ipId : a_idList) {
        sb.append(",");
        sb.append(UtilString.toSQL( ipId ));
    }
    sb.append(")");
    StringBuffer stmt = new StringBuffer( 1024 );
    // The default date is taken before the try, so it is the moment of the call. Every listed IpId
    // gets the same EndDate on all of its rows, regardless of address.
    if (a_date == null) {
        a_date = new Date(System.currentTimeMillis());
    }
    LOG.debug( "Entering method updateIpClassEndDate()" );

    try
    {
      int rowsUpdated  = 0;

      // Construct Update Statement
      stmt.append( "UPDATE IpClass " );

      // Set non-key bean fields
      stmt.append( "SET EndDate = " );
      stmt.append( UtilString.toSQL( a_date ) );
      stmt.append( " WHERE IpId IN ");
      stmt.append( sb  );

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass UPDATE SQL: \n" +
                       stmt.toString() + "\n" );
      }

      a_db.setStmtString( stmt.toString() );
      rowsUpdated = a_db.doUpdate();
      LOG.debug( "Method updateIpClassEndDate() completed successfully" );
      return rowsUpdated;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured updating IpClass: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
  }

  /**
   *
   * @return the number of rows updated
   * @throws Exception
   */
  public int updateIpClassPassword( DBAction a_db, IpClassBean a_keyBean )
    throws Exception
  {
    // Writes the bean's Password and CRC, always clears PasswordExpired, and returns the row
    // count. Rows are matched on IpId, on the exact EmailLeft with no upper-casing, and on
    // EmailRight, using IS NULL when the bean's EmailRight is null. No date test is applied, so
    // every date range of that address is updated.
    StringBuffer stmt = new StringBuffer( 1024 );
    LOG.debug( "Entering method updateIpClassPassword()" );

    try
    {
      int rowsUpdated  = 0;

      stmt.append( "UPDATE IpClass\n" );
      stmt.append( "SET Password = " );
      stmt.append( UtilString.toSQL( a_keyBean.getPassword() ) );
      stmt.append( ",\n" );
      stmt.append( "CRC = " );
      stmt.append( UtilString.toSQL( a_keyBean.getCRC() ) );
      stmt.append( ",\n" );
      stmt.append( "PasswordExpired = " );
      stmt.append( UtilString.toSQL( Boolean.FALSE ) );
      stmt.append( "\nWHERE IpId = " );
      stmt.append( UtilString.toSQL( a_keyBean.getIpId() ) );
      stmt.append( "\nAND EmailLeft = " );
      stmt.append( UtilString.toSQL( a_keyBean.getEmailLeft() ) );
      if (a_keyBean.getEmailRight() == null) {
          stmt.append( "\nAND EmailRight IS NULL" );
      }
      else {
          stmt.append("\nAND EmailRight = ");
          stmt.append(UtilString.toSQL(a_keyBean.getEmailRight()));
      }

      if( LOG.isDebugEnabled() )
      {
        LOG.debug( "IpClass UPDATE SQL: \n" +
                       stmt.toString() + "\n" );
      }

      a_db.setStmtString( stmt.toString() );
      rowsUpdated = a_db.doUpdate();
      LOG.debug( "Method updateIpClassPassword() completed successfully" );
      return rowsUpdated;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured updating IpClass: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
  }


  /**
   *
   * @return the IpClassBean for the given email address (only a current one
   *   if a_fchCurrentBean is true), or null if no record found
   * @throws Exception
   */
  public IpClassBean findIpClass( DBAction a_db, String emailAddress, boolean a_fchCurrentBean )
    throws Exception
  {
    // Splits emailAddress at its first "@" and returns the first row for that exact EmailLeft and
    // EmailRight whose StartDate is not after today, or null. With a_fchCurrentBean, EndDate must
    // also be after now, which excludes a null EndDate. No ORDER BY is used, so the database
    // decides which of several matching rows is returned.
    StringBuffer stmt = new StringBuffer( 1024 );
    ResultSet rs      = null;
    IpClassBean a_resultBean    = null;

    Date curDate      = new Date( System.currentTimeMillis() );

    LOG.debug( "Entering method findIpClass()" );

    // Example: "p@q" gives EmailLeft p and EmailRight q, while "p" without "@" gives EmailLeft p
    // and a null EmailRight, matched with IS NULL. A null emailAddress throws here, before the
    // try, so this method does not log it.
    int index = emailAddress.indexOf('@');
    String emailLeft = index < 0 ? emailAddress : emailAddress.substring(0, index);
    String emailRight = index < 0 ? null : emailAddress.substring(index + 1);

    try
    {
        stmt.append( "SELECT EmailRight, EmailLeft, IpId, Password, CRC,\n" );
        stmt.append( "   PasswordExpired, StartDate, EndDate, AccessAttempts\n" );
        stmt.append( "FROM IpClass\n" );
        stmt.append( "WHERE EmailLeft = ");
        stmt.append( UtilString.toSQL( emailLeft ) );
        if (emailRight == null) {
            stmt.append( "\nAND EmailRight IS NULL" );
        }
        else {
            stmt.append("\nAND EmailRight = ");
            stmt.append(UtilString.toSQL(emailRight));
        }

        stmt.append( "\nAND StartDate <= ");
        stmt.append( UtilString.toSQL( curDate ) );
        if( a_fchCurrentBean )
        {
          stmt.append( "\nAND EndDate > " );
          stmt.append( UtilString.toSQL( curDate ) );
        }

        if( LOG.isDebugEnabled() )
        {
          LOG.debug( "IpClass SELECT SQL: \n" +
                         stmt.toString() + "\n" );
        }

        a_db.setStmtString( stmt.toString() );
        rs = a_db.doSelect();

        // Loop through the result set and create data beans
      while( rs.next() )
      {
        a_resultBean = new IpClassBean( rs.getString( 1 ), rs.getString( 2 ),
                  ResultSetUtil.getInteger( rs.getObject( 3 ) ), rs.getString( 4 ),
                  rs.getString( 5 ), ResultSetUtil.getBoolean( rs.getObject( 6 ) ),
                  rs.getDate( 7 ), rs.getDate( 8 ),
                  ResultSetUtil.getInteger( rs.getObject( 9 ) ) );
        a_resultBean.resetEBChangeStat();
        // Only the first row is used, and a_resultBean stays null when nothing matches.
        break;
      }

      LOG.debug( "Method findIpClass() completed successfully" );
      return a_resultBean;
    }
    catch( Exception e )
    {
      LOG.error( "Errors occured obtaining IpClassBean: " +
                      e.getMessage() );
      LOG.error( "SQL Stmt: \n" + stmt.toString() );
      throw e;
    }
    finally
    {
      a_db.closeResultSet( rs );
    }
  }
} // End Class
