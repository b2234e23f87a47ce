/*
 * Talks to an LDAP directory on behalf of the application: it opens and binds connections from
 * organisation settings, lists groups and their display names, tests whether a DN belongs to a
 * group (directly or through nested groups), maps a group's members to IP ids, and checks a
 * proposed configuration. The connect method builds a connection with createConnection and then
 * binds it. Methods that accept a connection use it and leave it open, while those given null open
 * their own and disconnect it in a finally block. Shared static state is the member-to-email
 * cache, the SSL problem flag that stops later connections, and a per-thread set of groups being
 * expanded.
 */
package com.brinorix.util;

import com.brinorix.adapter.LDAPAuthentication;
import com.brinorix.adapter.YFConfigAuthentication;
import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.manager.IpClassManager;
import com.brinorix.pool.DBConnectionManager;
import com.novell.ldap.LDAPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Every member is static, so the only state is the static fields below, which all callers share.
 */
public final class LDAPUtil implements Serializable {
	public static final String cvsId = "$Id$";
	static Category log = Logger.getLogger(LDAPUtil.class.getName());

	// Test Connection Results
	public static final int TEST_SUCCESSFUL = 1;
	/**
	 * Each failure code is negative and distinct from the others, and testConnection returns
	 * exactly one of these constants.
	 */
	public static final int TEST_CONNECTION_FALIED = -1;
	public static final int TEST_BIND_FAILED = -2;
	public static final int TEST_GROUP_DOESNTEXIST = -3;
	public static final int TEST_GROUP_NOMEMBER = -4;
	public static final int TEST_SSL_NO_TRUSTSTORE = -5;

	/**
	 * Set to true when createConnection sees SSL or TLS without a javax.net.ssl.trustStore system
	 * property, or when createConnection or connect fails with an SSLHandshakeException cause.
	 * While it is true, createConnection throws before any connection is attempted, and nothing in
	 * this class sets it back.
	 */
	public static boolean SSL_configuration_problem = false;
	/**
	 * Worked value: 25 * 60 * 60 * 1000 = 90,000,000 ms. This stays within int range before it is
	 * widened to long.
	 */
	public static final long maxCacheAge = 25 * 60 * 60 * 1000; // 25 Hours

	/**
	 * Maps a group member value (a DN, or a uid for posix groups) to the email read for it, and is
	 * filled only by ListGroupMembers. A later call for the same member can then skip the
	 * directory read.
	 */
	private static LRUCache<String, String> dnCache = new LRUCache<String, String>(300000, maxCacheAge);

	/**
	 * Holds, per thread, the nested group DNs that ListGroupMembers is currently expanding, so a
	 * group that reaches itself through its members is not expanded again on the same call path.
	 * Because it is thread-local, concurrent expansions do not see each other's entries.
	 */
	private static final ThreadLocal<Set<String>> expandingGroups = new ThreadLocal<Set<String>>() {
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};
	
	/**
	 * Returns the shared instance itself rather than a copy, so anything done to it affects every
	 * later member lookup.
	 */
	public static LRUCache<String, String> getDNCache(){
		return dnCache;
	}
	
