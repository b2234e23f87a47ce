/*
 * Hands the whole logon to LDAPAuthentication when the organisation uses the directory. Otherwise
 * it checks, in order, that the login exists, that it is not locked, the password, and its expiry.
 * Every path ends in outcome, which records the next action in authOps and returns an IpId only
 * with NEXTACTION_LOGON.
 */
package com.brinorix.adapter;

import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.manager.IpClassManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPUtil;
import com.brinorix.util.OrgCache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Authentication against the logins the application keeps itself: the current IpClass row of the
 * login (an e-mail address, split at its first '@'). The row's Password holds the Base64 SHA-256
 * digest of its CRC (a salt) followed by the password. Failed attempts are counted in
 * AccessAttempts; the organisation parameter MAXIMUMATTEMPTS (0 or missing: no maximum) locks the
 * login when the count reaches it. When the organisation's AUTHTYPE is LDAP (LDAPUtil.isLDAPAvailable),
 * the directory checks the login instead (LDAPAuthentication).
 */
public class YFConfigAuthentication implements Authentication {

	private static final Logger log = Logger.getLogger(YFConfigAuthentication.class);

	public Integer authenticate(DBAction action, Integer ipOrg, String username, String password, Map authOps,
			boolean countAttempts, boolean checkLocked, boolean checkExpiry) throws Exception {
		if (LDAPUtil.isLDAPAvailable(ipOrg)) {
			return new LDAPAuthentication().authenticate(action, ipOrg, username, password, authOps, countAttempts,
				checkLocked, checkExpiry);
		}
		IpClassManager manager = new IpClassManager();
		IpClassBean login = (username == null || username.trim().length() == 0) ? null
			: manager.findIpClass(action, username.trim(), true);
		if (login == null) {
			log.info("Logon refused, unknown login: " + username);
			return outcome(authOps, NEXTACTION_REFUSED, null);
		}
		int attempts = (login.getAccessAttempts() == null) ? 0 : login.getAccessAttempts().intValue();
		int maximum = OrgCache.getInstance().getOrgParm(ipOrg, "MAXIMUMATTEMPTS", Integer.valueOf(0)).intValue();
		// The lock is checked before the password, so a locked login is refused even with the
		// right password, and its count is not raised. Example: with MAXIMUMATTEMPTS 3 and
		// AccessAttempts 2, one more wrong password stores 3, and the next try is refused as
		// locked.
		if (checkLocked && maximum > 0 && attempts >= maximum) {
			log.info("Logon refused, login locked: " + username);
			return outcome(authOps, NEXTACTION_LOCKED, null);
		}
		// MessageDigest.isEqual compares the whole byte arrays without stopping at the first
		// difference. A null password, or a row with no Password, counts as wrong.
		if (password == null || login.getPassword() == null
				|| !MessageDigest.isEqual(hashPassword(login.getCRC(), password).getBytes(StandardCharsets.UTF_8),
					login.getPassword().getBytes(StandardCharsets.UTF_8))) {
			if (countAttempts) {
				manager.updateIpClassAccessAttempts(action, login.getIpId(), Integer.valueOf(attempts + 1));
			}
			log.info("Logon refused, wrong password: " + username);
			return outcome(authOps, NEXTACTION_REFUSED, null);
		}
		// A success resets the count to 0, skipping the write when it is already 0.
		if (countAttempts && attempts != 0) {
			manager.updateIpClassAccessAttempts(action, login.getIpId(), Integer.valueOf(0));
		}
		// Expiry is checked after the password and the reset, so an expired password still clears
		// the count but returns no IpId.
		if (checkExpiry && Boolean.TRUE.equals(login.getPasswordExpired())) {
			return outcome(authOps, NEXTACTION_EXPIRED, null);
		}
		return outcome(authOps, NEXTACTION_LOGON, login.getIpId());
	}

	private static Integer outcome(Map authOps, int nextAction, Integer ipPerson) {
		authOps.put(NEXTACTION, Integer.valueOf(nextAction));
		return ipPerson;
	}

	/**
	 * The value stored in IpClass.Password for a password: Base64 of the SHA-256 digest of the salt
	 * (IpClass.CRC; null counts as empty) followed by the password.
	 */
	public static String hashPassword(String salt, String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// Example: salt ab and password pw digest the UTF-8 bytes of abpw; the 32-byte SHA-256
		// result encodes to 44 Base64 characters.
		byte[] hash = digest.digest(((salt == null ? "" : salt) + password).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(hash);
	}
}
