package com.brinorix.pool.auth.interfaces;

/**
 * Adapter for a connection type (ReportViewSource.ConnectionTypeCode) that decides how a source's
 * connections are authenticated.
 */
public interface ConnectionAuthentication {

	/**
	 * @return	True when connections can be made without a user present, so the source can run
	 * 			schedules and alerts
	 */
	boolean supportsBackgroundTasks();
}
