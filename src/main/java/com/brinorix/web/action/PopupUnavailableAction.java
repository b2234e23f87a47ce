/*
 * Picks the explanation page for a popup that cannot be shown, or redirects the browser to an
 * address set by organisation parameters. The mapping path sets a REASON request attribute. Then
 * the POPUPTIMEOUT and POPUPTIMEOUTURL organisation parameters are read: for Const.UNO when there
 * is no session data, or else for the search organisation and then the user's own organisation. A
 * non-blank custom URL leads to a redirect; otherwise the "success" forward is used.
 */
package com.brinorix.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to handle popups that can't be used for any reason.
 ***/
public final class PopupUnavailableAction
    extends Action {

    // ----------------------------------------------------- Instance Variables
    private static final String cvsRevision =
        "$Id: PopupUnavailableAction.java,v 1.3 2010/10/14 04:43:08 mbrown Exp $";

    /**
     * Logging context for this class.
     */
    static Category logger = 
		Category.getInstance (PopupUnavailableAction.class.getName ());;
        

    
    
    // --------------------------------------------------------- Public Methods
    
    
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) 
    
    throws IOException, ServletException {
        
        // Extract attributes we will need
		HttpSession session = request.getSession();
		
		logger.info("PopupUnavailableAction entered");

        // Set request reason for failure
        String reason = null;
        // Paths other than these three leave REASON null; REASON is set even when a custom
        // redirect follows.
        if ("/PopupTimeout".equals (mapping.getPath ())) {
        	reason = "TIMEOUT";
		} else if ("/PopupFunction".equals (mapping.getPath ())) {
			reason = "FUNCTION";
		} else if ("/PopupLicence".equals (mapping.getPath ())) {
			reason = "LICENCE";
        }
        request.setAttribute ("REASON", reason);
		logger.info("PopupUnavailableAction exiting");

		String customUrl = null;
		try
		{
			OrgCache oc = OrgCache.getInstance();
			SessionBean sb = (SessionBean) session.getAttribute("SessionData");
			// Check if need to redirect to some other page
			// User not logged on so check UNO
			if (sb == null)
			{
				String value = oc.getOrgParm(Const.UNO, "POPUPTIMEOUT");
				// Only the exact, case-sensitive value "CUSTOM" triggers a custom location.
				if ("CUSTOM".equals(value))
				{
					// Need to go to custom location
					value = oc.getOrgParm(Const.UNO, "POPUPTIMEOUTURL");
					// A blank or missing URL is ignored, so the standard page is used.
					if (value != null && value.trim().length() > 0)
					{
						customUrl = value;
					}
				}
			}
			// User logged on
			else
			{
				// check session ip org first
				String value = oc.getOrgParm(sb.getPersonSearchIpOrg(), "POPUPTIMEOUT");
				if ("CUSTOM".equals(value))
				{
					// Need to go to custom location
					value = oc.getOrgParm(sb.getPersonSearchIpOrg(), "POPUPTIMEOUTURL");
					if (value != null && value.trim().length() > 0)
					{
						customUrl = value;
					}
				}
				// Check org as well
				else if (!sb.getPersonSearchIpOrg().equals(sb.getOrgBean().getIpOrg()))
				{
					// check the user's own org
					value = oc.getOrgParm(sb.getOrgBean().getIpOrg(), "POPUPTIMEOUT");
					if ("CUSTOM".equals(value))
					{
						// Need to go to custom location
						value = oc.getOrgParm(sb.getOrgBean().getIpOrg(), "POPUPTIMEOUTURL");
						if (value != null && value.trim().length() > 0)
						{
							customUrl = value;
						}
					}
				}
			}
		} catch (Exception e)
		{
			// Omit logging - use standard page
		}
        
        // Check if need to redirect
		if (customUrl != null)
		{
			// The second argument asks for a browser redirect, so the REASON request attribute
			// does not reach the custom page.
			return (new ActionForward(customUrl, true));
		}
		else
		{
			return (mapping.findForward("success"));
		}
    }
}
