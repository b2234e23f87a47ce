package com.brinorix.util;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.report.ReportContext;
import com.brinorix.report.ReportContextSessionImpl;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Utility methods to pull relevant data from {@link HttpServletRequest}s.
 */
public class HttpUtils {
    private static final Logger logger = Logger.getLogger(HttpUtils.class);

    /**
     * Try to find a {@link HttpServletRequest} request parameter, with the specified
     * name, and parse it as a {@link Integer}.  If the specified parameter is not found,
     * or the parsing fails, a {@code null} {@link Integer} is returned.
     *
     * @param request        The {@link HttpServletRequest} to search for a request
     *                       parameter in.
     * @param parameterName  The name of the parameter to try and return.
     * @return The parsed request parameter, or {@code null}.
     */
    public static Integer tryParseInteger(HttpServletRequest request, String parameterName) {
        return tryParseInteger(request, parameterName, null);
    }

    /**
     * Try to find a {@link HttpServletRequest} request parameter, with the specified
     * name, and parse it as a {@link Integer}.  If the specified parameter is not found,
     * or the parsing fails, the supplied default {@link Integer} is returned.
     *
     * @param request        The {@link HttpServletRequest} to search for a request
     *                       parameter in.
     * @param parameterName  The name of the parameter to try and return.
     * @param defaultValue   The value to return if it is not possible to parse the
     *                       parameter as an {@link Integer}.  This value can be {@code null}.
     * @return The parsed request parameter, or the specified default {@link Integer}.
     */
    public static Integer tryParseInteger(HttpServletRequest request, String parameterName, Integer defaultValue) {
        Validate.notNull(request, "'request' cannot be null.");
        Validate.notNull(parameterName, "'parameterName' cannot be null.");

        String parameter = request.getParameter(parameterName);
        // An empty parameter is treated the same as a missing one.
        if (null == parameter || 0 == parameter.length()) {
            return defaultValue;
        }
        
        try {
            // "12.5", " 7" and values outside the int range all throw here and yield the default.
            return Integer.valueOf(parameter);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Try to find a {@link HttpServletRequest} request parameter, with the specified
     * name, and parse it as a {@link Double}.  If the specified parameter is not found,
     * or the parsing fails, the supplied default {@link Double} is returned.
     *
     * @param request        The {@link HttpServletRequest} to search for a request
     *                       parameter in.
     * @param parameterName  The name of the parameter to try and return.
     * @param defaultValue   The value to return if it is not possible to parse the
     *                       parameter as a {@link Double}.  This value can be {@code null}.
     * @return The parsed request parameter, or the specified default {@link Double}.
     */
    public static Double tryParseDouble(HttpServletRequest request, String parameterName, Double defaultValue) {
        Validate.notNull(request, "'request' cannot be null.");
        Validate.notNull(parameterName, "'parameterName' cannot be null.");

        String parameter = request.getParameter(parameterName);
        if (null == parameter || 0 == parameter.length()) {
            return defaultValue;
        }
        
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN"
            // and "Infinity".
            return Double.valueOf(parameter);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
    
    /**
    * Try to find a request parameter with the specified name, from a
    * {@link HttpServletRequest}.  If the parameter is not found, the supplied
    * default value is returned.
    *
    * @param request        The {@link HttpServletRequest} to search for a request
    *                       parameter in.
    * @param parameterName  The name of the parameter to try and return.
    * @param defaultValue   The value to return if the specified parameter is not
    *                       found.  This value can be {@code null}.
    * @return The parsed request parameter, or the specified default {@link String}.
    */
    public static String getParameter(HttpServletRequest request, String parameterName, String defaultValue) {
    	Validate.notNull(request, "'request' cannot be null.");
        Validate.notNull(parameterName, "'parameterName' cannot be null.");
        
        String parameter = request.getParameter(parameterName);
        // Unlike the tryParse methods, an empty string is returned as is rather than replaced by
        // the default.
        if (null != parameter) {
            return parameter;
        }
        return defaultValue;
    }

    /**
     * Try to find the requested report ID.  If it is not possible to locate the requested
     * report ID, an {@link ActionErrorsException} will be thrown.
     *
     * @param request The {@link HttpServletRequest} to search for a 'reportId'
     *                parameter.
     * @return The value of the requested report ID, as derived from the
     *       supplied {@link HttpServletRequest}.
     */
    public static Integer getRequestedReportId(HttpServletRequest request) throws ActionErrorsException {
        return getRequestedReportId(request, "reportId");
    }

    /**
     * Try to find the requested report ID, based on the specified request
     * parameter {@link String}.  If it is not possible to locate the requested
     * report ID, an {@link ActionErrorsException} will be thrown.
     *
     * @param request        The {@link HttpServletRequest} to search for the specified
     *                       request parameter.
     * @param parameterName  The {@link String} code that is used to obtain the
     *                       report ID of interest.
     * @return The value of the requested report ID, as derived from the 
     *       supplied {@link HttpServletRequest} and specified paramter name.
     */
    public static Integer getRequestedReportId(HttpServletRequest request, String parameterName) throws ActionErrorsException {
        Validate.notNull(request, "'request' cannot be null.");
        Validate.notNull(parameterName, "'parameterName' cannot be null.");
        
        Integer reportId = tryParseInteger(request, parameterName);
        // null covers a missing, empty or unparsable parameter alike.
        if (null == reportId) {
            logger.debug("'reportId' not specified or invalid.");
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process"));
            throw new ActionErrorsException(errors);
        }
        
        return reportId;
    }
    /**
     * Obtains the current {@link MIForm} instance, for the specified {@link HttpServletRequest}.
     */
    public static MIForm getForm(HttpServletRequest request) {
    	// request.getSession() creates a session if none exists; the result is null when no form
    	// is stored under "MIForm".
    	return (MIForm)request.getSession().getAttribute("MIForm");
    }
    
    /**
     * Obtain a {@link ReportContext}.  If one does not already exist for the given
     * {@link HttpServletRequest} for the requested report, one
     * will be created and added to the {@link ReportContext} {@link Map}.
     *
     * @param request        The {@link HttpServletRequest} to obtain a
     *                       {@link ReportContext} for.
     * @param forReportId    The report ID of the report associated with the
     *                       specified {@link ReportContext}.
     * @return The {@link ReportContext} for the specified {@link HttpServletRequest}.
     */
    public static ReportContext getCreateReportContext(HttpServletRequest request, Integer forReportId) throws ActionErrorsException {
        Validate.notNull(request, "'request' cannot be null.");
        Validate.notNull(forReportId, "'forReport' cannot be null.");
        
        MIForm form = getForm(request);
        SessionBean session = (SessionBean)request.getSession().getAttribute("SessionData");
        
        ReportContext context = null;
        
        //opens a new report.
        if (Boolean.parseBoolean(request.getParameter("openingReport"))) {
        	// Opening a report discards the contexts stored for every earlier report.
        	form.setReportContextMap(null);
        	
        	// Context map keys are the String form of the ID, so every lookup must use toString.
        	String reportId=forReportId.toString();
            ReportWrapperBean rwb = MIReportProcess.loadReport(null, forReportId);
            context = new ReportContextSessionImpl(rwb, request.getRemoteHost(), ReportRunner.RunMode.Report, 
                    session);
            
            form.getReportContextMap().put(reportId,context);
            form.setDisplayReportId(forReportId);
            form.setCurrentRwb(context.getReport());
            
        } else {
        	//the displayed report takes precedence over the requested one
        	if (form.getDisplayReportId()!=null) {
        		// Outside the opening path, a displayed report ID always overrides the ID passed
        		// in.
        		forReportId = form.getDisplayReportId();
        	}
        	
        	String reportId=forReportId.toString();
            context = form.getReportContextMap().get(reportId);
            
            // On a miss, the report is taken from the root's related reports before falling back
            // to a load.
            if (null == context) {
            	ReportWrapperBean rwb = null;
            	ReportWrapperBean rootRwb = form.getCurrentRwb();
            	if (rootRwb !=null)
            	{
            		rootRwb = rootRwb.getRootReport();
            		rwb = rootRwb.getRelatedReports().get(forReportId);
            	}
            	
            	if (rwb == null)
            	{
                	rwb = MIReportProcess.loadReport(null, forReportId);
                	if (rootRwb !=null)
                	{
                		// The loaded report is cached on the root so the next miss for this ID
                		// reuses it.
                		rootRwb.getRelatedReports().put(forReportId,rwb);
                	}
            	}
            	
            	context = new ReportContextSessionImpl(rwb, request.getRemoteHost(), ReportRunner.RunMode.Report, 
                        session);
            	
                form.getReportContextMap().put(reportId,context);          
            }
        }
        return context;
    }

    /**
     * Try to find the requested report ID.  If it is not possible to locate the requested
     * report ID, an {@link ActionErrorsException} will be thrown.
     *
     * @param request The {@link HttpServletRequest} to search for a 'ReportId'
     *                parameter.
     * @return The value of the requested report ID, as derived from the
     *       supplied {@link HttpServletRequest}.
     */
    public static Integer getiPhoneRequestedReportId(HttpServletRequest request) throws ActionErrorsException {
        return getRequestedReportId(request, "ReportId");
    }
    
    /**
     * Do a 'reportcommand' using the data from the current report form, which is in view on the page.
     * This method determines the current report to use from the 'reportId' HTTP param.
     */
    @SuppressWarnings("unchecked")
    public static void doReportCommandForDisplayedReport(HttpServletRequest request, String command) throws ActionErrorsException {
    	Validate.notNull(request, "request cannot be null");
        Validate.notNull(command, "cmd cannot be null");
        
        HttpSession session = request.getSession();
        SessionBean sd = (SessionBean)session.getAttribute("SessionData");
        
        // Hashtable rejects nulls, so a null report ID or a null related report throws
        // NullPointerException on put.
        Map<Integer, ReportWrapperBean> activeReports = new Hashtable<Integer,ReportWrapperBean>();

        Integer forReportId = HttpUtils.getRequestedReportId(request);
        ReportContext context = getCreateReportContext(request, forReportId);
        ReportWrapperBean loadedReport = context.getReport();
        
        //get the root report.
        ReportWrapperBean rootReport = loadedReport.getRootReport();
        // The loaded report is added first, so the related-report loop below must not replace it.
        activeReports.put(loadedReport.getReportHeader().getReportId(), loadedReport);
        
        // The root is added only when it is a different report from the loaded one.
        if (!activeReports.containsKey(rootReport.getReportHeader().getReportId()))
        	activeReports.put(rootReport.getReportHeader().getReportId(), rootReport);
            	
        //load related reports
        if (!loadedReport.isRelatedreportsloaded())
        	MIReportProcess.loadRelatedReports(null,loadedReport,sd,false,true);

        // Despite the name, this is the loaded report's ID; the loop skips only that entry, which
        // is already present.
        Integer rootReportId = loadedReport.getReportHeader().getReportId();

        //add the related reports
        Map<Integer, ReportWrapperBean> relatedReports = loadedReport.getRelatedReports();
        // A related entry with the root's ID replaces the root instance added above.
        for (Integer p_relatedReportId : relatedReports.keySet()) {
        	if (!(p_relatedReportId.equals(rootReportId)))
        		activeReports.put(p_relatedReportId, relatedReports.get(p_relatedReportId));
        }
        
        // A null result means the displayed report is left unchanged.
        Integer updatedReportId = MIReportProcess.doReportCommand(
        		(SessionBean) session.getAttribute("SessionData"), 
				command, activeReports);
        
        if (null != updatedReportId) {        	
        	// Later calls to getCreateReportContext will use this ID in place of the request
        	// parameter.
        	HttpUtils.getForm(request).setDisplayReportId(updatedReportId);
        }
    }
}
