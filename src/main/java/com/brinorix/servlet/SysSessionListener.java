package com.brinorix.servlet;

import com.brinorix.data.EventBean;
import com.brinorix.data.SessionBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.mi.util.WebServicesSessionManager;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * This class does a number of things. It is a listener for when a session is created or destroyed
 * and also for when an attribute is added, removed or updated to a session. We use this to keep
 * track of when a users sessions is still active.
 * <p>
 * It also keeps track of the number of sessions as well as additional statistics used for status
 * purposes, e.g. the maximum number of simultaneous sessions.
 * 
 */
public final class SysSessionListener
    implements ServletContextListener, HttpSessionAttributeListener, HttpSessionListener {
  private static final String revisionId = "$Id: SysSessionListener.java,v 1.20 2013/09/24 23:12:19 devuser Exp $";

  private final static Logger logger = Logger.getLogger(SysSessionListener.class);

  /**
   * Holds sessions registered through LogonSession, keyed by id. Its monitor also guards
   * maxSessions during logon.
   */
  private final static HashMap<String, HttpSession> sessionsById = new HashMap<String, HttpSession>();

  // Keep track of the max number of sessions since startup (or last stat reset).
  // This will be reset to the current number of sessions when stats are reset.
  private static int maxSessions = 0;

  // Keep track of the number of sessions opened and closed since startup or the last stat reset.
  // The number of sessions opened minus sessions closed should equal the current number of
  // sessions in use.
  private static int sessionsOpened = 0;
  private static int sessionsClosed = 0;

  /**
   * Holds every session seen in sessionCreated, whether or not it ever logs on. The values are
   * weak references, so get() may return null.
   */
  private static Map<HttpSession, WeakReference<String>> sessionIds =
      Collections.synchronizedMap(new HashMap<HttpSession, WeakReference<String>>());

  /**
   * Responds to attribute changes to sessions - for logging purposes.
   */
  public void attributeAdded(HttpSessionBindingEvent event) {
    logger.trace("TRACE == Attribute Added: " + event.getName());
  }

  /**
   * Responds to attribute changes to sessions - for logging purposes.
   */
  public void attributeRemoved(HttpSessionBindingEvent event) {
    logger.trace("TRACE == Attribute Removed: " + event.getName());
  }

  /**
   * Responds to attribute changes to sessions - does nothing.
   */
  public void attributeReplaced(HttpSessionBindingEvent event) {
  }

  /**
   * If we want to know new sessions being created, catch it here.
   * <p>
   * Basically this is the beginning of a new session.
   * 
   * @param event the session created event.
   */
  public void sessionCreated(HttpSessionEvent event) {
    String prefix = "TRACE == CREATE SESSION: ";
    HttpSession session = event.getSession();

    if (session == null) {
      logger.trace(prefix + "Event Session is null");
    } else {
      WeakReference<String> value = new WeakReference<String>(session.getId());
      sessionIds.put(session, value);
      logger.trace(prefix + "Session being created with sessionid : " + session.getId());
      logger.trace(prefix + "Session has creationTime " + session.getCreationTime());

    }
  }

  /**
   * If we want to know the beginning of the run
   * 
   */
  public void contextInitialized(ServletContextEvent sce) {
  }

  /**
   * If we want to know the end of the run
   * 
   */
  public void contextDestroyed(ServletContextEvent sce) {
  }

  /**
   * If we want to know when a session is destroyed, catch it here. This should only happen when
   * someone has logged off or when the session times out.
   * 
   * @param event the session destroyed event.
   */
  public void sessionDestroyed(HttpSessionEvent event) {
    try {
      String prefix = "TRACE == DESTROY: ";
      HttpSession session = event.getSession();
      String sessionId = null;

      if (session == null) {
        logger.trace(prefix + "Session being destroyed with null sessionid");
        return;
      }

      sessionId = session.getId();
      // The reported count still includes this session, because it is removed from sessionsById
      // below.
      logger.trace(prefix + "Session being destroyed with sessionid : " + sessionId + " "
          + getCurrentSessions() + " still active");

      if (session.getId() != null) {
        synchronized (sessionsById) {

          try {
            // Removes both the session registered under this id at logon and the destroyed session
            // object, since they may be different instances.
            HttpSession lookupSession = sessionsById.get(sessionId);
            if (lookupSession != null)
              sessionIds.remove(lookupSession);
            sessionIds.remove(session);
          } catch (ConcurrentModificationException ex) {
            logger.debug("Session already destroyed: " + ex, ex);
          }
          sessionsById.remove(sessionId);
        }
      }

      // Drops any web services session for this id, whether or not it was logged on.
      WebServicesSessionManager.removeSession(null, sessionId);

      // Check to see if we have valid session data.
      try {
        // A session without "SessionData" records no timeout event. Any exception here is
        // swallowed, so it never reaches the outer error log.
        SessionBean sessionData =
            (com.brinorix.data.SessionBean) session.getAttribute("SessionData");

        if (sessionData != null) {
          // A null role or person bean throws here and is swallowed below, so no timeout event is
          // recorded for that session.
          if (sessionData.getCurrRole().isGuest()) {
            logger.trace(prefix + "Session destroyed for guest user");
          } else {
            logger.trace(prefix + "Session destroyed for IpPerson: "
                + sessionData.getPrsnBean().getIpPerson());
          }

          recordSessionTimeout(session);
        }
      } catch (Exception ex) {
        // Ignored.
      }
    } catch (Exception e) {
      logger.error("Exception encountered in sessionDestroyed(): Error is : " + e, e);
    }

  }

  /*
   * Below are methods used to gather statistics about session usage.
   */

  /**
   * This method returns how many sessions are currently in use.
   */
  public static int getCurrentSessions() {
    synchronized (sessionsById) {
      return sessionsById.size();
    }
  }

  /**
   * sessionsClosed grows on every call, even for an id that was never registered.
   */
  public static void LogoutSession(String sessionId) {
    synchronized (sessionsById) {
      sessionsById.remove(sessionId);
      WebServicesSessionManager.removeSession(null, sessionId);
    }
    ++sessionsClosed;
  }

  /**
   * Re-registering an id that is already present replaces the session but does not count as a new
   * open.
   */
  public static void LogonSession(String sessionId, HttpSession session) {
    Object previous = null;
    synchronized (sessionsById) {
      previous = sessionsById.put(sessionId, session);

      // Update max number of sessions if we should.
      if (sessionsById.size() > maxSessions) {
        maxSessions = sessionsById.size();
      }
    }

    // For example, two logons with the same id leave sessionsOpened at 1.
    if (previous == null) {
      ++sessionsOpened;
    }
  }

  /**
   * Returns the maximum number of sessions opened simultaneously.
   * 
   * @return an integer corresponding to the max number of sessions that have been open at any one
   *         time.
   */
  public static int getMaxSessions() {
    return maxSessions;
  }

  /**
   * Returns the total number of sessions opened since startup or since last reset.
   * 
   * @return an integer corresponding to the number of sessions opened.
   */
  public static int getSessionsOpened() {
    return sessionsOpened;
  }

  /**
   * Returns the total number of sessions closed since startup or since last reset.
   * 
   * @return an integer corresponding to the number of sessions that have been closed.
   */
  public static int getSessionsClosed() {
    return sessionsClosed;
  }

  /**
   * Resets all stats to a reasonable value.
   */
  public static void resetStats() {
    // The maximum restarts at the live count, so it is never below the current sessions. With 5
    // live sessions, a reset gives max 5, opened 0 and closed 0.
    maxSessions = getCurrentSessions();
    sessionsOpened = 0;
    sessionsClosed = 0;
  }

  /**
   * @return Returns the sessionIds.
   */
  public static Map<HttpSession, WeakReference<String>> getSessions() {
    // The copy is taken under the synchronized map's own lock, so callers can iterate it without
    // holding that lock.
    synchronized (sessionIds) {
      return new HashMap<HttpSession, WeakReference<String>>(sessionIds);
    }
  }

  /**
   * Returns all current sessions as a list.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<HttpSession> getCurrentSessionList() {
    synchronized (sessionIds) {
      return new ArrayList<HttpSession>(sessionIds.keySet());
    }
  }

  /**
   * This method creates a session timeout event, noting down the user, the access type and the
   * session timeout.
   * 
   * @param session the session that has been destroyed.
   */
  private static void recordSessionTimeout(HttpSession session) {
    // If the application pool is not initialised, no connection is opened and no event is
    // recorded.
    DBAction dba = null;
    try {
      if (DBConnectionManager.getInstance().isAppPoolInitialised()) {
        dba = new DBAction(); // Need connection to create event.
        EventCreation ec = (EventCreation) BOFinder.getInstance()
            .find(EventCreation.class.getName());
        SessionBean sessionData =
            (com.brinorix.data.SessionBean) session.getAttribute("SessionData");

        EventBean eb = new EventBean();
        eb.setEventTypeCode("USERACCESS");
        eb.setEventCode("SESSIONTIMEOUT");
        if (sessionData != null && sessionData.getPrsnBean() != null) {
          eb.setIpSource(sessionData.getPrsnBean().getIpPerson());
        }

        // Missing session data leaves fields empty, e.g. "userid=,AccessType=,timeout=1800". The
        // timeout is in seconds.
        StringBuffer buf = new StringBuffer();
        buf.append("userid=");
        if (sessionData != null) {
          buf.append(sessionData.getUserid());
        }
        buf.append(",AccessType=");
        if (sessionData != null && sessionData.getCurrRole() != null) {
          if (sessionData.getCurrRole().isGuest()) {
            buf.append("GUEST");
          } else {
            buf.append("USER");
          }
        }
        buf.append(",timeout=");
        buf.append(session.getMaxInactiveInterval());

        eb.setEventData(buf.toString());
        if (sessionData != null && sessionData.getOrgBean() != null) {
          eb.setUnitId(sessionData.getOrgBean().getIpOrg());
        }
        eb.setTomcatSessionId(session.getId());
        ec.createEvent(dba, eb, sessionData);
        // The event is only kept once committed here. The connection is released in the finally
        // block either way.
        dba.commit();
      }
    } catch (Exception ex) {
      // Failures are only logged, so session destruction is not interrupted.
      logger.warn("Error creating event: " + ex, ex);
    } finally {
      try {
        if (dba != null) {
          dba.disconnect();
        }
      } catch (Exception ex) {
        logger.error("Error: " + ex, ex);
      }
    }
  }

  /**
   * Checks whether a non-guest user with the given person id has an active logged-on session.
   * 
   * @return true if such a session exists.
   */
  public static boolean isUserLoggedIn(Integer ipPerson) {
    // Sessions are copied under the lock, and their attributes are read after it is released.
    ArrayList<HttpSession> sessions = new ArrayList<HttpSession>();
    synchronized (sessionsById) {
      sessions.addAll(sessionsById.values());
    }
    SessionBean sessDat = null;
    for (HttpSession session : sessions) {
      try {
        sessDat =
            (com.brinorix.data.SessionBean) session.getAttribute("SessionData");
        if (sessDat != null) {
          // Guest or logged-off sessions never match. Sessions lacking a role or person bean never
          // match either, and neither does a null ipPerson.
          if (sessDat.isLoggedOn() && sessDat.getCurrRole() != null
              && !sessDat.getCurrRole().isGuest() && sessDat.getPrsnBean() != null
              && sessDat.getPrsnBean().getIpPerson() != null
              && sessDat.getPrsnBean().getIpPerson().equals(ipPerson)) {
            return true;
          }
        }
      } catch (Exception ex) {
        // An error on one session skips only that session; the search continues.
        logger.warn("Error checking active sessions: " + ex, ex); // Nothing to do here.
      }
    }
    return false;
  }

}