	/**
	 * Returns a map from group DN to display name, and it is empty when the search finds nothing
	 * or fails before the first entry. Settings are read under Const.UNO, and orgId plays no part.
	 * The search uses the configured LDAPGROUPCLASS when that is set, then falls back to four
	 * built-in group classes if that search is skipped or finds nothing.
	 */
	public static HashMap<String, String> ListGroups(Integer orgId) {
		HashMap<String, String> groups = new HashMap<String, String>();

		LDAPConnection conn = null;
		try {

			// This method opened the connection, so the finally block below disconnects it.
			conn = connect(Const.UNO);

			log.debug("Administrator Authenticated:  " + conn.isBound());

			String searchFilter = "";
			OrgCache orgCache = OrgCache.getInstance();
			String filter = orgCache.getOrgParm(Const.UNO, "LDAPSUBSTRING");
			// LDAPSUBSTRING is appended inside the AND as an extra clause. For example, class
			// "group" with "(cn=App*)" gives "(&(objectClass=group)(cn=App*))", and a blank
			// setting leaves only the class clause.
			if (filter != null && !filter.trim().isEmpty()) {
				searchFilter = filter;
			}

			LDAPProviderResult searchResults = null;

			// Query for groups by groupclass if defined
			String groupClass = orgCache.getOrgParm(Const.UNO, "LDAPGROUPCLASS");
			if (groupClass != null && !groupClass.trim().isEmpty()) {
				String AD_groupSearchFilter = "(&(objectClass=" + groupClass + ")" + searchFilter + ")";

				log.debug("Searching using " + AD_groupSearchFilter + " across "
						+ conn.getConnectionVariables("LDAPBASEDN"));

				searchResults = conn.search(conn.getConnectionVariables("LDAPBASEDN"),
						2, AD_groupSearchFilter, new String[] { "cn", "displayname",
								"name" });
			}

			// Query for other supported groups if nothing is found
			if (searchResults == null || !searchResults.hasMore()) {

				// Also reached when LDAPGROUPCLASS is unset, because searchResults is still null
				// at that point.
				log.debug("Search returned no results, trying OID equivelant");

				String groupSearchFilter = "(&" + "(|" + "(objectClass=group)" // Microsoft
																				// Active
																				// Directory
						+ "(objectClass=orclGroup)" // OID
						+ "(objectClass=groupOfUniqueNames)" // OID
						+ "(objectClass=posixGroup)" + ")" + searchFilter + ")";

				log.debug("Searching using " + groupSearchFilter + " across "
						+ conn.getConnectionVariables("LDAPBASEDN"));

				searchResults = conn.search(conn.getConnectionVariables("LDAPBASEDN"),
						2, groupSearchFilter, new String[] { "cn", "displayname",
								"name" });

			}

			// An entry that fails to load, or has no DN, is skipped so that one bad entry does not
			// end the whole listing.
			while (searchResults.hasMore()) {
				LDAPProviderEntry loginEntry = null;
				try {
					loginEntry = searchResults.next();
				} catch (Exception e) {
					continue;
				}
				if (loginEntry == null) {
					log.debug("Search Result is null");
					continue;
				}

				if (loginEntry.getDN() == null) {
					log.debug("Group DN is null!, Skipping...");
					continue;
				}
				// The DN is trimmed so that map keys carry no surrounding whitespace.
				String groupDN = loginEntry.getDN().trim();
				log.debug("Found Entry: " + groupDN);
				LDAPProviderAttribute attr = null;

				// The name is taken from the first attribute present, in this order:
				// LDAPGROUPNAMEATTRIBUTE, cn, displayname, name. A group with none of these is
				// logged and left out of the map.
				String groupNameAttribute = orgCache.getOrgParm(Const.UNO, "LDAPGROUPNAMEATTRIBUTE");
				if (groupNameAttribute != null && !groupNameAttribute.trim().isEmpty()) {
					attr = loginEntry.getAttribute(groupNameAttribute);

				}
				if (attr == null) {
					attr = loginEntry.getAttribute("cn");
				}
				if (attr == null) {
					attr = loginEntry.getAttribute("displayname");
				}
				if (attr == null) {
					attr = loginEntry.getAttribute("name");
				}
				if (attr != null) {
					// A DN returned twice keeps the name from its last occurrence.
					groups.put(groupDN, attr.getStringValue());
				}
				if (attr == null) {
					log.debug("Attribute could not be found for group name attribute");
				}

			}

		} catch (Exception e) {
			// Groups already collected before the failure are still returned.
			log.error("Error: " + e.toString(), e);
			e.printStackTrace();

		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception ex) {
				log.error("Problem closing LDAP connection. Ignoring.");
			}
		}
		log.debug("Found " + groups.size() + " Groups..");
		return groups;
	}

	/**
	 * Passing a null connection makes the three-argument form open and close its own connection.
	 */
	public static String GetGroupDescription(Integer orgId, String groupDN) {
		return GetGroupDescription(( LDAPConnection ) null, orgId, groupDN);	
	}
	
	/**
	 * Reads the group entry and returns its name, choosing the attribute in the same order as
	 * ListGroups. A missing entry or missing name attribute throws inside the try, so the caller
	 * gets null, and any other failure also gives null.
	 */
	public static String GetGroupDescription(LDAPConnection conn, Integer orgId, String groupDN) {
		
		// A connection supplied by the caller is left open, and only a connection opened here is
		// disconnected in the finally block.
		boolean useReceivedConnection = conn != null;
		
		try {
			OrgCache orgCache = OrgCache.getInstance();
			// Open connection containing search attribute

			if (!useReceivedConnection )
			{
				conn = connect(Const.UNO);
			}

			LDAPProviderEntry loginEntry = null;
			LDAPProviderAttribute attr = null;
			String[] searchAttrs = new String[] { "cn", "displayname", "name" };

				String groupNameAttribute = orgCache.getOrgParm(Const.UNO, "LDAPGROUPNAMEATTRIBUTE");
				if (groupNameAttribute != null && !groupNameAttribute.trim().isEmpty()) {
					// The configured attribute is added to the requested list so that the read
					// actually returns it.
					searchAttrs = new String[] { "cn", "displayname", "name", groupNameAttribute };
				}

			loginEntry = getNode(conn, orgId, groupDN, searchAttrs);

			if (groupNameAttribute != null && !groupNameAttribute.trim().isEmpty()) {
				attr = loginEntry.getAttribute(groupNameAttribute);

			}
			if (attr == null) {
				attr = loginEntry.getAttribute("cn");
			}
			if (attr == null) {
				attr = loginEntry.getAttribute("displayname");
			}
			if (attr == null) {
				attr = loginEntry.getAttribute("name");
			}
			return attr.getStringValue();
		} catch (Exception e) {
			log.error("Error obtaining LDAP group name: " + e.getMessage());
			e.printStackTrace();
			return null;

		} finally {
			try {
				if (!useReceivedConnection) {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				}
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * Reads the member's memberOf-style attribute (LDAPMEMBEROFATTRIBUTE, or "memberOf" when that
	 * is blank) and returns true if groupDN appears in it, ignoring case. When searchNested is
	 * set, it then walks up through the groups listed there, level by level, reading the same
	 * attribute on each group.
	 */
	private static boolean isMemberOfGroupViaMemberOf(LDAPConnection conn, Integer orgId, String groupDN, String memberDN, boolean searchNested)
	{
		String memberAttributeName = null;
		try {
			memberAttributeName = OrgCache.getInstance().getOrgParm(Const.UNO, "LDAPMEMBEROFATTRIBUTE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed settings read leaves the name null, so it also falls back to "memberOf".
		if (memberAttributeName == null || memberAttributeName.trim().isEmpty()) {
			memberAttributeName = "memberOf";
		}

		String[] attrNames = new String[]{memberAttributeName};

		// Check for the memberOf attribute
		LDAPProviderEntry userEntry = getNode(conn, orgId, memberDN, attrNames);
		LDAPProviderAttribute nestedAttr = userEntry.getAttribute(memberAttributeName);
		
		if (nestedAttr == null) {
			return false;
		}
			
		Set<String> foundGroups = new HashSet<String>();

		// Each direct group is recorded so that it becomes the first level of the nested walk.
		for (String memberOfGroup : nestedAttr.getStringValueArray()) {
			if (groupDN.equalsIgnoreCase(memberOfGroup)) {
				return true;
			}

			foundGroups.add(memberOfGroup);
		}
		
		if (!searchNested)
		{
			return false;
		}
		
		// The walk is breadth-first: currentDNs is the current level, parentGroups collects the
		// next level, and unNestedGroups holds every group already read. For example, if the user
		// is in A, A lists B and B lists A, then level {A} gives {B}, level {B} gives {A}, and A
		// is removed as already seen, so the loop stops with false.
		Set<String> currentDNs = foundGroups;
		Set<String> parentGroups = new HashSet<String>();
		Set<String> unNestedGroups = new HashSet<String>();

		while (!currentDNs.isEmpty()) {
			for (String currentDN : currentDNs) {
				userEntry = getNode(conn, orgId, currentDN, attrNames);
				// A group entry that cannot be read is skipped instead of ending the search.
				nestedAttr = userEntry == null ? null : userEntry.getAttribute(memberAttributeName);
				if (nestedAttr == null) {
					continue;
				}
				for (String dn : nestedAttr.getStringValueArray()) {
					if (groupDN.equalsIgnoreCase(dn)) {
						return true;
					}
					parentGroups.add(dn);
				}
			}
			unNestedGroups.addAll(currentDNs);
			parentGroups.removeAll(unNestedGroups);
			currentDNs.clear();
			currentDNs.addAll(parentGroups);
			parentGroups.clear();
		}

		return false;
		
	}

	/**
	 * Decides whether dn is a member of groupDN using the caller's connection, and returns false
	 * on any exception. It uses the memberOf walk when LDAPUSEMEMBEROF is true and the group is
	 * not a posixGroup. Otherwise it searches in reverse, first for groups whose member attribute
	 * lists dn, then for groups that list those groups, and so on.
	 */
	public static boolean LDAPGroupContainsDN(LDAPConnection conn, Integer orgId, String groupDN, String dn) {
		
		try {
			log.debug("Looking for " + dn + " in " + groupDN);
			
			OrgCache orgCache = OrgCache.getInstance();
			LDAPProviderEntry entry = getNode(conn, orgId, groupDN, new String[] { "objectClass" });
			boolean isPosixGroup = isPosixGroup(entry);
			
			String searchNestedGroups = orgCache.getOrgParm(Const.UNO, "LDAPSEARCHNESTEDGROUPS");
			// An unset LDAPSEARCHNESTEDGROUPS means nested search is on. Any value other than
			// "true" (ignoring case) turns it off.
			boolean searchNested = true;
			if (searchNestedGroups != null) {
				searchNested = Boolean.parseBoolean(searchNestedGroups);
			}
			
			String useMemberOfAttr = orgCache.getOrgParm(Const.UNO, "LDAPUSEMEMBEROF");
			// Unlike the nested setting, an unset or non-"true" LDAPUSEMEMBEROF means false, so
			// the reverse search is the default.
			boolean useMemberOf = Boolean.parseBoolean(useMemberOfAttr);			
			// Does the directory support using memberOf for searches?
			// Ignore this for posixGroups, which don't (quickly) have the ability to query for nested membership
			if (!isPosixGroup && useMemberOf) {
				// Its result is returned directly, and the reverse search below is not tried.
				return isMemberOfGroupViaMemberOf(conn, orgId,  groupDN,  dn,  searchNested );
			 }
			
			String memberAttribut = orgCache.getOrgParm(Const.UNO, "LDAPGROUPMEMBERATTRIBUTE");
			String groupClass = orgCache.getOrgParm(Const.UNO, "LDAPGROUPCLASS");
			String basedn = conn.getConnectionVariables("LDAPBASEDN");
			
			HashSet<String> groups = new HashSet<String>();
			String parsed = dn;
			
			// A posix group lists members by uid, so the DN is replaced with the uid read from the
			// member's entry before searching. A member entry without a uid gives false.
			if (isPosixGroup) {
				LDAPProviderEntry dnEntry = getNode(conn, orgId, parsed);
				LDAPProviderAttribute uidAttr = dnEntry.getAttribute("uid");
				if (uidAttr == null) {
					log.debug("Posix UID not found for search DN " + parsed);
					return false;
				}
				parsed = uidAttr.getStringValue();
			} 
			groups.add(parsed);
			// This yields the DNs of every group whose member attribute matches the value in
			// parsed.
			HashSet<String> foundGroups = groupsForDNs(conn, basedn, groups, memberAttribut, groupClass);
 
			if (foundGroups.isEmpty()) {
				log.debug("DN (" + parsed + ") not found in " + groupDN);
				return false;
			}

			// Compare case-insensitively
			Iterator<String> foundGroupsIterator = foundGroups.iterator();
			while (foundGroupsIterator.hasNext()) {
				String foundGroup = foundGroupsIterator.next();
				if (foundGroup.equalsIgnoreCase(groupDN)) {
					log.debug("DN (" + parsed + ") found in " + groupDN);
					return true;
				}
			}

			if (!searchNested) { // nested search must be enabled to continue
				return false;
			}

			// Each pass searches for the groups that contain the current set and returns true when
			// groupDN appears among them. unNestedGroups starts with groupDN and grows each pass,
			// and removing it from the next level means a cycle empties the set and the loop ends.
			Set<String> currentDNs = foundGroups;
			HashSet<String> unNestedGroups = new HashSet<String>();
			unNestedGroups.add(groupDN);
			boolean done = false;
			while (!done) {
				unNestedGroups.addAll(currentDNs);

				// A new set replaces currentDNs on each pass, so removeAll below does not change
				// foundGroups.
				currentDNs = groupsForDNs(conn, basedn, currentDNs, memberAttribut, groupClass);
				if (currentDNs.isEmpty()) {
					done = true;
					break;
				}

				Iterator<String> currentIterator = currentDNs.iterator();
				while (currentIterator.hasNext()) {
					String currentDN = currentIterator.next();
					if (currentDN.equalsIgnoreCase(groupDN)) {
						return true;
					}
				}

				currentDNs.removeAll(unNestedGroups);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Runs one search for group entries whose member attribute matches any of the input DNs, and
	 * returns their DNs. The result is empty when there is no match or on any error. For example,
	 * with {"cn=a,dc=x"}, member attribute "member" and no group class, the filter is the
	 * four-class OR followed by "(|(member=cn=a,dc=x))".
	 */
	public static HashSet<String> groupsForDNs(LDAPConnection conn, String basedn, Collection<String> inDNs,
			String memberAttribute, String groupClass) {

		HashSet<String> foundGroups = new HashSet<String>();

		// A blank member attribute or group class is treated as unset, so the built-in
		// alternatives below are used.
		if (memberAttribute != null && "".equals(memberAttribute.trim())) {
			memberAttribute = null;
		}

		if (groupClass != null && "".equals(groupClass.trim())) {
			groupClass = null;
		}

		try {
			StringBuffer groupSearchFilter = new StringBuffer(2000);
			groupSearchFilter.append("(&"); // begin filter

			if (groupClass != null) {
				groupSearchFilter.append("(objectClass=");
				groupSearchFilter.append(groupClass);
				groupSearchFilter.append(")");
			} else {
				groupSearchFilter.append("(|" // begin objectClass filter
						+ "(objectClass=group)" // Microsoft Active Directory
						+ "(objectClass=orclGroup)" // OID
						+ "(objectClass=groupOfUniqueNames)" // OID
						+ "(objectClass=posixGroup)" + ")"); // end objectClass
																// filter
			}

			groupSearchFilter.append("(|"); // begin member attribute filter

			Iterator<String> inDNIterator = inDNs.iterator();
			while (inDNIterator.hasNext()) {
				String dn = inDNIterator.next();

				// Search for wrapped in paranthesis
				// e.g. "(member=CN=<REMOVED>,OU=Users,OU=<REMOVED>,DC=<REMOVED>)"
				if (memberAttribute != null) {
					groupSearchFilter.append("(");
					groupSearchFilter.append(memberAttribute);
					groupSearchFilter.append("=");
					// Escaping keeps a DN that contains parentheses or asterisks from changing the
					// filter's structure. For example, "cn=a(b)" becomes "cn=a\28b\29".
					groupSearchFilter.append(escapeFilterValue(dn));
					groupSearchFilter.append(")");
				} else {
					// With no configured attribute, each DN adds three alternatives, so it matches
					// member, uniquemember or memberUid.
					groupSearchFilter.append("(member=");
					groupSearchFilter.append(escapeFilterValue(dn));
					groupSearchFilter.append(")(uniquemember=");
					groupSearchFilter.append(escapeFilterValue(dn));
					groupSearchFilter.append(")(memberUid=");
					groupSearchFilter.append(escapeFilterValue(dn));
					groupSearchFilter.append(")");
				}
			}

			groupSearchFilter.append("))");
			// end member attribute filter
			// end filter

			log.debug("Searching using " + groupSearchFilter + " across " + conn.getConnectionVariables("LDAPBASEDN"));
			LDAPProviderResult groupSearchResults = conn.search(basedn, 2, groupSearchFilter
					.toString(), new String[] { "cn", "displayname", "name" });
			log.debug("Complete");
			if (groupSearchResults != null && groupSearchResults.hasMore()) {
				LDAPProviderEntry loginEntry = null;
				while (groupSearchResults.hasMore()) {

					loginEntry = groupSearchResults.next();
					String groupDN = loginEntry.getDN();
					log.debug("Found Group: " + groupDN);
					// Results without a DN are dropped. The set also removes exact duplicates,
					// though DNs that differ only in case are both kept.
					if (groupDN != null) {
						foundGroups.add(groupDN);
					}
				}
			} 
			else {
				log.debug("Search returned no results");
			}

			log.debug("Search complete");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return foundGroups;
	}

	/**
	 * Returns true when any objectClass value equals, ignoring case, either LDAPGROUPCLASS (or
	 * "group" when that is blank) or one of the four built-in group classes. An entry with no
	 * objectClass attribute counts as not a group.
	 */
	public static boolean isGroup(LDAPProviderEntry entry) throws Exception {
		boolean isGroup = false;
		String groupClass = OrgCache.getInstance().getOrgParm(Const.UNO, "LDAPGROUPCLASS");
		if (groupClass == null || groupClass.trim().equals("")) {
			groupClass = "group";
		}

		LDAPProviderAttribute objectClass = entry.getAttribute("objectClass");

		if (objectClass != null) {
			String[] groupValues = objectClass.getStringValueArray();
			for (int g = 0; g < groupValues.length; g++) {
				// Microsoft Active Directory
				if (groupValues[g].equalsIgnoreCase(groupClass) || groupValues[g].equalsIgnoreCase("group")
						|| groupValues[g].equalsIgnoreCase("orclGroup") || // OID
						groupValues[g].equalsIgnoreCase("posixGroup") || // Unix
																			// object
						groupValues[g].equalsIgnoreCase("groupOfUniqueNames")) { // Sun
																					// object
					return true;
				}
			}
		}

		return isGroup;
	}

	/**
	 * Searches under LDAPBASEDN for (uid=value), with the value escaped, and returns the first
	 * matching entry, or null when there is none. When more than one entry matches, a warning is
	 * logged and the first entry is still returned. A failure while reading the first entry gives
	 * null, but a failing search throws to the caller.
	 */
	public static LDAPProviderEntry findDNforUID(LDAPConnection conn, String uid, String[] emailAttr) throws Exception {
		log.debug("Finding User for UID");

		LDAPProviderResult searchResults = null;
		LDAPProviderEntry userEntry = null;
		String searchFilter = "(uid=" + escapeFilterValue(uid) + ")";

		searchResults = conn.search(conn.getConnectionVariables("LDAPBASEDN"), 2,
				searchFilter, emailAttr);

		if (searchResults.hasMore()) {
			try {
				userEntry = searchResults.next();
				if (searchResults.hasMore() == true) {
					log.warn("Multiple entries found for UID: " + uid);

				}

			} catch (Exception e) {
				log.error("Error: " + e.toString());
				return null;
			}
		}

		return userEntry;
	}

	/**
	 * Returns true only when one of the objectClass values is "posixGroup", ignoring case.
	 */
	public static boolean isPosixGroup(LDAPProviderEntry entry) throws Exception {
		boolean isPosixGroup = false;

		LDAPProviderAttribute objectClass = entry.getAttribute("objectClass");

		if (objectClass != null) {
			String[] groupValues = objectClass.getStringValueArray();
			for (int g = 0; g < groupValues.length; g++) {
				if (groupValues[g].equalsIgnoreCase("posixGroup")) {
					return true;
				}
			}
		}

		return isPosixGroup;
	}

	/**
	 * Passing a null connection makes the main form open its own connection and disconnect it when
	 * done.
	 */
	public static ArrayList<Integer> ListGroupMembers(DBAction action, Integer orgId, String inGroupDN, HashMap<String, IpClassBean> ipClasses) {

		return ListGroupMembers(action, null, orgId,  inGroupDN,  ipClasses); 

	}
	
	/**
	 * Reads a group, takes its member values and returns the IP ids of those that match ipClasses.
	 * A member matches either by its raw value or by the email read for it. Member entries that
	 * are groups are expanded recursively using the same connection and map. A member reached
	 * through two groups is added twice, because the result is a list.
	 */
	public static ArrayList<Integer> ListGroupMembers(DBAction action, LDAPConnection conn, Integer orgId, String inGroupDN,
			HashMap<String, IpClassBean> ipClasses) {

		boolean useReceivedConnection = conn != null;
		
		ArrayList<Integer> members = new ArrayList<Integer>();
		try {

			OrgCache orgCache = OrgCache.getInstance();
			IpClassManager ipManager = new IpClassManager();

			if ( !useReceivedConnection )
			{
				conn = connect(Const.UNO);
			}

			// When no map is given, the current LDAP IP classes for orgId are loaded. An empty
			// result returns early, and the finally block still closes a connection opened here.
			if (ipClasses == null) {
				HashMap<Integer, HashMap<String, IpClassBean>> tempLdapLogins = ipManager.selectCurrentLDAPIpClasses(action, orgId);
				ipClasses = tempLdapLogins.get(orgId);
				if (ipClasses == null || ipClasses.size() == 0) {
					log.debug("No logins found for Org: " + orgId);
					return members;
				}
			}

			log.debug("Loading Members for: " + inGroupDN);

			LDAPProviderEntry loginEntry = null;
			LDAPProviderAttribute attr = null;
			String[] searchAttrs = new String[] { "objectClass", "member", "uniquemember", "memberUid", };

			String groupMemberAttribute = orgCache.getOrgParm(Const.UNO, "LDAPGROUPMEMBERATTRIBUTE");
			if (groupMemberAttribute != null && !groupMemberAttribute.trim().isEmpty()) {
				searchAttrs = new String[] { "objectClass", "member", "uniquemember", "memberUid", groupMemberAttribute };
			}

			loginEntry = getNode(conn, orgId, inGroupDN, searchAttrs);

			if (loginEntry == null) {
				log.error("Could not find LDAP group: " + inGroupDN);
				return members;
			}

			// Members of a posix group are uids rather than DNs, so each one is resolved by a uid
			// search instead of being read as a DN.
			boolean isPosixGroup = isPosixGroup(loginEntry);

			// The member attribute is the first one present, in this order:
			// LDAPGROUPMEMBERATTRIBUTE, member, uniquemember, memberUid. A group with none of
			// these yields an empty list.
			if (groupMemberAttribute != null && !groupMemberAttribute.trim().isEmpty()) {
				log.debug("Using Custom Member attribute: " + groupMemberAttribute);
				attr = loginEntry.getAttribute(groupMemberAttribute);

			}

			if (attr == null) {
				attr = loginEntry.getAttribute("member");
			}
			if (attr == null) {
				attr = loginEntry.getAttribute("uniquemember");
			}
			if (attr == null) {
				attr = loginEntry.getAttribute("memberUid");
			}

			if (attr != null) {
				// Microsoft Active Directory
				String groupClass = orgCache.getOrgParm(Const.UNO, "LDAPGROUPCLASS");
				if (groupClass == null || groupClass.trim().equals("")) {
					groupClass = "group";
				}

				String emailAttr = conn.getConnectionVariables("LDAPEMAILATTRIBUTE");
				// objectClass is requested so that isGroup can test each member, and the email
				// attribute is requested for matching against ipClasses.
				String[] emailAttrs = new String[] { "objectClass", emailAttr };

				// Store all group members in a DN array
				String[] memberArray = attr.getStringValueArray();
				LDAPProviderEntry userEntry = null;
				LDAPProviderAttribute userAttribute = null;
				for (int i = 0; i < memberArray.length; i++) {
					String uid = memberArray[i];
					String parsedUid = uid;
					String ldapEmail = null;

					// A cache hit skips the directory read and the group check. Group members
					// never reach the put below because of the continue, so a hit always refers to
					// a non-group member.
					ldapEmail = dnCache.get(uid);
					if (ldapEmail == null) {
						if (isPosixGroup) {
							userEntry = findDNforUID(conn, uid, emailAttrs);
						} else {
							userEntry = getNode(conn, orgId, parsedUid, emailAttrs);
						}

						if (userEntry != null && isGroup(userEntry) == true) {
							// add returns false when this thread is already expanding that group,
							// so the recursion is skipped. The finally removes the entry, so the
							// same group can still be expanded under a different branch. For
							// example, if A lists B and B lists A, then the top call for A (which
							// is not in the set) goes to B, then to A again, and the next visit to
							// B is refused.
							if (expandingGroups.get().add(parsedUid)) {
								try {
									// Because conn is passed on, the inner call treats it as
									// received and does not disconnect it.
									members.addAll(ListGroupMembers(action, conn, orgId, parsedUid, ipClasses));
								} finally {
									expandingGroups.get().remove(parsedUid);
								}
							}
							continue;
						}
					
                        // A member with no email attribute is not cached, and it can then match
                        // only by its raw value.
                        userAttribute = (userEntry == null) ? null : userEntry.getAttribute(emailAttr);
						if (userAttribute != null) {
							ldapEmail = userAttribute.getStringValue();
							dnCache.put(uid, ldapEmail);
						}
					}

					// The raw member value is tried first, then the email, so a key under either
					// form matches.
					IpClassBean currentAddr = ipClasses.get(uid);
					if (currentAddr == null) {
						// Attempt to find by mail attribute
						currentAddr = ipClasses.get(ldapEmail);
					}

					if (currentAddr != null) {
						log.debug("Adding " + currentAddr.getIpId() + " for " + ldapEmail);
						members.add(currentAddr.getIpId());
					}
				}
			}

		} catch (Exception e) {
			// Ids collected before the failure are still returned.
			log.error("Error: " + e.toString());
			e.printStackTrace();

		} finally {
			try {
				if (!useReceivedConnection )
				{
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				}
			} catch (Exception ex) {
				// ignore
			}
		}
		log.debug("Found " + members.size() + " Members..");
		return members;
	}

	/**
	 * Returns whatever conn.bind reports, and any exception from the bind reaches the caller.
	 */
	public static boolean simpleBind(int ldapVersion, 
										LDAPConnection conn,
										String bindDN, 
										String bindPassword) {
		boolean authenticated = false;

		log.debug("Attempting bind... with " + bindDN);
		authenticated = conn.bind(ldapVersion, bindDN, bindPassword);

		log.debug("LDAP Authenticated? " + authenticated);
		return authenticated;

	}

	/**
	 * Returns true when the configured Authentication is LDAPAuthentication, or when it is
	 * YFConfigAuthentication and the org's AUTHTYPE is exactly "LDAP" (the comparison is
	 * case-sensitive). A null orgId allows only the first case, and any exception gives false.
	 */
	public static Boolean isLDAPAvailable(Integer orgId) {
		Boolean result = false;
		try {
			Authentication auth = (Authentication) BOFinder.getInstance().find(Authentication.class.getName());
			if (auth instanceof LDAPAuthentication) {
				result = true;
			} else if ((null != orgId) && (auth instanceof YFConfigAuthentication)) {
				String strAuthType = OrgCache.getInstance().getOrgParm(orgId, "AUTHTYPE");
				if ("LDAP".equals(strAuthType))
					result = true;
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * When LDAP is available, searches for LDAPSEARCHATTRIBUTE equal to the escaped user name and
	 * returns the first non-empty email among the matches. It returns null when LDAP is
	 * unavailable, nothing matches, or any step throws.
	 */
	public static String findLDAPUserEmail(Integer orgId, String currentUser) {

		if (isLDAPAvailable(orgId) == true) {

			LDAPConnection conn = null;
			try {

				conn = connect(Const.UNO);

				if (null != conn) {
					// Build up the search filter for the directory
					String AD_userSearchFilter = "(" + conn.getConnectionVariables("LDAPSEARCHATTRIBUTE") + "=" + escapeFilterValue(currentUser) + ")";

					LDAPProviderResult searchResults = conn.search(conn.getConnectionVariables("LDAPBASEDN"), 2, AD_userSearchFilter, null);

					while (searchResults.hasMore()) {
						LDAPProviderEntry loginEntry = null;
						try {
							loginEntry = searchResults.next();
						} catch (Exception e) {
							log.error("Error: " + e.toString());
							continue;
						}

						LDAPProviderAttribute attr = loginEntry.getAttribute(conn.getConnectionVariables("LDAPEMAILATTRIBUTE"));

						// A match with an empty email is passed over so that later matches are
						// still tried.
						if (null != attr && attr.getStringValue().length() > 0)
							return attr.getStringValue();

					}
				}
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception ex) {
					// ignore
				}
			}
		}
		return null;
	}

	/**
	 * Checks a proposed configuration one stage at a time and returns the code for the first stage
	 * that fails. The stages are: trust store for SSL/TLS (-5), connect (-1), bind (-2), group
	 * readable (-3), and group has a member attribute (-4). A blank group skips the group checks
	 * and counts as success, and the connection is always closed in the finally block.
	 */
	public static int testConnection(String host, 
										String baseDN, 
										String port, 
										String encryption, 
										String group, 
										String bindUser,
										String bindPassword, 
										String searchAttr, 
										String firstNameAttr, 
										String surnameAttr, 
										String emailAttr,
										String roleAttr) throws Exception {

		LDAPConnection conn = null;

		// Unencrypted settings always pass this check, while SSL or TLS also needs the
		// javax.net.ssl.trustStore system property to be set.
		if (!("SSL".equals(encryption) || "TLS".equals(encryption))
				|| System.getProperty("javax.net.ssl.trustStore") != null) {

			try {
				log.debug("Opening connection to " + host + " on port " + port + " with Encryption: " + encryption);

				boolean canBind = false;
				try {
					conn = createConnection(host, baseDN, port, encryption, group, bindUser,
										bindPassword, searchAttr, firstNameAttr, surnameAttr, emailAttr,
										roleAttr);

				} catch (Exception e) {
					log.error("LDAP connection failed");
					e.printStackTrace();
					return TEST_CONNECTION_FALIED;
				}

				try {
					// The password parameter is stored unchanged and decrypted here, so callers
					// must pass it in the form that DBConnectionManager.decryptPassword expects.
					String decryptedPassword = com.brinorix.pool.DBConnectionManager.decryptPassword(conn.getConnectionVariables("LDAPBINDPASSWORD"));
					canBind = 	simpleBind(
								Integer.parseInt( conn.getConnectionVariables("LDAPVERSION")),
								conn, 
								conn.getConnectionVariables("LDAPBINDUSER"), 
								decryptedPassword);
					
				} catch (Exception e) {
					
					// canBind is still false, that's all we care about.
					e.printStackTrace();
				}
				
				if (!canBind) 
				{
					return TEST_BIND_FAILED;
				}
				
				try {
					// A null group value throws inside this try and is reported as
					// TEST_GROUP_DOESNTEXIST.
					if ("".equals(conn.getConnectionVariables("LDAPGROUP").trim())) {
						log.debug("LDAP Group is blank.. Not testing if user is in a specific security group.");
						return TEST_SUCCESSFUL;
					}

					log.debug("Testing Group exists: " + conn.getConnectionVariables("LDAPGROUP"));
					LDAPProviderEntry loginEntry = null;
					loginEntry = conn.read(conn.getConnectionVariables("LDAPGROUP"));
					LDAPProviderAttribute attr = null;

					// Unlike the other checks, the custom member attribute comes from the
					// Const.UNO settings rather than from the parameters.
					String groupMemberAttribute = OrgCache.getInstance().getOrgParm(Const.UNO, "LDAPGROUPMEMBERATTRIBUTE");
					if (groupMemberAttribute != null && !groupMemberAttribute.trim().isEmpty()) {
						log.debug("Using Custom Member attribute: " + groupMemberAttribute);
						attr = loginEntry.getAttribute(groupMemberAttribute);

					}
					if (attr == null) {
						attr = loginEntry.getAttribute("member");
					}
					if (attr == null) {
						attr = loginEntry.getAttribute("uniquemember");
					}
					if (attr == null) {
						attr = loginEntry.getAttribute("memberUid");
					}

					if (attr != null) {
						return TEST_SUCCESSFUL;
					} else {
						log.error("LDAP Group does not contain a members attribute");
						return TEST_GROUP_NOMEMBER;
					}
				} catch (Exception e) {
					log.error("LDAP Group is invalid");
					e.printStackTrace();
					return TEST_GROUP_DOESNTEXIST;
				}

			} catch (Exception e) {
				// Reached only by errors outside the inner try blocks, and those are reported as
				// bind failures.
				log.error("LDAP authentication failed");
				e.printStackTrace();

				return TEST_BIND_FAILED;

			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception e) {
				}
			}
		} else {
			return TEST_SSL_NO_TRUSTSTORE;
		}

	}

	/**
	 * Stores the parameters as connection variables and opens the connection without binding it.
	 * Binding is done by connect, or by testConnection. It throws an LDAPException when SSL or TLS
	 * lacks a trust store property, or when the SSL flag is already set. It also throws when the
	 * port is not numeric or the connect call reports failure.
	 */
	public static LDAPConnection createConnection(
										String host, 
										String baseDN,
										String port, 
										String encryption, 
										String group, 
										String bindUser, 
										String bindPassword,
										String searchAttr, 
										String firstNameAttr, 
										String surnameAttr, 
										String emailAttr, 
										String roleAttr)
			throws Exception {
		
		LDAPConnection connobj = null;
		if (!("SSL".equals(encryption) || "TLS".equals(encryption))
				|| System.getProperty("javax.net.ssl.trustStore") != null) {

			if (!SSL_configuration_problem) {

				connobj = new LDAPConnection();
				try {

					OrgCache orgCache = OrgCache.getInstance();

					log.debug("OrgCache: " + orgCache);

					// Set connectivity parameters
					connobj.addConnectionVariable("LDAPHOST", host);
					connobj.addConnectionVariable("LDAPBASEDN", baseDN);
					connobj.addConnectionVariable("LDAPPORT", port);
					connobj.addConnectionVariable("LDAPGROUP", group);
					connobj.addConnectionVariable("LDAPENCRYPTION", encryption);
					connobj.addConnectionVariable("LDAPBINDUSER", bindUser);
					connobj.addConnectionVariable("LDAPBINDPASSWORD", bindPassword);
					connobj.addConnectionVariable("LDAPSEARCHATTRIBUTE", searchAttr);
					connobj.addConnectionVariable("LDAPFIRSTNAMEATTRIBUTE", firstNameAttr);
					connobj.addConnectionVariable("LDAPSURNAMEATTRIBUTE", surnameAttr);
					connobj.addConnectionVariable("LDAPEMAILATTRIBUTE", emailAttr);
					connobj.addConnectionVariable("LDAPROLEATTRIBUTE", roleAttr);
					// LDAPVERSION records the connection's current protocol version so that
					// testConnection can parse it back for its bind.
					connobj.addConnectionVariable("LDAPVERSION", Integer.toString(connobj.getProtocolVersion()));
					
					// Open connection containing search attribute
					log.debug("Opening connection to " + connobj.getConnectionVariables("LDAPHOST") + " on port "
							+ connobj.getConnectionVariables("LDAPPORT"));

					// A non-numeric port throws a NumberFormatException here, which is logged and
					// rethrown by the outer catch.
					int ldapPort = Integer.parseInt(connobj.getConnectionVariables("LDAPPORT"));
					
					try {	
						if (!connobj.connect(connobj.getConnectionVariables("LDAPHOST"), ldapPort)) {							
							throw new Exception("LDAP Connection Failed");
						}
						
					} 
					catch (Exception ex) {
						// Only a handshake failure sets the SSL flag, so ordinary connection
						// errors leave later connections allowed.
						if (ex.getCause() != null && ex.getCause() instanceof SSLHandshakeException) {
							log.error("SSL authentication failed");

							SSL_configuration_problem = true;
							
							throw ex;
						}
						else {
							log.error("LDAP authentication failed");

							throw ex;
						}				
					}

				} catch (Exception e) {
					log.error("LDAP authentication failed");
					e.printStackTrace();
					throw e;
				}
			} else {
				throw new LDAPException("SSL Configuration Issue", 0, null);
			}
		} else {
			// Once the flag is set here, later calls fail at the check above, even if a trust
			// store property is set afterwards.
			SSL_configuration_problem = true;
			throw new LDAPException("SSL Configuration Issue", 0, null);
		}

		return connobj;

	}

	/**
	 * Reads every connection setting for orgId, or for Const.UNO when orgId is null, then creates
	 * the connection, records the fallback and initial-logon settings, and binds with the
	 * decrypted password. The caller owns the returned connection and must disconnect it. On any
	 * failure the connection is closed and the exception is rethrown.
	 */
	public static LDAPConnection connect(Integer orgId) throws Exception {
		
		LDAPConnection connobj = null;
		try {

			OrgCache orgCache = OrgCache.getInstance();

			if(orgId == null)
			{
				orgId = Const.UNO;
			}
			connobj = createConnection( orgCache.getOrgParm(orgId, "LDAPHOST"),
										orgCache.getOrgParm(orgId,"LDAPBASEDN"), 
										orgCache.getOrgParm(orgId,"LDAPPORT"),
										orgCache.getOrgParm(orgId,"LDAPENCRYPTION"), 
										orgCache.getOrgParm(orgId,"LDAPGROUP"), 
										orgCache.getOrgParm(orgId,"LDAPBINDUSER"), 
										orgCache.getOrgParm(orgId,"LDAPBINDPASSWORD"),
										orgCache.getOrgParm(orgId,"LDAPSEARCHATTRIBUTE"), 
										orgCache.getOrgParm(orgId,"LDAPFIRSTNAMEATTRIBUTE"), 
										orgCache.getOrgParm(orgId,"LDAPSURNAMEATTRIBUTE"), 
										orgCache.getOrgParm(orgId,"LDAPEMAILATTRIBUTE"), 
										orgCache.getOrgParm(orgId,"LDAPROLEATTRIBUTE"));
			connobj.addConnectionVariable("LDAPVERSION", Integer.toString(connobj.getProtocolVersion()));

			String fallback = LDAPConnection.getFallBackAvailable(orgId);

			connobj.addConnectionVariable("LDAPFALLBACK", fallback);

			String allowInitialLogonWithEmptyPassword = LDAPConnection.getAllowInitialLogonWithoutPassword(orgId);
			connobj.addConnectionVariable("ALLOW_INITIAL_NTLM_LOGON", allowInitialLogonWithEmptyPassword);
	
			String bindPassword = null;
			// Open connection containing search attribute
			log.debug("Opening connection to " + connobj.getConnectionVariables("LDAPHOST") + " on port "
					+ connobj.getConnectionVariables("LDAPPORT"));

			// The stored bind password is decrypted only at this point, just before the bind. A
			// false result from the bind is turned into an exception so that the catch below
			// closes the connection.
			bindPassword = DBConnectionManager.decryptPassword(connobj.getConnectionVariables("LDAPBINDPASSWORD"));
			if (!simpleBind(connobj.getProtocolVersion(), connobj, connobj.getConnectionVariables("LDAPBINDUSER"), bindPassword)) {
				throw new Exception("LDAP Bind Failed");
			}
			return connobj;
		
		}catch (LDAPException e)
		{
			// connobj is still null when createConnection threw, and closeQuietly does nothing in
			// that case.
			closeQuietly(connobj);
			if (e.getCause() != null && e.getCause() instanceof SSLHandshakeException) {
				log.error("SSL authentication failed");
				e.printStackTrace();
				SSL_configuration_problem = true;
				throw e;
			}
			else {
				log.error("LDAP authentication failed");
				e.printStackTrace();
				throw e;
			}
		} catch (Exception e) {
			closeQuietly(connobj);
			log.error("Exception occured during LDAP authentication failed");
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Disconnects and ignores any error. A null connection does nothing.
	 */
	private static void closeQuietly(LDAPConnection conn) {
		try {
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Passes a null attribute list to conn.read.
	 */
	public static LDAPProviderEntry getNode(LDAPConnection conn, Integer orgId, String nodeDn) {
		return getNode(conn, orgId, nodeDn, null);
	}
	
	/**
	 * Reads one entry by DN and returns it, or null when the read or the connection fails. A
	 * connection opened here because conn was null is disconnected before returning.
	 */
	public static LDAPProviderEntry getNode(LDAPConnection conn, Integer orgId, String nodeDn, String[] searchAttrs) {


		LDAPProviderEntry loginEntry = null;
		boolean useReceivedConnection = conn != null;
		try {
			if (!useReceivedConnection) {
				conn = connect(Const.UNO);
			}
			if (searchAttrs == null) {
				loginEntry = conn.read(nodeDn, searchAttrs);
			} else {
				loginEntry = conn.read(nodeDn, searchAttrs);
			}
		} catch (Exception e) {
			log.error("LDAP authentication failed");

			e.printStackTrace();

		} finally {
			if (!useReceivedConnection && conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return loginEntry;
	}

	/**
	 * Doubles every backslash: the regex matches one backslash and the replacement writes two. For
	 * example, a DN with one backslash before a comma comes back with two.
	 */
	public static String cleanseDN(String dn) {
		return dn.replaceAll("\\\\","\\\\\\\\");
	}

	// Escapes the special characters of an LDAP search filter value (RFC 4515)
	public static String escapeFilterValue(String value) {
		// A null value stays null, so callers that concatenate it get the text "null" in the
		// filter.
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		// Only these five characters are escaped, and every other character is copied unchanged.
		// For example, "a*(b)" becomes "a\2a\28b\29".
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': escaped.append("\\5c"); break;
			case '*': escaped.append("\\2a"); break;
			case '(': escaped.append("\\28"); break;
			case ')': escaped.append("\\29"); break;
			case '\0': escaped.append("\\00"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
