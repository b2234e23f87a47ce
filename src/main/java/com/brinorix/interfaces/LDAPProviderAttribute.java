package com.brinorix.interfaces;

/**
 * One attribute of a directory entry, with its values as text.
 */
public interface LDAPProviderAttribute {

	/** The first value, or null when the attribute has no value. */
	String getStringValue();

	/** Every value; empty when the attribute has none. */
	String[] getStringValueArray();
}
