/*
 * Runs scheduled and on-demand system tasks inside a servlet container. init starts one
 * java.util.Timer that fires ScheduledTaskRunner every interval minutes. Each tick loads the
 * switched-on SYSTEMTASK schedule records and tests each with isDue. For each due record it
 * reflectively calls the TaskScheduleBean constructor of the class named by the record's
 * ScheduleUnitCode, on the timer thread. runNow runs one named task through AdhocTaskRunner,
 * either in the caller's thread or queued on the same timer. Task classes call updateLastRun to
 * store the last-run stamp that isDue reads later, and the enabled flag gates both paths.
 */
package com.brinorix.servlet;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.manager.EventManager;
import com.brinorix.manager.TaskScheduleManager;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.DSTCache;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;

/**
 * Servlet that polls the SYSTEMTASK task schedules on a fixed timer. It runs each due task by
 * constructing the class com.brinorix.servlet.<ScheduleUnitCode> with its TaskScheduleBean, and the
 * task's constructor does the work.
 */
public class SystemTaskManager extends HttpServlet {

private static final String rcsVersion = "$Id: SystemTaskManager.java,v 1.20 2014/03/31 04:40:57 devuser Exp $";

	private static Category log = Category.getInstance(SystemTaskManager.class);
	private static final long ONE_HOUR_MILLIS=60L*60L*1000L;                                                       // 60 minutes by 60 seconds by 1000 milliseconds
	private static final long ONE_MINUTE_MILLIS=60L*1000L;                                                        // 60 seconds by 1000 milliseconds
	
	/**
	 * Single background thread shared by the periodic scans and by asynchronous runNow requests;
	 * it stays null on an instance made by getInstance before init, which makes runNow run
	 * synchronously.
	 */
	private Timer timer = null;
	private ScheduledTaskRunner scheduleRunner = null;
	/**
	 * Set at the end of init; getInstance falls back to a bare instance only while this is still
	 * null.
	 */
	private static SystemTaskManager instance = null;
	private boolean debugMode = false;
	/**
	 * Checked at the start of every scheduled tick and every runNow call; changed only through
	 * setEnabled.
	 */
	private boolean enabled = true;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// Publishes this servlet in the context under its class name so other code can find the
		// running manager; shutdown removes the same attribute.
		getServletContext().setAttribute(SystemTaskManager.class.getName(), this);

		System.out.println("===================== i4 SystemTaskManager Startup =====================");
		System.out.println("|");
		
		scheduleRunner = new ScheduledTaskRunner();
		timer = new Timer("SystemTaskManager-timer");
		
		String debugStr = "false";
		String intervalStr = "5";
		// Default of five minutes, kept when the init parameter is missing (getInitParameter
		// returns null and parseInt throws) or is not a whole number.
		Integer interval = Integer.valueOf(5);
		
		if(config != null) {
			debugStr = config.getInitParameter("debug");
			intervalStr = config.getInitParameter("interval");
		}

    if("true".equalsIgnoreCase(debugStr)) {
    	debugMode = true;
    }

		System.out.println("| Debug Mode: "+(debugMode?"on":"off"));

		try {
			interval = Integer.parseInt(intervalStr);
		} catch (Exception e) {
			;   // Either the value wasn't specified or not in the correct format so
			    // Just stick with the defaults
		}
		
		System.out.println("| Interval: "+interval);

		// In debug mode one scan runs immediately in the initialising thread, so due tasks start
		// without waiting for the first timer tick.
		if(debugMode) {
			scheduleRunner.run();
		}
    
