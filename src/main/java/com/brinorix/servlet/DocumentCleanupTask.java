/*
 * Deletes or detaches stored documents for report instances whose retention has run out, as a
 * scheduled system task. The constructor does the whole job: it runs the cleanup at once and then
 * records the outcome with SystemTaskManager. The cleanup reads the document-bearing report
 * instances through one DBAction and decides for each row whether it has expired. For expired rows
 * it removes the document rows and the cache entry, then commits once at the end.
 */
package com.brinorix.servlet;

import com.brinorix.content.manager.DocumentDataManager;
import com.brinorix.content.manager.DocumentItemManager;
import com.brinorix.content.manager.DocumentRevisionManager;
import com.brinorix.data.TaskScheduleBean;
import com.brinorix.mi.manager.ReportInstanceManager;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.DocumentCache;
import com.brinorix.util.i4DateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Category;

/*
 * 
 * DocumentCleanupTask.java
 *
 * Removes documents from the system that are older than the required version history.
 *  
 */
public class DocumentCleanupTask {

	/**
	* Version string which is output by CVS RCS on checkin
	*/
	private final static String revisionTag = "$Id: DocumentCleanupTask.java,v 1.4 2014/06/27 00:14:22 jdoe Exp $";

	private static final Category log = Category.getInstance(DocumentCleanupTask.class);
	
	/**
	 * Any exception from the cleanup is caught here, so the last-run record is still written: as a
	 * failure with the exception text, or as a success when errorText stays null.
	 */
	public DocumentCleanupTask(TaskScheduleBean taskScheduleBean){
		log.debug("Entering DocumentCleanupTask");
		String errorText=null;
		try{
			cleanupDocuments();
		}catch(Exception ex){
			log.error("Error cleaning up documents: " + ex, ex);
			errorText = ex.toString();
		}
		SystemTaskManager.updateLastRun(taskScheduleBean, errorText == null, errorText);
	}
	
	private void cleanupDocuments() throws Exception {
		DBAction action = null;
		log.debug("DocumentCleanupTask.run() starting");
		try {
			
			// One action spans every delete below, so the run commits as one unit. An exception
			// skips the commit and is rethrown after the disconnect.
			action = new DBAction("DocumentCleanupTask");
			ReportInstanceManager reportInstanceManager = new ReportInstanceManager();
			DocumentItemManager documentItemManager = new DocumentItemManager();
			DocumentRevisionManager documentRevisionManager = new DocumentRevisionManager();
			DocumentDataManager documentDataManager = new DocumentDataManager();
			
			Map instance = null;
			ArrayList docInstances = reportInstanceManager.selectDocInstances(action);
			
			// Taken once before the loop, so every instance is compared with the same moment.
			GregorianCalendar currentDateGmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			Calendar reportDateGmt = null;
			Calendar reportDateDeleteGmt = null;
			for(int i=0; i<docInstances.size(); i++){
				instance = (Map)docInstances.get(i);
				boolean toDelete = false;
				// Rows that need no version history are expired regardless of age. A null flag
				// here throws and ends the run before the commit.
				if(!((Boolean)instance.get("VERSIONHISTORYREQUIREDFLAG")).booleanValue()){
					toDelete = true;
				}else{
					reportDateGmt = i4DateTime.getAsCalendar((BigDecimal)instance.get("REPORTGMTDATETIME"), "GMT");
					int delPeriod = ((Integer)instance.get("DELETEPERIODUNIT")).intValue();
					// The -1 is never passed to add, because an unknown unit sets toDelete and
					// skips the add below.
					int calField = -1;
					if("DAY".equals(instance.get("DELETEPERIODUNITCODE"))){
						calField = Calendar.DAY_OF_YEAR;
					}else if("WEEK".equals(instance.get("DELETEPERIODUNITCODE"))){
						calField = Calendar.WEEK_OF_YEAR;
					}else if("FORTNIGHT".equals(instance.get("DELETEPERIODUNITCODE"))){
						// A fortnight is counted as twice the period in weeks, so 3 fortnights
						// become 6 weeks.
						calField = Calendar.WEEK_OF_YEAR;
						delPeriod = 2 * delPeriod;
					}else if("MONTH".equals(instance.get("DELETEPERIODUNITCODE"))){
						calField = Calendar.MONTH;
					}else if("YEAR".equals(instance.get("DELETEPERIODUNITCODE"))){
						calField = Calendar.YEAR;
					}else{
						// An unrecognised unit code expires the row at once.
						toDelete=true;
					}
					if(!toDelete){
						// Expiry is the report date plus the period. For example, a report dated
						// 10 January with a period of 2 MONTH moves to 10 March, and the row is
						// deleted once the current GMT time is past that.
						reportDateGmt.add(calField, delPeriod);
						if(reportDateGmt.before(currentDateGmt)){
							toDelete = true;
						}
					}
				}
				
				if(toDelete){
					// Delete/Archive instance and documents
					if("SNAPSHOT".equals(instance.get("REPORTSTATUSCODE"))){
						// Snapshot instances are deleted outright; any other status keeps the
						// instance and only clears its document link.
						reportInstanceManager.deleteReportInstance(action, (Integer)instance.get("REPORTINSTANCEID"));
					}else{
						reportInstanceManager.updateDocumentId(action, (Integer)instance.get("REPORTINSTANCEID"), null);
					}
										
					Integer docId = (Integer)instance.get("DOCUMENTID");
					// No document work is done when the id is null or equals Const.ZERO.
					if(docId != null && !Const.ZERO.equals(docId)){
						// Data and revisions go before the item itself. The cached copy is dropped
						// straight after, before the single commit.
						documentDataManager.deleteDocumentDatas(action, docId);
						documentRevisionManager.deleteDocumentRevisions(action, docId);
						documentItemManager.deleteDocumentItem(action, docId);
						DocumentCache.getInstance().removeDocument(docId);
					}
				}
			}
			
			action.commit();
				
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex, ex);
			throw ex;
		}finally {
			try {
				if (action != null)
					action.disconnect();
			} catch (Exception ex) {
				log.error(ex, ex);
			}
		}
		log.debug("DocumentCleanupTask.run() completed");
	}
}
