/*
 * A read-only view of a reference value for listing: its code, description, sort order and colour.
 */
package com.brinorix.mi.models;

/**
 * One value of a reference type as the edit page of a report reference type lists it.
 */
public interface OrgRefCodeValueModel {

	String getRefCode();

	/** The description. */
	String getName();

	int getSortOrder();

	/** The colour, or null. */
	String getColour();
}
