package com.brinorix.process;

import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.ip.data.AddressBean;
import com.brinorix.ip.data.IpContactBean;
import com.brinorix.ip.manager.AccessGroupManager;
import com.brinorix.ip.manager.AddressManager;
import com.brinorix.ip.manager.IpContactManager;
import com.brinorix.manager.OrgRoleManager;
import com.brinorix.manager.PersonConfigurationManager;
import com.brinorix.manager.PersonManager;
import com.brinorix.manager.StaffMemberRoleManager;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.DBAction;
import com.brinorix.util.PersonCache;
import com.brinorix.util.StringHolder;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class PersonProcess {
  static Logger log = Logger.getLogger(PersonProcess.class.getName());

  /**
   * Helper method to load the last selected address for the person
   * @param oldaction Current db connection
   * @param contactPerson Person for which we are going to return the address
   * @param address Bean to populate the address with
   * @param addrdesc Type of address we are referencing to
   */
  public static ActionErrors loadAddress(DBAction oldaction, Integer contactPerson, AddressBean address, String addrdesc) {
    ActionErrors errors = new ActionErrors();
    DBAction action = oldaction;
    // A caller that passes its own DBAction keeps ownership of it, so this method neither commits
    // nor disconnects it. Only a connection opened here is closed in the finally block.
    boolean inTransaction = (action != null);

    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      AddressManager addrmgr = new AddressManager();
      AddressBean foundAddress = null;

      // Get the list of selected addresses and browse for the one with the required address type
      // Also handle multiple CONTACT type addresses
      ArrayList<AddressBean> addresses = addrmgr.selectAddresses(action, contactPerson);
      // Every matching address is cloned in turn, so the last match in the returned list wins.
      // With no match the bean is left as the caller passed it. A null addrdesc ends up in the
      // catch and returns the load error.
      for (AddressBean addrFound : addresses) {
        if (addrdesc.equals(addrFound.getAddrDesc())) {
          address.clone(addrFound);
        }
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error("Error: " + e);
      }
    }
    // Null means success. Callers must test for null rather than for an empty ActionErrors.
    return null;
  }

  /**
   * Helper method to load an email address for a person
   * @param oldaction Current db connection
   * @param contactPerson Person for which we are going to return the email addr
   * @param contactInfo Bean to populate the address with
   * @param addrdesc Type of address we are referencing to
   */
  public static ActionErrors loadEmailAddress(DBAction oldaction, Integer contactPerson, IpContactBean contactInfo, String addrdesc) {
    ActionErrors errors = new ActionErrors();
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      IpContactManager contactmgr = new IpContactManager();
      IpContactBean foundContact = null;

      // Get the list of selected contacts and browse for the one with the required address type
      // Also handle multiple CONTACT type addresses
      ArrayList<IpContactBean> contacts = contactmgr.selectIpContactsByContactType(action, contactPerson, "EMAIL");
      for (IpContactBean emailFound : contacts) {
        if (addrdesc.equals(emailFound.getContactCode())) {
          // Take this address if no preferred address was found previously
          if (contactInfo.getPreferredContact() == null) {
            contactInfo.clone(emailFound);
          }
          // else select the one that is preferred
          else if (emailFound.getPreferredContact() && !contactInfo.getPreferredContact()) {
            contactInfo.clone(emailFound);
          }
        }
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error("Error: " + e);
      }
    }
    return null;
  }

  /**
   * Helper method to load any email address for a person
   * @param oldaction Current db connection
   * @param contactPerson Person for which we are going to return the email addr
   * @param contactInfo Bean to populate the address with
   */
  public static ActionErrors loadEmailAddress(DBAction oldaction, Integer contactPerson, IpContactBean contactInfo) {
    ActionErrors errors = new ActionErrors();
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      IpContactManager contactmgr = new IpContactManager();
      IpContactBean foundContact = null;

      // Get the list of selected contacts and browse for the preferred one
      ArrayList<IpContactBean> contacts = contactmgr.selectIpContactsByContactType(action, contactPerson, "EMAIL");
      for (IpContactBean emailFound : contacts) {
          // Take this address if no preferred address was found previously
          if (contactInfo.getPreferredContact() == null) {
            contactInfo.clone(emailFound);
          }
          // else select the one that is preferred
          else if (emailFound.getPreferredContact() && !contactInfo.getPreferredContact()) {
            contactInfo.clone(emailFound);
          }
        }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error("Error: " + e);
      }
    }
    return null;
  }

  /*
   * Method to load the full name of a person into the given holder
   */
  public static ActionErrors loadFullName(DBAction oldaction, Integer personid, StringHolder holder) {
    ActionErrors errors = new ActionErrors();
    if (holder == null) {
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }

    PersonSearchBean searchBean = PersonCache.getInstance().getPerson(oldaction, personid);
    if (searchBean != null) {
      holder.set(searchBean.getFullName());
    }
    else {
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
    // Unlike the sibling loaders, this always returns an ActionErrors, and it is empty on success.
    // A missing person only adds the load error and leaves the holder unchanged.
    return errors;
  }

  /*
   * Method to load the preferred contacts of a person
   * The arrayList is passed from outside the process and replaced with the result
   */
  public static ActionErrors loadContactInfo(DBAction oldaction, Integer personid, ArrayList<IpContactBean> references) {
    ActionErrors errors = new ActionErrors();
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    log.debug("Loading CV Referees information");
    try {
      if (!inTransaction) {
        action = new DBAction();
      }

      IpContactManager contactmgr = new IpContactManager();
      ArrayList<IpContactBean> contacts = contactmgr.selectIpContacts(action, personid);
      Iterator<IpContactBean> iter = contacts.iterator();
      while (iter.hasNext()) {
        IpContactBean contact = iter.next();
        // Non-preferred contacts are dropped, so the result holds only preferred ones.
        if (!contact.getPreferredContact()) {
          iter.remove();
        }
      }
      // The caller's list is refilled in place so its reference stays valid. The refill happens
      // only after the query succeeded, so on failure the list keeps its old contents.
      references.clear();
      references.addAll(contacts);
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error("Error: " + e);
      }
    }
    return null;
  }


  /**
   * Method to load a person's full name
   * @param action
   * @param personId
   * @return
   * @throws ActionErrorsException
   */
  public static String loadFullName(DBAction action, Integer personId) throws ActionErrorsException {

    PersonSearchBean searchBean = PersonCache.getInstance().getPerson(action, personId);
    if (searchBean != null) {
      return searchBean.getFullName();
    }
    else {
      // Throw an error
      throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
  }


  /**
   * Method to load the full names for a list of people
   * @param oldaction
   * @param persons
   * @throws ActionErrorsException
   */
  public static void loadFullNames(DBAction oldaction, Collection<PersonSearchBean> persons) throws ActionErrorsException {
    log.debug("Entering loadFullNames()");
    // The set removes duplicate ids so each person is fetched from the cache once. Beans sharing
    // an id all receive the same name.
    Set<Integer> personIds = new HashSet<Integer>();
    for (PersonSearchBean searchBean : persons) {
      personIds.add(searchBean.getIpPerson());
    }
    try {
      Map<Integer, PersonSearchBean> peopleList = PersonCache.getInstance().getPeople(oldaction, personIds);
      for (PersonSearchBean searchBean : persons) {
        PersonSearchBean onePerson = peopleList.get(searchBean.getIpPerson());
        // People the cache cannot find keep whatever full name they already had. They do not cause
        // an error.
        if (onePerson == null) {
          continue;
        }
        searchBean.setFullName(onePerson.getFullName());
      }
      return;
    }
    catch (Exception e) {
      log.error("Error: " + e, e);
      throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
  }

  /**
   * Method to load the names for a list of person IDs
   * @param action
   * @param personIds
   * @return a map of personId => personName strings
   * @throws ActionErrorsException
   */
  public static Map<Integer, String> loadPersonNames(DBAction action, Collection<Integer> personIds) throws ActionErrorsException {
    log.debug("Entering loadFullNames()");
    
    // Load names into a collection of PersonSearchBeans and use PersonProcess.loadFullNames to do the hard work
    List<PersonSearchBean> temp = new ArrayList<PersonSearchBean>();
    // Duplicate ids collapse into one map entry. Ids with no matching person map to a null name,
    // not an error.
    for (Integer personId : personIds) {
    	PersonSearchBean psb = new PersonSearchBean();
    	psb.setSubjectType("PERSON");
    	psb.setIpPerson(personId);
    	temp.add(psb);
    }
    loadFullNames(action, temp);
    
    // Populate the map
    Map<Integer, String> result = new HashMap<Integer, String>();
    for (PersonSearchBean psb : temp) {
    	result.put(psb.getIpPerson(), psb.getFullName());
    }
    return result;
  }

  /**
   * Method to load a person Bean ready to be modified 
   * Throws an ActionErrorsException using GLOBAL_MESSAGE if something went wrong
   */
  public static PersonBean loadPerson(DBAction oldaction, Integer personid) throws ActionErrorsException {
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    log.debug("Entering loadPerson()");
    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      // Use the manager to find the person in the DB
      PersonManager pmgr = new PersonManager();      
      // May return null when no person matches; only exceptions become an ActionErrorsException.
      // The finally block still disconnects an owned connection after the value is computed.
      return pmgr.selectPerson(action, personid);
    }
    catch (Exception e) {
      log.error("Error: " + e, e);
      throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e, e);
      }
    }
  }
  
  /*
   * Method to load a person Bean ready to be modified
   */
  public static ActionErrors loadPerson(DBAction oldaction, Integer personid, PersonBean person) {
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    log.debug("Entering loadPerson()");
    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      // Use the manager to find the person in the DB
      PersonManager pmgr = new PersonManager();
      PersonBean personFound = null;

      // Find the person in the DB
      personFound = pmgr.selectPerson(action, personid);
      // For an unknown person only the id is cleared, and the other fields of the passed bean are
      // left untouched. Callers detect "not found" by a null id, since the method still returns
      // null.
      if (personFound == null) {
        person.setIpPerson(null);
      }
      else {
        person.setIpPerson(personFound.getIpPerson());
        person.setSalutationCode(personFound.getSalutationCode());
        person.setFirstName(personFound.getFirstName());
        person.setMiddleInitial(personFound.getMiddleInitial());
        person.setLastName(personFound.getLastName());
        person.setFullName(personFound._getFullName());
        person.setPreferredName(personFound.getPreferredName());
        person.setSoundex(personFound.getSoundex());
        person.setGender(personFound.getGender());
        person.setDateOfBirth(personFound.getDateOfBirth());
        person.setExposureLevelCode(personFound.getExposureLevelCode());
        person.setPrivacyLevelCode(personFound.getPrivacyLevelCode());
        person.setPreferredContactMethodCode(personFound.getPreferredContactMethodCode());
        person.setPrivateKeyId(personFound.getPrivateKeyId());
        person.setPrivateURL(personFound.getPrivateURL());
        person.setPreferredLanguageCode(personFound.getPreferredLanguageCode());
        person.setResumeLastUpdate(personFound.getResumeLastUpdate());
        person.setManagerRltshpCode(personFound.getManagerRltshpCode());
        person.setLocalTimeZoneCode(personFound.getLocalTimeZoneCode());
        person.setResumeLastCrunch(personFound.getResumeLastCrunch());
        person.setResumeWorkStartDate(personFound.getResumeWorkStartDate());
        person.setProfileLastUpdate(personFound.getProfileLastUpdate());
        person.setStatus(personFound.getStatus());
        // The change tracking is reset so the values copied from the database are not seen as user
        // edits on a later save.
        person.resetEBChangeStat();
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    log.debug("loadPerson() completed successfully");
    return null;
  }

  /**
   * Returns null on success and a save error otherwise. Cache eviction and the commit are skipped
   * when the update throws.
   */
  public static ActionErrors savePerson(DBAction oldaction, PersonBean person) {
    ActionErrors errors = null;
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    log.debug("Entering savePerson()");
    try {
      // Connect to the DB
      if (!inTransaction) {
        action = new DBAction();
      }

      PersonManager pmgr = new PersonManager();
      pmgr.updatePerson(action, person);
      // The cached entry is evicted right after the update so later cache reads reload the changed
      // name. This runs before the commit, so a failed commit still leaves the cache consistent,
      // just cold.
      PersonCache.getInstance().removePerson(person.getIpPerson());

      // When the caller supplied the connection, the caller must commit. Otherwise the update
      // stays uncommitted until the caller's transaction ends.
      if (!inTransaction) {
        action.commit();
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.save"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    log.debug("savePerson() completed successfully");
    return errors;
  }
  public static ActionErrors loadGroup(DBAction oldaction, Integer groupid, AccessGroupBean access) {
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    log.debug("Entering loadGroup()");
    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      // Use the manager to find the group in the DB
      AccessGroupManager amgr = new AccessGroupManager();
      AccessGroupBean groupFound = null;

      // Find the group in the DB
      groupFound = amgr.selectAccessGroup(action, groupid);
      // As with persons, a missing group is signalled only by a null id on the passed bean.
      if (groupFound == null) {
        access.setAccessGroupId(null);
      }
      else {
        access.setAccessGroupId(groupFound.getAccessGroupId());
        access.setGroupTypeCode(groupFound.getGroupTypeCode());
        access.setIpManager(groupFound.getIpManager());
        access.setIpOrg(groupFound.getIpOrg());
        access.setLongDescription(groupFound.getLongDescription());
        access.setPublicGroupFlag(groupFound.getPublicGroupFlag());
        access.setShortDescription(groupFound.getShortDescription());
        access.setStatusCode(groupFound.getStatusCode());
        access.setSubscribeFlag(groupFound.getSubscribeFlag());
        // Resets change tracking so the loaded values do not count as modifications.
        access.resetEBChangeStat();
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    log.debug("loadGroup() completed successfully");
    return null;
  }

  /**
   * Load the default role for a person
   * A person could have multiple staffMember roles for an org but only one will be his/her default role
   */
  public static String loadDefaultRole(DBAction oldaction, Integer personid, Integer orgId) {
    // Null covers three cases: no roles, a role lookup that failed, and a database error. Callers
    // cannot tell them apart.
    String retval = null;
    DBAction action = oldaction;
    boolean inTransaction = (action != null);
    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      ArrayList<StaffMemberRoleBean> staffMemberRoles = null;
      String orgRole = null;

      // Find the roles available for the person
      StaffMemberRoleManager smrmgr = new StaffMemberRoleManager();
      OrgRoleManager ormgr = new OrgRoleManager();
      // Only roles valid on the current date are considered.
      staffMemberRoles = smrmgr.selectStaffMemberRoles(action, personid, orgId, (new i4DateTime()).getCurrentSQLDate(), personid);
      if (staffMemberRoles.size() == 0) {
        // No roles found, return null
      }
      else if (staffMemberRoles.size() == 1) {
        retval = staffMemberRoles.get(0).getRoleCode();
      }
      else {
        // More than 1 role.  Let's look for the default
        orgRole = ormgr.selectDefaultOrgRole(action, personid);
        boolean theOne = false;
        for(int i = 0; i < staffMemberRoles.size(); i++) {
          if (staffMemberRoles.get(i).getRoleCode().equals(orgRole)) {
            theOne = true;
            retval = orgRole;
          }
        }
        if (!theOne) {
          // Default role not found, take the first one
          retval = staffMemberRoles.get(0).getRoleCode();
        }
      }
    }
    catch (Exception e) {
      log.error("Error: " + e);
      e.printStackTrace();
      retval = null;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e);
      }
    }
    return retval;
  }

  
  /**
   * Method to load a PersonSearchBean for the passed person Id  
   * @param oldaction
   * @param personId
   * @return
   * @throws ActionErrorsException 
   */
  public static PersonSearchBean loadPersonSearchBean(DBAction oldaction, Integer personId) throws ActionErrorsException {

    // Defaults to the cache. The uncached path is used only when useCache is false.
    return loadPersonSearchBean(oldaction, personId, true);
  }
  
  public static PersonSearchBean loadPersonSearchBean(DBAction oldaction, Integer personId, boolean useCache) throws ActionErrorsException {
    List<Integer> personIds = new ArrayList<Integer>();
    personIds.add(personId);
    Map<Integer, PersonSearchBean> map = loadPersonSearchBeans(oldaction, personIds, useCache);
    // Null when the person is not found, either in the cache or in the query result.
    return map.get(personId);
  }
  /**
   * Method to load PersonSearchBeans for the list of person Ids 
   * @param oldaction action to be used
   * @param personIds list of person IDs to process
   * @return a map of PersonSearchBeans keyed by the person IDs
   */
  public static Map<Integer, PersonSearchBean> loadPersonSearchBeans(DBAction oldaction, Collection<Integer> personIds) 
  throws ActionErrorsException {  	
	  return loadPersonSearchBeans(oldaction, personIds, true);
  }
  
  public static Map<Integer, PersonSearchBean> loadPersonSearchBeans(DBAction oldaction, Collection<Integer> personIds, boolean useCache) 
  throws ActionErrorsException {
  
    if (useCache) {
      // On the cached path no connection is opened here and nothing below runs. Job titles and the
      // deleted flag are whatever the cache holds.
      return PersonCache.getInstance().getPeople(oldaction, personIds);
    }
    
    log.debug("Entering loadPersonSearchBean()");
    DBAction action = oldaction;
    boolean inTransaction = (action != null);
    PersonManager pmgr = new PersonManager();
    PersonConfigurationManager pcmgr = new PersonConfigurationManager();

    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      Map<Integer, HashMap<String, String>> results = null;
      
      // Execute the query
      results = pmgr.selectNamesAndEmails(action, personIds);
      
      // Now load the PersonSearchBeans from the result
      Map<Integer, PersonSearchBean> psbs = new HashMap<Integer, PersonSearchBean>();
      // Ids absent from the query result are absent from the returned map, so callers must expect
      // missing keys.
      for (Integer personId : results.keySet()) {
    	PersonSearchBean psb = new PersonSearchBean();
    	psb.setIpPerson(personId);
    	psb.setFirstName(results.get(personId).get("FIRST"));
    	psb.setLastName(results.get(personId).get("LAST"));
    	psb.setFullName(results.get(personId).get("FULL"));
    	psb.setEmailAddress(results.get(personId).get("EMAIL"));
    	
    	//set the user status from db
    	psb.setUserStatus(results.get(personId).get("STATUS"));
    	
    	// Set Default TimeZone
    	psb.setTimezoneCode(results.get(personId).get("TIMEZONE"));
    	    	
    	// Set subject type 
    	psb.setSubjectType("PERSON");
    	
    	// An end date equal to today already counts as past. The parsed date is midnight, while
    	// the current date still carries the time of day. A missing or unparseable ENDDATE leaves
    	// the person not deleted.
    	boolean setDeleted = isPastDate(results.get(personId).get("ENDDATE"));
    	psb.setDeleted(setDeleted);
    	
    	psbs.put(personId, psb);
      }
      // Job titles are filled in on the same connection after all beans exist, in one call for the
      // whole batch.
      pcmgr.loadJobTitles(action, psbs.values());
      
      return psbs;
      
    }
    catch (Exception e) {
      log.error("Error: " + e, e);
      throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e, e);
      }
    }
  }
  
  /**
   * True only when the value parses as a JDBC date escape and lies before now. A null or malformed
   * value is logged at error level and yields false instead of throwing, so one bad row cannot
   * abort a whole batch load.
   */
  private static boolean isPastDate(String date) {
	  try {
		  // get current date
		  Date currentDate = new Date(System.currentTimeMillis());
		  Date dbDate = Date.valueOf(date);
		  
		  return dbDate.before(currentDate);		  
	  } catch (Exception e) {
		  log.error(e, e);
		  return false; 		  
	  }	 
  }
  /**
   * Helper method to load the job titles for a Collection of personSearchBeans
   * @param oldaction
   * @param psbs
   */
  public static void loadJobTitles(DBAction oldaction, Collection<PersonSearchBean> psbs) throws ActionErrorsException {
    log.debug("Entering loadJobTitles()");
    PersonConfigurationManager pcmgr = new PersonConfigurationManager();

    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    try {
      // Connect to the DB
      if (! inTransaction) {
        action = new DBAction();
      }

      // The beans are modified in place. Any failure becomes a load error and leaves the titles
      // partly filled or unset.
      pcmgr.loadJobTitles(action, psbs);
      return;
    }
    catch (Exception e) {
      log.error("Error: " + e, e);
      throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e, e);
      }
    }
  }
  
  
  /**
   * Load the email addresses for a Collection of PersonSearchBeans
   * @param oldaction
   * @param psbs
   * @return ActionErrors if an error occurs
   */
  public static ActionErrors loadEmailAddresses(DBAction oldaction, Collection<PersonSearchBean> psbs) {
    log.debug("Entering loadEmailAddresses()");
    DBAction action = oldaction;
    boolean inTransaction = (action != null);

    try {
      // connect to the DB
      if (!inTransaction) {
        action = new DBAction();
      }

      IpContactManager icmgr = new IpContactManager();
      // Fills the email addresses into the passed beans in place. Returns null on success, like
      // the other ActionErrors loaders.
      icmgr.loadEmailAddresses(action, psbs);
    }
    catch (Exception e) {
      log.error("Error: " + e, e);
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
      return errors;
    }
    finally {
      // Disconnect from the database
      try {
        if (!inTransaction && action != null) {
          action.disconnect();
        }
      }
      catch (Exception e) {
        log.error(e, e);
      }
    }
    log.debug("loadEmailAddresses() completed successfully");
    return null;
  }

  /**
   * Load the email address for one PersonSearchBean
   * @param oldaction
   * @param psb
   * @return
   */
  public static ActionErrors loadEmailAddress(DBAction oldaction, PersonSearchBean psb) {
    // Wraps the single bean in a list so the batch loader can be reused.
    List<PersonSearchBean> bs = new ArrayList<PersonSearchBean>();
    bs.add(psb);
    return loadEmailAddresses(oldaction, bs);
  }

}
