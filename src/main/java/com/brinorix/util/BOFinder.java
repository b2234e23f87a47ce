/*
 * Maps names to implementation class names and returns one shared instance per name. add registers
 * or replaces a class and drops any instance already built; find builds the instance lazily on
 * first request and caches it. The organisation form looks under "orgId|name" first and falls back
 * to the general name. The lock on the shared instance guards both maps.
 */
package com.brinorix.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Finds the implementation of a plug-in interface by name. Names (usually the interface's class
 * name) are mapped to implementation class names, e.g. from InitBOFinder's init-params; each
 * implementation is created once, with its no-argument constructor, and shared.
 * An organisation may have its own implementation, registered under "orgId|name".
 */
public class BOFinder {

	private static final Logger log = Logger.getLogger(BOFinder.class);

	/**
	 * Created on the first getInstance call; the method is synchronized so only one instance is
	 * ever created.
	 */
	private static BOFinder instance = null;

	/**
	 * Name to trimmed class name, the registrations.
	 */
	private final Map<String, String> classNames = new HashMap<String, String>();
	/**
	 * Name to the instance built from it, filled lazily by find.
	 */
	private final Map<String, Object> objects = new HashMap<String, Object>();

	private BOFinder() {
	}

	public static synchronized BOFinder getInstance() {
		if (instance == null) {
			instance = new BOFinder();
		}
		return instance;
	}

	/**
	 * Registers (or replaces) the implementation class of a name.
	 */
	public synchronized void add(String name, String className) {
		classNames.put(name, className.trim());
		// Removing the cached instance makes the next find build the newly registered class.
		objects.remove(name);
		log.debug("Registered " + name + " = " + className);
	}

	/**
	 * The implementation registered under the name.
	 * @throws Exception if nothing is registered under the name or the class cannot be created
	 */
	public synchronized Object find(String name) throws Exception {
		Object object = objects.get(name);
		if (object == null) {
			String className = classNames.get(name);
			if (className == null) {
				throw new Exception("No implementation registered for " + name);
			}
			// Built with the public or private no-argument constructor; any failure propagates and
			// nothing is cached, so the next call tries again.
			object = Class.forName(className).getDeclaredConstructor().newInstance();
			objects.put(name, object);
		}
		return object;
	}

	/**
	 * The organisation's own implementation of the name if one is registered ("orgId|name"),
	 * else the general one.
	 */
	public synchronized Object find(Integer orgId, String name) throws Exception {
		String orgName = orgId + "|" + name;
		// A null orgId skips the organisation lookup and uses the general registration.
		if (orgId != null && classNames.containsKey(orgName)) {
			return find(orgName);
		}
		return find(name);
	}

	/**
	 * The implementation registered under the interface's class name.
	 */
	public <T> T find(Class<T> type) throws Exception {
		// Throws ClassCastException when the class registered under the interface name does not
		// implement it.
		return type.cast(find(type.getName()));
	}
}
