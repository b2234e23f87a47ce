package com.brinorix.interfaces;

/**
 * One entry of a directory: its distinguished name and its attributes.
 */
public interface LDAPProviderEntry {

	/** The entry's distinguished name, as the directory returns it. */
	String getDN();

	/** The named attribute (the name in any case), or null when the entry has none. */
	LDAPProviderAttribute getAttribute(String name);
}
