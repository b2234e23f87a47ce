/*
 * Runs its checks in this order: empty input, the directory search, group membership, the database
 * lookup of the organisation's directory users, and last the bind with the password. Every refusal
 * goes through refused, which logs the reason, sets NEXTACTION in authOps to NEXTACTION_REFUSED
 * and returns null. Success sets NEXTACTION_LOGON and returns the IpId of the matched IpClass row,
 * so authOps must not be null.
 */
package com.brinorix.adapter;

import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.manager.IpClassManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPConnection;
import com.brinorix.util.LDAPUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Authentication against the organisation's directory (its LDAP parameters, see LDAPUtil.connect).
 * The user is the entry, under LDAPBASEDN, whose LDAPSEARCHATTRIBUTE equals the login given; when
 * LDAPGROUP is set the entry must be a member of that group, directly or through nested groups.
 * The person who logs on is the organisation's directory user (Person.PrivateKeyId LDAP, see
 * IpClassManager.selectCurrentLDAPIpClasses) whose PrivateURL is the entry's DN or the login, or
 * whose login is the entry's e-mail (LDAPEMAILATTRIBUTE). The password is checked by binding as the
 * entry. The directory keeps the password, its expiry and its lockout, so the three flags of
 * authenticate are not used here.
 */
public class LDAPAuthentication implements Authentication {

	private static final Logger log = Logger.getLogger(LDAPAuthentication.class);

	public Integer authenticate(DBAction action, Integer ipOrg, String username, String password, Map authOps,
			boolean countAttempts, boolean checkLocked, boolean checkExpiry) throws Exception {
		// A blank login or empty password is refused before any directory connection is opened.
		// The login is trimmed before the search, so surrounding spaces do not count.
		if (username == null || username.trim().length() == 0 || password == null || password.length() == 0) {
			return refused(authOps, username, "no login or password");
		}
		username = username.trim();
		LDAPConnection conn = LDAPUtil.connect(ipOrg);
		try {
			LDAPProviderResult users = conn.search(conn.getConnectionVariables("LDAPBASEDN"), 2, "("
				+ conn.getConnectionVariables("LDAPSEARCHATTRIBUTE") + "=" + LDAPUtil.escapeFilterValue(username) + ")", null);
			// Only the first entry found is used; further matches are ignored.
			LDAPProviderEntry user = users.hasMore() ? users.next() : null;
			if (user == null) {
				return refused(authOps, username, "not in the directory");
			}
			String group = conn.getConnectionVariables("LDAPGROUP");
			if (group != null && group.trim().length() > 0
					&& !LDAPUtil.LDAPGroupContainsDN(conn, ipOrg, group.trim(), user.getDN())) {
				return refused(authOps, username, "not a member of " + group);
			}
			// get(ipOrg) is null when the organisation has no directory users, and every such
			// logon ends in refusal.
			HashMap<String, IpClassBean> logins = new IpClassManager().selectCurrentLDAPIpClasses(action, ipOrg).get(ipOrg);
			IpClassBean login = null;
			if (logins != null) {
				// Lookup order: the entry's DN, then the trimmed login, then the entry's e-mail
				// value. The e-mail attribute is read only when both earlier lookups missed and
				// LDAPEMAILATTRIBUTE is set.
				login = logins.get(user.getDN());
				if (login == null) {
					login = logins.get(username);
				}
				String emailAttribute = conn.getConnectionVariables("LDAPEMAILATTRIBUTE");
				LDAPProviderAttribute email = (login == null && emailAttribute != null) ? user.getAttribute(emailAttribute) : null;
				if (email != null) {
					login = logins.get(email.getStringValue());
				}
			}
			if (login == null) {
				return refused(authOps, username, "no directory user of the organisation for " + user.getDN());
			}
			// Binding as the entry comes last, so a wrong password is reported only for someone
			// who passed every other check.
			if (!LDAPUtil.simpleBind(conn.getProtocolVersion(), conn, user.getDN(), password)) {
				return refused(authOps, username, "wrong password");
			}
			authOps.put(NEXTACTION, Integer.valueOf(NEXTACTION_LOGON));
			return login.getIpId();
		} finally {
			// disconnect is called on every return and on exceptions, including each refusal
			// above.
			conn.disconnect();
		}
	}

	private static Integer refused(Map authOps, String username, String reason) {
		log.info("Directory logon refused for " + username + ": " + reason);
		authOps.put(NEXTACTION, Integer.valueOf(NEXTACTION_REFUSED));
		return null;
	}
}
