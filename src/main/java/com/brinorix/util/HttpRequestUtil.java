/*
 * Sends an HTTP GET or POST request built from a parameter map and returns the response body as
 * text. `send` encodes the parameters once. It appends them to the URL for GET, or writes them as
 * the body for any other method through `writeRequestBody`. `readResponse` then gathers the reply,
 * or a status summary if reading fails, and the connection is disconnected in a finally block
 * after either outcome.
 */
package com.brinorix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

public class HttpRequestUtil {
	
	private static final Logger logger = Logger.getLogger(HttpRequestUtil.class.getName());
	
	/**
	 * `parameters` and `headers` must be non-null, since both are iterated. If `redirect` is true,
	 * the opened connection is cast to `HttpsURLConnection`.
	 */
	public static String send(String endpoint, String method, HashMap<String, String> headers, HashMap<String,String> parameters, boolean redirect) throws IOException {
		StringBuilder buffer = null;
		HttpURLConnection connection = null;

		try 
		{
			// create a buffer.
			buffer = new StringBuilder();
		    Iterator iterator = parameters.keySet().iterator();
		    while(iterator.hasNext()) {
		        String key = (String) iterator.next();
		        // Keys are appended as given and values URL-encoded, with a trailing '&'; {a=1, b=2} gives
		        // "a=1&b=2&".
		        buffer.append(key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8") + "&");

		    }
		    
		    // A null, empty or unrecognised method falls back to GET, so "PUT" is sent as GET with
		    // the parameters in the URL.
		    if (UtilString.isNullOrEmpty(method) || (! ("POST".equals(method) || "GET".equals(method)))) {
		    	method = "GET";
		    }
			
			if ("GET".equals(method)) {
				if ('?' != endpoint.charAt(endpoint.length() -1)) {
					endpoint += '?';
				}
				endpoint += buffer.toString();
			}
			// open a connection
			logger.debug("HttpRequest to: " + endpoint);
			URL resource = new URL(endpoint);
			if (redirect)
				connection = (HttpsURLConnection)resource.openConnection();
			else
				connection = (HttpURLConnection)resource.openConnection();
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			
			//set the request headers
			Iterator headerIt=headers.keySet().iterator();
			while(headerIt.hasNext()) {
				String key = (String) headerIt.next();
				connection.setRequestProperty(key, headers.get(key));
			}
		    
			// Only POST gets output enabled and a Content-Length, which is the buffer's character
			// count.
			if (!"GET".equals(method)) {
				connection.setDoOutput(true);
			    if(!(UtilString.isNullOrEmpty(buffer.toString()))) {
			    	connection.setRequestProperty("Content-Length", Integer.toString(buffer.length()));
			    }
			}
			
			//write the buffer as the request body
			writeRequestBody(connection, buffer.toString());
			
			//get the response
			String response = readResponse(connection);
			
			return response;
			
		} catch (MalformedURLException ex) {
			throw new IOException("Invalid endpoint URL specified.", ex);
		} finally {
			//disconnect if we established some
			if (connection != null) connection.disconnect();
		}
	}
	
    /**
     * Returns true once the body is written. Any `IOException` is swallowed and yields false, so
     * `send` goes on to read the response.
     */
    private static boolean writeRequestBody(HttpURLConnection connection, String body) {

    	BufferedWriter requestWriter = null;
    	try
    	{
    		requestWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
    		requestWriter.write(body);
    		requestWriter.flush();
    		requestWriter.close();
    		return true;
    	} catch (IOException e) { /* ignore */ }    	
    	return false;
	}

	/**
	 * Each line read gets the platform line separator appended, so the result ends with one.
	 */
	private static String readResponse(HttpURLConnection connection) throws IOException {
	    try {
	       	StringBuilder response = new StringBuilder();
	    	BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    	String responseLine = "";
	    	
	    	while((responseLine = responseReader.readLine()) != null) {
	    		response.append(responseLine + System.getProperty("line.separator"));
	    	}
	    	
	    	return response.toString();
	    } catch (IOException e) {
	    	try {
				// When the body cannot be read but a status is known, a summary string is returned
				// instead, such as "{error: 404, message: Not Found}".
				return "{error: " + connection.getResponseCode() + ", message: " + connection.getResponseMessage()+ "}";
			} catch (IOException e2) {
				// No status either (the host refused the connection or cannot be reached).
				throw e2;
			}
	    }
    }
	
}
