package com.brinorix.web.form;

import java.sql.Date;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Used for uploading a licence to the server.
 * 
 * The action property holds the value of the submit button that was pressed.
 */
public final class LicenceUploadForm extends ActionForm
{
	/** Identify the version of this file in the repository */
	private static final String versionId = "$Id$";
	
	//Initialize log
	private static Category logger = Category.getInstance( LicenceUploadForm.class.getName() );
	
	/** Current request type */
	private String action = null;
	/** Used to transfer a file from the form to a servlet */
	private FormFile licenceFile = null;
	/** used to hold the licence file binary data */
	private byte[] data = null;
	/** Used to transfer the expiration date back from an upload request */
	private Date expiration = null;
	
	/** Getters / Setters */
	public String getAction() 
	{
		// The upload action treats null as a new browse request. Otherwise it matches "upload",
		// "confirm", "clearFile" or "cancel".
		return action;
	}
	public void setAction( String action ) 
	{
		this.action = action;
	}
	public FormFile getLicenceFile() 
	{
		return licenceFile;
	}
	public void setLicenceFile( FormFile licenceFile ) 
	{
		this.licenceFile = licenceFile;
	}
	public byte[] getData() 
	{
		// Holds either the raw upload or the license.lic entry from a jar. It is set to null
		// whenever the file is cleared or rejected.
		return data;
	}
	public void setData( byte[] data ) 
	{
		this.data = data;
	}
	public Date getExpiration() 
	{
		// Set only after a licence passes the check with a readable expiry.
		return expiration;
	}
	public void setExpiration( Date expiration ) 
	{
		this.expiration = expiration;
	}
}
