/*
 * Lets an administrator choose which FIELDCATEGORY reference codes belong to the view category
 * held in the session's MIForm. Two TreeMaps keyed by upper-cased code, one for assigned
 * categories and one for the rest, live on the session RefCodeForm. Initial load builds both from
 * the organisation cache. "add" creates a category at once, while addValue and removeValue move
 * entries between the maps; removeValue refuses categories used by report field templates of the
 * current view. saveCategories then persists the assignment and forwards to "submit".
 */
package com.brinorix.web.action;

import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.manager.ReportFieldTemplateManager;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.process.OrgRefCodeProcess;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.OrgCache;
import com.brinorix.web.form.RefCodeForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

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
 * This action will be used for editing the field categories
 * of a view category.
 ***/
public final class RefCodesEditAction
    extends Action {

    // ----------------------------------------------------- Instance Variables
    private static final String cvsRevision =
        "$Id: RefCodesEditAction.java,v 1.14 2013/12/11 00:58:23 jsmith Exp $";

    /**
     * Logging context for this class.
     */
    static Category logger =
		Category.getInstance (RefCodesEditAction.class.getName ());


    
    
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
		
		logger.info("RefCodesEditAction entered");
		SessionBean sb = (SessionBean) session.getAttribute("SessionData");
		if (sb == null) {
            sb = new SessionBean();
        }

        // Check if still logged on
		String forward = AuthUtil.checkLogonPopup(sb, request, false);
		if (forward != null) {
            saveErrors(request, sb.getErrors());
            return (new ActionForward(forward, true));
        }
        
        RefCodeForm rf = (RefCodeForm) form; // The session state attribute
		// MIForm supplies the view category code and view id through getRvb, so it must already be
		// in the session.
		MIForm mif = (MIForm) session.getAttribute("MIForm");

		String action = request.getParameter("action");
        logger.debug("Action: " + action);

        ActionErrors errors     = null; // return variable

		OrgCache oc = null;
		try
		{
			// Without the cache nothing can be listed, so failure ends the request here.
			oc = OrgCache.getInstance();
		} catch (Exception e)
		{
			logger.error(e);
			e.printStackTrace();
			errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process"));
			saveErrors(request, errors);
			return (mapping.findForward("failure"));
		}

		if (action == null) {
            // A fresh form replaces any earlier one in the session, discarding unsaved moves.
            rf = new RefCodeForm();
            session.setAttribute("RefCodeForm", rf);

            rf.setIpOrg(sb.getPersonSearchIpOrg());
            ArrayList list = null;
            list = oc.getOrgRefCodes(sb.getPersonSearchIpOrg(), "FIELDCATEGORY");

            TreeMap columnOut = new TreeMap();
            ArrayList orgRltshpList = null;

            RefCodeUtilBean rcub = null;

            // Every FIELDCATEGORY starts in the out map, keyed by value2 in upper case, so the
            // TreeMap orders keys alphabetically and a later code with the same upper-cased key
            // replaces an earlier one.
            for (int i=0; i<list.size(); i++) {
                rcub = (RefCodeUtilBean)list.get(i);
                columnOut.put(rcub.getValue2().toUpperCase(),rcub);
            }

            // PRIMARY relationships from this VIEWCATEGORY code to FIELDCATEGORY codes give the
            // categories already assigned.
            orgRltshpList = oc.getOrgRltshpList(sb.getPersonSearchIpOrg(),
                    "PRIMARY", "VIEWCATEGORY", mif.getRvb().getCategoryCode(), "FIELDCATEGORY");

            TreeMap columnIn = new TreeMap();
            for (int i=0; i<orgRltshpList.size(); i++) {
                rcub = (RefCodeUtilBean)orgRltshpList.get(i);
                // Removing each assigned category from the out map keeps every category in exactly
                // one of the two maps.
                columnIn.put(rcub.getValue2().toUpperCase(), rcub);
                //take it off the out list if it's on the in list
                columnOut.remove(rcub.getValue2().toUpperCase());
            }

            rf.setColumnListIn(columnIn);
            rf.setColumnListOut(columnOut);

            action = "success";

        } else if (action.equals("add")) {
            //get list of drop down options
            ArrayList list = null;
            list = oc.getOrgRefCodes(sb.getPersonSearchIpOrg(), "FIELDCATEGORY");

            RefCodeUtilBean rcub = null;
            boolean exists = false;
            for (int i=0; i<list.size(); i++) {
                rcub = (RefCodeUtilBean)list.get(i);
                // The new name is compared, case-sensitively, with each existing code's value3; a
                // match quietly does nothing and shows no message.
                if (rf.getNewCategory().equals(rcub.getValue3())) {
                    exists = true;
                }
            }

            if (exists==false) {
                // The new category is saved right away, unlike the moves, which wait for
                // saveCategories.
                errors = OrgRefCodeProcess.saveViewCat(rf, sb.getPersonSearchIpOrg(), rf.getNewCategory(), rf.getNewCategory(), "FIELDCATEGORY");
                if ( null != errors ) {
                    saveErrors( request, errors );
                    return ( mapping.findForward("failure"));
                }
                rcub = new RefCodeUtilBean("FIELDCATEGORY", rf.getRefCodeKey(), rf.getNewCategory());
                // The new category goes straight into the assigned map under its upper-cased
                // value2.
                rf.getColumnListIn().put(rcub.getValue2().toUpperCase(),rcub);
                rf.setNewCategory("");
            }

            action = "success";
        } else if (action.equals("addValue")) {
            String values[] = rf.getCatOptions();

            for (int i=0; i<values.length; i++) {
                //take it off the out list and put it on the in list
                rf.getColumnListIn().put(values[i].toUpperCase(), rf.getColumnListOut().remove(values[i].toUpperCase()));
            }

            rf.setCatOptions(null);
            action = "success";

        } else if (action.equals("removeValue")) {
            String values[] = rf.getCatValues();

			ReportFieldTemplateManager rftm2 = new ReportFieldTemplateManager();
            ArrayList list = null;
            rf.setCategoriesNotRemoved(null);
            // Flags and the blocked list are reset so the page reports only this request's
            // outcome.
            rf.setCatRemove(false);
            rf.setCatNotRemoved(false);
            Integer viewId = mif.getRvb().getViewId();
            
            for (int i=0; i<values.length; i++) {
                //see if field category used in any active rft
                list = new ArrayList();
				try
				{
					// Checks for report field templates that use the category within the current
					// view.
					list = rftm2.getReportFieldTemplates(null, values[i], viewId);
				} catch (Exception e)
				{
					logger.error("Unable to check field category usage for " + values[i], e);
					// A failed lookup adds the value, making the list non-empty, so the category
					// is treated as in use and stays assigned.
					list.add(values[i]);
				}
                
                // In-use categories are reported by their description; the others move back to the
                // out map and set catRemove.
                if (list.size() > 0) {
                    //add to categoriesNotRemoved
                    rf.setCatNotRemoved(true);
                    rf.getCategoriesNotRemoved().add(oc.getOrgRefCodeDesc(sb.getPersonSearchIpOrg(), "FIELDCATEGORY", values[i]));
                } else {
                    //take it off the in list and put it on the out list
                    rf.getColumnListOut().put(values[i].toUpperCase(),rf.getColumnListIn().remove(values[i].toUpperCase()));
                    rf.setCatRemove(true);
                }
            }
            rf.setCatValues(null);
            action = "success";

        } else if (action.equals("saveCategories")) {

            // Writes the assigned map for the current view category; a non-null result means the
            // save failed.
            errors = MIAdminProcess.saveFieldCategories(rf, mif.getRvb().getCategoryCode());
            if ( null != errors ) {
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }

            // Success uses the "submit" forward instead of "success", so a save leads to a
            // different page from the list edits.
            action = "submit";
        }

        // Forward control to the specified success URI
		logger.info("RefCodesEditAction exiting with action: " + action);

        return (mapping.findForward(action));

    }
}
