/*
 * Builds a Jasper PageContext on reflection proxies of a servlet, its config and context, a
 * request and a response. The context and request keep attributes in plain maps. The response's
 * writer writes into a StringWriter that output() reads after flushing the page's buffered writer.
 * Tag tests create one TagPage, put beans into its scopes, run tags, and compare the growing
 * output.
 */
package com.brinorix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspFactoryImpl;

/**
 * Test support: a JSP page context (Jasper's) on a request and a servlet context that only keep
 * attributes, for running a tag handler outside a container and reading what it wrote.
 */
public final class TagPage {

	/**
	 * Collects everything the response writer receives.
	 */
	private final StringWriter written = new StringWriter();
	public final PageContext pageContext;

	public TagPage() {
		Map<String, Object> application = new HashMap<String, Object>();
		Map<String, Object> request = new HashMap<String, Object>();
		PrintWriter writer = new PrintWriter(written);
		// The chain from servlet to config to context lets the factory reach the application
		// attribute map through getServletConfig().getServletContext().
		ServletContext context = proxy(ServletContext.class, application, null);
		ServletConfig config = proxy(ServletConfig.class, null, context);
		Servlet servlet = proxy(Servlet.class, null, config);
		// No error page, no session, a 65536-character buffer and autoflush; because output is
		// buffered, output() must flush before reading.
		pageContext = new JspFactoryImpl().getPageContext(servlet, proxy(HttpServletRequest.class, request, null),
			proxy(HttpServletResponse.class, null, writer), null, false, 65536, true);
	}

	/** What the tags wrote so far */
	public String output() throws Exception {
		// Without this flush, text still held in the page's buffer would be missing from the
		// result.
		pageContext.getOut().flush();
		return written.toString();
	}

	/** An object of type that keeps attributes in a map and answers getters with the given value or a default */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> attributes, Object answer) {
		return (T) Proxy.newProxyInstance(TagPage.class.getClassLoader(), new Class[] { type }, (p, method, args) -> {
			switch (method.getName()) {
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "removeAttribute": attributes.remove(args[0]); return null;
			case "getAttributeNames": return Collections.enumeration(attributes.keySet());
			// The one forwarding answer passed to proxy(): the next object in the chain, or the
			// response's writer.
			case "getServletContext": case "getServletConfig": case "getWriter": return answer;
			case "getCharacterEncoding": return "UTF-8";
			default:
				Class<?> r = method.getReturnType();
				// Methods with a primitive boolean or int return get false or 0, because returning
				// null there would fail when unboxed; all other methods get null.
				return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
			}
		});
	}
}
