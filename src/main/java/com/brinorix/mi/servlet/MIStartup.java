/*
 * Keeps a static reference to the servlet the container starts, so that code running outside a
 * request can reach its configuration and context through getInstance once start-up has happened.
 */
package com.brinorix.mi.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Start-up servlet of the reporting module; gives code outside a request access to the servlet
 * context through getInstance(). Must be declared with load-on-startup in web.xml.
 */
public class MIStartup extends HttpServlet {

	private static final Logger log = Logger.getLogger(MIStartup.class);

	private static MIStartup instance = null;

	/**
	 * The started servlet, or null before the container has initialised it.
	 */
	public static MIStartup getInstance() {
		return instance;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Set only after super.init has stored the config, so a caller that gets the instance can
		// already use getServletContext.
		instance = this;
		log.info("Reporting module started");
	}
}
