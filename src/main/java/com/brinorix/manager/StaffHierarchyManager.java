/*
 * Reads and writes rows of the StaffHierarchy table, each of which ties an employee in an org to a
 * manager under a relationship code for a StartDate–EndDate period. Every method builds one SQL
 * string by appending values passed through UtilString.toSQL, hands it to the caller's DBAction
 * with setStmtString, then runs it with doInsert, doSelect or doUpdate. Selects turn each row into
 * a StaffHierarchyBean, and two of them also join Person to attach a full name. The "current"
 * queries treat a period as running from StartDate up to but not including EndDate, and the
 * end-date methods close a period by setting EndDate to today, so an ended row drops out of those
 * queries at once. The only state shared between calls is the static logger, and the database
 * session comes with each call.
 */
package com.brinorix.manager;

import com.brinorix.data.StaffHierarchyBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * Holds no instance fields, so one instance can serve any number of calls; each call works only on
 * the DBAction and beans it is given.
 */
public class StaffHierarchyManager {

   private static final String revisionId = "$Id: StaffHierarchyManager.java,v 1.44 2012/02/15 00:52:59 devuser Exp $";

   /**
    * One log4j category shared by all instances. Most methods check isDebugEnabled before building
    * the SQL log text, but selectSubordinates, selectAllManagers and deleteStaffHierarchy build it
    * on every call.
    */
   static Category logger = Category.getInstance(StaffHierarchyManager.class
         .getName());

   /**
    * Adds a StaffHierarchy record for an existing employee
    * 
    * @param dba
    * @param bean
    * @throws Exception 
    */
   public void insertStaffHierarchy(DBAction dba, StaffHierarchyBean bean)
     throws Exception {
     
      // Declared before the try so the catch block can log whatever SQL was built, even a partial
      // statement. 1024 is only the starting capacity and the buffer grows past it.
      StringBuffer stmt = new StringBuffer(1024);

      logger.debug("Entering method insertStaffHierarchy()");

      try {
         // The column list and the VALUES list must stay in the same order, because the values are
         // matched to columns by position.
         stmt.append("INSERT INTO  StaffHierarchy (");
         stmt.append("  IpOrg, IpEmployee, StaffRltshpCode, IpManager");
         stmt.append(", StartDate, EndDate");
         stmt.append(" ) VALUES (");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append(",");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         stmt.append(",");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         stmt.append(",");
         stmt.append(UtilString.toSQL(bean.getIpManager()));
         stmt.append(",");
         stmt.append(UtilString.toSQL(bean.getStartDate()));
         stmt.append(",");
         stmt.append(UtilString.toSQL(bean.getEndDate()));      
         stmt.append(")");

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy INSERT SQL: \n" + stmt.toString()
              + "\n");
         }

         // The statement must be set on the DBAction before doInsert runs, since doInsert takes no
         // SQL of its own.
         dba.setStmtString(stmt.toString());
         dba.doInsert();
         
