/*
 * Drives a screen for editing one reference type's codes and their sort order, keeping every
 * pending change in a session-held RefCodeForm between requests. A request with no "action"
 * parameter checks the type code, organisation and description parameters, loads the codes through
 * OrgRefCodeProcess and sorts them by screen sort order, then short description. Later requests
 * edit, add, update, mark for deletion or page through that in-memory list. Deletions only set a
 * change status on the bean, and nothing is written until "submit" calls saveRefCodes. The value
 * left in action at the end of each branch is also the forward name.
 */
package com.brinorix.web.action;

import com.brinorix.data.EntityBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.manager.ReportViewManager;
import com.brinorix.process.OrgRefCodeProcess;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilArray;
import com.brinorix.util.UtilComparator;
import com.brinorix.util.UtilString;
import com.brinorix.web.form.RefCodeForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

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
 * This action will be used for editing the ref codes and its
 * sort orders.
 ***/
public final class OrgRefCodesEditAction
    extends Action {

    // ----------------------------------------------------- Instance Variables
    private static final String cvsRevision =
        "$Id: OrgRefCodesEditAction.java,v 1.10 2013/12/11 00:58:23 jsmith Exp $";

    static Category logger = Category.getInstance(
        OrgRefCodesEditAction.class.getName());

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
        ActionErrors errors     = null; // return variable
        // The session carries both SessionData and the RefCodeForm from one request to the next.
        HttpSession session = request.getSession();

        logger.info("OrgRefCodesEditAction entered");
        // Without SessionData a blank SessionBean stands in, so later getPersonSearchIpOrg calls
        // read a fresh bean instead of failing here.
        SessionBean sb = (SessionBean) session.getAttribute("SessionData");
        if (sb == null) {
            sb = new SessionBean();
        }
        OrgCache oc = null;
        try {
            oc = OrgCache.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        RefCodeForm rf = (RefCodeForm) form; // The session state attribute
        // The action parameter picks the branch; subAction is read only by editField, which treats
        // it as a list index.
        String action = request.getParameter("action");
        String param = request.getParameter("subAction");
        logger.debug("Action: " + action);

        // Initial load: a fresh form replaces whatever Struts supplied and is stored as
        // "RefCodeForm" so that later requests work on the same list.
        if (action == null) {
            rf = new RefCodeForm();
            session.setAttribute("RefCodeForm", rf);
            String parentTypeCode = request.getParameter("ParentRefType");
            String typeCode = request.getParameter("RefTypeCode");
            // A missing or blank type code fails at once with the generic error.process message,
            // before any other parameter is examined.
            if (typeCode == null || typeCode.trim().length() == 0) {
                logger.error("RefTypeCode not specified");
                errors = new ActionErrors();
                errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process") );
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }

            // Check if it is a description of a reference type that we want to modify
            if ("REPORTREFTYPE".equals(parentTypeCode)) {
                // When the parent is REPORTREFTYPE, the type's current description is read from
                // the cache for the search organisation so it can be edited; submit later compares
                // the edited text with this cached value.
                String refDesc = oc.getOrgRefCodeDesc(sb.getPersonSearchIpOrg(), "REPORTREFTYPE", typeCode);
                logger.debug("Loading " + refDesc + " for editing..");
                rf.setParentRefTypeCode(parentTypeCode);
                rf.setRefShortDesc(refDesc);
            }
            Integer ipOrg = null;
            // Any parse failure, such as a missing or non-numeric ipOrg, is swallowed and leaves
            // null. For example "abc" throws NumberFormatException, ipOrg stays null, and the
            // check below returns failure.
            try {
                ipOrg = Integer.valueOf(request.getParameter("ipOrg"));
            } catch (Exception ex) {
            }
            // Both a missing organisation and Const.ZERO are rejected.
            if (ipOrg == null || Const.ZERO.equals(ipOrg)) {
                logger.error("IpOrg not specified");
                errors = new ActionErrors();
                errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process") );
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }
            String typeDesc = request.getParameter("typeDesc");
            if (typeDesc == null || typeDesc.trim().length() == 0) {
                logger.error("typeDesc not specified");
                errors = new ActionErrors();
                errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process") );
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }
            // Only the text "true", in any case, turns these on; absence or any other value means
            // false.
            boolean showCodes = "true".equalsIgnoreCase(request.getParameter("showCodes"));
            boolean showSort = "true".equalsIgnoreCase(request.getParameter("showSort"));

            rf.setTypeDesc(UtilString.URLDecode(typeDesc)); // must be decoded
            rf.setRefType(typeCode);
            rf.setIpOrg(ipOrg);
            rf.setShowCodes(showCodes);
            rf.setShowSort(showSort);
            // A fresh load starts the page scrolled to the top.
            rf.setScrolly(0);

            // loadRefCodes fills the form's list; a non-null result means the load failed.
            errors = OrgRefCodeProcess.loadRefCodes(rf);
            if ( null != errors ) {
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }

            // Sort array of ref code beans by order, shortdesc
            Object[] objArr = null;
            objArr = rf.getRefList().toArray();
            // Sorts on ScreenSortOrder first and ShortDescription second. The list is rebuilt as a
            // new ArrayList because Arrays.asList is fixed-size, and a later "add" on it would
            // throw UnsupportedOperationException.
            UtilArray.sortArray(objArr,new UtilComparator(new String[] {"ScreenSortOrder", "ShortDescription"},
                                                          new byte[] {0, 0},
                                                          new String[] {null, null}));
            rf.setRefList(new ArrayList(Arrays.asList(objArr)));
            action = "success";

        } else if (action.equals("edit") || action.equals("editField")) {
            int index;
            if (action.equals("editField")) {
                // editField takes the row index straight from subAction; a non-numeric value
                // throws NumberFormatException out of execute.
                index = Integer.parseInt(param);
            } else {
                // Plain edit uses only the first ticked row: chk {"3","5"} edits row 3.
                String[] chk = rf.getChk();
                if (chk == null || chk.length == 0) {
                    errors = new ActionErrors();
                    errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.noselection"));
                    saveErrors( request, errors );
                    // An empty selection goes back to the "success" page with a message, not to
                    // failure, so the user stays on the list.
                    return ( mapping.findForward("success"));
                }
                index = Integer.parseInt(chk[0]);
            }
            // A duplicate is edited so that changes do not touch the listed bean until update
            // writes the copy back at index getEdit().
            rf.setRef(((OrgReferenceCodeDescBean) rf.getRefList().get(index)).duplicate());
            rf.setEdit(index);
            action = "success";
        } else if (action.equals("clear")) {
            rf.setRef(null);
            // An edit index of -1 means no row is being edited.
            rf.setEdit(-1);
            rf.setChk(null);
            action = "success";
        } else if (action.equals("delete")) {
            String[] chk = rf.getChk();
            if (chk == null || chk.length == 0) {
                errors = new ActionErrors();
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.noselection"));
                saveErrors( request, errors );
                return ( mapping.findForward("success"));
            } else {
                int index;

                ArrayList list = null;
                // The not-removed list and flag are reset first, so the message names only codes
                // blocked by this request.
                rf.setCategoriesNotRemoved(null);
                rf.setCatNotRemoved(false);
                // Each selected code is checked as a view category: a code used by any view is
                // kept.
                ReportViewManager rvm = new ReportViewManager();

                //get user selection
                for (int iChk = 0; iChk<chk.length; iChk++) {
                    // Indexes refer to positions in the current, already sorted list.
                    index = Integer.parseInt(chk[iChk]);
                    //get value from position
                    OrgReferenceCodeDescBean orcdb = (OrgReferenceCodeDescBean) rf.getRefList().get(index);
                    list = new ArrayList();
                    //see if view category used in any active view
                    try {
                        list = rvm.getViewsInViewCategory(null, orcdb.getRefCode());
                    } catch (Exception e) {
                        // A failed lookup adds the bean itself, making the list non-empty, so the
                        // code counts as in use and is kept, not deleted.
                        logger.error("Unable to check view category usage for " + orcdb.getRefCode(), e);
                        list.add(orcdb);
                    }
                    // A non-empty result means the code is in use: its short description is
                    // recorded for the message. Otherwise it is only marked EB_DELETE and stays in
                    // the list until submit saves it.
                    if (list.size() > 0) {
                        //add to categoriesNotRemoved
                        rf.getCategoriesNotRemoved().add(orcdb.getShortDescription());
                        rf.setCatNotRemoved(true);
                    } else {
                        // mark for deletion
                        orcdb.setEBChangeStat(EntityBean.EB_DELETE);
                    }
                }
                // Selection and edit state are cleared so the next page shows no row in progress.
                rf.setRef(null);
                rf.setEdit(-1);
                rf.setChk(null);
                action = "success";
            }
        } else if (action.equals("add")||action.equals("update")) {
            if (action.equals("add")) {
                //if show codes, check for dups first
                if (rf.isShowCodes()) {
                    OrgReferenceCodeDescBean calc = null;
                    Iterator  it = rf.getRefList().iterator();
                    //duplicate check
                    while (it.hasNext()) {
                        calc = (OrgReferenceCodeDescBean) it.next();
                        // Beans already marked for deletion are skipped, so a deleted code can be
                        // added again. The match ignores case and trims the new code: "ABC "
                        // matches an existing "abc".
                        if ((calc.getEBChangeStat() != EntityBean.EB_DELETE) && calc.getRefCode().equalsIgnoreCase(rf.getRef().getRefCode().trim())) {
                            errors = new ActionErrors();
                            errors.add( ActionErrors.GLOBAL_MESSAGE, new ActionError("error.referencecode.duplicate") );
                            saveErrors( request, errors );
                            // A duplicate returns to the list page with the form unchanged.
                            return ( mapping.findForward("success") );
                        }
                    }
                }
                OrgReferenceCodeDescBean orcdb = rf.getRef();
                //set default language code to english
                orcdb.setLanguageCode("EN");
                // New beans are appended and then placed by the re-sort below.
                rf.getRefList().add(orcdb);
            } else {
                // Update writes the edited copy back at the index saved by edit or editField.
                rf.getRefList().set(rf.getEdit(), rf.getRef());
            }
            //Sort array of ref code beans by order, shortdesc
            Object[] objArr = null;
            // Re-sorting after both add and update makes a changed sort order or description move
            // the row at once.
            objArr = rf.getRefList().toArray();
            UtilArray.sortArray(objArr,new UtilComparator(new String[] {"ScreenSortOrder", "ShortDescription"},
                                                          new byte[] {0, 0},
                                                          new String[] {null, null}));
            rf.setRefList(new ArrayList(Arrays.asList(objArr)));
            rf.setRef(null);
            rf.setChk(null);
            rf.setEdit(-1);
            action = "success";
        } else if (action.equals("back")) {
            // Back paging: start is first clamped into 0..size-1, moved back one page, then
            // clamped again. With 25 rows and a page size of 10, start 12 becomes 2 and start 5
            // becomes 0. An empty list clamps to -1 and then to 0.
            int newStart = rf.getStart();
            int size = rf.getRefList().size();
            if (newStart >= size) {
                newStart = size - 1;
            }
            if (newStart < 0) {
                newStart = 0;
            }
            newStart = newStart - rf.getSize();
            if (newStart >= size) {
                newStart = size - 1;
            }
            if (newStart < 0) {
                newStart = 0;
            }
            rf.setStart(newStart);
            action = "success";
        } else if (action.equals("forward")) {
            // Forward paging uses the same clamping: with 25 rows and a page size of 10, start 10
            // becomes 20, and start 20 becomes 30, then clamps to 24.
            int newStart = rf.getStart();
            int size = rf.getRefList().size();
            if (newStart >= size) {
                newStart = size - 1;
            }
            if (newStart < 0) {
                newStart = 0;
            }
            newStart = newStart + rf.getSize();
            if (newStart >= size) {
                newStart = size - 1;
            }
            if (newStart < 0) {
                newStart = 0;
            }
            rf.setStart(newStart);
            action = "success";
        } else if (action.equals("cancel")) {
            // Cancel drops the form stored under the mapping's name; action stays "cancel", which
            // is then used as the forward name.
            session.removeAttribute(mapping.getName());
        } else if (action.equals("submit")) {
            // The type description is written only when the parent is REPORTREFTYPE and the edited
            // text differs from the cached value.
            if ("REPORTREFTYPE".equals(rf.getParentRefTypeCode()) &&
                    !oc.getOrgRefCodeDesc(sb.getPersonSearchIpOrg(), "REPORTREFTYPE", rf.getRefType()).equals(rf.getRefShortDesc())) {
                // Modify description of reference type code if need to
                OrgRefCodeProcess.modifyRefTypeCodeDescription(rf);
            }
            // saveRefCodes persists the whole list, including the beans marked EB_DELETE.
            errors = OrgRefCodeProcess.saveRefCodes(rf);
            if ( null != errors ) {
                saveErrors( request, errors );
                return ( mapping.findForward("failure"));
            }
        }

        // Forward control to the specified success URI
        logger.info("OrgRefCodesEditAction exiting with action: " + action);

        // The forward is named after the final action value, such as "success", "cancel" or
        // "submit"; any other action text is passed through unchanged as the forward name.
        return (mapping.findForward(action));

    }
}
