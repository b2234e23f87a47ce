package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

import java.util.Map;

/**
 * Checks a user's login and password. The implementation is found through BOFinder under this
 * interface's class name (InitBOFinder init-param): logins kept by the application itself, or a
 * directory. The outcome is put into the options map under NEXTACTION. Implementations write on
 * the DBAction given (the failed-attempt counter) and never commit it.
 */
public interface Authentication {

	/** Options key of the outcome, an Integer: one of the NEXTACTION_ values. */
	String NEXTACTION = "NEXTACTION";

	/** The password is right: the user may log on. */
	int NEXTACTION_LOGON = 0;
	/** Unknown login or wrong password. */
	int NEXTACTION_REFUSED = 1;
	/** The login has had too many failed attempts. */
	int NEXTACTION_LOCKED = 2;
	/** The password is right but has expired. */
	int NEXTACTION_EXPIRED = 3;

	/**
	 * @param action - DBAction object
	 * @param ipOrg - the organisation whose settings apply
	 * @param username - the login
	 * @param password - the password given
	 * @param authOps - receives NEXTACTION
	 * @param countAttempts - true to count a wrong password against the login, and to clear the
	 *        count on a right one
	 * @param checkLocked - true to refuse a login whose failed attempts reached the maximum
	 * @param checkExpiry - true to refuse an expired password
	 * @return the person (IpPerson) of the login when NEXTACTION is NEXTACTION_LOGON, else null
	 */
	Integer authenticate(DBAction action, Integer ipOrg, String username, String password, Map authOps,
			boolean countAttempts, boolean checkLocked, boolean checkExpiry) throws Exception;
}
