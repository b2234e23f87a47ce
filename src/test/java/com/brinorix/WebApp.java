/*
 * Runs the project's startup servlets outside a container. The constructor builds a ServletContext
 * proxy backed by the attributes map, with real paths resolved under src/main/webapp, and installs
 * a JspFactory that reports JSP 2.1. start reads web.xml and initialises each com.brinorix servlet
 * that has a load-on-startup value, in ascending order, through a ServletConfig proxy over its
 * init-params. The servlets share state only through the context attributes, which tests read with
 * getAttribute.
 */
package com.brinorix;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test support: starts the project's load-on-startup servlets in the order, and with the
 * init-params, that src/main/webapp/WEB-INF/web.xml gives them, in a minimal servlet context,
 * and destroys them in reverse order as a container does.
 */
public class WebApp {

	public static final String WEBAPP = "src/main/webapp";

	/**
	 * The servlet context's attributes: servlets write them through setAttribute and tests read
	 * them through getAttribute.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Newest first, because start inserts at index 0, so stop destroys servlets in reverse start
	 * order by plain iteration.
	 */
	private final List<Servlet> started = new ArrayList<Servlet>();
	private final ServletContext context;

	public WebApp() {
		context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ServletContext.class }, (proxy, method, args) -> {
				// Only the listed ServletContext methods do anything; every other method returns
				// null.
				switch (method.getName()) {
				case "getAttribute": return attributes.get(args[0]);
				case "setAttribute": attributes.put((String) args[0], args[1]); return null;
				case "removeAttribute": attributes.remove(args[0]); return null;
				// For example, getRealPath("/WEB-INF/x") gives the absolute path of
				// src/main/webapp/WEB-INF/x under the working directory, so tests must run from
				// the project root.
				case "getRealPath": return new File(WEBAPP + args[0]).getAbsolutePath();
				case "getServerInfo": return "test-context";
				case "getMajorVersion": return 2;
				case "getMinorVersion": return 5;
				// There are no context init-params; servlets see only their own, through config.
				case "getInitParameter": return null;
				case "getInitParameterNames": return Collections.emptyEnumeration();
				default: return null;
				}
			});
		// The default factory is replaced for the whole JVM. Only getEngineInfo answers, with
		// specification 2.1, while page contexts and the JSP application context are null.
		JspFactory.setDefaultFactory(new JspFactory() {
			public PageContext getPageContext(Servlet s, javax.servlet.ServletRequest q, javax.servlet.ServletResponse r, String e, boolean n, int b, boolean f) { return null; }
			public void releasePageContext(PageContext p) { }
			public JspApplicationContext getJspApplicationContext(ServletContext c) { return null; }
			public JspEngineInfo getEngineInfo() {
				return new JspEngineInfo() {
					public String getSpecificationVersion() { return "2.1"; }
				};
			}
		});
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/** Initialises the com.brinorix servlets of web.xml; overrides replace init-param values by name. */
	public void start(Map<String, String> overrides) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(WEBAPP + "/WEB-INF/web.xml")).getDocumentElement();
		NodeList servlets = root.getElementsByTagName("servlet");
		// Ascending keys give the start order. Two servlets with the same load-on-startup value
		// share one key, so the later one in web.xml replaces the earlier, and a non-numeric value
		// makes start throw.
		TreeMap<Integer, Element> ordered = new TreeMap<Integer, Element>();
		for (int i = 0; i < servlets.getLength(); i++) {
			Element s = (Element) servlets.item(i);
			// Servlets of other packages, and those without load-on-startup, are not started.
			if (text(s, "servlet-class").startsWith("com.brinorix.") && !text(s, "load-on-startup").isEmpty()) {
				ordered.put(Integer.valueOf(text(s, "load-on-startup")), s);
			}
		}
		for (Element s : ordered.values()) {
			Map<String, String> params = new HashMap<String, String>();
			// The search covers every element nested in this servlet, so only its own init-params
			// are read.
			NodeList ps = s.getElementsByTagName("init-param");
			for (int i = 0; i < ps.getLength(); i++) {
				Element p = (Element) ps.item(i);
				params.put(text(p, "param-name"), text(p, "param-value"));
			}
			// Overrides go to every servlet, replacing same-named params and adding ones a servlet
			// did not declare.
			params.putAll(overrides);
			Servlet servlet = (Servlet) Class.forName(text(s, "servlet-class")).getDeclaredConstructor().newInstance();
			servlet.init(config(text(s, "servlet-name"), params));
			// A servlet whose init throws is not added, so stop never destroys it, and start ends
			// with that exception, leaving later servlets unstarted.
			started.add(0, servlet);
		}
	}

	/** Destroys the started servlets, last started first. */
	public void stop() {
		for (Servlet s : started) {
			s.destroy();
		}
		// Clearing the list lets start run again without destroying the same servlets twice.
		started.clear();
	}

	private ServletConfig config(String name, Map<String, String> params) {
		return (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ServletConfig.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getInitParameter": return params.get(args[0]);
				case "getInitParameterNames": return Collections.enumeration(params.keySet());
				case "getServletContext": return context;
				case "getServletName": return name;
				default: return null;
				}
			});
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		// Returns the trimmed text of the first matching descendant, or an empty string when there
		// is none.
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}
}
