package com.brinorix.interfaces;

/**
 * The entries a directory search returns, read one after the other.
 */
public interface LDAPProviderResult {

	/** True while an entry (or an error the directory sent instead of one) is left to read. */
	boolean hasMore();

	/**
	 * The next entry.
	 * @throws Exception when the directory sent an error (or a referral) in place of the entry
	 */
	LDAPProviderEntry next() throws Exception;
}
