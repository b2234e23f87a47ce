/*
 * Watches the log4j properties file for edits once it is loaded, and prints the outcome, the
 * operating system name and the resolved path to the console. Without the parameter nothing is
 * configured here. That failure is printed rather than thrown, so start-up continues.
 */
package com.brinorix.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

// 
//  InitLogging
//	
//  Configures log4j from the file under WEB-INF named by the log4jConfigFile init parameter.
//
public class InitLogging extends HttpServlet {

	/**
	 * Version string which is output by CVS RCS on checkin
	 */
	private final static String revisionTag = "$Id: InitLogging.java,v 1.2 2009/09/07 07:01:51 bwilson Exp $";

	static Category log = Category.getInstance(InitLogging.class.getName());
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		System.out.println("\n=================== i4 Logging System ==================================\n|");
		String systemType = System.getProperty("os.name");

		String fileName = null;

		String log4jConfigFile = config.getInitParameter("log4jConfigFile");
		
		System.out.print("| Reading configuration file...");

		if (log4jConfigFile != null) {
			
			String Separator = System.getProperty("file.separator");

			// The path joins the web application's real root path, WEB-INF and the parameter with
			// the platform separator. For example, if the root resolves to /srv/app/ and the
			// parameter is log4j.properties, the file is /srv/app/WEB-INF/log4j.properties.
			fileName = getServletContext().getRealPath("/") +
					"WEB-INF" +
					Separator +
					log4jConfigFile;

			//
			// Have the configuration file checked every 1 min
			//
			PropertyConfigurator.configureAndWatch(fileName, 60000);

			System.out.println("OK\n|");
			System.out.println("| System Type: " + systemType);
			System.out.println("| Configuration file name: " + fileName);
			System.out.println("|");
			System.out.println("========================================================================\n");				

		} else {			
			System.out.println("FAILED\n|");
			System.out.println("| ERROR: log4jConfigFile parameter NOT found in web.xml");
			System.out.println("| ERROR: Logging HAS NOT been initialsed");
			System.out.println("|");
			System.out.println("| System Type: " + systemType);				
			System.out.println("|");
			System.out.println("========================================================================\n");
		}
	}
}
