/*
 * Ends a timed-out session and sends the user to a logon page. checkLogon on the session bean, or
 * on a blank bean if none exists, supplies the target; when it returns null, findLogonPage does.
 * The bean is read before the session is invalidated, and its errors are saved to the request so
 * the logon page can still show them.
 */
package com.brinorix.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.util.AuthUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class TimeoutAction extends Action {

    private static final String cvsRevision = "$Id: TimeoutAction.java,v 1.2 2012/02/15 00:52:41 mbrown Exp $";
    
    private static final Logger logger = Logger.getLogger(TimeoutAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        
        HttpSession session = request.getSession();
        logger.info("TimeoutAction entered");
        
        // Check if still logged on
        SessionBean sb = (SessionBean) session.getAttribute("SessionData");
        if (sb == null) {
            sb = new SessionBean();
        }
		String forward = AuthUtil.checkLogon(sb, request);
		if (forward == null)
		{
			forward = AuthUtil.findLogonPage(request);
		}
        // Invalidate session
        session.invalidate();

        // Record messages to display on login page
        saveErrors(request, sb.getErrors());

       	// This forward is not a redirect, so the saved errors stay in the request and reach the
       	// logon page.
       	return (new ActionForward(forward));
    }
    
}
