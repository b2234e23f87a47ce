/*
 * Loads the licence at servlet start-up, prints its validity and limits to the console, and
 * publishes the LicenceControl instance in the servlet context. If the licence cannot be loaded at
 * all, the servlet still starts: a message is printed and init returns without setting the
 * attribute. Once loaded, the reasons for an invalid state are listed, and the licensed features
 * are shown beside current usage when the licence check passes. The instance is stored whether
 * valid or not. Other exceptions become a ServletException that stops start-up.
 */
package com.brinorix.servlet;

import com.brinorix.util.LicenceControl;
import com.brinorix.util.UtilAddress;

import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;

public class InitLicenceCheck extends HttpServlet {

	/**
	 * Version string which is output by CVS RCS on checkin
	 */
	private final static String revisionTag = "$Id: InitLicenceCheck.java,v 1.14 2012/05/02 02:05:31 bwilson Exp $";

	private static Category log = Category.getInstance(InitLicenceCheck.class.getName());
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		LicenceControl ic = null;
		String initMsg = null;
		
		System.out.println();
		System.out.println("================================ Licence Check ==========================");
		System.out.println("|");

		try {

			//
			// Create the i4LicenceCheck environment
			//
			try {
				// A failure here is reported and init returns normally. That skips the closing
				// banner and leaves no LicenceControl attribute for later lookups.
				ic = LicenceControl.getInstance();
			} catch (Exception ex) {
				System.out.println("| Invalid or missing licence file: " + ex);
				System.out.println("|");
				System.out.println("========================================================================\n");
				System.out.println();
				return;
			}
			
			//
			// Print out the state of the Licence Settings
			//
			System.out.println("|");
			System.out.print("| License Valid:  ");
			// isValid drives the Yes/No line and the listed reasons, while the detail block below
			// is gated separately on isLicenceValid.
			if( ic.isValid())
				System.out.println("Yes");
			else {
				System.out.println("No.");
				// Each error code is turned into text by LicenceControl.getErrorString.
				Iterator ierr = ic.getErrorCodes().iterator();
				while (ierr.hasNext()) {
					Integer errCode = (Integer) ierr.next();
					System.out.println("   Reason: " + LicenceControl.getErrorString( errCode.intValue()) );
				}
			}
			
			if (ic.isLicenceValid()) {
				System.out.println("| Licensor:      " + ic.getFeature("Licensor"));
				System.out.println("| Licensee:      " + ic.getFeature("Licensee"));
				StringBuffer addresses = new StringBuffer();
				addresses.append("[");
				// The server name from the licence is shown beside every local address of this
				// host, wrapped in brackets.
				addresses.append(UtilAddress.printAllLocalAddresses());
				addresses.append("]");
				System.out.println("| ServerName:        " + ic.getFeature("ServerName") + ", Currently using: " + addresses.toString());
				System.out.println("| Days Left:         " + ic.getDaysLeft() );
				System.out.println("| DataSources:       " + ic.getFeature("DataSources") + ", Currently using: "  + ic.getDataSources());
				System.out.println("| ClientDataSources: " + ic.getFeature("ClientDataSources") + ", Currently using: "  + ic.getClientDataSources());
				System.out.println("| Consumers:         " + ic.getFeature("Consumers") + ", Currently using: "  + ic.getConsumers());
				System.out.println("| Writers:           " + ic.getFeature("Writers") + ", Currently using: "  + ic.getWriters());
				System.out.println("| Dashboard:         " + ic.getFeature("Dashboard") + ", Currently using: "  + ic.getDashBoards());
				System.out.println("| NamedUsers:        " + ic.getFeature("NamedUsers") + ", Currently using: "  + ic.getNamedUsers());
				System.out.println("| ServerCores:       " + ic.getFeature("ServerCores") + ", Currently using: "  + ic.getServerCores());
				System.out.println("| MultiCast:         " + ic.getFeature("MultiCast") + ", Currently using: "  + ic.getMulticasts());
				System.out.println("| Clients:           " + ic.getFeature("Clients") + ", Currently using: "  + ic.getClients());

				// Printed without a line end, which the matching case supplies; a type outside the
				// three cases adds no label.
				System.out.print("| Licence Type:      " + ic.getFeature("LicenseType") + ", Currently using: ");
				switch(ic.getLicenceType()){
					case 1: System.out.println("Evaluation Version (DEMO)"); break;
					case 2: System.out.println("Full Version (FULLVERSION)"); break;
					case 3: System.out.println("Development Version (DEVELOPMENT)"); break;
				}
			}
					
			System.out.println("|");
			
			// Stored even when the licence is invalid, so readers of the attribute get the
			// instance as is and can query its validity.
			getServletContext().setAttribute(LicenceControl.class.getName(), ic);
			
		} catch (Exception ex) {
			ex.printStackTrace();

			System.out.println("FAILED\n|\n| ERROR Initialising i4 Licence \n| \n| Exception details: "+ex+"\n"+
					"========================================================================\n");
			System.out.flush();

			throw new ServletException("Exception: "+ex);
		}
		
		System.out.println("|");
		System.out.println("| The i4 Licence classes have been initialised.");
		System.out.println("|");
		System.out.println("========================================================================\n");
		System.out.flush();
	}
	
}
