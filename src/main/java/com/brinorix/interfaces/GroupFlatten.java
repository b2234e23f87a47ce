package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

/**
 * Rebuilds the flattened membership of the access groups (AccessGroupFlat: one row for each
 * person a group holds, directly or through the groups nested in it). The implementation is
 * found through BOFinder under this interface's class name (InitBOFinder init-param).
 * Implementations write on the DBAction given and never commit it.
 */
public interface GroupFlatten {

	/**
	 * Replaces the flattened membership of every group.
	 */
	void flattenAll(DBAction action) throws Exception;
}
