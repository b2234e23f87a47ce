/*
 * Serves PersonSearchBean objects from a thread-safe map and loads only the ids not yet cached, in
 * one batch through PersonProcess. getPerson is the single-id path over getPeople and turns a load
 * failure into null. removePerson is the only way an entry leaves the map.
 */
package com.brinorix.util;

import com.brinorix.data.PersonSearchBean;
import com.brinorix.process.PersonProcess;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The people the application shows by name: a PersonSearchBean per person id, with the name,
 * e-mail, status, time zone, job title and deleted flag. Entries are loaded on first use through
 * PersonProcess.loadPersonSearchBeans (the uncached path) and kept until removePerson.
 */
public class PersonCache {

	private static final Logger log = Logger.getLogger(PersonCache.class.getName());

	private static final PersonCache instance = new PersonCache();

	private final Map<Integer, PersonSearchBean> people = new ConcurrentHashMap<Integer, PersonSearchBean>();

	private PersonCache() {
	}

	public static PersonCache getInstance() {
		return instance;
	}

	/**
	 * The person with this id, loaded on the given DBAction (null: a connection of its own) when
	 * not cached yet. Null when the person cannot be found or loaded.
	 */
	public PersonSearchBean getPerson(DBAction action, Integer personId) {
		if (personId == null) {
			return null;
		}
		try {
			// An ActionErrorsException from the load is logged and becomes null; any other runtime
			// exception still propagates.
			return getPeople(action, Collections.singletonList(personId)).get(personId);
		} catch (ActionErrorsException e) {
			log.error("Error loading person " + personId + ": " + e, e);
			return null;
		}
	}

	/**
	 * The people with these ids, keyed by id. Ids not cached are loaded together; ids that cannot
	 * be found have no entry.
	 */
	public Map<Integer, PersonSearchBean> getPeople(DBAction action, Collection<Integer> personIds)
			throws ActionErrorsException {
		Map<Integer, PersonSearchBean> result = new HashMap<Integer, PersonSearchBean>();
		if (personIds == null) {
			return result;
		}
		// A LinkedHashSet drops repeated ids while keeping their order. For ids [5, 7, 7, null]
		// with 5 cached, missing becomes {7}.
		Set<Integer> missing = new LinkedHashSet<Integer>();
		for (Integer personId : personIds) {
			if (personId == null) {
				continue;
			}
			PersonSearchBean person = people.get(personId);
			if (person != null) {
				result.put(personId, person);
			} else {
				missing.add(personId);
			}
		}
		if (!missing.isEmpty()) {
			// Ids that the load does not return get no entry and are not cached, so they are
			// looked up again on the next call.
			Map<Integer, PersonSearchBean> loaded = PersonProcess.loadPersonSearchBeans(action, missing, false);
			people.putAll(loaded);
			result.putAll(loaded);
		}
		return result;
	}

	/**
	 * Drops the person's entry, so the next lookup reads the database again.
	 */
	public void removePerson(Integer personId) {
		if (personId != null) {
			// ConcurrentHashMap rejects null keys, so a null id must not reach remove.
			people.remove(personId);
		}
	}
}
