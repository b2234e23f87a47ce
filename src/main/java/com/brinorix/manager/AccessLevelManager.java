/*
 * Reads and writes rows of the AccessLevel table. Each row ties an entity, given as an id plus an
 * entity type code, to a subject and an access level code; the subject is either a person or a
 * group, and its id is held in AccessGroupId. Nearly every method builds SQL text in a buffer,
 * passes it to the caller's DBAction with setStmtString, and then runs doSelect, doInsert or
 * doUpdate, so that order must be kept. Person-based lookups match rows in two ways: rows with
 * subject PERSON whose AccessGroupId equals the person, and rows with subject GROUP whose group
 * contains the person according to AccessGroupFlat. Several readers collapse many matching rows
 * into one code, preferring DELETE over UPDATE. Every failure is logged together with the
 * statement text and then rethrown.
 */
package com.brinorix.manager;

import com.brinorix.data.AccessLevelBean;
import com.brinorix.mi.models.AccessLevelModel;
import com.brinorix.mi.models.AccessLevelModelImpl;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Holds no state apart from the static logger. The database context comes only from the dba
 * argument of each call, so one instance can serve any number of DBAction objects.
 */
public class AccessLevelManager {

	/**
	 * Shared by all instances. Some methods check isDebugEnabled before building the SQL log
	 * message, and others log it unconditionally. Error logging always includes the full statement
	 * built so far.
	 */
	static Category logger = Logger.getLogger(AccessLevelManager.class.getName());

	public AccessLevelManager() { }

