/*
 * System task that queues due source auto-runs, plus a helper that runs one of them.
 * SystemTaskManager builds it by reflection, and the constructor does all the work. It reads the
 * SOURCEAUTORUN schedules and passes each switched-on schedule that TaskScheduler says is due to
 * TaskScheduler's queue. It then records success or the exception text through updateLastRun. The
 * static runTask handles one schedule: it loads the report view source named by the schedule unit
 * id, along with its parameters, looks up a data source for the connection driver and calls its
 * autoRun.
 */
package com.brinorix.servlet;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.manager.TaskScheduleManager;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.servlet.TaskScheduler;
import com.brinorix.mi.thirdparty.interfaces.AbstractDataSource;
import com.brinorix.mi.thirdparty.interfaces.AbstractDataSourceContext;
import com.brinorix.mi.util.ThirdPartySourceList;
import com.brinorix.util.DBAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

public class ThirdPartyAutoRunTask {

	// ***********************************************************************************************************
	// **********                                Start of Class Header                                  **********
	// ***********************************************************************************************************

	// ************* CVS Header *************
	
	private static final String rcsVersion = "$Id$";
	
	// ************** Log4j Header **************
	
	private static Category	log	= Category.getInstance(ThirdPartyAutoRunTask.class);
	
	// ******************************* Class Variables *******************************

	private TaskScheduleBean scheduleBean = null;

	// ***********************************************************************************************************
	// **********                               Start of Constructors                                   **********
	// ***********************************************************************************************************
	
	public ThirdPartyAutoRunTask(TaskScheduleBean scheduleBean) {
		log.debug("Entering ThirdPartyAutoRunTask");
		String mError = null;
		try {
			this.scheduleBean = scheduleBean;
			queueDueTasks();
		}
		catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			mError = e.toString();
		}
		// Success means queueDueTasks threw nothing. The stored stamp is what lets
		// SystemTaskManager's isDue skip this task until its next period.
		SystemTaskManager.updateLastRun("ThirdPartyAutoRunTask",scheduleBean,(mError==null),mError);
	}
	
	// ***********************************************************************************************************
	// **********                               Start of Class Methods                                  **********
	// ***********************************************************************************************************
	
	private void queueDueTasks() throws Exception {
		DBAction dbAction = null;
		try {
	  	dbAction = new DBAction();
	  	TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
	  	List taskSchedules = taskScheduleManager.selectTaskSchedules(dbAction,new String[] {"SOURCEAUTORUN"});
	  	// The connection is released before queueing, and nulling it stops the finally block from
	  	// disconnecting a second time.
	  	dbAction.disconnect();
	  	dbAction = null;
	  	Iterator i = taskSchedules.iterator();
	  	while(i.hasNext()) {
	  		TaskScheduleBean bean = (TaskScheduleBean)i.next();
	  		// A schedule is queued only when it is switched on and TaskScheduler's isTimeToRun
	  		// also accepts it.
	  		if (bean.getScheduleIsOn() && TaskScheduler.getInstance().isTimeToRun(bean)) {
	  			TaskScheduler.getInstance().addTaskToQueue(bean);
	  		}
	  	}
		}
		finally {
	    try {
	      if(dbAction != null)
	      	dbAction.disconnect();
	    }
	    catch (Exception e) {
	    	log.error(e);
	    }
		}
	}
	
	/**
	 * Runs one schedule's data source. A missing source id, source record or data source ends
	 * quietly without an exception; errors from loading or from autoRun propagate to the caller.
	 */
	public static void runTask(TaskScheduleBean bean) throws Exception {
		DBAction dbAction = null;
		try {
			dbAction = new DBAction("SourceFilterRefreshTask");
			Integer sourceId = bean.getScheduleUnitId();
			if(sourceId == null) {
				// Not much we can do
				return;
			}
			ReportViewSourceBean reportViewSourceBean = MIAdminProcess.getReportViewSourceAndParameters(dbAction,sourceId);
			if(reportViewSourceBean == null) {
				// Not much we can do
				return;
			}
			// The connection is closed before the data source runs, so it is not held during
			// autoRun; the finally block closes it only after an early return or a failure.
			dbAction.disconnect();
			dbAction = null;
			
			Map params = new HashMap();
			Iterator i = reportViewSourceBean.getParameterList().iterator();
			while(i.hasNext()) {
				ReportViewSourceParameterBean rvspBean = (ReportViewSourceParameterBean)i.next();
				// Parameters become a key-value map; if two share a key, the later one in the list
				// wins.
				params.put(rvspBean.getParameterKey(), rvspBean.getParameterValue());
			}
			
			AbstractDataSourceContext context = 
					new AbstractDataSourceContext(
							reportViewSourceBean.getIpOrg(),
							reportViewSourceBean.getSourceId(),
							null,
							params);
			// The source's connection driver selects which third-party data source implementation
			// is used.
			AbstractDataSource dataSource =
					ThirdPartySourceList.getInstance().getAbstractDataSource(reportViewSourceBean.getConnectionDriver(), context);
			if(dataSource == null) {
				// Not much we can do
				return;
			}
			dataSource.autoRun();
		}
		finally {
	    try {
	      if(dbAction != null)
	      	dbAction.disconnect();
	    }
	    catch (Exception e) {
	    	log.error(e);
	    }
		}
	  
  }

	// ***********************************************************************************************************
	// **********                               End of Class Methods                                    **********
	// ***********************************************************************************************************
	
	// ***********************************************************************************************************
	// **********                              End of ThirdPartyAutoRunTask                                 **********
	// ***********************************************************************************************************
}
