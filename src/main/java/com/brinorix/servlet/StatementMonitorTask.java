/*
 * Building an instance runs one heartbeat and records the result against the given schedule bean.
 * sendHeartbeat reads statement cache statistics from StatementMonitor, joins them into a text of
 * key=value pairs and stores it as the data of a JAVA/CACHEMANAGERHEARTBEAT event. The event is
 * created through the EventCreation business object on its own DBAction, which is committed and
 * then disconnected.
 */
package com.brinorix.servlet;

import com.brinorix.data.EventBean;
import com.brinorix.data.TaskScheduleBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.KeyValuePair;
import com.brinorix.util.StatementMonitor;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * This class will send out a heartbeat message with the statement cache statistics, so that the
 * statement cache can be monitored.
 * 
 */
public class StatementMonitorTask {
  private static final String revisionId = "$Id: StatementMonitorTask.java,v 1.3 2005/05/18 03:38:36 devuser Exp $";

  private static Category logger = Category.getInstance(StatementMonitorTask.class);

  public StatementMonitorTask(TaskScheduleBean tskBean) {
    logger.debug("Entering StatementMonitorTask");
    String errmsg = null;
    try {
      sendHeartbeat();
    } catch (Exception e) {
      logger.error(e);
      e.printStackTrace();
      errmsg = e.toString();
    }
    // A null errmsg marks success, so the run is recorded either way, and a failure passes the
    // exception text.
    SystemTaskManager.updateLastRun(tskBean, errmsg == null, errmsg);
  }

  private void sendHeartbeat() throws Exception {
    DBAction dba = new DBAction();
    EventBean eb = new EventBean();
    eb.setEventTypeCode("JAVA");
    eb.setEventCode("CACHEMANAGERHEARTBEAT");
    eb.setIpSource(new Integer(1));
    eb.setUnitId(EventCreation.DEFAULT_EVENT_REFERENCE);
    eb.setReferenceId(EventCreation.DEFAULT_EVENT_REFERENCE);
    ArrayList heartbeatStats = StatementMonitor.instance().getHeartbeatStats(true);
    StringBuffer sb = new StringBuffer();
    KeyValuePair kvp = null;
    for (int i = 0; i < heartbeatStats.size(); i++) {
      kvp = (KeyValuePair) heartbeatStats.get(i);
      // A comma goes only between entries: two stats give "a=1,b=2", and no stats give empty event
      // data.
      if (i != 0) {
        sb.append(",");
      }
      sb.append(kvp.getKey());
      sb.append("=");
      sb.append(kvp.getValue());
    }
    eb.setEventData(sb.toString());
    try {
      ((EventCreation) BOFinder.getInstance().find(Const.UNO,
                                                   EventCreation.class.getName())).createEvent(dba,
                                                                                               eb);
      // The commit runs only after createEvent returns without error.
      dba.commit();
    } finally {
      if (dba != null)
        dba.disconnect();
      dba = null;
    }
  }

}
