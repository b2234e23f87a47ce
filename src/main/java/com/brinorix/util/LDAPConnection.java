/*
 * Wraps a jldap connection together with a map of string settings that connect() consults. Callers
 * set the variables, call connect, bind with getProtocolVersion(), and then search or read.
 * Results are wrapped one at a time in anonymous LDAPProviderEntry and LDAPProviderAttribute
 * objects around the jldap objects. disconnect ends the session and only logs failures.
 */
package com.brinorix.util;

import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPJSSEStartTLSFactory;
import com.novell.ldap.LDAPSearchResults;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * One connection to a directory server (LDAP version 3, through jldap), with the organisation's
 * directory settings it was made from kept as named connection variables (LDAPHOST, LDAPBASEDN,
 * LDAPENCRYPTION, ...). LDAPENCRYPTION "SSL" connects over SSL, "TLS" starts TLS after connecting;
 * both check the server's certificate against the JVM's trust store. Entries and search results
 * are handed out as LDAPProvider* objects.
 */
public class LDAPConnection {

	private static final Logger log = Logger.getLogger(LDAPConnection.class);

	private final HashMap<String, String> variables = new HashMap<String, String>();
	/**
	 * Starts as a plain, unencrypted connection; connect replaces it when LDAPENCRYPTION asks for
	 * SSL or TLS.
	 */
	private com.novell.ldap.LDAPConnection connection = new com.novell.ldap.LDAPConnection();

	public void addConnectionVariable(String name, String value) {
		variables.put(name, value);
	}

	/** The value of a connection variable, or null when it is not set. */
	public String getConnectionVariables(String name) {
		return variables.get(name);
	}

	public int getProtocolVersion() {
		return com.novell.ldap.LDAPConnection.LDAP_V3;
	}

	/**
	 * Opens the connection, encrypted as LDAPENCRYPTION says.
	 * @return true once connected
	 * @throws LDAPException when the server cannot be reached (a failed SSL handshake is the cause)
	 */
	public boolean connect(String host, int port) throws LDAPException {
		String encryption = getConnectionVariables("LDAPENCRYPTION");
		// The comparison is case-sensitive, so "ssl", an unset variable or any other value keeps
		// the plain connection.
		if ("SSL".equals(encryption)) {
			connection = new com.novell.ldap.LDAPConnection(new LDAPJSSESecureSocketFactory());
		} else if ("TLS".equals(encryption)) {
			connection = new com.novell.ldap.LDAPConnection(new LDAPJSSEStartTLSFactory());
		}
		connection.connect(host, port);
		if ("TLS".equals(encryption)) {
			// startTLS must follow connect, because it upgrades the plain socket that is already
			// open.
			connection.startTLS();
		}
		// Returns jldap's own state; a server that cannot be reached has already thrown from
		// connect.
		return connection.isConnected();
	}

	/**
	 * Binds as dn with the password. An empty password is an anonymous bind, which leaves the
	 * connection unbound.
	 * @return true when the connection is now bound as dn; false when the directory refused
	 */
	public boolean bind(int version, String dn, String password) {
		try {
			connection.bind(version, dn, password);
			// Returns the state after the bind, so a bind that jldap accepts but leaves unbound
			// still yields false.
			return connection.isBound();
		} catch (LDAPException e) {
			// Any LDAPException, whether a wrong password or a server error, is logged with its
			// result code and message and becomes false.
			log.debug("Bind refused for " + dn + ": " + e.getResultCode() + " " + e.getLDAPErrorMessage());
			return false;
		}
	}

	public boolean isBound() {
		return connection.isBound();
	}

	public void disconnect() {
		try {
			connection.disconnect();
		} catch (LDAPException e) {
			// Errors on close are only logged, so disconnect never throws.
			log.debug("Problem closing LDAP connection: " + e);
		}
	}

	/**
	 * Searches from base (scope 0 the base entry, 1 one level, 2 the sub-tree) for the entries
	 * that match the filter, with the named attributes (null: all of them).
	 */
	public LDAPProviderResult search(String base, int scope, String filter, String[] attrs) throws LDAPException {
		// The final false requests attribute values, not only attribute names. Each entry is
		// wrapped only when the caller calls next.
		final LDAPSearchResults results = connection.search(base, scope, filter, attrs, false);
		return new LDAPProviderResult() {
			public boolean hasMore() {
				return results.hasMore();
			}

			public LDAPProviderEntry next() throws Exception {
				return entry(results.next());
			}
		};
	}

	public LDAPProviderEntry read(String dn) throws LDAPException {
		return entry(connection.read(dn));
	}

	/** The entry dn with the named attributes (null: all of them). */
	public LDAPProviderEntry read(String dn, String[] attrs) throws LDAPException {
		return entry(connection.read(dn, attrs));
	}

	/** The organisation's parameter LDAPFALLBACKFIRST (the order of its own logins and the directory's). */
	public static String getFallBackAvailable(Integer orgId) throws Exception {
		// Read from OrgCache on every call, not from the connection variables.
		return OrgCache.getInstance().getOrgParm(orgId, "LDAPFALLBACKFIRST");
	}

	/** The organisation's parameter ALLOW_INITIAL_NTLM_LOGON. */
	public static String getAllowInitialLogonWithoutPassword(Integer orgId) throws Exception {
		return OrgCache.getInstance().getOrgParm(orgId, "ALLOW_INITIAL_NTLM_LOGON");
	}

	/**
	 * A null entry gives null. Each getAttribute call looks the name up on the wrapped jldap entry
	 * and gives null when the attribute is absent.
	 */
	private static LDAPProviderEntry entry(final LDAPEntry entry) {
		if (entry == null) {
			return null;
		}
		return new LDAPProviderEntry() {
			public String getDN() {
				return entry.getDN();
			}

			public LDAPProviderAttribute getAttribute(String name) {
				final LDAPAttribute attribute = entry.getAttribute(name);
				if (attribute == null) {
					return null;
				}
				return new LDAPProviderAttribute() {
					public String getStringValue() {
						return attribute.getStringValue();
					}

					public String[] getStringValueArray() {
						return attribute.getStringValueArray();
					}
				};
			}
		};
	}
}