	/**
	 * Returns AccessLevelBean
	 * 
	 */
    public AccessLevelBean selectAccessLevel(DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
        // Finds one row by entity id and group id only. The bean's entity type and subject code
        // are not used here, so when several rows share that pair, the row the database returns
        // first wins.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevel()");
        
        try {
            sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode");
            sb.append(", AccessGroupId");
            sb.append("  FROM AccessLevel");
            sb.append(" WHERE EntityId = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
            // The group id is appended as-is rather than through UtilString.toSQL. A null id
            // therefore appends the text null, and that comparison is never true in SQL, so the
            // method returns null.
            sb.append(" AND AccessGroupId = ").append(accessLevelBeanIn.getAccessGroupId());
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            AccessLevelBean accessLevelBeanOut = null;
            // An if rather than a while, so at most one bean is built. When no row matches,
            // accessLevelBeanOut stays null, and null is what the caller receives.
            if (rs.next()) {
            	accessLevelBeanOut = new AccessLevelBean(
            			ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
            			rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
            	// Every AccessLevelBean built from a result row in this class gets this call right
            	// after construction and before it is returned. A new reader should follow the
            	// same step.
            	accessLevelBeanOut.resetEBChangeStat();
            }
            
            logger.debug("Method selectAccessLevel() completed successfully");
            return accessLevelBeanOut;
        } catch (Exception e) {
            // The exception is logged along with the partial or complete SQL and rethrown
            // unchanged. The finally block still closes the result set, and rs is still null if
            // the failure came before doSelect returned.
            logger.error("Errors occured obtaining AccessLevelBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    
	/***
	 * Returns a Map of AccessLevelBeans with the EntityType and Entity List provided
	 * 
	 * @param entityIds is a list of EntityId numbers
	 * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
	 */
	public Map<Integer, List<AccessLevelBean>> selectAccessLevels(
			DBAction dba, Collection<Integer> entityIds, String entityTypeCode) throws Exception {
		// Fetches every grant of one entity type for many entities in one query and groups the
		// rows by entity id. Ids that have no rows are absent from the map rather than mapped to
		// empty lists.
		StringBuffer sb = new StringBuffer(1024);
		ResultSet rs = null;
		logger.debug("Entering method selectAccessLevels()");

		try {
			sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode,\n");
			sb.append("       AccessGroupId\n");
			sb.append("FROM AccessLevel\n");
			// The -1 seeds the IN list so each id can be appended with a leading comma. It also
			// keeps the clause valid when entityIds is empty. For example, ids 4 and 9 give IN (-1
			// ,4,9 ), and an empty collection gives IN (-1 ).
			sb.append("WHERE EntityId IN (-1 ");
			for (Integer entityId : entityIds) {
				// Ids are appended as plain integers, without UtilString.toSQL.
				sb.append(",").append(entityId);
			}
			sb.append(" ) ");
			sb.append("\nAND EntityTypeCode = ").append( UtilString.toSQL(entityTypeCode));

			if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
			dba.setStmtString(sb.toString());
			rs = dba.doSelect();

			// Each list keeps result-set order. The map is a HashMap, so iterating over its keys
			// follows no particular entity order.
			Map<Integer, List<AccessLevelBean>> accessLevelBeansMap = new HashMap<Integer, List<AccessLevelBean>>();
			List<AccessLevelBean> accessLevelBeans = null;
			AccessLevelBean bean = null;
			while (rs.next()) {
				bean = new AccessLevelBean(
						ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
						rs.getString(3), rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)));
				bean.resetEBChangeStat();
				// Groups rows per entity with a get-then-add sequence. The first row for entity 4
				// finds no list and creates one, and later rows for entity 4 add to that same
				// list. The put below matters only for a newly created list, since an existing
				// list is changed in place. Putting the same list back again changes nothing.
				accessLevelBeans = accessLevelBeansMap.get(bean.getEntityId());
				if (accessLevelBeans == null) {
					accessLevelBeans = new ArrayList<AccessLevelBean>();
				}
				accessLevelBeans.add(bean);
				accessLevelBeansMap.put(bean.getEntityId(), accessLevelBeans);
			}

			logger.debug("Method selectAccessLevels() completed successfully");
			return accessLevelBeansMap;
		} catch (Exception e) {
			logger.error("Errors occured obtaining AccessLevelBeans: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sb.toString());
			throw e;
		} finally {
			dba.closeResultSet(rs);
		}
	}
        
	/***
	 * Returns a list of AccessLevelBeans with the EntityType and Entity combination provided
	 * 
	 * @param entityId  is a an entityId number
	 * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
	 */
	public List<AccessLevelBean> selectAccessLevels( DBAction dba, Integer entityId, String entityTypeCode) throws Exception {
		// Only entity id and type are set on a fresh bean. The bean-based overload adds its
		// subject and group filters only when those getters return non-null.
		AccessLevelBean bean = new AccessLevelBean();
		bean.setEntityId(entityId);
		bean.setEntityTypeCode(entityTypeCode);
		return selectAccessLevels(dba, bean);
	}
        
    /** 
     * Returns ArrayList of AccessLevelBean
     * 
     */
    public ArrayList<AccessLevelBean> selectAccessLevels(DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
        // Entity id and type always filter the rows, while subject code and group id narrow them
        // only when set on the bean. Returns one bean per row, in result-set order, or an empty
        // list.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevels()");
        
        try {
            sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode,\n");
            sb.append("       AccessGroupId\n");
            sb.append("FROM AccessLevel\n");
            sb.append("WHERE EntityId = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
            sb.append("\nAND EntityTypeCode = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityTypeCode()));
            // For example, a bean with subject GROUP and group 12 returns only the grant to group
            // 12. With both left null, every grant on the entity is returned, whatever the
            // subject.
            if (accessLevelBeanIn.getAccessSubjectCode() != null) 
            	sb.append("\nAND AccessSubjectCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessSubjectCode()));
            if (accessLevelBeanIn.getAccessGroupId() != null) 
            	sb.append("\nAND AccessGroupId = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessGroupId()));
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            ArrayList<AccessLevelBean> list  = new ArrayList<>();
            AccessLevelBean bean = null;
            while (rs.next()) {
            	bean = new AccessLevelBean(
            			ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
            			rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
            	bean.resetEBChangeStat();
                list.add(bean);
            }
            
            logger.debug("Method selectAccessLevels() completed successfully");
            return list;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    
    
	/***
     * Returns a list of EntityIds of AccessLevels with the EntityType, Entity List, and User combination provided
     * 
     * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
     * @param entityIds  is a list of entityIds
     * @param personId  is an ip_person of a user
     */
    public Collection<Integer> checkAccessLevels(
    		DBAction dba, String entityTypeCode, Collection<Integer> entityIds, Integer personId) throws Exception {
    	
    	// A null or empty collection returns an empty list without a query. Unlike the other list
    	// queries, this IN clause has no seed value, so this guard is what keeps it from being IN
    	// () with nothing inside.
    	if (entityIds != null && entityIds.size() != 0) {
    		StringBuffer sb = new StringBuffer(1024);
    		ResultSet rs = null;
    		logger.debug("Entering method checkAccessLevels()");
    		
    		try {
    			sb.append("SELECT l.EntityId\n");
    			sb.append("FROM AccessLevel l\n");
    			sb.append("WHERE l.EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode)).append("\n");
    			sb.append("AND l.EntityId IN (");
    			// Puts commas only between values, so ids 3 and 5 give IN (3, 5).
    			boolean firstOne = true;
    			for (Integer entityId : entityIds) {
    				if (!firstOne) sb.append(", ");
    				sb.append(UtilString.toSQL(entityId));
    				firstOne = false;
    			}
    			sb.append(")\n");
    			// Two ways to qualify. A PERSON row matches when its AccessGroupId equals
    			// personId, so for such rows that column holds a person id. A GROUP row matches
    			// when its group appears in AccessGroupFlat for the person.
    			sb.append("AND ((\n");
    			sb.append("   l.AccessSubjectCode = 'PERSON'\n");
    			sb.append("   AND l.AccessGroupId = ").append(UtilString.toSQL(personId)).append("\n");
    			sb.append(")\n");
    			sb.append("OR (\n");
    			sb.append("   l.AccessSubjectCode = 'GROUP'\n");
    			sb.append("   AND l.AccessGroupId IN (\n");
    			sb.append("      SELECT f.AccessGroupId\n");
    			sb.append("      FROM AccessGroupFlat f\n");
    			sb.append("      WHERE f.IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
    			sb.append("   )\n");
    			sb.append("))\n");
    			
    			if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
    			dba.setStmtString(sb.toString());
    			rs = dba.doSelect();
    			
    			// A HashMap used as a set. Entity 5, granted once directly and once through a
    			// group, comes back as two rows but yields one key.
    			Map<Integer, Integer> entityIdMap = new HashMap<>();
    			Integer entityId = null;
    			while (rs.next()) {
    				entityId = ResultSetUtil.getInteger(rs.getObject(1));
    				entityIdMap.put(entityId, entityId);
    			}
    			
    			logger.debug("Method checkAccessLevels() completed successfully");
    			// Returns the map's key view, a Collection with no defined order. On this path it
    			// is not a List, while the empty-input path returns an ArrayList, so callers
    			// should rely only on the Collection type.
    			return entityIdMap.keySet();
    		} catch (Exception e) {
    			logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
    			logger.error("SQL Stmt: \n" + sb.toString());
    			throw e;
    		} finally {
    			dba.closeResultSet(rs);
    		}
     	}
    	return new ArrayList<>();
    }
    
    
    /***
     * Returns the access level for the user on a specific entity
     * 
     * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
     * @param entityId is the id of the entity
     * @param personId is the ip_person of a user
     */
    public String checkAccessLevel(
    		DBAction dba, String entityTypeCode, Integer entityId, Integer personId) throws Exception {
        // Uses the same person or group matching as checkAccessLevels, narrowed to a single
        // entity, and selects only the level codes of all qualifying rows.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method checkAccessLevel()");
        
        try {
        	sb.append("SELECT l.AccessLevelCode\n");
        	sb.append("FROM AccessLevel l\n");
        	sb.append("WHERE l.EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode)).append("\n");
        	sb.append("AND l.EntityId = ").append(UtilString.toSQL(entityId)).append("\n");
        	sb.append("AND ((\n");
        	sb.append("   l.AccessSubjectCode = 'PERSON'\n");
        	sb.append("   AND l.AccessGroupId = ").append(UtilString.toSQL(personId)).append("\n");
        	sb.append(")\n");
        	sb.append("OR (\n");
        	sb.append("   l.AccessSubjectCode = 'GROUP'\n");
        	sb.append("   AND l.AccessGroupId IN (\n");
        	sb.append("      SELECT f.AccessGroupId\n");
        	sb.append("      FROM AccessGroupFlat f\n");
        	sb.append("      WHERE f.IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
        	sb.append("   )\n");
        	sb.append("))\n");
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            String returnLevel = null;
            String tempLevel = null;
            rs = dba.doSelect();
            // Collapses all matching rows into one code. The first row seeds the result, DELETE
            // always replaces it, and UPDATE replaces anything except DELETE; any other code
            // survives only if it came first. Rows READ, UPDATE, READ yield READ, then UPDATE, and
            // then stay UPDATE. Rows UPDATE, DELETE, READ end as DELETE. When no row matches, the
            // loop never runs and null is returned.
            while (rs.next()) {
            	tempLevel = rs.getString(1);
            	if (returnLevel == null) {
            		returnLevel = tempLevel;
            	} else if ("DELETE".equals(tempLevel)) {
            		returnLevel = tempLevel;
            	} else if ("UPDATE".equals(tempLevel)) {
            		if (!"DELETE".equals(returnLevel)) {
            			returnLevel = tempLevel;
            		}
            	}
            }
            
            logger.debug("Method checkAccessLevel() completed successfully");
            return returnLevel;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
    
    
	/***
	 * Returns a list of AccessLevelBeans for private report entities accessed by a specific user
	 * 
	 * @param personId  is an ip_person of a user
	 */
    public ArrayList<AccessLevelBean> selectPrivateReportAccess(DBAction dba, Integer personId) throws Exception {
        // Returns every PRIVATEREPORT grant that reaches the person, either directly or through a
        // group. One bean is built per row with no merging, so a report granted both ways appears
        // twice with its separate codes.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectPrivateReportAccess()");
        
        try {
            sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode, AccessGroupId\n");
            sb.append("FROM AccessLevel\n");
            sb.append("WHERE EntityTypeCode = 'PRIVATEREPORT'\n");
            sb.append("AND (\n");
            sb.append("   (\n");
            sb.append("      AccessSubjectCode = 'PERSON'\n");
            // No newline follows the person id. The next fragment starts with spaces and a closing
            // parenthesis, so the generated SQL still parses.
            sb.append("      AND AccessGroupId = ").append(UtilString.toSQL(personId));
            sb.append("   ) OR (\n");
            sb.append("      AccessSubjectCode = 'GROUP'\n");
            sb.append("      AND AccessGroupId IN (\n");
            sb.append("         SELECT AccessGroupId\n");
            sb.append("         FROM AccessGroupFlat\n");
            sb.append("         WHERE IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
            sb.append("      )\n");
            sb.append("   )\n");
            sb.append(")\n");
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            ArrayList<AccessLevelBean> list  = new ArrayList<>();
            AccessLevelBean bean = null;
            while (rs.next()) {
            	bean = new AccessLevelBean(
            			ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
            			rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
            	bean.resetEBChangeStat();
                list.add(bean);
            }
            
            logger.debug("Method selectPrivateReportAccess() completed successfully");
            return list;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
        
    /***
   	 * Returns a list of AccessLevelBeans for private storyboard entities accessed by a specific user
   	 * 
   	 * @param personId  is an ip_person of a user
   	 */
    public ArrayList<AccessLevelBean> selectPrivateStoryboardAccess(DBAction dba, Integer personId) throws Exception {
		// Same shape as selectPrivateReportAccess, with the entity type fixed to
		// PRIVATESTORYBOARD. One bean is built per qualifying row, and rows are not merged per
		// entity.
		StringBuffer sb = new StringBuffer(1024);
		ResultSet rs = null;
		logger.debug("Entering method selectPrivateStoryboardAccess()");
		
		try {
			sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode, AccessGroupId\n");
			sb.append("FROM AccessLevel\n");
			sb.append("WHERE EntityTypeCode = 'PRIVATESTORYBOARD'\n");
			sb.append("AND (\n");
			sb.append("   (\n");
			sb.append("      AccessSubjectCode = 'PERSON'\n");
			sb.append("      AND AccessGroupId = ").append(UtilString.toSQL(personId));
			sb.append("   ) OR (\n");
			sb.append("      AccessSubjectCode = 'GROUP'\n");
			sb.append("      AND AccessGroupId IN (\n");
			sb.append("         SELECT AccessGroupId\n");
			sb.append("         FROM AccessGroupFlat\n");
			sb.append("         WHERE IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
			sb.append("      )\n");
			sb.append("   )\n");
			sb.append(")\n");
			
			if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
			dba.setStmtString(sb.toString());
			rs = dba.doSelect();
			
			ArrayList<AccessLevelBean> list = new ArrayList<>();
			AccessLevelBean bean = null;
			while (rs.next()) {
				bean = new AccessLevelBean(
						ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3),
						rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)));
				bean.resetEBChangeStat();
				list.add(bean);
			}
			
			logger.debug("Method selectPrivateStoryboardAccess() completed successfully");
			return list;
			
		} catch (Exception e) {
			logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sb.toString());
			throw e;
		} finally {
			dba.closeResultSet(rs);
		}
	}
        
    /**
     * Returns a list of AccessLevelBeans for a specific entity type and group
     * 
     * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
     * @param accessGroupId is the id of the group
     */
    public ArrayList<AccessLevelBean> selectAccessLevelsByGroups(DBAction dba, String entityTypeCode, Integer accessGroupId) throws Exception {
    	// Wraps the single id in a one-element list so the collection overload builds IN (-1 ,
    	// id).
    	ArrayList<Integer> groupIds = new ArrayList<>();
    	groupIds.add(accessGroupId);
        return selectAccessLevelsByGroups(dba, entityTypeCode, groupIds);
    }
        
    /**
     * Returns a list of AccessLevelBeans for a specific entity type and groups
     * 
     * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
     * @param accessGroupIds are the ids of the groups
     */
    public ArrayList<AccessLevelBean> selectAccessLevelsByGroups(DBAction dba, String entityTypeCode, Collection<Integer> accessGroupIds) throws Exception {
        // Returns every grant of the given entity type held by any of the listed group ids.
        // AccessSubjectCode is not checked, so a PERSON row whose id equals a listed value also
        // matches.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevelsByGroups()");
        
        try {
            sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode,\n");
            sb.append("       AccessGroupId\n");
            sb.append("FROM AccessLevel\n");
            sb.append("WHERE EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode));
            // Uses the same -1 seed as the entity-list query: group ids 2 and 7 give IN (-1 , 2,
            // 7), and an empty collection gives IN (-1 ). The ids are appended raw.
            sb.append(" AND AccessGroupId IN (-1 ");
            for (Integer accessGroupId : accessGroupIds) {
            	sb.append(", ").append(accessGroupId);
            }
            sb.append(")");
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            ArrayList<AccessLevelBean> list  = new ArrayList<>();
            AccessLevelBean bean = null;
            while (rs.next()) {
            	bean = new AccessLevelBean(
            			ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
            			rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
            	bean.resetEBChangeStat();
                list.add(bean);
            }
            
            logger.debug("Method selectAccessLevels() completed successfully");
            return list;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
        
    /** 
     * Inserts AccessLevel
     * 
     */
    public void insertAccessLevel(DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
        // Writes one row with all five columns taken from the bean, each rendered through
        // UtilString.toSQL. No existing row is looked up first.
        StringBuffer sb = new StringBuffer(1024);
            
        logger.debug("Entering method insertAccessLevel()");
            
        try {
            sb.append("INSERT INTO  AccessLevel (");
            sb.append("  EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode");
            sb.append(", AccessGroupId ) VALUES (");
            sb.append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
            sb.append(",");
            sb.append(UtilString.toSQL(accessLevelBeanIn.getEntityTypeCode()));
            sb.append(",");
            sb.append(UtilString.toSQL(accessLevelBeanIn.getAccessLevelCode()));
            sb.append(",");
            sb.append(UtilString.toSQL(accessLevelBeanIn.getAccessSubjectCode()));
            sb.append(",");
            sb.append(UtilString.toSQL(accessLevelBeanIn.getAccessGroupId()));
            sb.append(")");
                    
            if (logger.isDebugEnabled()) logger.debug("AccessLevel INSERT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            // The result of doInsert is not read, so the method gives no row count back.
            dba.doInsert();
            
            logger.debug("Method insertAccessLevel() completed successfully");
        } catch (Exception e) {
            logger.error("Errors occured inserting into AccessLevel: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }
    }
    
    
    /**
     * Updates AccessLevel 
     * 
     */
    public int updateAccessLevel( DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
        // Changes only AccessLevelCode and identifies the row by the other four columns. The
        // returned count is 0 when no row has that entity, type, subject and group. It is more
        // than 1 when several rows share them.
        StringBuffer sb = new StringBuffer(1024);
        int updateCnt = 0;
            
        logger.debug("Entering method updateAccessLevel()");

        try {
            sb.append("UPDATE AccessLevel\n");
            sb.append("SET AccessLevelCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessLevelCode()));
            sb.append("\nWHERE EntityId = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
            sb.append("\nAND EntityTypeCode = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityTypeCode()));
            sb.append("\nAND AccessSubjectCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessSubjectCode()));
            sb.append("\nAND AccessGroupId = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessGroupId()));
            
            logger.debug("AccessLevel UPDATE SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            updateCnt = dba.doUpdate();
            
            logger.debug("Method updateAccessLevel() completed successfully");
            logger.debug( updateCnt +" rows updated");
            return updateCnt;
        } catch (Exception e) {
            logger.error("Errors occured updating AccessLevel: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } 
    }
    
    
    /**
     * Deletes record from AccessLevel by the exact record instance in the AccessLevelBean
     * 
     */
    public int deleteAccessLevel(DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
        // All five columns must match, including the level code. A grant for the same subject
        // under a different code is left in place, and 0 is returned.
        StringBuffer sb = new StringBuffer(1024);
        int updateCnt = 0;
            
        logger.debug("Entering method deleteAccessLevel()");
            
        try {
            sb.append("DELETE FROM AccessLevel\n");
            sb.append("WHERE EntityId = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
            sb.append("\nAND EntityTypeCode = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityTypeCode()));
            sb.append("\nAND AccessSubjectCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessSubjectCode()));
            sb.append("\nAND AccessGroupId = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessGroupId()));
            sb.append("\nAND AccessLevelCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessLevelCode()));
            
            if (logger.isDebugEnabled()) logger.debug("AccessLevel DELETE SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            updateCnt = dba.doUpdate();
            
            logger.debug("Method deleteAccessLevel() completed successfully");
            return updateCnt;
        } catch (Exception ex) {
            logger.error("Errors occured deleting from AccessLevel: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw ex;
        }
    }

    
    /**
     * Deletes records from AccessLevel by the non-null keys in the AccessLevelBean
     *
     */
    public int deleteAccessLevelsGeneric(DBAction dba, AccessLevelBean accessLevelBeanIn) throws Exception {
    	// EntityTypeCode is always required, and each other column filters only when the bean has
    	// it set. A bean with type REPORTVIEW and group 12 removes every REPORTVIEW row for group
    	// 12 across all entities. A bean with only the type set removes every row of that type.
    	// The return value is the number of rows deleted.
    	StringBuffer sb = new StringBuffer(1024);
    	int updateCnt = 0;

    	logger.debug("Entering method deleteAccessLevelsGeneric()");

    	try {

    		sb.append("DELETE FROM AccessLevel");

    		sb.append("\n WHERE EntityTypeCode = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityTypeCode()));
    		if (accessLevelBeanIn.getEntityId() != null)
    			sb.append("\n AND EntityId = ").append(UtilString.toSQL(accessLevelBeanIn.getEntityId()));
    		if (accessLevelBeanIn.getAccessLevelCode() != null)
    			sb.append("\n AND AccessLevelCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessLevelCode()));
    		if (accessLevelBeanIn.getAccessSubjectCode() != null)
    			sb.append("\n AND AccessSubjectCode = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessSubjectCode()));
      		if (accessLevelBeanIn.getAccessGroupId() != null)
        			sb.append("\n AND AccessGroupId = ").append(UtilString.toSQL(accessLevelBeanIn.getAccessGroupId()));  		
    		
    		
    		logger.debug("AccessLevel DELETE SQL: \n" + sb.toString() + "\n");

    		dba.setStmtString(sb.toString());

    		updateCnt = dba.doUpdate();

    		logger.debug("Method deleteAccessLevelsGeneric() completed successfully");
    		return updateCnt;
    	} catch (Exception ex) {
    		logger.error("Errors occured deleting from AccessLevel: " + ex.getMessage());
    		logger.error("SQL Stmt: \n" + sb.toString());
    		throw ex;
    	}
    }
        
    /**
     * Deletes all records from AccessLevel by Entity and Entity Type,
     * including Default roles
     * 
     */
    public int deleteAccessLevels(DBAction dba, Integer entityId, String entityTypeCode) throws Exception {
    	// Passes deleteOwner as true, so DEFAULT rows are deleted along with every other grant on
    	// the entity.
    	return deleteAccessLevels(dba, entityId, entityTypeCode, true);
    }

    /**
     * Deletes a set of records from AccessLevel by Entity and Entity Type;
     * Default roles are kept unless deleteOwner is set
     * 
     */
    public int deleteAccessLevels(DBAction dba, Integer entityId, String entityTypeCode, boolean deleteOwner) throws Exception {
        StringBuffer sb = new StringBuffer(1024);
        int updateCnt = 0;
            
        logger.debug("Entering method deleteAccessLevels()");
            
        try {
            sb.append("DELETE FROM AccessLevel\n");
            sb.append("WHERE EntityId = ").append(UtilString.toSQL(entityId));
            sb.append("\nAND EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode));
            // Rows with code DEFAULT are kept. Under SQL comparison rules, rows whose
            // AccessLevelCode is NULL also fail the <> test and are kept.
            if (!deleteOwner) {
            	sb.append("\nAND AccessLevelCode <> 'DEFAULT'");
            }
            
            logger.debug("AccessLevel DELETE SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            updateCnt = dba.doUpdate();
            
            logger.debug("Method deleteAccessLevels() completed successfully");
            return updateCnt;
        } catch (Exception ex) {
            logger.error("Errors occured deleting from AccessLevel: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw ex;
        }
    }
    
    
    /**
     * Deletes a set of records from AccessLevel by Entity, Entity Type, AccessSubjectCode and AccessGroupId
     * 
     */
    public int deleteAccessLevels( DBAction dba, String entityTypeCode, Integer entityId, String accessSubjectCode, Integer accessGroupId) throws Exception {
        // Removes every row one subject holds on one entity, whatever its level code. Unlike the
        // four-argument overload, this one takes the type before the id.
        StringBuffer sb = new StringBuffer(1024);
        int updateCnt = 0;
        
        logger.debug("Entering method deleteAccessLevels()");
            
        try {
            sb.append("DELETE FROM AccessLevel\n");
            sb.append("WHERE EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode)).append("\n");
            sb.append("AND EntityId = ").append(UtilString.toSQL(entityId)).append("\n");
            sb.append("AND AccessSubjectCode = ").append(UtilString.toSQL(accessSubjectCode)).append("\n");
            sb.append("AND AccessGroupId = ").append(UtilString.toSQL(accessGroupId)).append("\n");
            
            logger.debug("AccessLevel DELETE SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            updateCnt = dba.doUpdate();
            
            logger.debug("Method deleteAccessLevels() completed successfully");
            return updateCnt;
        } catch (Exception ex) {
            logger.error("Errors occured deleting from AccessLevel: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw ex;
        }
    }
    
    
     /** 
     * Copies AccessLevel records from one entity to another
     * 
     */
    public void cloneAccessLevels(DBAction dba, String sourceEntityTypeCode, Integer sourceEntityId, String targetEntityTypeCode, Integer targetEntityId) throws Exception {
        // Copies every row of the source entity into the target in a single INSERT ... SELECT.
        // Target id and type are written as literals, and level, subject and group are carried
        // over. Existing target rows are not removed first. A source with no rows inserts nothing.
        StringBuffer sb = new StringBuffer(1024);
            
        logger.debug("Entering method cloneAccessLevels()");
            
        try {
        	sb.append("INSERT INTO AccessLevel (EntityId, EntityTypeCode, AccessLevelCode,\n");
        	sb.append("   AccessSubjectCode, AccessGroupId)\n");
        	sb.append("SELECT ").append(UtilString.toSQL(targetEntityId));
        	sb.append(", ").append(UtilString.toSQL(targetEntityTypeCode));
        	sb.append(", AccessLevelCode, AccessSubjectCode, AccessGroupId\n");
        	sb.append("FROM AccessLevel\n");
        	sb.append("WHERE EntityTypeCode = ").append(UtilString.toSQL(sourceEntityTypeCode));
        	sb.append("\nAND EntityId = ").append(UtilString.toSQL(sourceEntityId));
                    
            if (logger.isDebugEnabled()) logger.debug("AccessLevel INSERT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            
            dba.doInsert();
            
            logger.debug("Method cloneAccessLevels() completed successfully");
        } catch (Exception e) {
            logger.error("Errors occured inserting into AccessLevel: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }
    }
    
    /** 
     * Returns ArrayList of AccessLevelBean by comma-separated list
     * 
     */
    public ArrayList<AccessLevelBean> selectAccessLevels(DBAction dba, String entityIds) throws Exception {
        // Parses a comma-separated string of entity ids and returns their grants of every entity
        // type, with no type filter.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevels() (by Entity List)");
        
        try {
            sb.append("SELECT EntityId, EntityTypeCode, AccessLevelCode, AccessSubjectCode");
            sb.append(", AccessGroupId");
            sb.append("  FROM AccessLevel");
            sb.append(" WHERE EntityId IN ( ");
            boolean firstOne = true;
            // Blank pieces are skipped and each remaining piece is trimmed and parsed. For
            // example, " 4, 9,,12 " gives IN ( 4,9,12 ). A non-numeric piece makes
            // Integer.parseInt throw NumberFormatException, which the catch logs and rethrows.
            for (String entityId : entityIds.split(",")) {
            	String trimmed = entityId.trim();
            	if (trimmed.length() == 0) continue;
            	if (!firstOne) sb.append(",");
            	sb.append(Integer.parseInt(trimmed));
            	firstOne = false;
            }
            // When no number was found, an empty list is returned before any query runs. The
            // finally block still calls closeResultSet, with rs still null.
            if (firstOne) return new ArrayList<>();
            sb.append(" )");
                    
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
        
            ArrayList<AccessLevelBean> beans  = new ArrayList<>();
            AccessLevelBean bean = null;
            while (rs.next()) {
            	bean = new AccessLevelBean(
            			ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
            			rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
            	bean.resetEBChangeStat();
                beans.add(bean);
            }
            
            logger.debug("Method selectAccessLevels() (by Entity List) completed successfully");           
            return beans;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
        
    /** 
     * Returns ArrayList of AccessLevelBean by entity type and user
     * 
     */
    public ArrayList<AccessLevelBean> selectAccessLevelsPS(DBAction dba, String entityTypeCode, Integer personId) throws Exception {
        // Same query and result as the string-built overload selectAccessLevels(dba,
        // entityTypeCode, personId), but with the three values bound as parameters of a statement
        // obtained from dba.prepareStatement.
        StringBuffer sb = new StringBuffer(1024);
        PreparedStatement ps = null;
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevels() (by Entity Type / person)");
        
        try {
        	sb.append("SELECT a.EntityId, a.EntityTypeCode, a.AccessLevelCode,\n");
        	sb.append("   a.AccessSubjectCode, a.AccessGroupId\n");
        	// The LEFT OUTER JOIN keeps PERSON rows that have no AccessGroupFlat match, and b's
        	// columns are null for them. A PERSON row is repeated once for each AccessGroupFlat
        	// row whose AccessGroupId equals its own, and no de-duplication follows.
        	sb.append("FROM AccessLevel a LEFT OUTER JOIN AccessGroupFlat b\n");
        	sb.append("   ON a.AccessGroupId = b.AccessGroupId\n");
        	sb.append("WHERE (\n");
        	sb.append("   (a.AccessSubjectCode = 'PERSON' AND a.AccessGroupId = ?)\n");
        	sb.append("   OR (a.AccessSubjectCode = 'GROUP' AND b.IpPerson = ?)\n");
        	sb.append(")\n");
        	sb.append("AND a.EntityTypeCode = ?\n");
                    
            logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            ps = dba.prepareStatement(sb.toString());
            
            // Holds the statement's monitor while parameters are bound, the query runs and the
            // rows are read. Another thread synchronizing on the same statement object therefore
            // cannot rebind parameters partway through.
            synchronized(ps) {
	            // setInt takes a primitive int, so personId is unboxed. A null personId throws
	            // NullPointerException, which is logged and rethrown.
	            ps.setInt(1, personId);
	            ps.setInt(2, personId);
	            ps.setString(3, entityTypeCode);
	            
            	rs = ps.executeQuery();
            
                ArrayList<AccessLevelBean> beans  = new ArrayList<>();
                AccessLevelBean bean = null;
                while (rs.next()) {
                	bean = new AccessLevelBean(
                        	ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
                        	rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
                    	bean.resetEBChangeStat();
                        beans.add(bean);
                    }
                
                logger.debug("Method selectAccessLevels() (by Entity Type / person) completed successfully");           
                return beans;
            }
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
        
    /** 
     * Returns ArrayList of AccessLevelBean by entity type and user
     * 
     */
    public ArrayList<AccessLevelBean> selectAccessLevels(DBAction dba, String entityTypeCode, Integer personId) throws Exception {
        // Builds the same query as selectAccessLevelsPS with the values inlined through
        // UtilString.toSQL, so it has the same join behaviour, including repeated PERSON rows.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectAccessLevels() (by Entity Type / person)");
        
        try {
        	sb.append("SELECT a.EntityId, a.EntityTypeCode, a.AccessLevelCode,\n");
        	sb.append("   a.AccessSubjectCode, a.AccessGroupId\n");
        	sb.append("FROM AccessLevel a LEFT OUTER JOIN AccessGroupFlat b\n");
        	sb.append("   ON a.AccessGroupId = b.AccessGroupId\n");
        	sb.append("WHERE (\n");
        	sb.append("   (a.AccessSubjectCode = 'PERSON' AND a.AccessGroupId = ").append(UtilString.toSQL(personId)).append(")\n");
        	sb.append("   OR (a.AccessSubjectCode = 'GROUP' AND b.IpPerson = ").append(UtilString.toSQL(personId)).append(")\n");
        	sb.append(")\n");
        	sb.append("AND a.EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode));
                    
            logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            ArrayList<AccessLevelBean> beans  = new ArrayList<>();
            AccessLevelBean bean = null;
            while (rs.next()) {
            	bean = new AccessLevelBean(
                    	ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3), 
                    	rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)) );
                	bean.resetEBChangeStat();
                    beans.add(bean);
                }
            
            logger.debug("Method selectAccessLevels() (by Entity Type / person) completed successfully");           
            return beans;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }
	
	/**
	 * Returns the person's effective code for each CONTENT entry whose ContentManagement row has
	 * ContentEntityCode REPORT and LoginAccessCode ACCESSLEVEL. The first half of the UNION covers
	 * direct grants and the second covers grants through the person's groups. UNION also drops
	 * rows that are identical in every selected column.
	 */
	public Map<String, String> selectUserContentAccessMap(
			DBAction dba, Integer personId )
			        throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		ResultSet rs = null;
		logger.debug( "Entering method selectUserContentAccessMap()" );
	
		try {
			sb.append("SELECT l.AccessLevelCode, m.IpOrg, m.ContentTypeCode, m.ContentCode\n");
			sb.append("FROM AccessLevel l, ContentManagement m\n");
			sb.append("WHERE l.EntityTypeCode = 'CONTENT'\n");
			sb.append("AND l.EntityId = m.ContentManagementId\n");
			sb.append("AND m.ContentEntityCode = 'REPORT'\n");
			sb.append("AND m.LoginAccessCode = 'ACCESSLEVEL'\n");
			sb.append("AND l.AccessSubjectCode = 'PERSON'\n");
			sb.append("AND l.AccessGroupId = ").append(UtilString.toSQL(personId)).append("\n");
			sb.append("UNION\n");
			sb.append("SELECT l.AccessLevelCode, m.IpOrg, m.ContentTypeCode, m.ContentCode\n");
			sb.append("FROM AccessLevel l, ContentManagement m, AccessGroupFlat f\n");
			sb.append("WHERE l.EntityTypeCode = 'CONTENT'\n");
			sb.append("AND l.EntityId = m.ContentManagementId\n");
			sb.append("AND m.ContentEntityCode = 'REPORT'\n");
			sb.append("AND m.LoginAccessCode = 'ACCESSLEVEL'\n");
			sb.append("AND l.AccessSubjectCode = 'GROUP'\n");
			sb.append("AND l.AccessGroupId = f.AccessGroupId\n");
			sb.append("AND f.IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
			
			logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
			dba.setStmtString(sb.toString());
			rs = dba.doSelect();
			
			Map<String, String> accessMap = new HashMap<String, String>();
			while (rs.next()) {
				String accessLevelCode = rs.getString(1);
				Integer ipOrg = ResultSetUtil.getInteger(rs.getObject(2));
				String contentTypeCode = rs.getString(3);
				String contentCode = rs.getString(4);
				// Builds the key from org, content type and content code joined by bars. Org 7,
				// type T and code C give "7|T|C". A null org or code becomes the text null inside
				// the key.
				String key = ipOrg + "|" + contentTypeCode + "|" + contentCode;
				String oldAccessLevelCode = accessMap.get(key);
				// The precedence differs from checkAccessLevel. A new code replaces the stored one
				// only if nothing is stored yet, if the new code is DELETE, or if it is UPDATE
				// over READ. READ then UPDATE gives UPDATE, and UPDATE then DELETE gives DELETE.
				// DELETE then READ stays DELETE. UPDATE does not replace a stored code other than
				// READ.
				if (oldAccessLevelCode == null 
						|| "DELETE".equals(accessLevelCode) 
						|| ("UPDATE".equals(accessLevelCode) 
								&& "READ".equals(oldAccessLevelCode))) {
					accessMap.put(key, accessLevelCode);
				}
				
			}
			
			logger.debug("Method selectUserContentAccessMap()");
			return accessMap;
		} catch (Exception e) {
			logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sb.toString());
			throw e;
		} finally {
			dba.closeResultSet(rs);
		}
	}
	
	/**
	 * Same content filter, key format and precedence as the per-person map. It covers only rows
	 * granted directly to the given group and does not expand group membership through
	 * AccessGroupFlat.
	 */
	public Map<String, String> selectGroupContentAccessMap(
			DBAction dba, Integer accessGroupId)
			        throws Exception {
		StringBuilder sb = new StringBuilder(1024);
		ResultSet rs = null;
		logger.debug( "Entering method selectUserContentAccessMap()" );
	
		try {
			sb.append("SELECT l.AccessLevelCode, m.IpOrg, m.ContentTypeCode, m.ContentCode\n");
			sb.append("FROM AccessLevel l, ContentManagement m\n");
			sb.append("WHERE l.EntityTypeCode = 'CONTENT'\n");
			sb.append("AND l.EntityId = m.ContentManagementId\n");
			sb.append("AND m.ContentEntityCode = 'REPORT'\n");
			sb.append("AND m.LoginAccessCode = 'ACCESSLEVEL'\n");
			sb.append("AND l.AccessSubjectCode = 'GROUP'\n");
			sb.append("AND l.AccessGroupId = ").append(UtilString.toSQL(accessGroupId)).append("\n");
			
			logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
			dba.setStmtString(sb.toString());
			rs = dba.doSelect();
			
			Map<String, String> accessMap = new HashMap<String, String>();
			while (rs.next()) {
				String accessLevelCode = rs.getString(1);
				Integer ipOrg = ResultSetUtil.getInteger(rs.getObject(2));
				String contentTypeCode = rs.getString(3);
				String contentCode = rs.getString(4);
				String key = ipOrg + "|" + contentTypeCode + "|" + contentCode;
				String oldAccessLevelCode = accessMap.get(key);
				if (oldAccessLevelCode == null 
						|| "DELETE".equals(accessLevelCode) 
						|| ("UPDATE".equals(accessLevelCode) 
								&& "READ".equals(oldAccessLevelCode))) {
					accessMap.put(key, accessLevelCode);
				}
				
			}
			
			logger.debug("Method selectGroupContentAccessMap()");
			return accessMap;
		} catch (Exception e) {
			logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sb.toString());
			throw e;
		} finally {
			dba.closeResultSet(rs);
		}
	}
	
	/**
	 * Per-person map of REPORTVIEW grants, limited to ReportView rows with AccessCode ACCESSLEVEL,
	 * direct or through the person's groups. It is keyed by entity id, which the join ties to
	 * ViewId.
	 */
	public Map<Integer, String> selectUserViewAccessMap(
			DBAction dba, Integer personId )
		throws Exception {
	StringBuilder sb = new StringBuilder(1024);
	ResultSet rs = null;
	logger.debug( "Entering method selectUserViewAccessMap()" );

	try {
		sb.append("SELECT l.AccessLevelCode, l.EntityId\n");
		sb.append("FROM AccessLevel l, ReportView v\n");
		sb.append("WHERE l.EntityTypeCode = 'REPORTVIEW'\n");
		sb.append("AND l.EntityId = v.ViewId\n");
		sb.append("AND v.AccessCode = 'ACCESSLEVEL'\n");
		sb.append("AND l.AccessSubjectCode = 'PERSON'\n");
		sb.append("AND l.AccessGroupId = ").append(UtilString.toSQL(personId)).append("\n");
		sb.append("UNION\n");
		sb.append("SELECT l.AccessLevelCode, l.EntityId\n");
		sb.append("FROM AccessLevel l, ReportView v, AccessGroupFlat f\n");
		sb.append("WHERE l.EntityTypeCode = 'REPORTVIEW'\n");
		sb.append("AND l.EntityId = v.ViewId\n");
		sb.append("AND v.AccessCode = 'ACCESSLEVEL'\n");
		sb.append("AND l.AccessSubjectCode = 'GROUP'\n");
		sb.append("AND l.AccessGroupId = f.AccessGroupId\n");
		sb.append("AND f.IpPerson = ").append(UtilString.toSQL(personId)).append("\n");
		
		logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
		dba.setStmtString(sb.toString());
		rs = dba.doSelect();
		
		Map<Integer, String> accessMap = new HashMap<Integer, String>();
		while (rs.next()) {
			String accessLevelCode = rs.getString(1);
			Integer entityId = ResultSetUtil.getInteger(rs.getObject(2));
			String oldAccessLevelCode = accessMap.get(entityId);
			// Uses the same rule as the content maps. For example, view 30 with rows READ, UPDATE
			// and READ ends as UPDATE, and a DELETE row from any source wins regardless of order.
			if (oldAccessLevelCode == null 
					|| "DELETE".equals(accessLevelCode) 
					|| ("UPDATE".equals(accessLevelCode) 
							&& "READ".equals(oldAccessLevelCode))) {
				accessMap.put(entityId, accessLevelCode);
			}
			
		}
		
		logger.debug("Method selectUserViewAccessMap()");
		return accessMap;
	} catch (Exception e) {
		logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
		logger.error("SQL Stmt: \n" + sb.toString());
		throw e;
	} finally {
		dba.closeResultSet(rs);
	}
}

/**
 * Covers only the REPORTVIEW rows granted directly to this group, keyed by view id, with the same
 * precedence rule.
 */
public Map<Integer, String> selectGroupViewAccessMap(
		DBAction dba, Integer accessGroupId)
		        throws Exception {
	StringBuilder sb = new StringBuilder(1024);
	ResultSet rs = null;
	logger.debug( "Entering method selectGroupViewAccessMap()" );

	try {
		sb.append("SELECT l.AccessLevelCode, l.EntityId\n");
		sb.append("FROM AccessLevel l, ReportView v\n");
		sb.append("WHERE l.EntityTypeCode = 'REPORTVIEW'\n");
		sb.append("AND l.EntityId = v.ViewId\n");
		sb.append("AND v.AccessCode = 'ACCESSLEVEL'\n");
		sb.append("AND l.AccessSubjectCode = 'GROUP'\n");
		sb.append("AND l.AccessGroupId = ").append(UtilString.toSQL(accessGroupId)).append("\n");
		
		logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
		dba.setStmtString(sb.toString());
		rs = dba.doSelect();
		
		Map<Integer, String> accessMap = new HashMap<Integer, String>();
		while (rs.next()) {
			String accessLevelCode = rs.getString(1);
			Integer entityId = ResultSetUtil.getInteger(rs.getObject(2));
			String oldAccessLevelCode = accessMap.get(entityId);
			if (oldAccessLevelCode == null 
					|| "DELETE".equals(accessLevelCode) 
					|| ("UPDATE".equals(accessLevelCode) 
							&& "READ".equals(oldAccessLevelCode))) {
				accessMap.put(entityId, accessLevelCode);
			}
			
		}
		
		logger.debug("Method selectGroupViewAccessMap()");
		return accessMap;
	} catch (Exception e) {
		logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
		logger.error("SQL Stmt: \n" + sb.toString());
		throw e;
	} finally {
		dba.closeResultSet(rs);
	}
}
        
    /***
     * Returns AccessLevelModels with the EntityType and Entity provided
     * 
     * @param entityId  is a an entityId number
     * @param entityTypeCode is one of the EntityType Codes from the AccessEntityType table
     */
    public List<AccessLevelModel> selectAccessLevelModels( 
    		DBAction dba, Integer entityId, String entityTypeCode) throws Exception {
        // Lists every grant on one entity together with a display label. The first half of the
        // UNION joins on Person to take FullName, and the second joins on AccessGroup to take
        // ShortDescription. Neither half checks AccessSubjectCode, so the label comes from
        // whichever table has a row whose id equals AccessGroupId. A row matching both tables
        // appears twice, once with each label.
        StringBuffer sb = new StringBuffer(1024);
        ResultSet rs = null;
    	logger.debug("Entering method selectPersonAccessLevelModels()");
        
        try {
        	sb.append("SELECT a.AccessLevelCode, a.AccessGroupId, a.AccessSubjectCode,\n");
        	sb.append("       b.FullName\n");
        	sb.append("FROM AccessLevel a, Person b\n");
        	sb.append("WHERE a.EntityId = ").append(UtilString.toSQL(entityId));
        	sb.append("\nAND a.EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode));
        	sb.append("\nAND b.IpPerson = a.AccessGroupId");
        	sb.append("\nUNION\n");
        	sb.append("SELECT a.AccessLevelCode, a.AccessGroupId, a.AccessSubjectCode,\n");
        	sb.append("       b.ShortDescription\n");
        	sb.append("FROM AccessLevel a, AccessGroup b\n");
        	sb.append("WHERE a.EntityId = ").append(UtilString.toSQL(entityId));
        	sb.append("\nAND a.EntityTypeCode = ").append(UtilString.toSQL(entityTypeCode));
        	sb.append("\nAND b.AccessGroupId = a.AccessGroupId");
        	
            if (logger.isDebugEnabled()) logger.debug("AccessLevel SELECT SQL: \n" + sb.toString() + "\n");
            
            dba.setStmtString(sb.toString());
            rs = dba.doSelect();
            
            List<AccessLevelModel> list  = new ArrayList<>();
            while (rs.next()) {
            	// The selected column order is level, group id, subject, label. The constructor
            	// receives them with null as its second argument. Nothing calls resetEBChangeStat
            	// here, since these are models rather than beans.
            	list.add(new AccessLevelModelImpl(rs.getString(1), null, ResultSetUtil.getInteger(rs.getObject(2)),
            			rs.getString(3), rs.getString(4)));
            }
            
            logger.debug("Method selectPersonAccessLevelModels() completed successfully");
            return list;
        } catch (Exception e) {
            logger.error("Errors occured obtaining AccessLevelBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        } finally {
            dba.closeResultSet(rs);
        }
    }

}
