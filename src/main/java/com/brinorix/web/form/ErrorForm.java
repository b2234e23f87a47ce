package com.brinorix.web.form;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionForm;

/**
 * Suport variables for Error Form
 */
public final class ErrorForm extends ActionForm 
{
	/** Identify the version of this file in the repository */
	private static final String versionId = "$Id$";
	
	//Initialize log
	private static Category logger = Category.getInstance( ErrorForm.class.getName() );
	/** Request attribute names and values */
	private Map requestAttributes = null;
	private String emailResult = null;
	
/******************************************************************************
 * Getters / Setters
 */
	/**
	 * Used for the HttpSession/HttpRequest attributes
	 * @return Map with the attribute names and values
	 */
	public Map getRequestAttributes() 
	{
		// Created on first use so callers can add entries without a null check. After
		// setRequestAttributes(null), the next get returns a new empty map.
		if ( requestAttributes == null )
		{
			requestAttributes = new HashMap();
		}
		return (requestAttributes);
	}
	/**
	 * Set new requestAttributes
	 * @param requestAttributes
	 */
	public void setRequestAttributes( Map requestAttributes ) 
	{
		this.requestAttributes = requestAttributes;
	}
	public String getEmailResult() 
	{
		return emailResult;
	}
	public void setEmailResult( String emailResult ) 
	{
		this.emailResult = emailResult;
	}
}
