package com.brinorix.servlet;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

import org.apache.log4j.Category;

/*
 * GroupFlattenTask.java
 *
 * Scheduled Job which kicks off the flatten groups function.
 *
 */
public class GroupFlattenTask{

    /**
     * Version string which is output by CVS RCS on checkin
     */
    private final static String revisionTag = "$Id$";

	//
	// Object Level State
	//

	private static Category log = Category.getInstance(GroupFlattenTask.class);
	
	private TaskScheduleBean taskBean = null;


	/**
	 * Flattens all groups once, when the object is built, and records the outcome under the task
	 * name "GroupFlattenTask".
	 */
	public GroupFlattenTask(TaskScheduleBean taskScheduleBean){
		log.debug("Entering GroupFlattenTask");
		String errorMsg=null;
		try {	
			taskBean = taskScheduleBean;
			//
			// Flatten the Groups.
			//
			flattenGroups();
		} catch (Exception ex) { 			
			log.error(ex);
			ex.printStackTrace();	

			errorMsg = ex.toString();
		}
		SystemTaskManager.updateLastRun("GroupFlattenTask", taskScheduleBean, errorMsg == null, errorMsg);
		
		
	}


	//
	// Private Method to flatten the groups
	//
	private void flattenGroups() throws Exception {		
		DBAction action = null;
		try {
			// The flatten and the commit share one action. The disconnect runs even on failure,
			// and an error from it is only logged, so the flatten's own exception still
			// propagates.
			action = new DBAction();
			BOFinder.getInstance().find(GroupFlatten.class).flattenAll(action);
			action.commit();
		} finally {
			try {
				if (action != null)
					action.disconnect();
			} catch (Exception e) { log.error(e); }
		}
	}
}
