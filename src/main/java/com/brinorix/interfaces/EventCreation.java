package com.brinorix.interfaces;

import com.brinorix.data.EventBean;
import com.brinorix.data.SessionBean;
import com.brinorix.util.DBAction;

/**
 * Records events. The implementation is found through BOFinder under this interface's class name
 * (InitBOFinder init-param). Implementations write on the DBAction given and never commit it.
 */
public interface EventCreation {

	/**
	 * Unit or reference id of an event that belongs to no particular unit or record.
	 */
	Integer DEFAULT_EVENT_REFERENCE = Integer.valueOf(0);

	/**
	 * Records the event, filling its id and time when they are not set.
	 */
	void createEvent(DBAction dba, EventBean eb) throws Exception;

	/**
	 * Records an event of a user's session; the person and organisation of the session are used
	 * where the event does not name them.
	 */
	void createEvent(DBAction dba, EventBean eb, SessionBean sessionBean) throws Exception;
}
