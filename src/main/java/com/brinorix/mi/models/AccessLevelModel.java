package com.brinorix.mi.models;

/**
 * One grant on an entity as a sharing list shows it: the level, and the person or group that
 * holds it with its display name.
 */
public interface AccessLevelModel {

	/** READ, UPDATE, DELETE, or DEFAULT for the owner. */
	String getAccessLevelCode();

	/** The text shown for the level; null when the loader did not set one. */
	String getAccessLevelDescription();

	/** The IpPerson of a PERSON grant, the access group id of a GROUP grant. */
	Integer getAccessGroupId();

	/** PERSON or GROUP. */
	String getAccessSubjectCode();

	/** The person's full name or the group's short description. */
	String getName();
}
