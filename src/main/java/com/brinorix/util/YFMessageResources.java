/*
 * Loads Struts message resources from a properties bundle and shares one instance per bundle name.
 * getMessageResources creates each bundle's instance the first time it is asked for and returns
 * that same instance on every later call.
 */
package com.brinorix.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts.util.PropertyMessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;

/**
 * Message resources read from a properties bundle on the class path, shared per bundle name.
 */
public class YFMessageResources extends PropertyMessageResources {

	/**
	 * The cache is only read or written inside the synchronized getter, and entries are never
	 * removed.
	 */
	private static final Map<String, YFMessageResources> resources = new HashMap<String, YFMessageResources>();

	protected YFMessageResources(String config) {
		super(new PropertyMessageResourcesFactory(), config);
	}

	/**
	 * The resources of a bundle, e.g. "com.brinorix.ApplicationResources".
	 */
	public static synchronized YFMessageResources getMessageResources(String config) {
		// Because the check and the put happen under the same lock, two threads can never create
		// two instances for one name.
		YFMessageResources result = resources.get(config);
		if (result == null) {
			result = new YFMessageResources(config);
			resources.put(config, result);
		}
		return result;
	}
}
