/*
 * Fills the shared BOFinder at servlet start-up from this servlet's init parameters and publishes
 * it in the servlet context. Each parameter name and value pair is added to the finder and echoed
 * to the console, and the number added is reported. Any failure is rethrown as a ServletException,
 * so the container treats the servlet as failed to start.
 */
package com.brinorix.servlet;

import com.brinorix.util.BOFinder;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;

/**
*
*	BOFINDER INITIALISATION
*/
public class InitBOFinder extends HttpServlet {
	
	/**
	 * Version string which is output by CVS RCS on checkin
	 */
	private final static String revisionTag = "$Id: InitBOFinder.java,v 1.4 2006/07/26 01:40:24 asmith Exp $";
	
	static Category log = Category.getInstance(InitBOFinder.class.getName());
	
	//
	// Class Members
	//
	private BOFinder finder = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String finderPropName = null;
		String finderClassName = null;
		
		System.out.println("\n============================== BO Finder Startup =======================\n|");
		
		try {
			System.out.println("| Loading plugin modules...");
			
			BOFinder finder = BOFinder.getInstance();
			// Every init parameter is taken as an entry with no filtering, so each one counts
			// toward the plugin total.
			Enumeration enum1 = config.getInitParameterNames();
			String paramVal = null;
			String paramName = null;
			int paramCounter=0;
			while(enum1.hasMoreElements()){
				paramName = (String)enum1.nextElement();
				System.out.println("|    " + paramName);
				
				finder.add(paramName,config.getInitParameter(paramName));
				paramCounter = paramCounter + 1;
			}
			// Stored under this attribute name so other web components can fetch the same finder
			// from the context.
			getServletContext().setAttribute("com.brinorix.util.BOFinder", finder);
			
			System.out.println("| OK");
			System.out.println("|");
			System.out.println("| Plugins loaded: " +  String.valueOf(paramCounter));
			System.out.println("|");
			
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("FAILED\n|\n| ERROR Initialising BOFinder\n| \n| Exception details: "+ex+"\n"+
				                           "========================================================================\n");
			System.out.flush();
			throw new ServletException("Exception: "+ex);
		}
		
		System.out.println("========================================================================\n");
		System.out.flush();
	}
}
