/*
 * STAND-IN: for the cluster manager, the part of the program that commands the other servers of
 * a cluster. That is not rebuilt here: this application runs on one server, so there is no
 * cluster and getInstance() gives null, as the callers expect of a single server.
 */
package com.brinorix.mi.servlet;

import com.brinorix.util.OrgCache;

import java.util.ArrayList;

/**
 * Stand-in for the cluster manager of a single server: there is never an instance.
 */
public class ClusterManagement {

	private ClusterManagement() {
	}

	/**
	 * Always null: this server is not part of a cluster.
	 */
	public static ClusterManagement getInstance() {
		return null;
	}

	/** Would tell the other servers to reload these organisation caches. */
	public void notifyOrgRefernceCodeRefresh(ArrayList<OrgCache.CacheType> cacheTypes) {
	}

	/** Would tell the other servers to close their connection pool of the source. */
	public void notifyConnectionPoolClose(Integer sourceId) {
	}
}
