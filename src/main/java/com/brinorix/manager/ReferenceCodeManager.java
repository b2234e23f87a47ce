package com.brinorix.manager;

import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.data.ReferenceCodeRltshpBean;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.RefCodeList;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Reads and writes the ReferenceCode, ReferenceCodeDesc and ReferenceCodeRltshp tables through the
 * DBAction each caller passes in. It has no instance fields, so one instance can be reused across
 * calls. Values are written into the SQL text through UtilString.toSQL, except in
 * selectReferenceCodeDescPS, which binds parameters.
 */
public class ReferenceCodeManager
{
   //-------------------------------------------------------------------------
   private static final String revisionId = 
      "$Id: ReferenceCodeManager.java,v 1.31 2011/03/03 02:35:30 devuser Exp $";

   /**
    * Used to write to the log. */
   static Category log = Category.getInstance(ReferenceCodeManager.class.getName());

   /**
    * 
    * @param dbAction        a database action.
    * @param objToDel        a bean representing the ReferenceCode you'd like to delete
    * @return the number of rows deleted.
    * @throws Exception
    */
   public int deleteReferenceCode(
      DBAction                dbAction,
      ReferenceCodeBean       objToDel)throws Exception
   {
      int    retVal = 0;
      StringBuffer sqlBuf = new StringBuffer(1024); //sql stmt buffer

      log.debug("Entering method deleteReferenceCode()");

      try
      {
          // All three key columns are matched, so at most the one code version is removed. The
          // count returned is 0 when nothing matches.
          sqlBuf.append("DELETE FROM ReferenceCode ");
          sqlBuf.append(" WHERE RefTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefTypeCode()));
          sqlBuf.append("   AND RefVersion = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefVersion()));
          sqlBuf.append("   AND RefCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefCode()));

          if (log.isDebugEnabled())
          {
            log.debug("ReferenceCode DELETE SQL: \n" + sqlBuf.toString() + "\n");
          }
          dbAction.setStmtString(sqlBuf.toString());
          retVal = dbAction.doUpdate();

          log.debug("Method deleteReferenceCode() completed successfully");

      }
      catch (Exception ex)
      {
         // The SQL is logged and the same exception rethrown, so callers still see the original
         // failure.
         log.error("Errors occured deleting from ReferenceCode: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

      return retVal;
   }

   /**
    * 
    * @param dbAction        a database action.
    * @param objToDel        a bean representing the ReferenceCodeDesc you'd like to delete
    * @return the number of rows deleted.
    * @throws Exception
    */
   public int deleteReferenceCodeDesc(
      DBAction                dbAction,
      ReferenceCodeDescBean   objToDel)throws Exception
   {
      int    retVal = 0;
      StringBuffer sqlBuf = new StringBuffer(1024); //sql stmt buffer

      log.debug("Entering method deleteReferenceCodeDesc()");

      try
      {
          // Language is part of the match, so only the description in that one language is
          // removed.
          sqlBuf.append("DELETE FROM ReferenceCodeDesc ");
          sqlBuf.append(" WHERE RefTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefTypeCode()));
          sqlBuf.append("   AND RefVersion = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefVersion()));
          sqlBuf.append("   AND RefCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRefCode()));
          sqlBuf.append("   AND LanguageCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getLanguageCode()));

          if (log.isDebugEnabled())
          {
            log.debug("ReferenceCodeDesc DELETE SQL: \n" + sqlBuf.toString() + "\n");
          }
          dbAction.setStmtString(sqlBuf.toString());
          retVal = dbAction.doUpdate();

          log.debug("Method deleteReferenceCodeDesc() completed successfully");

      }
      catch (Exception ex)
      {
         log.error("Errors occured deleting from ReferenceCodeDesc: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

      return retVal;
   }

   /**
    * 
    * @param dbAction        a database action.
    * @param objToDel        a bean representing the ReferenceCodeRltshp you'd like to delete
    * @return the number of rows deleted.
    * @throws Exception
    */
   public int deleteReferenceCodeRltshp(
      DBAction                dbAction,
      ReferenceCodeRltshpBean objToDel)throws Exception
   {
      int    retVal = 0;
      StringBuffer sqlBuf = new StringBuffer(1024); //sql stmt buffer

      log.debug("Entering method deleteReferenceCodeRltshp()");

      try
      {
          // Every key column is matched, so only the single relationship row is removed. Returns 0
          // when no row matches.
          sqlBuf.append("DELETE FROM ReferenceCodeRltshp ");
          sqlBuf.append(" WHERE RltshpVersion = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRltshpVersion()));
          sqlBuf.append("   AND RltshpTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getRltshpTypeCode()));
          sqlBuf.append("   AND ParentRefTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getParentRefTypeCode()));
          sqlBuf.append("   AND ParentRefCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getParentRefCode()));
          sqlBuf.append("   AND ChildRefTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getChildRefTypeCode()));
          sqlBuf.append("   AND ChildRefCode = ");
          sqlBuf.append(UtilString.toSQL(objToDel.getChildRefCode()));

          if (log.isDebugEnabled())
          {
            log.debug("ReferenceCodeRltshp DELETE SQL: \n" + sqlBuf.toString() + "\n");
          }
          dbAction.setStmtString(sqlBuf.toString());
          retVal = dbAction.doUpdate();

          log.debug("Method deleteReferenceCodeRltshp() completed successfully");

      }
      catch (Exception ex)
      {
         log.error("Errors occured deleting from ReferenceCodeRltshp: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

      return retVal;
   }
   
   /**
    * Loads all live Reference Codes with their English descriptions.
    * 
    * The Key is Reference Code Type|Code. 
    * 
    * @param dbAction       A dbaction object to be used to obtain the connection information.
    * @return TreeMap       A tree map containing the data obtained from the search of all 
    *                       applicable reference codes.
    * @throws Exception
    */
   public TreeMap getAllRefCodes(
      DBAction                   dbAction) throws Exception
   {
      // A null type means no type filter, so this loads every live reference code.
      return  this.getAllRefCodes(dbAction, null );
   }

   /**
    * Loads all live Reference Codes with their English descriptions.
    * 
    * The Key is Reference Code Type|Code. 
    * 
    * @param dbAction       A dbaction object to be used to obtain the connection information.
    * @param refTypeCode    A reference code type to filter the response
    * @return TreeMap       A tree map containing the data obtained from the search of all 
    *                       applicable reference codes.
    * @throws Exception
    */
   public TreeMap getAllRefCodes(
      DBAction                   dbAction,
      String                     refTypeCode) throws Exception
   {
      log.debug("Entering method getAllRefCodes()");
      StringBuffer sqlBuf            = new StringBuffer(1024); //sql stmt buffer
      String              refTypeCodeBind  = null;   //reference type code binding.
      String              refVersionBind   = null;    //reference type version binding.
      String              refCodeBind      = null;       //bind for the master code
      String              langBind         = null;       //current language binding.
      // Zero used to detect a row whose low and high values are both zero.
      BigDecimal          bDecValNullCvrt  = new BigDecimal("0");
      
      int                 lCount         = 0;
      ReferenceCodeBean   rslt             = null;         //returned result
      RefCodeUtilBean     rsltUtil         = null;         //returned result
      TreeMap             retVal           = new TreeMap();  //value to be returned to the calling method
      ResultSet           resultSet        = null;

      try
      {
         sqlBuf.append("SELECT a.RefTypeCode, a.RefCode, b.ShortDescription,");
         sqlBuf.append("       b.ScreenSortOrder, a.RefLowValue, a.RefHighValue, b.LongDescription  ");
         // Descriptions are matched on type, code and RefVersion, so only description rows of the
         // live version join to the code; if keys still repeat, the duplicate check below keeps
         // the last one.
         sqlBuf.append("  FROM Version vsn, ReferenceCode  a, ReferenceCodeDesc  b ");
         sqlBuf.append(" WHERE vsn.ObjectStatus  = 'L' ");
         sqlBuf.append("   AND vsn.ObjectVersion = a.RefVersion ");
         sqlBuf.append("   AND vsn.ObjectName    = a.RefTypeCode ");
         sqlBuf.append("   AND a.RefTypeCode     = b.RefTypeCode ");
         sqlBuf.append("   AND a.RefCode         = b.RefCode ");
         sqlBuf.append("   AND a.RefVersion      = b.RefVersion ");
         sqlBuf.append("   AND b.LanguageCode    = 'EN' ");
         sqlBuf.append("   AND b.ShortDescription IS NOT NULL ");
         
         // A null type loads every live type; any other value limits the rows to that type.
         if(refTypeCode != null) {
             sqlBuf.append("   AND a.RefTypeCode    =  ");
             sqlBuf.append(UtilString.toSQL(refTypeCode));
         }

         // Sorted by type and code so that, among rows sharing a key, the one kept in the map is
         // the last in this order; the TreeMap sorts its own keys regardless.
         sqlBuf.append(" ORDER BY 1,2 "  );

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }
         
         dbAction.setStmtString(sqlBuf.toString());   //set sql stmt

         //obtain a result set for the response from the DB...
         resultSet = dbAction.doSelect();

         while(resultSet.next())
         {
            BigDecimal lowVal = null;
            BigDecimal highVal = null;
            lowVal = ResultSetUtil.getBigDecimal(resultSet.getObject(5));
            highVal = ResultSetUtil.getBigDecimal(resultSet.getObject(6));
            // a zero low and high value means no range is set
            if (lowVal.compareTo(highVal) == 0 && lowVal.compareTo(bDecValNullCvrt) == 0) {
                lowVal = null;
                highVal = null;
            }
            lCount++;
            // Type and code are upper-cased before building the bean and the key, so lookups in
            // the returned map must use upper-case values.
            String ref_type_code = resultSet.getString(1).toUpperCase();
            String ref_code = resultSet.getString(2).toUpperCase();
            rsltUtil = new RefCodeUtilBean(ref_type_code, ref_code, 
            		resultSet.getString(3), resultSet.getInt(4), lowVal, highVal);
            // Only beans whose value1 equals ASCOLEVEL5 get the long description (column 7) in
            // value4; every other bean keeps what the constructor gave it.
            if (rsltUtil.getValue1().equals("ASCOLEVEL5")) {
            	rsltUtil.setValue4(resultSet.getString(7));
            }
            
            
            // Key is upper-cased type, a pipe, then upper-cased code, e.g. type "Country" and code
            // "au" give "COUNTRY|AU". The TreeMap sorts on this string, so all codes of one type
            // sit together. A pipe inside a type or code can make two different pairs share a key.
            String key = ref_type_code + "|" + ref_code;
            // put replaces any earlier entry, so when the join yields several rows for one key the
            // last row in query order wins. Codes differing only in case also collide here because
            // both parts were upper-cased.
            RefCodeUtilBean nextObj = (RefCodeUtilBean)retVal.put(key, rsltUtil);
            if (nextObj != null) {
            	if (log.isDebugEnabled()) {
            		// The duplicate is logged at warn level but only when debug is enabled, so
            		// with debug off duplicates are replaced silently.
            		log.warn("Duplicate loading ref data -  Key: " + key + " index: " + lCount);
            	}
            }
         }
         log.debug("Method getAllRefCodes() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         //close the result set.
         dbAction.closeResultSet(resultSet);
      }

      return retVal;
   }

   
   /**
    * Loads the live Reference Codes of one type with descriptions in the given
    * language, falling back to English where no translation exists.
    * 
    * The returned map Key is the Reference Code. 
    * Data is loaded into RefCodeUtilBean.
    * 
    * @param dbAction       A dbaction object to be used to obtain the connection information.
    * @param refTypeCode    A reference code type to filter the response
    * @param language       the language code of the descriptions
    * @param retList        if provided, receives the beans in screen sort order
    * @return Map       A hash map containing the data obtained from the search of all 
    *                       applicable reference codes.
    * @throws Exception
    */
   public Map getRefCodes(
      DBAction                   dbAction,
      String                     refTypeCode,
      String                     language,
      List<RefCodeUtilBean>      retList) throws Exception
   {
      log.debug("Entering method getRefCodes()");
      StringBuffer sqlBuf            = new StringBuffer(1024); //sql stmt buffer
      
      int                 lCount         = 0;
      RefCodeUtilBean     rsltUtil         = null;         //returned result
      Map                 retVal           = new HashMap();  //value to be returned to the calling method
      ResultSet           resultSet        = null;
      
      // Cleared first so the list only ever holds the beans of this call, in query order; the list
      // and the returned map share the same bean instances.
      if (retList != null)
         retList.clear();

      try
      {
         sqlBuf.append("SELECT a.RefTypeCode, a.RefCode, a.RefLowValue, a.RefHighValue, c.ScreenSortOrder,\n");
         // For English the translation join is skipped and the English row supplies both
         // descriptions directly.
         if ("EN".equals(language))
         {
            sqlBuf.append("   c.ShortDescription, c.LongDescription\n");
         }
         else
         {
            // Each column falls back on its own: a translation with a short description but a null
            // long description yields the translated short text and the English long text.
            sqlBuf.append("   CASE WHEN b.ShortDescription IS NULL THEN c.ShortDescription ELSE b.ShortDescription END,\n");
            sqlBuf.append("   CASE WHEN b.LongDescription IS NULL THEN c.LongDescription ELSE b.LongDescription END\n");
         }
         sqlBuf.append("FROM ReferenceCode a\n");
         sqlBuf.append("INNER JOIN Version vsn\n");
         sqlBuf.append("ON a.RefTypeCode = vsn.ObjectName\n");
         sqlBuf.append("AND a.RefVersion = vsn.ObjectVersion\n");
         sqlBuf.append("AND vsn.ObjectStatus = 'L'\n");
         sqlBuf.append("INNER JOIN ReferenceCodeDesc c\n");
         sqlBuf.append("ON a.RefTypeCode = c.RefTypeCode\n");
         sqlBuf.append("AND a.RefCode = c.RefCode\n");
         sqlBuf.append("AND a.RefVersion = c.RefVersion\n");
         // The English row is an inner join and must have a short description, so a code with no
         // English short description is left out in every language, even when a translation
         // exists.
         sqlBuf.append("AND c.LanguageCode = 'EN'\n");
         sqlBuf.append("AND c.ShortDescription IS NOT NULL\n");
         if (!"EN".equals(language))
         {
	         // A left outer join keeps codes that have no row in the requested language; their b
	         // columns are null and the CASE expressions above pick the English text.
	         sqlBuf.append("LEFT OUTER JOIN ReferenceCodeDesc b\n");
	         sqlBuf.append("ON a.RefTypeCode = b.RefTypeCode\n");
	         sqlBuf.append("AND a.RefCode = b.RefCode\n");
	         sqlBuf.append("AND a.RefVersion = b.RefVersion\n");
	         sqlBuf.append("AND b.LanguageCode = ");
	         sqlBuf.append(UtilString.toSQL(language));
         }
         sqlBuf.append("WHERE a.RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(refTypeCode));
         // Ordered by screen sort order and then by the description chosen in column 6, which is
         // the translated text where one exists; retList receives beans in this order.
         sqlBuf.append("\nORDER BY 5, 6\n");

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }
         
         dbAction.setStmtString(sqlBuf.toString());   //set sql stmt

         //obtain a result set for the response from the DB...
         resultSet = dbAction.doSelect();

         while(resultSet.next())
         {
            BigDecimal lowVal = null;
            BigDecimal highVal = null;
            lowVal = ResultSetUtil.getBigDecimal(resultSet.getObject(3));
            highVal = ResultSetUtil.getBigDecimal(resultSet.getObject(4));
            // a zero low and high value means no range is set
            if (lowVal.compareTo(highVal) == 0 && lowVal.compareTo(Const.BDZERO) == 0) {
                lowVal = null;
                highVal = null;
            }
            lCount++;
            String ref_type_code = resultSet.getString(1).toUpperCase();
            String ref_code = resultSet.getString(2).toUpperCase();
            // The description comes from column 6 and the sort order from column 5; the select
            // list order differs from getAllRefCodes, so these indexes must follow the SQL above.
            rsltUtil = new RefCodeUtilBean(ref_type_code, ref_code, 
            		resultSet.getString(6), resultSet.getInt(5), lowVal, highVal);
            // Only beans whose value1 equals ASCOLEVEL5 get the resolved long description in
            // value4.
            if (rsltUtil.getValue1().equals("ASCOLEVEL5")) {
            	rsltUtil.setValue4(resultSet.getString(7));
            }

            // The map keeps the last bean for a code but retList only receives a bean when its
            // code is new, so on a duplicate the list holds the first row and the map the last
            // one. Callers that read both can see two different beans for the same code.
            if (retVal.put(ref_code, rsltUtil) == null) {
            	if (retList != null) {
            		retList.add(rsltUtil);
            	}
            }
            
            else
            {
	            if (log.isDebugEnabled()) {
	            	log.warn("Duplicate refcode found. RefTypeCode: " + ref_type_code + ", RefCode: " + ref_code + ", index: " + lCount);
	            }
            }
         }
         log.debug("Method getRefCodes() completed successfully");
         log.debug(lCount + " rows returned");
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         //close the result set.
         dbAction.closeResultSet(resultSet);
      }

      return retVal;
   }

   /**
    * Loads all live Reference Code relationships.
    * 
    * The Key is RltshpTypeCode|ParentRefTypeCode|ParentRefCode|ChildRefTypeCode|ChildRefCode.
    * The weighting is stored as the high value of each bean.
    * 
    * @param dbAction       A dbaction object to be used to obtain the connection information.
    * @return TreeMap       A tree map containing the data obtained from the search of all 
    *                       applicable reference codes.
    * @throws Exception
    */
   public TreeMap getAllRefRltshps(
      DBAction               dbAction) throws Exception
   {
      log.debug("Entering method getAllRefRltshps()");
      StringBuffer sqlBuf           = new StringBuffer(1024); //sql stmt buffer
      String              rltshpTypeCodeBind = null;    //rltshp code binding.
      String              parTypeCodeBind  = null;   //reference type code binding.
      String              parRefCodeBind = null;     //parent ref code binding
      String              chdTypeCodeBind  = null;   //child reference type code binding.
      String              chdRefCodeBind = null;     //child ref code binding
      String              langBind         = null;   //current language binding.
      
      int                 lCount         = 0;
      ReferenceCodeRltshpBean rslt             = null;  //returned result
      RefCodeUtilBean     rsltUtil         = null;         //returned result
      TreeMap             retVal           = new TreeMap();  //value to be returned to the calling method
      ResultSet           resultSet        = null;

      try {
         sqlBuf.append("SELECT a.RltshpTypeCode,");
         sqlBuf.append("       a.ParentRefTypeCode, a.ParentRefCode,");
         sqlBuf.append("       a.ChildRefTypeCode,  a.ChildRefCode, a.Weighting ");
         sqlBuf.append("  FROM ReferenceCodeRltshp  a");
         sqlBuf.append("      ,RltshpVersion        vsn");
         // A relationship is live only when its version row matches on version, relationship name,
         // parent type and child type together and has status 'L'.
         sqlBuf.append(" WHERE vsn.ObjectStatus     = 'L' ");
         sqlBuf.append("   AND vsn.ObjectVersion    = a.RltshpVersion ");
         sqlBuf.append("   AND vsn.ObjectRltshpName = a.RltshpTypeCode ");
         sqlBuf.append("   AND vsn.ObjectParentType = a.ParentRefTypeCode ");
         sqlBuf.append("   AND vsn.ObjectChildType  = a.ChildRefTypeCode ");

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeRltshp SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }
         
         dbAction.setStmtString(sqlBuf.toString());   //set sql stmt

         //obtain a result set for the response from the DB...
         resultSet = dbAction.doSelect();

         while(resultSet.next()) {
        	 lCount++;
        	 String rltshp_type_code = resultSet.getString(1).toUpperCase();
        	 String par_type_code = resultSet.getString(2).toUpperCase();
        	 String par_ref_code = resultSet.getString(3).toUpperCase();
        	 String chd_type_code = resultSet.getString(4).toUpperCase();
        	 String chd_ref_code = resultSet.getString(5).toUpperCase();
        	 rsltUtil = new RefCodeUtilBean(rltshp_type_code, par_type_code, par_ref_code, chd_type_code, chd_ref_code);
        	 
        	 // The weighting is carried in the bean's high value; the low value is left as the
        	 // constructor set it.
        	 rsltUtil.setHighVal(ResultSetUtil.getBigDecimal(resultSet.getObject(6)));
        	 // Key example: relationship "R1", parent "COUNTRY"/"AU", child "STATE"/"NSW" give
        	 // "R1|COUNTRY|AU|STATE|NSW", all upper-cased. A pipe inside any part can make two
        	 // different relationships share a key.
        	 String key =  rltshp_type_code + "|" + par_type_code 
        			 + "|" + par_ref_code + "|" + chd_type_code + "|" + chd_ref_code;
        	 // A repeated key keeps the later row, as the second warning says; the warnings are
        	 // only written when debug is enabled.
        	 RefCodeUtilBean nextObj = (RefCodeUtilBean)retVal.put(key, rsltUtil);
        	 if (nextObj != null) {
        		 if (log.isDebugEnabled()) {
        			 log.warn("ERROR: Duplicate loading rltshp data -  Key: " + key + " index: " + lCount);
        			 log.warn("       Data will be loaded with the above row data for the given key");
        		 }
        	 }
        	 if (log.isDebugEnabled()) {
        		 // The value read back here is not stored or returned, so it has no effect on the
        		 // map.
        		 nextObj = (RefCodeUtilBean)retVal.get(key);
        	 }
         }
         log.debug("Method getAllRefRltshps() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeRltshpBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         //close the result set.
         dbAction.closeResultSet(resultSet);
      }

      return retVal;
   }

   /**
    * Loads the live Reference Code relationships of one relationship type
    * between the given parent and child reference code types.
    * 
    * The Key is ParentRefCode|ChildRefCode.
    * The weighting is stored as the high value of each bean.
    * 
    * @param dbAction			A dbaction object to be used to obtain the connection information.
    * @param rltshpTypeCode
    * @param parentRefTypeCode
    * @param childRefTypeCode
    * @param retList           if provided, receives the beans in query order
    * @return Map       		A hash map containing the data obtained from the search of all 
    *                       	applicable reference codes.
    * @throws Exception
    */
   public Map<String,RefCodeUtilBean> getRefRltshps(
      DBAction               dbAction,
      String                 rltshpTypeCode,
      String                 parentRefTypeCode,
      String                 childRefTypeCode,
      List<RefCodeUtilBean>  retList) throws Exception
   {
      log.debug("Entering method getRefRltshps()");
      StringBuffer sqlBuf           = new StringBuffer(1024); //sql stmt buffer
      String              rltshpTypeCodeBind = null;    //rltshp code binding.
      String              parTypeCodeBind  = null;   //reference type code binding.
      String              parRefCodeBind = null;     //parent ref code binding
      String              chdTypeCodeBind  = null;   //child reference type code binding.
      String              chdRefCodeBind = null;     //child ref code binding
      
      int                 rowIndex       = 0;
      RefCodeUtilBean     rsltUtil         = null;         //returned result
      Map<String,RefCodeUtilBean>             retVal           = new HashMap<String,RefCodeUtilBean>();  //value to be returned to the calling method
      ResultSet           resultSet        = null;

      try {
         sqlBuf.append("SELECT a.RltshpTypeCode, a.ParentRefTypeCode, a.ParentRefCode,\n");
         sqlBuf.append("   a.ChildRefTypeCode, a.ChildRefCode, a.Weighting\n");
         sqlBuf.append("FROM ReferenceCodeRltshp a, RltshpVersion vsn\n");
         sqlBuf.append("WHERE vsn.ObjectStatus   = 'L'\n");
         sqlBuf.append("AND vsn.ObjectVersion    = a.RltshpVersion\n");
         sqlBuf.append("AND vsn.ObjectRltshpName = a.RltshpTypeCode\n");
         sqlBuf.append("AND vsn.ObjectParentType = a.ParentRefTypeCode\n");
         sqlBuf.append("AND vsn.ObjectChildType  = a.ChildRefTypeCode\n");
         
         // These three filters narrow the result to one relationship type between one pair of
         // reference types, which is what lets the key above drop them.
         sqlBuf.append("AND a.RltshpTypeCode     = ");
         sqlBuf.append(UtilString.toSQL(rltshpTypeCode));
         sqlBuf.append("\nAND a.ParentRefTypeCode   = ");
         sqlBuf.append(UtilString.toSQL(parentRefTypeCode));
         sqlBuf.append("\nAND a.ChildRefTypeCode    = ");
         sqlBuf.append(UtilString.toSQL(childRefTypeCode));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeRltshp SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }
         
         dbAction.setStmtString(sqlBuf.toString());   //set sql stmt

         //obtain a result set for the response from the DB...
         resultSet = dbAction.doSelect();

         while(resultSet.next()) {
        	 rowIndex++;
        	 String rltshp_type_code = resultSet.getString(1).toUpperCase();
        	 String par_type_code = resultSet.getString(2).toUpperCase();
        	 String par_ref_code = resultSet.getString(3).toUpperCase();
        	 String chd_type_code = resultSet.getString(4).toUpperCase();
        	 String chd_ref_code = resultSet.getString(5).toUpperCase();
        	 rsltUtil = new RefCodeUtilBean(rltshp_type_code, par_type_code, par_ref_code, chd_type_code, chd_ref_code);
        	 
        	 rsltUtil.setHighVal(ResultSetUtil.getBigDecimal(resultSet.getObject(6)));
        	 // Only parent code and child code form the key, e.g. "AU|NSW", because the WHERE
        	 // clause fixes the relationship type and both reference types.
        	 String key =  par_ref_code + "|" + chd_ref_code;
        	 // As in getRefCodes, a repeated key leaves the later bean in the map but only the
        	 // earlier one in retList, so the map and list can disagree for that key.
        	 if (retVal.put(key, rsltUtil) == null) {
        		 if (retList != null) {
        			 retList.add(rsltUtil);
        		 }
        	 }
        	 else
        	 {
	        	 if (log.isDebugEnabled()) {
	        		 log.warn("Duplicate rltshp found. " +
	        				"RltshpTypeCode: " + rltshp_type_code + ", " +
	        				"ParentRefTypeCode: " + par_type_code + ", " +
	        				"ParentRefCode: " + par_ref_code + ", " +
	        				"ChildRefTypeCode: " + chd_type_code + ", " +
	        				"ChildRefCode: " + chd_ref_code);
	        	 }
        	 }
         }
         log.debug("Method getRefRltshps() completed successfully");
         log.debug(rowIndex + " rows returned");
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeRltshpBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         //close the result set.
         dbAction.closeResultSet(resultSet);
      }

      return retVal;
   }

   //-------------------------------------------------------------------------
   /**
    * @param dbAction        a database action.
    * @param objToIns        a new Reference Code
    * @throws Exception
    */
   public void insertReferenceCode (
      DBAction                dbAction,
      ReferenceCodeBean       objToIns) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);

      log.debug("Entering method insertReferenceCode()");

      try
      {
         // Column order in the INSERT list and the VALUES list must stay aligned, since values are
         // appended by position.
         sqlBuf.append ("INSERT INTO  ReferenceCode (");
         sqlBuf.append("  RefTypeCode, RefVersion, RefCode, RefLowValue");
         sqlBuf.append(", RefHighValue, ScreenSortOrder ) VALUES (");

         sqlBuf.append(UtilString.toSQL(objToIns.getRefTypeCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefVersion()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefLowValue()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefHighValue()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getScreenSortOrder()));
         sqlBuf.append(")\n");

         log.debug("ReferenceCode INSERT SQL: \n" + sqlBuf.toString() + "\n");

         dbAction.setStmtString(sqlBuf.toString());
         dbAction.doInsert();

         log.debug("Method insertReferenceCode() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured inserting into ReferenceCode: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

   }

   /**
    * @param dbAction        a database action.
    * @param objToIns        a new Reference Code Desc
    * @throws Exception
    */
   public void insertReferenceCodeDesc (
      DBAction                dbAction,
      ReferenceCodeDescBean   objToIns) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);

      log.debug("Entering method insertReferenceCodeDesc()");

      try
      {
         sqlBuf.append ("INSERT INTO  ReferenceCodeDesc (");
         sqlBuf.append("  RefTypeCode, RefVersion, RefCode, LanguageCode");
         sqlBuf.append(", ShortDescription, LongDescription, ScreenSortOrder ) VALUES (");

         sqlBuf.append(UtilString.toSQL(objToIns.getRefTypeCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefVersion()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRefCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getLanguageCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getShortDescription()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getLongDescription()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getScreenSortOrder()));
         sqlBuf.append(")");

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc INSERT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         dbAction.doInsert();

         log.debug("Method insertReferenceCodeDesc() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured inserting into ReferenceCodeDesc: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

   }

   /**
    * @param dbAction        a database action.
    * @param objToIns        a new Reference Code Relationship
    * @throws Exception
    */
   public void insertReferenceCodeRltshp (
      DBAction                dbAction,
      ReferenceCodeRltshpBean objToIns) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);

      log.debug("Entering method insertReferenceCodeRltshp()");

      try
      {
         // Weighting is the last value and must stay last to line up with the column list.
         sqlBuf.append ("INSERT INTO  ReferenceCodeRltshp (");
         sqlBuf.append("  RltshpTypeCode, RltshpVersion, ParentRefTypeCode, ParentRefCode");
         sqlBuf.append(", ChildRefTypeCode, ChildRefCode, Weighting ) VALUES (");

         sqlBuf.append(UtilString.toSQL(objToIns.getRltshpTypeCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getRltshpVersion()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getParentRefTypeCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getParentRefCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getChildRefTypeCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getChildRefCode()));
         sqlBuf.append(",");
         sqlBuf.append(UtilString.toSQL(objToIns.getWeighting()));
         sqlBuf.append(")");

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeRltshp INSERT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         dbAction.doInsert();

         log.debug("Method insertReferenceCodeRltshp() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured inserting into ReferenceCodeRltshp: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

   }

   /**
    * Selects the Reference Code by PK.
    * (RefTypeCode, RefVersion, RefCode, ScreenSortOrder)
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code containing primary key info
    * @return ReferenceCodeBean
    * @throws Exception
    */
   public ReferenceCodeBean selectReferenceCode(
      DBAction                dbAction,
      ReferenceCodeBean       objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCode()");

      try
      {
         sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, RefLowValue");
         sqlBuf.append(", RefHighValue, ScreenSortOrder");
         sqlBuf.append("  FROM ReferenceCode");
         sqlBuf.append(" WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefTypeCode()));
         sqlBuf.append("   AND RefVersion = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefVersion()));
         sqlBuf.append("   AND RefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefCode()));
         // ScreenSortOrder is part of the match, so a bean whose sort order differs from the
         // stored row finds nothing and null is returned.
         sqlBuf.append("   AND ScreenSortOrder = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getScreenSortOrder()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ReferenceCodeBean rslt = null;

         if(resultSet.next())
         {
            rslt = new ReferenceCodeBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), ResultSetUtil.getBigDecimal(resultSet.getObject(4)), ResultSetUtil.getBigDecimal(resultSet.getObject(5)), ResultSetUtil.getInteger(resultSet.getObject(6)));
            // Every bean built from a row has its change status reset before it is returned, so
            // callers start from the state of freshly loaded data.
            rslt.resetEBChangeStat();
         }

         log.debug("Method selectReferenceCode() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeBean: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Description by type and code.
    * 
    * @param dbAction        a database action.
    * @param rfTypeCode      reference code type
    * @param rfCode          reference code value
    * @return ReferenceCodeDescBean      the reference code description...
    * @throws Exception
    */
    public ReferenceCodeDescBean selectReferenceCodeDesc(
       DBAction                dbAction,
       String                  rfTypeCode,
       String                  rfCode) throws Exception
    {
       ReferenceCodeDescBean matchDesc = new ReferenceCodeDescBean();
       matchDesc.setRefTypeCode(rfTypeCode);
       matchDesc.setRefCode(rfCode);
       // The bean carries only type and code, so the lookup matches on those two columns and
       // ignores version and language.
       return selectReferenceCodeDesc(dbAction, matchDesc );
    }

   /**
    * Selects the Reference Code Description by type and code using a prepared statement.
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code Description containing the type and code
    * @return ReferenceCodeDescBean
    * @throws Exception
    */
   public ReferenceCodeDescBean selectReferenceCodeDescPS(
      DBAction                dbAction,
      ReferenceCodeDescBean               objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      PreparedStatement stmt = null;
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeDesc()");

      try {
         sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, LanguageCode,\n");
         sqlBuf.append("   ShortDescription, LongDescription, ScreenSortOrder\n");
         sqlBuf.append("FROM ReferenceCodeDesc\n");
         sqlBuf.append("WHERE RefTypeCode = ?\n");
         sqlBuf.append("AND RefCode = ?\n");

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         stmt = dbAction.prepareStatement(sqlBuf.toString());
         // Binding and executing under the statement's lock keeps another thread that holds the
         // same statement object from rebinding the parameters between setString and executeQuery.
         synchronized (stmt) {
	         stmt.setString(1, objToSel.getRefTypeCode());
	         stmt.setString(2, objToSel.getRefCode());
	
	         resultSet = stmt.executeQuery();

            ReferenceCodeDescBean rslt = null;

            // Only the first row is returned. Type and code alone can match several rows (other
            // versions or languages), and with no ORDER BY which one comes first is up to the
            // database. Returns null when nothing matches.
            if(resultSet.next())
            {
               rslt = new ReferenceCodeDescBean(resultSet.getString(1),
                  resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                  resultSet.getString(5), resultSet.getString(6),
                  ResultSetUtil.getInteger(resultSet.getObject(7)));

               rslt.resetEBChangeStat();
            }

            log.debug("Method selectReferenceCodeDesc() completed successfully");
            return rslt;
         }
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeDescBean: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Description by type and code.
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code Description containing the type and code
    * @return ReferenceCodeDescBean
    * @throws Exception
    */
   public ReferenceCodeDescBean selectReferenceCodeDesc(
      DBAction                dbAction,
      ReferenceCodeDescBean   objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeDesc()");

      try
      {
          sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, LanguageCode,\n");
          sqlBuf.append("   ShortDescription, LongDescription, ScreenSortOrder\n");
          sqlBuf.append("FROM ReferenceCodeDesc\n");
          sqlBuf.append("WHERE RefTypeCode = ");
          sqlBuf.append(UtilString.toSQL(objToSel.getRefTypeCode()));

          sqlBuf.append("\nAND RefCode = ");
          sqlBuf.append(UtilString.toSQL(objToSel.getRefCode()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ReferenceCodeDescBean rslt = null;

         // Type and code can match several description rows across versions and languages; only
         // the first row returned by the database is used, and null means no match.
         if(resultSet.next())
         {
            rslt = new ReferenceCodeDescBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), ResultSetUtil.getInteger(resultSet.getObject(7)));

            rslt.resetEBChangeStat();
         }

         log.debug("Method selectReferenceCodeDesc() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeDescBean: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Descriptions by PK
    * (RefTypeCode, RefVersion, RefCode, LanguageCode, ScreenSortOrder)
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code Description containing primary key info
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeDescBean> selectReferenceCodeDescs(
      DBAction                   dbAction,
      ReferenceCodeDescBean      objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeDescs()");

      try
      {
         sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, LanguageCode");
         sqlBuf.append(", ShortDescription, LongDescription, ScreenSortOrder");
         sqlBuf.append("  FROM ReferenceCodeDesc");
         sqlBuf.append(" WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefTypeCode()));
         sqlBuf.append("   AND RefVersion = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefVersion()));
         sqlBuf.append("   AND RefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRefCode()));
         sqlBuf.append("   AND LanguageCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getLanguageCode()));
         // Every key column including ScreenSortOrder must match, so the list is normally empty or
         // holds a single bean.
         sqlBuf.append("   AND ScreenSortOrder = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getScreenSortOrder()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ArrayList<ReferenceCodeDescBean> rslt = new ArrayList<ReferenceCodeDescBean>();
         ReferenceCodeDescBean    tempRslt = null;

         while(resultSet.next())
         {
            tempRslt = new ReferenceCodeDescBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), ResultSetUtil.getInteger(resultSet.getObject(7)));

            tempRslt.resetEBChangeStat();
            rslt.add(tempRslt);
         }

         log.debug("Method selectReferenceCodeDescs() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeDescBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Descriptions of a type in the first configured language.
    * 
    * @param dbAction        a database action.
    * @param refTypeCode     a Reference Code Type
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeDescBean> selectReferenceCodeDescs(
      DBAction                dbAction,
      String                  refTypeCode) throws Exception 
      {
    	  // Uses the first language in the configured list; an empty list makes get(0) fail before
    	  // any query runs.
    	  return selectReferenceCodeDescs(dbAction, 
    			  refTypeCode, RefCodeList.getInstance().getLanguages().get(0));
      }
   
   /**
    * Selects the Reference Code Description by TypeCode
    * 
    * @param dbAction        a database action.
    * @param refTypeCode     a Reference Code Type
    * @param languageCode    a language code
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeDescBean> selectReferenceCodeDescs(
      DBAction  dbAction,
      String    refTypeCode,
      String    languageCode) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeDescs()");

      try
      {
         sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, LanguageCode,\n");
         sqlBuf.append("   ShortDescription, LongDescription, ScreenSortOrder\n");
         sqlBuf.append("FROM ReferenceCodeDesc\n");
         // No version or status filter is applied, so descriptions of every version of the type
         // are returned, in no set order.
         sqlBuf.append("WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(refTypeCode));
         sqlBuf.append("\nAND LanguageCode = ");
         sqlBuf.append(UtilString.toSQL(languageCode));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ArrayList<ReferenceCodeDescBean> rslt = new ArrayList<ReferenceCodeDescBean>();
         ReferenceCodeDescBean    tempRslt = null;

         while(resultSet.next())
         {
            tempRslt = new ReferenceCodeDescBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), ResultSetUtil.getInteger(resultSet.getObject(7)));

            tempRslt.resetEBChangeStat();
            rslt.add(tempRslt);
         }
         log.debug("Method selectReferenceCodeDescs() completed successfully");
         return rslt;
      } catch (Exception ex) {
         log.error("Errors occured obtaining ReferenceCodeDescBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      } finally {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Relationship by PK.
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code Relationship containing primary key info
    * @return ReferenceCodeRltshpBean
    * @throws Exception
    */
   public ReferenceCodeRltshpBean selectReferenceCodeRltshp(
      DBAction                dbAction,
      ReferenceCodeRltshpBean objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeRltshp()");

      try
      {
         // Columns are read by position into the constructor, so the select list order here (type,
         // parent type, child type, version, parent code, child code, weighting) must stay in step
         // with the constructor arguments.
         sqlBuf.append("SELECT RltshpTypeCode, ParentRefTypeCode, ChildRefTypeCode, RltshpVersion");
         sqlBuf.append(", ParentRefCode, ChildRefCode, Weighting");
         sqlBuf.append("  FROM ReferenceCodeRltshp");
         sqlBuf.append(" WHERE RltshpTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRltshpTypeCode()));
         sqlBuf.append("   AND RltshpVersion = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRltshpVersion()));
         sqlBuf.append("   AND ParentRefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getParentRefTypeCode()));
         sqlBuf.append("   AND ParentRefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getParentRefCode()));
         sqlBuf.append("   AND ChildRefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getChildRefTypeCode()));
         sqlBuf.append("   AND ChildRefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getChildRefCode()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeRltshp SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ReferenceCodeRltshpBean rslt = null;

         if(resultSet.next())
         {
            rslt = new ReferenceCodeRltshpBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), ResultSetUtil.getBigDecimal(resultSet.getObject(7)));

            rslt.resetEBChangeStat();
         }

         log.debug("Method selectReferenceCodeRltshp() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeRltshpBean: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code Relationships by PK.
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code Relationship containing primary key info
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeRltshpBean> selectReferenceCodeRltshps(
      DBAction                  dbAction,
      ReferenceCodeRltshpBean   objToSel) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodeRltshps()");

      try
      {
         // The select list uses the same column order as selectReferenceCodeRltshp because the
         // beans are built positionally from it.
         sqlBuf.append("SELECT  RltshpTypeCode, ParentRefTypeCode, ChildRefTypeCode, RltshpVersion");
         sqlBuf.append(",  ParentRefCode, ChildRefCode, Weighting");
         sqlBuf.append("  FROM ReferenceCodeRltshp");
         sqlBuf.append(" WHERE ParentRefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getParentRefTypeCode()));
         sqlBuf.append("   AND RltshpVersion = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRltshpVersion()));
         sqlBuf.append("   AND ParentRefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getParentRefCode()));
         sqlBuf.append("   AND RltshpTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getRltshpTypeCode()));
         sqlBuf.append("   AND ChildRefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getChildRefTypeCode()));
         sqlBuf.append("   AND ChildRefCode = ");
         sqlBuf.append(UtilString.toSQL(objToSel.getChildRefCode()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeRltshp SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ArrayList<ReferenceCodeRltshpBean> rslt = new ArrayList<ReferenceCodeRltshpBean>();
         ReferenceCodeRltshpBean    tempRslt = null;

         while(resultSet.next())
         {
            // Arguments follow the select list order, not the WHERE clause order.
            tempRslt = new ReferenceCodeRltshpBean(resultSet.getString(1),
               resultSet.getString(2), resultSet.getString(3),
               resultSet.getString(4), resultSet.getString(5),
               resultSet.getString(6), ResultSetUtil.getBigDecimal(resultSet.getObject(7)));

            tempRslt.resetEBChangeStat();
            rslt.add(tempRslt);
         }

         log.debug("Method selectReferenceCodeRltshps() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeRltshpBeans: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Codes for a Reference Code Type ordered by screen sort order
    * 
    * @param dbAction        a database action.
    * @param refTypeCode     a Reference Code Type
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeBean> selectReferenceCodes(
      DBAction                   dbAction,
      String                     refTypeCode) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      log.debug("Entering method selectReferenceCodes()");

      try
      {
         sqlBuf.append("SELECT RefTypeCode, RefVersion, RefCode, RefLowValue, RefHighValue, ScreenSortOrder\n");
         sqlBuf.append("FROM ReferenceCode\n");
         sqlBuf.append("WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(refTypeCode));
         // All versions of the type are returned, not only the live one, ordered by screen sort
         // order.
         sqlBuf.append("\nORDER BY ScreenSortOrder\n");
         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ArrayList<ReferenceCodeBean> rslt = new ArrayList<ReferenceCodeBean>();
         ReferenceCodeBean    tempRslt = null;

         while(resultSet.next())
         {
            tempRslt = new ReferenceCodeBean(resultSet.getString(1),
               resultSet.getString(2), resultSet.getString(3), ResultSetUtil.getBigDecimal(resultSet.getObject(4)),
               ResultSetUtil.getBigDecimal(resultSet.getObject(5)),
               ResultSetUtil.getInteger(resultSet.getObject(6)));

            tempRslt.resetEBChangeStat();
            rslt.add(tempRslt);
         }

         log.debug("Method selectReferenceCodes() completed successfully");
         log.debug(rslt.size() + " records returned");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeBeans: " + ex);
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }

   /**
    * Selects the Reference Code by ReferenceCodeBean.refTypeCode
    * 
    * @param dbAction        a database action.
    * @param objToSel        a Reference Code containing the reference code type
    * @return ArrayList
    * @throws Exception
    */
   public ArrayList<ReferenceCodeBean> selectReferenceCodes(
      DBAction                   dbAction,
      ReferenceCodeBean          objToSel) throws Exception
   {
      return selectReferenceCodes(dbAction, objToSel.getRefTypeCode());
   }

   /**
    * Updates the Reference Code
    * 
    * @param dbAction        a database action.
    * @param objToUpd        a new Reference Code
    * @return int            the number of records updated.
    * @throws Exception
    */
   public int updateReferenceCode(
      DBAction                dbAction,
      ReferenceCodeBean       objToUpd) throws Exception
   {
      int    retVal = 0;
      StringBuffer sqlBuf = new StringBuffer(1024);

      log.debug("Entering method updateReferenceCode()");

      try
      {
         // Only the low and high values change; type, version and code select the row. The return
         // value is the number of rows updated, 0 when no row matches.
         sqlBuf.append("UPDATE ReferenceCode ");
         sqlBuf.append("SET RefLowValue = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefLowValue()));
         sqlBuf.append(", RefHighValue = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefHighValue()));
         sqlBuf.append(" WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefTypeCode()));
         sqlBuf.append("   AND RefVersion = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefVersion()));
         sqlBuf.append("   AND RefCode = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefCode()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCode UPDATE SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         retVal = dbAction.doUpdate();

         log.debug("Method updateReferenceCode() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured updating ReferenceCode: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

      return retVal;
   }

   /**
    * Updates the Reference Code Desc
    * 
    * @param dbAction        a database access object.
    * @param objToUpd        a new Reference Code Desc
    * @return int            the number of records updated.
    * @throws Exception
    */
   public int updateReferenceCodeDesc(
      DBAction                dbAction,
      ReferenceCodeDescBean      objToUpd) throws Exception
   {
      int    retVal = 0;
      StringBuffer sqlBuf = new StringBuffer(1024);

      log.debug("Entering method updateReferenceCodeDesc()");

      try
      {
         // Only the two descriptions change; type, version, code and language select the row.
         // Returns 0 when no row matches.
         sqlBuf.append("UPDATE ReferenceCodeDesc ");
         sqlBuf.append("SET ShortDescription = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getShortDescription()));
         sqlBuf.append(", LongDescription = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getLongDescription()));
         sqlBuf.append(" WHERE RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefTypeCode()));
         sqlBuf.append("   AND RefVersion = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefVersion()));
         sqlBuf.append("   AND RefCode = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getRefCode()));
         sqlBuf.append("   AND LanguageCode = ");
         sqlBuf.append(UtilString.toSQL(objToUpd.getLanguageCode()));

         if (log.isDebugEnabled())
         {
            log.debug("ReferenceCodeDesc UPDATE SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         retVal = dbAction.doUpdate();

         log.debug("Method updateReferenceCodeDesc() completed successfully");
      }
      catch (Exception ex)
      {
         log.error("Errors occured updating ReferenceCodeDesc: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }

      return retVal;
   }

   /**
    * Searches the Reference Code descriptions of a Reference Code Type.
    * The search text is split but not yet applied to the query.
    * 
    * @param dbAction        a database action.
    * @param refTypeCode     a Reference Code Type
    * @param searchText      the text to search for
    * @return ReferenceCodeBean
    * @throws Exception
    */
   public ReferenceCodeBean searchReferenceCode(
      DBAction                dbAction,
      String                  refTypeCode,
      String                  searchText ) throws Exception
   {
      StringBuffer sqlBuf = new StringBuffer(1024);
      ResultSet      resultSet = null;

      // Split text by paragraphs
      UtilString.splitParagraphs(searchText, " " );
      
      log.debug("Entering method selectReferenceCode()");

      try   {
         sqlBuf.append("SELECT DISTINCT a.RefTypeCode, a.RefVersion, a.RefCode, a.RefLowValue, a.RefHighValue, a.ScreenSortOrder ");
         sqlBuf.append("  FROM ReferenceCode a, ReferenceCodeDesc b ");
         sqlBuf.append(" WHERE a.RefTypeCode = b.RefTypeCode ");
         sqlBuf.append("   AND a.RefVersion = b.RefVersion ");
         sqlBuf.append("   AND a.RefCode = b.RefCode ");
         sqlBuf.append("   AND b.RefTypeCode = ");
         sqlBuf.append(UtilString.toSQL(refTypeCode));

         if (log.isDebugEnabled()) {
            log.debug("ReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
         }

         dbAction.setStmtString(sqlBuf.toString());
         resultSet = dbAction.doSelect();

         ReferenceCodeBean rslt = null;

         if(resultSet.next())
         {
            rslt = new ReferenceCodeBean(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), ResultSetUtil.getBigDecimal(resultSet.getObject(4)), ResultSetUtil.getBigDecimal(resultSet.getObject(5)), ResultSetUtil.getInteger(resultSet.getObject(6)));
            rslt.resetEBChangeStat();
         }

         log.debug("Method selectReferenceCode() completed successfully");
         return rslt;
      }
      catch (Exception ex)
      {
         log.error("Errors occured obtaining ReferenceCodeBean: " + ex.getMessage());
         log.error("SQL Stmt: \n" + sqlBuf.toString());
         throw ex;
      }
      finally
      {
         dbAction.closeResultSet(resultSet);
      }
   }
}
