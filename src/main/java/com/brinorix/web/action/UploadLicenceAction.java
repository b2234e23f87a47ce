package com.brinorix.web.action;

import com.brinorix.process.LicenceCheckProcess;
import com.brinorix.util.LicenceControl;
import com.brinorix.util.UtilAddress;
import com.brinorix.util.UtilString;
import com.brinorix.web.form.LicenceUploadForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles uploading, checking and confirming a new licence file.
 * Uploads are only accepted from a local address.
 */
public final class UploadLicenceAction extends Action
{
	/** Identify the version of this file in the repository */
	private static final String versionId = "$Id$";
	
	//Initialize log
	private static Category logger = Category.getInstance( UploadLicenceAction.class.getName() );
	
	/**
	 * Struts entry point. Non-local callers are turned away first. The form action then picks the
	 * step: null gives a fresh page, "upload" reads and checks a licence and shows its expiry,
	 * "confirm" stores it and reloads the licence control, and "clearFile" or "cancel" drop the
	 * selection. Every return path saves a new token, so the next submit passes the token check.
	 */
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
	{
		HttpSession mySession = request.getSession();
		logger.info( "Upload Licence Action entered" );
		boolean addressLocal = false;
		try
		{
			// Any exception leaves addressLocal false, so a failed comparison is refused rather
			// than let through.
			addressLocal = UtilAddress.isAddressLocal( request.getRemoteAddr(), true );
		}
		catch( Exception e )
		{
			//Failed to equate ip addresses
			logger.debug( "Unable to equate addresses, treating address as remote.." );
		}
		if ( !addressLocal )
		{
			//Forward control to the specified failure URI
			ActionErrors myErrors = new ActionErrors();
			myErrors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.licence.update" ) );
			saveErrors( request, myErrors );
			saveToken( request );
			return ( mapping.findForward( "failure" ) );
		}
		//Check the transaction token
		if ( !isTokenValid( request ) )
		{
			//Handle the folowing actions 'forward', 'back', or 'refresh'
			mySession.setAttribute( "LicenceUploadForm", new LicenceUploadForm() );
			// Reset before save replaces the stale token. A back, refresh or replayed submit then
			// lands on a fresh empty form instead of repeating an upload or confirm.
			resetToken( request );
			saveToken( request );
			return ( mapping.findForward( "success" ) );
		}
//Setup variables
		LicenceUploadForm myForm = (LicenceUploadForm)form;
		String fwd = myForm.getAction();
//		Processing Actions (Switch)
		if( fwd == null )
		{
			//New browse request
			mySession.setAttribute( "LicenceUploadForm", new LicenceUploadForm() );
			fwd = "success";
		}
		else if ( fwd.equals( "upload" ) ) //NOI18N
		{
			// A null file, a null name or an empty name all count as no file chosen. This is
			// reported on the same page, not the failure page.
			if ( myForm.getLicenceFile() == null || myForm.getLicenceFile().getFileName() == null || myForm.getLicenceFile().getFileName().length() == 0 )
			{
				//No file entered
	    		//Forward control to the specified failure URI
	    		ActionErrors myErrors = new ActionErrors();
	    		myErrors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.missing.field" ) );
	    		saveErrors( request, myErrors );
	    		saveToken( request );
				return ( mapping.findForward( "success" ) );
			}
			// The extension check ignores case, so "LICENCE.JAR" and "licence.jar" are both
			// unpacked. Any other name is taken as the raw licence bytes.
			if ( myForm.getLicenceFile().getFileName().toUpperCase().endsWith( ".JAR" ) )
			{
				//It's an uploaded jarfile, transfer it into a temporary file, then inpsect 
				File myFile = File.createTempFile( "licence", ".jar" );
				try
				{
					//Copy jarfile into temp file
					copyStream( myForm.getLicenceFile().getInputStream(), new FileOutputStream( myFile ) );
					//Open jarfile and extract licence
					JarFile jarFile = new JarFile( myFile );
					// The licence must be a jar entry named exactly "license.lic". The finally
					// block still deletes the temp file on this early return.
					ZipEntry entry = jarFile.getEntry( "license.lic" );
					if ( entry == null )
					{
			    		//Forward control to the specified failure URI
			    		ActionErrors myErrors = new ActionErrors();
			    		myErrors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.licence.invalid" ) );
			    		saveErrors( request, myErrors );
			    		saveToken( request );
						return ( mapping.findForward( "success" ) );
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// copyStream closes the ByteArrayOutputStream, which has no effect on its
					// buffer, so toByteArray below still returns the bytes.
					copyStream( jarFile.getInputStream( entry ), out );
					myForm.setData( out.toByteArray() );
				}
				catch( Exception e )
				{
					// I/O and jar format errors go to the failure page, while licence check
					// problems stay on the upload page.
					logger.error( e );
		    		//Forward control to the specified failure URI
		    		ActionErrors myErrors = new ActionErrors();
		    		myErrors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.process" ) );
		    		saveErrors( request, myErrors );
		    		saveToken( request );
					return ( mapping.findForward( "failure" ) );
				}
				finally
				{
					//Delete the temp file
					if ( myFile != null )
					{
						myFile.delete();
					}
				}
			}
			else
			{
				myForm.setData( myForm.getLicenceFile().getFileData() );
			}
			//Check the licence before storing it so we can let the user
			//know there is a problem without leaving the page
			ArrayList issues = new ArrayList();
			// The Expiration property read below can only have been filled by the isLicenceValid
			// call.
			Properties props = new Properties();
			boolean licenceValid = LicenceCheckProcess.isLicenceValid( myForm.getData(), issues, props );
			//Display the user Expiration date to confirm
			Date expire = null;
			try
			{
				// A missing property or an unparsable date leaves expire null, and the check below
				// rejects that as an invalid licence.
				expire = UtilString.dateValueOf( props.getProperty( "Expiration" ) );
			}
			catch( Exception e )
			{
				//Ignore, a missing or bad date is handled below
			}
			if ( !licenceValid || expire == null )
			{
	    		//Forward control to the specified failure URI
	    		ActionErrors myErrors = new ActionErrors();
	    		myErrors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.licence.invalid" ) );
	    		saveErrors( request, myErrors );
	    		saveToken( request );
	    		// The rejected bytes are dropped from the form so they are not carried into a
	    		// later confirm.
	    		myForm.setLicenceFile( null );
	    		myForm.setData( null );
				return ( mapping.findForward( "success" ) );
			}
			// Data and expiration stay on the form for the confirm step.
			myForm.setExpiration( expire );
			fwd = "success";
		}
		else if ( fwd.equals( "confirm" ) ) //NOI18N
		{
			//Upload the whole file
			ActionErrors myErrors = LicenceCheckProcess.uploadLicence( myForm, null );
			// A null result means the upload reported no errors; any returned errors are shown
			// unchanged.
			if ( myErrors != null )
			{
	    		//Forward control to the specified failure URI
	    		saveErrors( request, myErrors );
	    		saveToken( request );
				return ( mapping.findForward( "failure" ) );
			}
			//Reset LicenceControl for status updates
			try
			{
				//Test to see if the new licence is valid
				if ( !LicenceControl.reset().isValid() )
				{
					// An invalid reloaded licence and an exception from reset end in the same
					// error. uploadLicence has already run by this point.
					throw new Exception( "Licence is invalid" );
				}
			}
			catch( Exception e )
			{
				logger.debug( e );
	    		//Forward control to the specified failure URI
	    		ActionErrors myErrors2 = new ActionErrors();
	    		myErrors2.add( ActionErrors.GLOBAL_MESSAGE, new ActionError( "error.process.licence" ) );
	    		saveErrors( request, myErrors2 );
	    		saveToken( request );
				return ( mapping.findForward( "failure" ) );
			}
			// "done" is reached only when both the upload and the reload succeed.
			fwd = "done";
		}
		else if ( fwd.equals( "clearFile" ) ) //NOI18N
		{
			myForm.setLicenceFile( null );
    		myForm.setData( null );
    		fwd = "success";
		}
		else if ( fwd.equals( "cancel" ) ) //NOI18N
		{
	    	myForm.setLicenceFile( null );
    		myForm.setData( null );
			saveToken( request );
    		// The true flag makes this a redirect to the logoff path, so the browser address
    		// changes.
    		return ( new ActionForward( mapping.findForward( "logoff" ).getPath(), true ) );
		}
		//save a new transaction token
		saveToken( request );
		//Continue processing request
		return ( mapping.findForward( fwd ) );
	}
	/************************************************************************************
	 * Copies the input into the output, then closes the output
	 */
	private static void copyStream(InputStream input, OutputStream output) throws Exception 
	{
		// Reads until read returns -1. The buffer size only sets the chunk size.
		byte buf[] = new byte[32500];
		int len;
		while( (len=input.read( buf )) >= 0 )
		{
			output.write( buf, 0, len );
		}
		// For the temp jar, this close flushes the file before JarFile opens it.
		output.close();
	}
}
