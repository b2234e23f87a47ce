/*
 * Initializes shared utility caches when the servlet container starts this servlet, and prints a
 * startup banner to standard output. The banner shows build data, JVM, OS, server and API details.
 * init records the boot time, loads the reference codes, organisation cache and DST cache, and
 * publishes them as servlet-context attributes. It then logs a STARTUP event. The boot time stays
 * in static fields so other code can read it through the static getters without a servlet
 * instance.
 */
package com.brinorix.servlet;

import com.brinorix.manager.EventManager;
import com.brinorix.process.BuildDataProcess;
import com.brinorix.util.Const;
import com.brinorix.util.DSTCache;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.jsp.JspFactory;

import org.apache.log4j.Category;

/**
 * Startup Servlet that initialises the i4 Utility Classes
 */
public class hofStartup extends HttpServlet {

private static final String revisionId = "$Id: hofStartup.java,v 1.41 2012/09/30 23:52:37 devuser Exp $";

	// ---- this class and utility classes use their own log4j logger ----
	static Category log = Category.getInstance(hofStartup.class.getName());

	private RefCodeList refCodeList = null;
	/**
	 * Both are set during init and also published as context attributes.
	 */
	private OrgCache orgCache = null;
	private DSTCache dstCache = null;
	/**
	 * Both stay null until init has run, and each later init call overwrites them.
	 */
	private static String bootTime = null;
	private static String bootTimeMillisec = null;
	
	public void init(ServletConfig config) throws ServletException {
		// This must come first, because getServletContext() later in the method depends on the
		// stored config.
		super.init(config);
		
		log.info("=== hofStartup Starting Up ===");

		// One Date feeds both fields, so the formatted time and the millisecond value describe the
		// same instant.
		Date d = new Date();
		bootTime = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(d);
		bootTimeMillisec = String.valueOf(d.getTime());

		RefCodeList refCodes = null;
		OrgCache membership = null;
		DSTCache dst = null;
		
		// When this is null, the original code version, schema version and boot-time lines are
		// left out of the banner.
		Map buildData = BuildDataProcess.getBuildData();

		System.out.println("\n============================== i4 Startup ==============================\n|");
		
		try {
			
			System.out.print("| Release Version:     ");
			System.out.println("7.2");
			System.out.print("| Current Code Version:     ");
			System.out.println("20160907");

			if (buildData != null) {

				System.out.print("| Original Code Version:    ");
				System.out.println((String) buildData.get("CODEVERSION"));
	
				System.out.print("| Schema Version:           ");
				System.out.println((String) buildData.get("SCHEMAVERSION"));

				System.out.print("| Boot Time:                ");
				System.out.println(bootTime);
			}

			System.out.print("| java.vm.name:             ");
			System.out.println(System.getProperty("java.vm.name"));

			System.out.print("| java.vm.vendor:           ");
			System.out.println(System.getProperty("java.vm.vendor"));

			System.out.print("| java.vm.version:          ");
			System.out.println(System.getProperty("java.vm.version"));

			System.out.print("| os.name:                  ");
			System.out.println(System.getProperty("os.name"));
			
			System.out.print("| os.arch:                  ");
			System.out.println(System.getProperty("os.arch"));
			
			System.out.print("| os.version:               ");
			System.out.println(System.getProperty("os.version"));
			
			System.out.print("| Memory Allocated:         ");
			System.out.println(Runtime.getRuntime().maxMemory());

			System.out.print("| Application Server:       ");
			System.out.println(config.getServletContext().getServerInfo());

			System.out.print("| Servlet API Version:      ");
			System.out.println(config.getServletContext().getMajorVersion() + "." + config.getServletContext().getMinorVersion());

			System.out.print("| JSP API Version:          ");
			System.out.println(JspFactory.getDefaultFactory().getEngineInfo().getSpecificationVersion());

			System.out.println("|");

			//
			// ---- Loading Ref-Codes ----
			//

			System.out.print("| Initialising RefCodeList...");
			// initialise runs before getInstance so that the instance returned on the next line is
			// already loaded.
			RefCodeList.initialise();
			refCodes = RefCodeList.getInstance();
			System.out.println(" OK");
			System.out.print("|    Available languages: ");
			ArrayList refCodeLanguages = refCodes.getAvailableLanguages();
			for (int i = 0; i < refCodeLanguages.size(); i++) {
				// A separator is printed before every item except the first, so the languages en
				// and fr print as "en, fr".
				if (i > 0)
					System.out.print(", ");
				System.out.print((String) refCodeLanguages.get(i));
			}
			System.out.println();
			System.out.print("|    Default language: ");
			System.out.println(refCodes.getDefaultLanguage());

			System.out.println("|");

			orgCache = OrgCache.initialise();

			dstCache = DSTCache.getInstance();

		    // place the reference data lists in the application context for global scope
		    getServletContext().setAttribute("com.brinorix.util.RefCodeList",refCodes);
		    getServletContext().setAttribute("com.brinorix.util.OrgCache",orgCache);
		    getServletContext().setAttribute("com.brinorix.util.DSTCache",dstCache);
		    
		}
		catch (Exception e) {
			// Any failure in the steps above ends up here, after the banner's FAILED line is
			// printed.
			e.printStackTrace();

			System.out.println("FAILED\n|\n| ERROR Initialising i4 Utils\n| \n| Exception details: " +
			e + "\n" +
			"========================================================================\n");

			System.out.flush();
			// Throwing from init stops startup here, so the STARTUP event below is never created.
			throw new ServletException("Exception: " + e);
		}

		System.out.println("|");
		System.out.println("| The i4 Utility classes listed above have been initialised.");
		System.out.println("|");
		System.out.println("========================================================================\n");
		System.out.flush();

		// This event is created only after every initialisation step has succeeded.
		EventManager.createEvent (null, "SYSTEM", "STARTUP",
			"StartupTime=" + bootTime + ",Build=" + "20160907" + ",Version=" + "7.2",
			Const.ZERO, null, Const.UNO, null, null);

	}

	/**
	 * Returns the long date-time text formatted during init, or null if init has not run.
	 */
	public static String getBootTime() {
		return bootTime;
	}

	/**
	 * Returns epoch milliseconds as a decimal string, taken from the same instant as getBootTime.
	 */
	public static String getBootTimeMillisec() {
		return bootTimeMillisec;
	}
}