         logger.debug("Method insertStaffHierarchy() completed successfully");
         
      }
      catch (Exception e) {
         // Logs the message and the SQL text, then rethrows the same exception, so the caller
         // decides how to handle the failure.
         logger.error("Errors occured inserting into StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }
   
   /**
    * Get the current StaffHierarchy record for a specific employee.
    * 
    *  @param  bean org, employee and relationship code @throws Exception
    */
   public StaffHierarchyBean selectManagerByEmployee(DBAction dba,
	     StaffHierarchyBean bean) throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      ResultSet rs = null;
      
      // "Today" comes from a GMT calendar, the same source endDateStaffHierarchy uses to stamp
      // EndDate.
      Date startDate = i4DateTime.getAsSQLDate(new GregorianCalendar(TimeZone.getTimeZone("GMT")));

      StaffHierarchyBean sh_bean = null;

      logger.debug("Entering method selectManagerByEmployee()");
   
      try {
         stmt.append("SELECT IpOrg, IpEmployee, StaffRltshpCode, IpManager");
         stmt.append(", StartDate, EndDate");
         stmt.append("  FROM StaffHierarchy ");
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         stmt.append("   AND StaffRltshpCode = ");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         // Half-open period test. A row starting today matches because StartDate <= today holds. A
         // row whose EndDate is today does not match because EndDate > today fails, so a row
         // end-dated today is no longer returned.
         stmt.append("   AND StartDate <= ");
         stmt.append(UtilString.toSQL(startDate));
         stmt.append("   AND EndDate > ");
         stmt.append(UtilString.toSQL(startDate));
		 
         if (logger.isDebugEnabled()) {
            logger.debug("selectManagerId() SELECT SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());

         rs = dba.doSelect();

         // Only the first matching row is read. With no ORDER BY, the row chosen when several
         // periods overlap today is up to the database.
         if (rs.next()) {
            sh_bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
        			                                ResultSetUtil.getInteger(rs.getObject(2)),
        			                       rs.getString(3),
        			                                ResultSetUtil.getInteger(rs.getObject(4)),
        			                       rs.getDate(5),
        			                       rs.getDate(6));

            // Every bean built from a row in this class goes through resetEBChangeStat before it
            // is returned.
            sh_bean.resetEBChangeStat();
         }

         logger.debug("Method selectStaffHierarchyByEmployee() completed successfully");
      }
      catch (Exception e) {
         logger.error("Errors occured calling selectManagerId: " + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
      finally {
         // Runs on both the normal and the exception path, so the result set is handed back to the
         // DBAction either way.
         dba.closeResultSet(rs);
      }

      // Null when no row matches, so callers must check for null before use.
      return sh_bean;
   }
   
   /** 
    * Get the current StaffHierarchy records of a manager's subordinates,
    * each with the subordinate's full name.
    * 
    *  @param  org, mgr @throws Exception
    */
   public ArrayList selectSubordinates(DBAction dba, Integer org, Integer mgr)
     throws Exception {

      StringBuffer sql = new StringBuffer(1024);

      ResultSet rs = null;
      StaffHierarchyBean bean = null;
      
      ArrayList staffHierarchys = null;
      
      // "Today" here is the JVM's current time, not the GMT calendar used in
      // selectManagerByEmployee.
      Date startDate = new Date(System.currentTimeMillis());

      logger.debug("Entering method selectSubordinates()");

      try {
         sql.append("SELECT sh.IpOrg, sh.IpEmployee, sh.StaffRltshpCode, sh.IpManager,\n");
         sql.append("   sh.StartDate, sh.EndDate, p.FullName\n");
         // Inner join on Person, so a subordinate with no Person row is left out of the list.
         sql.append("FROM StaffHierarchy sh, Person p\n"); 
         sql.append("WHERE sh.IpOrg = ");
         sql.append(UtilString.toSQL(org));
         sql.append("\nAND sh.IpManager = ");
         sql.append(UtilString.toSQL(mgr));
         // Same half-open test as selectManagerByEmployee: a row starting today is included, and a
         // row ending today is not.
         sql.append("\nAND sh.StartDate <= ");
         sql.append(UtilString.toSQL(startDate));
         sql.append("\nAND sh.EndDate > ");
         sql.append(UtilString.toSQL(startDate));
         sql.append("\nAND p.IpPerson = sh.IpEmployee\n");
         
         
         logger.debug("selectManagerId() SELECT SQL: \n" + sql.toString()
           + "\n");

         dba.setStmtString(sql.toString());

         rs = dba.doSelect();

         
         // Created only after the select succeeds, so a successful call with no rows returns an
         // empty list, never null.
         staffHierarchys = new ArrayList();
         while (rs.next()) {
        	 bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
     			  		   				     ResultSetUtil.getInteger(rs.getObject(2)),
     			  		   				   rs.getString(3),
     			  		   				   	 ResultSetUtil.getInteger(rs.getObject(4)),
     			  		   				   rs.getDate(5),
     			  		                  rs.getDate(6));
        	 // Column 7 is the full name of the subordinate, joined through sh.IpEmployee, and it
        	 // is stored with setManagerName.
        	 bean.setManagerName(rs.getString(7));
        	 bean.resetEBChangeStat();
        	 
        	 staffHierarchys.add(bean);
         }

         logger.debug("Method selectSubordinates() completed successfully");
         logger.debug(staffHierarchys.size() + " rows returned");
      }
      catch (Exception e) {
         logger.error("Errors occured calling selectSubordinates: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + sql.toString());

         throw e;
      }
      finally {
         dba.closeResultSet(rs);
      }

      return staffHierarchys;
      
   }   

   /**
    * This query performs a check to determine if there exists a StaffHierarchy
    * record whose StartDate and EndDate range contains the input bean's StartDate.
    * 
    * @param dba
    * @param bean
    * @return StaffHierarchyBean
    * @throws Exception
    */
   public StaffHierarchyBean selectStaffHierarchy(DBAction dba,
     StaffHierarchyBean bean) throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      ResultSet rs = null;

      StaffHierarchyBean sh_bean = null;

      logger.debug("Entering method selectStaffHierarchy()");

      try {
         stmt.append("SELECT IpOrg, IpEmployee, StaffRltshpCode, IpManager");
         stmt.append(", StartDate, EndDate");
         stmt.append("  FROM StaffHierarchy");
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         stmt.append("   AND StaffRltshpCode = ");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         // The bean's StartDate is the point tested against each row's period. For example, a row
         // whose EndDate equals that StartDate is not found, while a row whose StartDate equals it
         // is.
         stmt.append("   AND StartDate <= ");
         stmt.append(UtilString.toSQL(bean.getStartDate()));
         stmt.append("   AND EndDate > ");
         stmt.append(UtilString.toSQL(bean.getStartDate()));        

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy SELECT SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());

         rs = dba.doSelect();

         // Reads the first matching row only and returns null when there is none.
         if (rs.next()) {
            sh_bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
        			                                ResultSetUtil.getInteger(rs.getObject(2)),
        			                       rs.getString(3),
        			                                ResultSetUtil.getInteger(rs.getObject(4)),
        			                       rs.getDate(5),
        			                       rs.getDate(6));

            sh_bean.resetEBChangeStat();
         }

         logger.debug("Method selectStaffHierarchy() completed successfully");
      }
      catch (Exception e) {
         logger.error("Errors occured obtaining StaffHierarchyBean: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
      finally {
         dba.closeResultSet(rs);
      }

      return sh_bean;
   }

   /**
    * This query performs a check to determine if there exists a StaffHierarchy
    * record whose StartDate and EndDate exactly match the input bean's.
    * 
    * If the StartDate and EndDate are not specified, the query performs a check 
    * to determine if there exists a StaffHierarchy record whose StartDate and 
    * EndDate span the current date.
    * 
    * @param dba
    * @param bean
    * @return StaffHierarchyBean
    * @throws Exception
    */
   public StaffHierarchyBean selectExactStaffHierarchy(DBAction dba,
     StaffHierarchyBean bean) throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      ResultSet rs = null;

      StaffHierarchyBean sh_bean = null;
      
      // Used only in the fallback branch below, when the bean lacks either date.
      Date currentDate = new Date(System.currentTimeMillis());

      logger.debug("Entering method selectExactStaffHierarchy()");

      try {
         stmt.append("SELECT IpOrg, IpEmployee, StaffRltshpCode, IpManager,\n");
         stmt.append(" StartDate, EndDate\n");
         stmt.append("  FROM StaffHierarchy\n");
         // IpOrg is always a filter. The employee, relationship code and manager filters below are
         // added only when the bean's value is non-null, so null fields widen the match.
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
   
         if (bean.getIpEmployee() != null) {
            stmt.append("\n   AND IpEmployee = ");
            stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         }
         
         if (bean.getStaffRltshpCode() != null) {
            stmt.append("\n   AND StaffRltshpCode = ");
            stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         }
         
         if (bean.getIpManager() != null) {
            stmt.append("\n   AND IpManager = ");
            stmt.append(UtilString.toSQL(bean.getIpManager()));
         }
         
         // The exact match needs both dates. If only StartDate is set, the else branch runs and
         // StartDate is ignored in favour of today's period.
         if(((bean.getStartDate() != null) && (bean.getEndDate() != null))) {
	             stmt.append("\n   AND StartDate = ");
	             stmt.append(UtilString.toSQL(bean.getStartDate()));
	             stmt.append("\n   AND EndDate = ");
	             stmt.append(UtilString.toSQL(bean.getEndDate()));
         } else {
	             // Fallback uses the half-open test against today: StartDate <= today and EndDate
	             // > today.
	             stmt.append("\n   AND StartDate <= ");
	             stmt.append(UtilString.toSQL(currentDate));
	             stmt.append("\n   AND EndDate > ");
	             stmt.append(UtilString.toSQL(currentDate));
         }
         
         stmt.append("\n");
         
         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy SELECT SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());

         rs = dba.doSelect();

         // If the optional filters leave several rows, only the first is returned, in no set
         // order.
         if (rs.next()) {
            sh_bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
        			                                ResultSetUtil.getInteger(rs.getObject(2)),
        			                       rs.getString(3),
        			                                ResultSetUtil.getInteger(rs.getObject(4)),
        			                       rs.getDate(5),
        			                       rs.getDate(6));

            sh_bean.resetEBChangeStat();
         }

         logger.debug("Method selectExactStaffHierarchy() completed successfully");
      }
      catch (Exception e) {
         logger.error("Errors occured obtaining StaffHierarchyBean: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
      finally {
         dba.closeResultSet(rs);
      }

      return sh_bean;
   }   

   /**
    * Get a list of StaffHierarchy records of the bean's org and manager, or of
    * the bean's employee if given, optionally limited to a relationship code.
    * 
    * @param dba
    * @param bean
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList selectStaffHierarchys(DBAction dba, StaffHierarchyBean bean)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      ResultSet rs = null;

      StaffHierarchyBean sh_bean = null;
      
      ArrayList staffHierarchys = null;

      logger.debug("Entering method selectStaffHierarchys()");

      try {
         stmt.append("SELECT IpOrg, IpEmployee, StaffRltshpCode, IpManager");
         stmt.append(", StartDate, EndDate");
         stmt.append("  FROM StaffHierarchy");
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         // The parenthesis opened here and closed below keeps the OR inside the IpOrg filter.
         // Without it, "IpOrg = x AND IpManager = m OR IpEmployee = e" would match that employee
         // in every org.
         stmt.append("   AND (IpManager = ");
         stmt.append(UtilString.toSQL(bean.getIpManager()));
         
     // When an employee is given, rows where that person is the employee are returned alongside
     // the rows where the manager matches.
     if (bean.getIpEmployee() != null) {
    	 stmt.append(" OR IpEmployee = ");
		 stmt.append(UtilString.toSQL(bean.getIpEmployee()));
     }
     stmt.append(")");
     
     // No date filter is applied, so past, current and future periods are all returned.
     if (bean.getStaffRltshpCode() != null) {
    	 stmt.append("   AND StaffRltshpCode = ");
		 stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
     }         

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy SELECT SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());

         rs = dba.doSelect();

         // Empty list rather than null when the select succeeds with no rows.
         staffHierarchys = new ArrayList();
         
         while (rs.next()) {

        	  sh_bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
        			   						   ResultSetUtil.getInteger(rs.getObject(2)),
        			   						  rs.getString(3),
        			   						  ResultSetUtil.getInteger(rs.getObject(4)),
        			   						  rs.getDate(5),
        			   						  rs.getDate(6));
        	  
              sh_bean.resetEBChangeStat();
        	 
        	  staffHierarchys.add(sh_bean);
         }

         logger.debug("Method selectStaffHierarchys() completed successfully");
      }
      catch (Exception e) {
         logger.error("Errors occured obtaining StaffHierarchyBeans: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
      finally {
         dba.closeResultSet(rs);
      }

      return staffHierarchys;
   }
   
   
   /**
    * Get all StaffHierarchy records of an employee, each with the manager's
    * full name, optionally limited to a relationship code and a manager.
    * 
    * @param dba
    * @param bean
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList selectAllManagers(DBAction dba, StaffHierarchyBean bean)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      ResultSet rs = null;
   
      StaffHierarchyBean sh_bean = null;

      ArrayList staffHierarchys = null;
      
      Date currentDate = new Date(System.currentTimeMillis());

      logger.debug("Entering method selectAllManagers()");

      try {
         stmt.append("SELECT sh.IpOrg, sh.IpEmployee, sh.StaffRltshpCode, sh.IpManager,\n");
         stmt.append("   sh.StartDate, sh.EndDate, p.FullName\n");
         stmt.append("FROM StaffHierarchy sh, Person p\n"); 
         stmt.append("WHERE sh.IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         // Org and employee are always filters. Relationship code and manager narrow the result
         // only when non-null.
         stmt.append("\nAND sh.IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
     	
	     if (bean.getStaffRltshpCode() != null) {
	    	 stmt.append("\nAND sh.StaffRltshpCode = ");
			 stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
	     }
	     
	     if (bean.getIpManager() != null) {
	    	 stmt.append("\nAND sh.IpManager = ");
			 stmt.append(UtilString.toSQL(bean.getIpManager()));
	     }
	     
         // The join goes through IpManager, so column 7 is the manager's full name. Rows whose
         // manager has no Person row are left out.
         stmt.append("\nAND p.IpPerson = sh.IpManager\n");
  
         logger.debug("StaffHierarchy SELECT SQL: \n" + stmt.toString()
           + "\n");

         dba.setStmtString(stmt.toString());

         rs = dba.doSelect();

         staffHierarchys = new ArrayList();
         
         // No date filter, so every period of the employee is returned, ended ones included.
         while (rs.next()) {
           	  sh_bean = new StaffHierarchyBean(ResultSetUtil.getInteger(rs.getObject(1)),
		   				  ResultSetUtil.getInteger(rs.getObject(2)),
				   		 rs.getString(3),
						 ResultSetUtil.getInteger(rs.getObject(4)),
				   		 rs.getDate(5),
				   		 rs.getDate(6));
           	 sh_bean.setManagerName(rs.getString(7));
             sh_bean.resetEBChangeStat();
        	 
        	 staffHierarchys.add(sh_bean);
         }

         logger.debug("Method selectAllManagers() completed successfully");
         
      }
      catch (Exception e) {
         logger.error("Errors occured obtaining StaffHierarchyBeans: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
      finally {
         dba.closeResultSet(rs);
      }

      return staffHierarchys;
   } 

   /**
    * End all staffHierarchy records of an employee in an org by updating the
    * enddate field to current.
    * 
    * @param dba
    * @param org
    * @param empl
    * @return int
    * @throws Exception
    */
   public int endDateStaffHierarchy(DBAction dba, Integer org, Integer empl)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      // Stamped as the new EndDate. Because the current-record queries require EndDate > today,
      // rows updated here stop being current at once.
      Date currDate = i4DateTime.getAsSQLDate(new GregorianCalendar(TimeZone
        .getTimeZone("GMT")));

      logger.debug("Entering method endDateStaffHierarchy()");

      try {
         // Filters only on org and employee, so every row of that employee, whatever its code,
         // manager or period, gets EndDate set to today. That includes rows whose EndDate had
         // already passed.
         stmt.append("UPDATE StaffHierarchy ");
         stmt.append("SET EndDate = ");
         stmt.append(UtilString.toSQL(currDate));
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(org));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(empl));

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());
         // The value from doUpdate is returned unchanged to the caller.
         int nbrRows = dba.doUpdate();

         logger.debug("Method endDateStaffHierarchy() completed successfully");

         return nbrRows;
      }
      catch (Exception e) {
         logger.error("Errors occured updating StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }
   
   /**
    * End an staffHierarchy "employee specific" record by updating the enddate
    * field to current.
    * 
    * @param dba
    * @param bean
    * @return int
    * @throws Exception
    */
   public int endDateStaffHierarchy(DBAction dba, StaffHierarchyBean bean)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      // Same GMT "today" as the org/employee overload.
      Date currDate = i4DateTime.getAsSQLDate(new GregorianCalendar(TimeZone
        .getTimeZone("GMT")));

      logger.debug("Entering method endDateStaffHierarchy()");

      try {
         stmt.append("UPDATE StaffHierarchy ");
         stmt.append("SET EndDate = ");
         stmt.append(UtilString.toSQL(currDate));
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         // Org, employee and relationship code always restrict the update. The manager and period
         // filters below are added only when present.
         stmt.append("   AND StaffRltshpCode = ");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         
         // Without a manager, every row of that employee and code is ended, whichever manager it
         // names.
         if (bean.getIpManager() != null) {	 
             stmt.append("   AND IpManager = ");
       		 stmt.append(UtilString.toSQL(bean.getIpManager())); 
         }
         
         // Both dates must be set to limit the update to one exact period. If either is null, all
         // periods that match the other filters get EndDate set to today.
         if ( (bean.getStartDate() != null) && (bean.getEndDate() != null) ) {
	         stmt.append("   AND StartDate = ");
	         stmt.append(UtilString.toSQL(bean.getStartDate()));
  	         stmt.append("   AND EndDate = ");
  	         stmt.append(UtilString.toSQL(bean.getEndDate()));
         }

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());
         int nbrRows = dba.doUpdate();

         logger.debug("Method endDateStaffHierarchy() completed successfully");

         return nbrRows;
      }
      catch (Exception e) {
         logger.error("Errors occured updating StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }   
   
   /**
    * End an staffHierarchy "employee specific" record by updating the enddate
    * field to the given date.
    * 
    * @param dba
    * @param bean
    * @param newEndDate
    * @return int
    * @throws Exception
    */
   public int endDateStaffHierarchy(DBAction dba, StaffHierarchyBean bean, Date newEndDate  )
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      logger.debug("Entering method endDateStaffHierarchy()");

      try {
         stmt.append("UPDATE StaffHierarchy ");
         stmt.append("SET EndDate = ");
         // The caller's date replaces EndDate. The WHERE clause is built the same way as in the
         // two-argument overload.
         stmt.append(UtilString.toSQL(newEndDate));
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         stmt.append("   AND StaffRltshpCode = ");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
         
         if (bean.getIpManager() != null) {	 
             stmt.append("   AND IpManager = ");
       		 stmt.append(UtilString.toSQL(bean.getIpManager())); 
         }
         
         // Needs both StartDate and EndDate of the bean. The bean's EndDate is the old value used
         // to find the row, while newEndDate is the value written.
         if ( (bean.getStartDate() != null) && (bean.getEndDate() != null) ) {
	         stmt.append("   AND StartDate = ");
	         stmt.append(UtilString.toSQL(bean.getStartDate()));
  	         stmt.append("   AND EndDate = ");
  	         stmt.append(UtilString.toSQL(bean.getEndDate()));
         }

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());
         int nbrRows = dba.doUpdate();

         logger.debug("Method endDateStaffHierarchy() completed successfully");

         return nbrRows;
      }
      catch (Exception e) {
         logger.error("Errors occured updating StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }   
   
   /**
    * Update StaffHierarchyBean based on StartDate
    * 
    * @param dba
    * @param bean
    * @return int
    * @throws Exception
    */
   public int updateStaffHierarchy(DBAction dba, StaffHierarchyBean bean)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      logger.debug("Entering method updateStaffHierarchy()");

      try {
         // Only IpManager and EndDate change. The row is located by org, employee, relationship
         // code and StartDate, so StartDate acts as part of the row's identity here.
         stmt.append("UPDATE StaffHierarchy ");
         stmt.append("SET IpManager = ");
         stmt.append(UtilString.toSQL(bean.getIpManager()));
         stmt.append(",   EndDate = ");
         stmt.append(UtilString.toSQL(bean.getEndDate()));
         stmt.append(" WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(bean.getIpOrg()));
         stmt.append("   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(bean.getIpEmployee()));
         stmt.append("   AND StaffRltshpCode = ");
         stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));         
         // An exact StartDate match is needed. A bean whose StartDate differs from the stored one
         // updates nothing, and the call returns doUpdate's result for that.
         stmt.append("   AND StartDate = ");
         stmt.append(UtilString.toSQL(bean.getStartDate()));

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());
         int nbrRows = dba.doUpdate();

         logger.debug("Method updateStaffHierarchy() completed successfully");

         return nbrRows;
      }
      catch (Exception e) {
         logger.error("Errors occured updating StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }
   
   
   /**
    * Overwrite the StaffHierarchy record matching whereBean with the values
    * of setBean.
    * 
    * @param dba
    * @param whereBean
    * @param setBean
    * @return int
    * @throws Exception
    */
   public int updateStaffHierarchyMgr(DBAction dba, StaffHierarchyBean whereBean
		   							, StaffHierarchyBean setBean)
     throws Exception {

      StringBuffer stmt = new StringBuffer(1024);

      logger.debug("Entering method updateStaffHierarchyMgr()");

      try {
         // All six columns are overwritten from setBean, so key fields such as org, employee and
         // StartDate can change too. Every setBean field is written, including null ones.
         stmt.append("UPDATE StaffHierarchy\n");
     	 stmt.append("   SET IpManager = ");
         stmt.append(UtilString.toSQL(setBean.getIpManager()));
         stmt.append(",\n       IpOrg = ");
         stmt.append(UtilString.toSQL(setBean.getIpOrg()));
     	 stmt.append(",\n       IpEmployee = ");
         stmt.append(UtilString.toSQL(setBean.getIpEmployee()));
     	 stmt.append(",\n       StaffRltshpCode = ");
		 stmt.append(UtilString.toSQL(setBean.getStaffRltshpCode()));
		 stmt.append(",\n       StartDate = ");
         stmt.append(UtilString.toSQL(setBean.getStartDate()));
         stmt.append(",\n       EndDate = ");
         stmt.append(UtilString.toSQL(setBean.getEndDate()));
         // The row is found by all six values of whereBean. If any one differs from the stored
         // row, nothing is updated.
         stmt.append("\n WHERE IpOrg = ");
         stmt.append(UtilString.toSQL(whereBean.getIpOrg()));
     	 stmt.append("\n   AND IpEmployee = ");
         stmt.append(UtilString.toSQL(whereBean.getIpEmployee()));
         stmt.append("\n   AND IpManager = ");
         stmt.append(UtilString.toSQL(whereBean.getIpManager()));
     	 stmt.append("\n   AND StaffRltshpCode = ");
		 stmt.append(UtilString.toSQL(whereBean.getStaffRltshpCode()));
		 stmt.append("\n   AND StartDate = ");
         stmt.append(UtilString.toSQL(whereBean.getStartDate()));
         stmt.append("\n   AND EndDate = ");
         stmt.append(UtilString.toSQL(whereBean.getEndDate()));
         stmt.append("\n");

         if (logger.isDebugEnabled()) {
            logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()
              + "\n");
         }

         dba.setStmtString(stmt.toString());
         // The value from doUpdate is returned to the caller, who can use it to tell whether the
         // whereBean row was found.
         int nbrRows = dba.doUpdate();

         logger.debug("Method updateStaffHierarchyMgr() completed successfully");

         return nbrRows;
      }
      catch (Exception e) {
         logger.error("Errors occured updating StaffHierarchy: "
           + e.getMessage());

         logger.error("SQL Stmt: \n" + stmt.toString());

         throw e;
      }
   }


   /**
    * Delete the StaffHierarchy record matching all fields of the bean.
    */
   public int deleteStaffHierarchy(DBAction dba, StaffHierarchyBean bean) throws Exception
   {
	   StringBuffer stmt = new StringBuffer(1024);
       
       logger.debug("Entering method deleteStaffHierarchy()");

       try
       {
           // All six columns must match the bean exactly. There are no optional filters, so an
           // unset field still enters the WHERE clause.
           stmt.append("DELETE FROM StaffHierarchy\n");
           stmt.append("WHERE IpOrg = ");
           stmt.append(UtilString.toSQL(bean.getIpOrg()));
           stmt.append("\nAND IpEmployee = ");
           stmt.append(UtilString.toSQL(bean.getIpEmployee()));
           stmt.append("\nAND IpManager = ");
           stmt.append(UtilString.toSQL(bean.getIpManager()));
           stmt.append("\nAND StaffRltshpCode = ");
           stmt.append(UtilString.toSQL(bean.getStaffRltshpCode()));
           stmt.append("\nAND StartDate = ");
           stmt.append(UtilString.toSQL(bean.getStartDate()));
           stmt.append("\nAND EndDate = ");
           stmt.append(UtilString.toSQL(bean.getEndDate()));
           logger.debug("StaffHierarchy UPDATE SQL: \n" + stmt.toString()+ "\n");

           dba.setStmtString(stmt.toString());

           // The DELETE runs through doUpdate, and its return value is both logged as rows deleted
           // and returned.
           int nbrRows = dba.doUpdate();

           logger.debug("Method deleteStaffHierarchy() completed successfully");
           logger.debug(nbrRows + " rows deleted");

           return nbrRows;
       }
       catch (Exception e)
       {
           logger.error("Errors occured deleting from StaffHierarchy: " + e.getMessage());
           logger.error("SQL Stmt: \n" + stmt.toString());

           throw e;
       }
   }
}
