/*
 * An empty manager with only a no-argument constructor, holding no state.
 */
package com.brinorix.manager;

/**
 * Manager of the RltshpVersion table (the live version of each reference code relationship
 * between two types). Callers only create it; the table is read by ReferenceCodeManager.
 */
public class RltshpVersionManager {

	public RltshpVersionManager() {
	}
}