  	// The first tick is aligned to a whole minute in GMT: with interval 5 and startup at 10:17:42,
  	// seconds and milliseconds are cleared to 10:17:00 and five minutes are added, so the first
  	// run is at 10:22:00 and then every five minutes.
  	TimeZone timeZone = TimeZone.getTimeZone("GMT");
    GregorianCalendar calendar = new GregorianCalendar(timeZone);
    calendar.set(Calendar.SECOND,0);
    calendar.set(Calendar.MILLISECOND,0);
  	calendar.add(Calendar.MINUTE,interval);
		// Fixed-rate scheduling keeps ticks on that minute grid even when one run is late; the
		// interval must be positive because Timer rejects a non-positive period.
		timer.scheduleAtFixedRate(scheduleRunner,calendar.getTime(),(interval.intValue() * ONE_MINUTE_MILLIS));
		
		instance = this;
		System.out.println("| SystemTaskManager started");
		System.out.println("|");
		System.out.println("========================================================================\n");
	}
	
	/**
	 * Returns the instance registered by init; if there is none yet it creates a plain object with
	 * no timer and no runner, so runNow on it runs tasks synchronously in the caller's thread.
	 */
	public static SystemTaskManager getInstance() {
		if (instance==null) {
			log.debug("Creating new SystemTaskManager for non-scheduled tasks");
			instance = new SystemTaskManager();
		}
		return instance;
	}

	public void destroy() {
		shutdown();
	}

	public void shutdown() {
		System.out.println("******************* i4 SystemTaskManager Terminating ******************");
		System.out.println("*");
		
		if (scheduleRunner != null) {
			// The runner checks this flag before each schedule record, so a scan in progress stops
			// after the task it is currently running rather than in the middle of it.
			scheduleRunner.stopped = true;
		}
		
		if (timer != null) {
			// Cancelling drops future ticks and any queued runNow tasks; it does not interrupt a
			// task that is already executing.
			timer.cancel();
		}
		
		System.out.println("* i4 SystemTaskManager has been succesfully closed");
		System.out.println("*");
		System.out.println("***********************************************************************\n");
		
		getServletContext().removeAttribute(SystemTaskManager.class.getName());
	}
	
	/**
	 * Uses the schedule's ScheduleUnitCode as the task name; a null task gives a null name, and
	 * the other overload then returns without doing anything.
	 */
	public static void updateLastRun(TaskScheduleBean task, boolean success, String error)
	{
		String taskName = null;
		if (task!=null) { taskName = task.getScheduleUnitCode(); }
		SystemTaskManager.updateLastRun(taskName, task, success, error);
	}

	/**
	 * Records a run's outcome: first a SYSTEMTASK COMPLETE event, then the last-run fields of the
	 * schedule row. isDue reads the stored stamp on later ticks, so a task class that never calls
	 * this stays due.
	 */
	public static void updateLastRun(String taskName, TaskScheduleBean task, boolean success, String error)
	{
		if (task == null) {
			log.debug("No TaskSchedule Record supplied...");
			return;
		}
		
		Date dNow = new Date();
		String completeTime = dNow.toString(); // Used solely to tag the event
		
		// The event is written before the database update and whether or not that update later
		// fails.
		EventManager.createEvent(
				null,
				"SYSTEMTASK",
				"COMPLETE",
				"TaskName="+taskName+",CompleteTime="+completeTime+",Result="+(success?"SUCCESS":"FAILURE")+",Error="+error,
				Const.ZERO,
				null,
				Const.UNO,
				null,
				task.getScheduleUnitId());

		DBAction dbAction = null;
		try {
			
			TaskScheduleManager taskScheduleManager = null;
			dbAction = new DBAction();
			taskScheduleManager = new TaskScheduleManager();
			// The same GMT instant is stored three ways: the packed date-time number that isDue
			// parses, a SQL date and a time in seconds.
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT")); // GMT Time
			task.setLastRunGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(calendar));
			task.setLastRunDate(i4DateTime.getAsSQLDate(calendar));
			task.setLastRunTime(i4DateTime.getTimeInSeconds(calendar));
			task.setLastRunStatus((success?"SUCCESS":"FAILURE"));
			// The error text is cut to its first 120 characters before it is stored; a null error
			// stays null.
			if ((error != null) && (error.length() > 120)) { error = error.substring(0,120); }
			task.setLastRunErrorDesc(error);
			task.setLastRunUUID(null);
			// Update failures are logged and swallowed, so a task's own result is never turned
			// into an exception here; the connection is released in finally either way.
			taskScheduleManager.updateTaskSchedule(dbAction,task);
			dbAction.commit();
		}
		catch (Exception e) {
			log.error("Error updating TaskSchedule: "+e);
			e.printStackTrace();
		}
		finally {
			try {
				if (dbAction != null) { dbAction.disconnect(); }
			}
	    catch (Exception e) {
	    	log.error(e);
	    }
		}
	}
	
	/**
	 * Runs the SYSTEMTASK schedule named taskName outside the timer's schedule. A caller-supplied
	 * dbAction is used and left open; otherwise one is opened and closed here. Returns false when
	 * disabled or when the task class cannot be loaded; run synchronously it returns the task's
	 * result, asynchronously it returns true once the task is queued.
	 */
	public boolean runNow(DBAction dbAction, String taskName, boolean synchronusFlag)
	{
		if (!enabled) { return false; }                            // ********** Bale Out now when not enabled **********

		TaskScheduleBean scheduleBean = null;
		boolean dbActionNative = (dbAction != null);
		try {
			TaskScheduleManager taskScheduleManager = null;
			if (!dbActionNative)
				 { dbAction = new DBAction(); }
			taskScheduleManager = new TaskScheduleManager();
			TaskScheduleBean criteria = new TaskScheduleBean();
			criteria.setScheduleSubjectCode("SYSTEMTASK");
			criteria.setScheduleUnitCode(taskName);
			scheduleBean = taskScheduleManager.selectTaskSchedule(dbAction,criteria);
		}
		catch (Exception e) {
			log.error("Error updating TaskSchedule: "+e);
			e.printStackTrace();
		}
		finally {
	    try {
	      if(!dbActionNative && dbAction != null)      // Only Disconnect if created here
	      	dbAction.disconnect();
	    }
	    catch (Exception e) {
	    	log.error(e);
	    }
		}		
		
		AdhocTaskRunner adhocTaskRunner = null;
		try {
			// The constructor loads the task class and its TaskScheduleBean constructor up front,
			// so a missing class is reported here as false instead of failing later on the timer
			// thread.
			adhocTaskRunner = new AdhocTaskRunner(taskName,scheduleBean);
		} catch (Exception e) {
			log.error(e);
		}
		
		if (adhocTaskRunner == null) { return false; }   // Task class could not be loaded
		
		if (synchronusFlag|| ((timer==null)))   // Run Synchronously as requested or if no timer that
  	                                        // works based on the timer mechanism
  		return adhocTaskRunner.execute();
  	else {
      // With delay 0 the task runs on the timer's single thread as soon as that thread is free, so
      // it waits behind any scan already running.
      timer.schedule(adhocTaskRunner,0);
      return true;   // Assume task will complete successfully rather than wait for a status
		}
	}

  /**
   * Enabling an already enabled manager returns early without logging; disabling does not halt a
   * scan in progress, because the flag is read only at the start of each tick.
   */
  public void setEnabled(boolean flag)
  {
  	if (flag&&enabled)
   	 	{ return; }                        // Already Enabled so Nothing to do :)
  	if (flag)
  		{
    	enabled = true;
    	log.info("System Task Manager has been enabled");
    	}
  	else
    	{
    	enabled = false;
    	log.info("System Task Manager has been disabled");
    	}
  }

	// *************************************************************************
	// *************************************************************************
	// **********                                                     **********
	// **********         Private Classes within SystemTaskManager    **********
	// **********                                                     **********
	// *************************************************************************
	// *************************************************************************

	private class ScheduledTaskRunner extends TimerTask {

		/**
		 * Index values returned by frequencyTypeIndex and used as the switch cases in isDue; -1
		 * marks an unknown code.
		 */
		private final static int HOURLY=0;
		private final static int DAILY=1;
		private final static int WEEKLY=2;
		private final static int FORTNIGHTLY=3;
		private final static int MONTHLY=4;
		private final static int QUARTERLY=5;
		private final static int BIANNUAL=6;
		private final static int ANNUAL=7;
		private final static int ENDOFMONTH=8;
		private final static int MINUTES=9;
		
		/**
		 * Set by shutdown and checked before each schedule record in run.
		 */
		private boolean stopped = false;

		public ScheduledTaskRunner()
		{
		}
		
		/**
		 * One timer tick: loads the schedules, and for each one that isDue logs a SCHEDULED event
		 * and constructs its task class, whose constructor does the work synchronously on this
		 * thread. Tasks run one after another in the order loadSchedules returns them.
		 */
		@Override
		public void run() {
	    
	  	// Guard Clauses
	    if (!enabled)
	    	{ return; }
	    
	    ArrayList taskSchedules = null;                   
	    
	    try {
	    	// If the schedules cannot be loaded the whole tick is skipped; the next tick tries
	    	// again.
	    	taskSchedules = loadSchedules(); // Get TaskSchedule records from Database
	    }
	    catch (Exception e) {
	    	log.error("Error loading schedules: "+e);
	    	e.printStackTrace();
	    	return;
	    }

	    for(int i=0;((i<taskSchedules.size())&&(!stopped));i++) {         // Loop for each DB record
	    
		    TaskScheduleBean bean = (TaskScheduleBean)taskSchedules.get(i);
		    
		    boolean due = false;
		    try {
		    	due = isDue(bean);
		    }
		    catch (RuntimeException e) {
		    	log.warn("Unable to evaluate schedule: "+bean.getScheduleUnitCode()+": "+e);
		    }
		    if(due) {
		    	String taskName = bean.getScheduleUnitCode();
		    	Map eventContext = new HashMap();
		    	Date dNow = new Date();
		    	eventContext.put("TaskName",taskName);
		    	eventContext.put("StartTime",dNow);
	  			EventManager.createEvent(
	  					null,
	  					"SYSTEMTASK",
	  					"SCHEDULED",
	  					eventContext,
	  					Const.ZERO,
	  					null,
	  					Const.UNO,
	  					null,
	  					bean.getScheduleUnitId());

		    	// The schedule unit code is used as a simple class name in this package, so
		    	// renaming a task class requires the matching schedule record to change too.
		    	String className = "com.brinorix.servlet."+taskName;
		    	log.info("Instantiating class: "+taskName);
			    Object objInstance = null;
			    Integer scheduleUnitId = bean.getScheduleUnitId();

			    // ------------------ Instantiate an Object of the Class ------------------

			    try {
				    Class theClass = Class.forName(className);
				    Constructor con = theClass.getConstructor(new Class[] { TaskScheduleBean.class });
				    // newInstance wraps any exception thrown by the task's constructor, so a
				    // failing task is caught below just like a missing class; the created object
				    // is not kept.
				    objInstance = con.newInstance(new Object[] { bean });
				    objInstance = null;
		    	}
		    	catch (Exception e) {
		    		log.warn("Unable to instantiate class: "+taskName+": "+e);
		    		// No last-run stamp is written on this path, so the record normally stays due
		    		// and is tried again on the next tick.
		    		continue;                                             // Finished with this Iteration, try the next take schedule
		    	}
		    	
		    	log.info("Success instantiating class: "+taskName);
	    	}
	    }
		}
		
		/**
		 * Maps a frequency type code to its index, ignoring case; null or any other code gives -1,
		 * which isDue treats as never due.
		 */
		private int frequencyTypeIndex(String code) {
			if("HOURLY".equalsIgnoreCase(code)) { return HOURLY; }
			else if("DAILY".equalsIgnoreCase(code)) { return DAILY; }
			else if("WEEKLY".equalsIgnoreCase(code)) { return WEEKLY; }
			else if("FORTNIGHTLY".equalsIgnoreCase(code)) { return FORTNIGHTLY; }
			else if("MONTHLY".equalsIgnoreCase(code)) { return MONTHLY; }
			else if("QUARTERLY".equalsIgnoreCase(code)) { return QUARTERLY; }
			else if("BIANNUAL".equalsIgnoreCase(code)) { return BIANNUAL; }
			else if("ANNUAL".equalsIgnoreCase(code)) { return ANNUAL; }
			else if("ENDOFMONTH".equalsIgnoreCase(code)) { return ENDOFMONTH; }
			else if("MINUTES".equalsIgnoreCase(code)) { return MINUTES; }
			else { return -1; }
		}
		
		/**
		 * Decides whether a schedule should run now. HOURLY and MINUTES compare GMT instants
		 * against an elapsed period. Every other type compares calendar days in the schedule's own
		 * time zone, so those run at most once per local day, on a matching day. A schedule
		 * without a positive last-run stamp counts as never run.
		 */
		private boolean isDue(TaskScheduleBean bean) {
	    
	    boolean rv = false;
	    
	    String giTimeZone = bean.getLocalTimezoneCode();
	    if((giTimeZone == null) || (giTimeZone.trim().length()==0)) {
	    	giTimeZone = "GMT";
	    }
	    // A blank zone code falls back to GMT before it is mapped through DSTCache to a Java
	    // time-zone ID.
	    String javaTimeZone = DSTCache.getJavaTimeZoneID(giTimeZone);
	    
	    log.debug("Using timezone: "+javaTimeZone);
	    
	    GregorianCalendar lastRunGmtCalendar = null;
	    GregorianCalendar lastTaskGmtCalendar = null;
	    java.sql.Date lastRunDate = null;
	    
	    // The stamp is a 14-digit number laid out as year, month, day, hour, minute and second;
	    // shorter values are left-padded with zeros before the fixed substrings are taken.
	    if((bean.getLastRunGMTDateTime() != null) && (bean.getLastRunGMTDateTime().compareTo(new BigDecimal("0"))>0)) {
	    	
	    	// -------------------- Convert to Calendar and shift to the task's timezone --------------------
	    	
	    	String tempDate = bean.getLastRunGMTDateTime().toString();
	    	tempDate = UtilString.lpadZero(tempDate,14);
	    	int mYear = Integer.parseInt(tempDate.substring(0,4));
	    	int mMonth = Integer.parseInt(tempDate.substring(4,6));
	    	int mDay = Integer.parseInt(tempDate.substring(6,8));
	    	int mHour = Integer.parseInt(tempDate.substring(8,10));
	    	int mMinute = Integer.parseInt(tempDate.substring(10,12));
	    	int mSecond = Integer.parseInt(tempDate.substring(12,14));
	    	lastRunGmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	    	lastRunGmtCalendar.set(mYear,(mMonth-1),mDay,mHour,mMinute,mSecond);
	    	
	    	GregorianCalendar lastRunCalendar = new GregorianCalendar(TimeZone.getTimeZone(javaTimeZone));
	    	// Shifting the GMT instant into the task's zone gives the local date of the last run:
	    	// 23:30 GMT falls on the next calendar day in a zone ten hours ahead.
	    	lastRunCalendar.setTime(lastRunGmtCalendar.getTime());
	    	lastRunDate = UtilString.dateValueOf(lastRunCalendar.get(Calendar.YEAR),
	  											lastRunCalendar.get(Calendar.MONTH)+1,
	    		 								lastRunCalendar.get(Calendar.DAY_OF_MONTH));
	    }
	    
	    // gmtCallendar holds the current instant and is moved back by the period in the HOURLY and
	    // MINUTES cases; nowCalendar supplies today's local fields.
	    GregorianCalendar gmtCallendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	    GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone(javaTimeZone));
	    java.sql.Date nowDate = UtilString.dateValueOf(nowCalendar.get(Calendar.YEAR),
	    											nowCalendar.get(Calendar.MONTH)+1,
	    											nowCalendar.get(Calendar.DAY_OF_MONTH));

	    switch(frequencyTypeIndex(bean.getFrequencyTypeCode())) {
	      // -------------------------------------------------------------------------------------------
	      case HOURLY:
	      	if(lastRunGmtCalendar == null)
	      		{ return true; } // Never Run before
	      	// A null or zero frequency unit means every hour. The task is due when its last run is
	      	// at or before now minus the period: with 2 hours and a last run at 08:00, a tick at
	      	// 09:59 is not due and one at 10:00 is.
	      	int hours = 1;
	      	if(bean.getFrequencyUnit()!= null && !Const.ZERO.equals(bean.getFrequencyUnit())) {
	      		hours = bean.getFrequencyUnit().intValue();
	      	}
	      	gmtCallendar.add(Calendar.HOUR_OF_DAY,(hours*-1));
	      	rv = !lastRunGmtCalendar.after(gmtCallendar);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case DAILY:
	      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
	      	// if lastRun Date is before today's date we can run
	      	rv = lastRunDate.before(nowDate);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case WEEKLY:
	      	// The frequency unit is compared with Calendar.DAY_OF_WEEK, where Sunday is 1 and
	      	// Saturday is 7.
	      	if(nowCalendar.get(Calendar.DAY_OF_WEEK) != bean.getFrequencyUnit().intValue())
	      		{ return false; } // Wrong day of the week
	      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
	      	// if lastRun Date is before today's date we can run
	      	rv = lastRunDate.before(nowDate);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case FORTNIGHTLY:
	      	if(nowCalendar.get(Calendar.DAY_OF_WEEK) != bean.getFrequencyUnit().intValue())
        		{ return false; } // Wrong day of the week
	      	// ONE selects odd-numbered weeks of the year and TWO even-numbered weeks; any other
	      	// code leaves -1, which nowWeek%2 can never equal, so the schedule never runs.
	      	int targetFortNightWeek = -1;
	      	if("ONE".equals(bean.getFrequencyCode())) {
	      		targetFortNightWeek = 1;
	      	} else if ("TWO".equals(bean.getFrequencyCode())) {
	      		targetFortNightWeek = 0;
	      	}
	      	int nowWeek = nowCalendar.get(Calendar.WEEK_OF_YEAR);
	      	if(nowWeek%2 != targetFortNightWeek)
	      		{ return false; } // Right Day but wrong week of the fortnight
	      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
	      	// if lastRun Date is before today's date we can run
	      	rv = lastRunDate.before(nowDate);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case MONTHLY:
	      	int monthlyTargetDay = bean.getFrequencyUnit().intValue();
	      	// The target day is clamped to the month's length, so a day of 31 runs on the 30th in
	      	// a 30-day month and on the 28th or 29th in February.
	      	monthlyTargetDay = Math.min(nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), monthlyTargetDay);
	      	if(nowCalendar.get(Calendar.DAY_OF_MONTH) != monthlyTargetDay)
      			{ return false; } // Not the right Day of the month
	      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
	      	// if lastRun Date is before today's date we can run
	      	rv = lastRunDate.before(nowDate);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case QUARTERLY:
	      	int quarterlyTargetDay = bean.getFrequencyUnit().intValue();
	      	quarterlyTargetDay = Math.min(nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), quarterlyTargetDay);
		      	if(nowCalendar.get(Calendar.DAY_OF_MONTH) != quarterlyTargetDay)
  					{ return false; } // Not the right Day of the month
		      	int targetMonth = -1;
		      	if("ONE".equals(bean.getFrequencyCode())) {
		      		targetMonth = 0;
	      	} else if ("TWO".equals(bean.getFrequencyCode())) {
	      		targetMonth = 1;
	      	} else if ("THREE".equals(bean.getFrequencyCode())) {
	      		targetMonth = 2;
	      	}
		      	// Months are zero-based, so ONE matches January, April, July and October, TWO
		      	// matches the second month of each quarter and THREE the third; an unmatched code
		      	// never runs.
		      	if(nowCalendar.get(Calendar.MONTH)%3 != targetMonth)
		      		{ return false; } // Right Day but wrong month of the quarter
		      	if(lastRunDate == null)
		      		{ return true; } // Never Run before
		      	// if lastRun Date is before today's date we can run
		      	rv = lastRunDate.before(nowDate);
		      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case BIANNUAL:
	      	int biannualTargetDay = bean.getFrequencyUnit().intValue();
	      	biannualTargetDay = Math.min(nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), biannualTargetDay);
		      	if(nowCalendar.get(Calendar.DAY_OF_MONTH) != biannualTargetDay)
 					{ return false; } // Not the right Day of the month
		      	int targetHalfyearMonth = -1;
		      	if("ONE".equals(bean.getFrequencyCode())) {
		      		targetHalfyearMonth = 0;
	      	} else if ("TWO".equals(bean.getFrequencyCode())) {
	      		targetHalfyearMonth = 1;
	      	} else if ("THREE".equals(bean.getFrequencyCode())) {
	      		targetHalfyearMonth = 2;
	      	} else if ("FOUR".equals(bean.getFrequencyCode())) {
	      		targetHalfyearMonth = 3;
	      	} else if ("FIVE".equals(bean.getFrequencyCode())) {
	      		targetHalfyearMonth = 4;
	      	} else if ("SIX".equals(bean.getFrequencyCode())) {
	      		targetHalfyearMonth = 5;
	      	}
		      	
		      	// MONTH%6 pairs months six apart: ONE matches January and July, and SIX matches
		      	// June and December.
		      	if(nowCalendar.get(Calendar.MONTH)%6 != targetHalfyearMonth)
	  					{ return false; } // Right Day but wrong month of the halfyear
		      	if(lastRunDate == null)
	  					{ return true; } // Never Run before
	  				// if lastRun Date is before today's date we can run
	  				rv = lastRunDate.before(nowDate);
	  				return rv;
	      // -------------------------------------------------------------------------------------------
	      case ANNUAL:
		      	int targetYearMonth = -1;
		      	if("JANUARY".equals(bean.getFrequencyCode())) {
		      		targetYearMonth = 0;
	      	} else if ("FEBRUARY".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 1;
	      	} else if ("MARCH".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 2;
	      	} else if ("APRIL".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 3;
	      	} else if ("MAY".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 4;
	      	} else if ("JUNE".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 5;
	      	} else if ("JULY".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 6;
	      	} else if ("AUGUST".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 7;
	      	} else if ("SEPTEMBER".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 8;
	      	} else if ("OCTOBER".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 9;
	      	} else if ("NOVEMBER".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 10;
	      	} else if ("DECEMBER".equals(bean.getFrequencyCode())) {
	      		targetYearMonth = 11;
	      	}
		      	// Month names map to zero-based Calendar months; an unrecognised name leaves -1,
		      	// which never matches.
		      	if(nowCalendar.get(Calendar.MONTH) != targetYearMonth ) {
		      		return false ; // Wrong month of the year
		      	}
		      	// The day is matched exactly, without the clamping used by MONTHLY, QUARTERLY and
		      	// BIANNUAL.
		      	if(nowCalendar.get(Calendar.DAY_OF_MONTH) != bean.getFrequencyUnit()) {
		      		return false; // Right month of year, wrong day of month
		      	}
	      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
	      	// if lastRun Date is before today's date we can run
	      	rv = lastRunDate.before(nowDate);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case ENDOFMONTH:
	      	// getActualMaximum follows the current month and year, so this is the 28th, 29th, 30th
	      	// or 31st as appropriate.
	      	int maxDay = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	      	if(nowCalendar.get(Calendar.DAY_OF_MONTH) != maxDay)
						{ return false; } // Not the last day of the month
		      	if(lastRunDate == null)
	      		{ return true; } // Never Run before
		      	// if lastRun Date is before today's date we can run
		      	rv = lastRunDate.before(nowDate);
		      	return rv;
	      // -------------------------------------------------------------------------------------------
	      case MINUTES:
	      	if(lastRunGmtCalendar == null)
	      		{ return true; } // Never Run before
	      	// Same rule as HOURLY but in minutes; because scans happen only every interval
	      	// minutes, a period shorter than the interval in effect runs once per tick.
	      	int minutes = 1;
	      	if(bean.getFrequencyUnit()!= null && !Const.ZERO.equals(bean.getFrequencyUnit())) {
	      		minutes = bean.getFrequencyUnit().intValue();
	      	}
	      	gmtCallendar.add(Calendar.MINUTE,(minutes*-1));
	      	rv = !lastRunGmtCalendar.after(gmtCallendar);
	      	return rv;
	      // -------------------------------------------------------------------------------------------
	      default:
	      	return false;
	    }
		}
		
		/**
		 * Selects the switched-on SYSTEMTASK schedules for organisation Const.UNO. Errors are
		 * logged and rethrown so that run skips the tick, and the connection is closed in finally
		 * even after the return.
		 */
		private ArrayList loadSchedules() throws Exception {
			DBAction dbAction = null;
			try {
		  	dbAction = new DBAction();
		  	TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
		  	TaskScheduleBean temp = new TaskScheduleBean();
		  	temp.setIpOrg(Const.UNO);
		  	temp.setScheduleSubjectCode("SYSTEMTASK");
		  	temp.setScheduleIsOn(Boolean.TRUE);
		  	return taskScheduleManager.selectTaskSchedules(dbAction,temp);
			}
			catch (Exception e) {
					log.error(e);
					throw e;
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
	}

	/**
	 * Runs one named task, either directly through execute or as a one-off timer task. The class
	 * and constructor are resolved once in the constructor, and an ADHOC event is logged at
	 * creation, before the task itself runs.
	 */
	private class AdhocTaskRunner extends TimerTask {

		private boolean finished = false;
		private String taskName = null;
		private String className = null;
		private TaskScheduleBean bean = null;
		private Constructor con = null;
		
		public AdhocTaskRunner(String taskName, TaskScheduleBean bean) throws Exception {
			this.taskName = taskName;
			this.bean = bean;
			className = "com.brinorix.servlet."+taskName;
    	log.debug("Initialising Instant Run Scheduler...");
	    try {																										 // Load Class and Constructor
		    Class theClass = Class.forName(className);
		    con = theClass.getConstructor(new Class[] { TaskScheduleBean.class });
  		}
  		catch (Exception e) {
  			log.error("Unable to instantiate Schedule Task: "+taskName+": "+e);
  			throw e;
  		}
  		Integer scheduleUnitId = null;
  		if (bean != null) {
  			scheduleUnitId = bean.getScheduleUnitId();
  		}
  		
  		Date dNow = new Date();
  		String startTime = dNow.toString(); // Used solely to tag the event
	  	EventManager.createEvent(
	  			null,
	  			"SYSTEMTASK",
	  			"ADHOC",
	  			"TaskName="+taskName+",StartTime="+startTime,
	  			Const.ZERO,
	  			null,
	  			Const.UNO,
	  			null,
	  			scheduleUnitId);
		}
		
		@Override
		public void run() {
			execute();
		}
		
		/**
		 * Builds a new task object from the stored bean, and that object does the work in its
		 * constructor. Returns false when construction throws and true otherwise; no last-run
		 * stamp is written here.
		 */
		public boolean execute() {
			Object objInstance = null;
	    try {
		    objInstance = con.newInstance(new Object[] { bean });
		    objInstance = null;
    	}
    	catch (Exception e) {
    		log.warn("Unable to instantiate Schedule Task: "+taskName+": "+e);
    		e.printStackTrace();
    		return false;
    	}
		return true;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

}
