/*
 * Builds the HTML fragments that the JavaScript API shows around an embedded report: the info
 * table, the filter panel, time-unit and section selectors, page links, series selection, export
 * icons and map navigation. Each public render method reads the current report from the
 * ReportContext and returns a standalone HTML string, or null (an empty string in renderExport)
 * when that piece does not apply. Most links call functions of the page's reports script, either
 * directly or by putting a command string such as "PAGE|<id>|NEXT" into linkTemplate.
 * findSeriesSelectionInfo and createSeriesPreviewGenerator are shared by the series panel markup
 * and getSeriesSelectionInitialScroll, so both work from the same preview tile sizes.
 * renderSeriesPanel also draws a preview image and registers it on the context so that
 * imageUrlPrefix can reference it.
 */
package com.brinorix.report.render;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.charting.ChartType;
import com.brinorix.mi.charting.ChartUtil;
import com.brinorix.mi.charting.DataSetType;
import com.brinorix.mi.charting.GranularDatasetCreator;
import com.brinorix.mi.charting.SeriesSelectionPreviewGenerator;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldParameterBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportSeriesSelection;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.data.SeriesSelectionInfo;
import com.brinorix.mi.export.HtmlFilterExporter;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.mi.util.BirtEngineLoader;
import com.brinorix.mi.util.PromptFilter;
import com.brinorix.mi.util.ReportLevelFilterContext;
import com.brinorix.mi.util.TranslationCache;
import com.brinorix.mi.util.WebServiceReportUtil;
import com.brinorix.mi.web.service.ReportTabSelection;
import com.brinorix.mi.web.service.TimeAggregationSelection;
import com.brinorix.report.ReportContext;
import com.brinorix.report.component.AnimatedChartComponent;
import com.brinorix.report.component.ReportChartComponent;
import com.brinorix.report.component.ReportComponent;
import com.brinorix.report.component.ReportSectionComponent;
import com.brinorix.report.component.SectionChartComponent;
import com.brinorix.report.component.SingleChartComponent;
import com.brinorix.report.render.options.JsAPIRenderOptions;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.report.result.ReportResultSetSection;
import com.brinorix.report.result.ResultUtil;
import com.brinorix.report.result.SimpleValueMatcher;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JsAPIHtmlRenderer {

	/**
	 * Used only when OrgCache cannot be obtained while building the series preview generator; that
	 * error is logged and rendering carries on.
	 */
	private static final Logger logger = Logger
			.getLogger(JsAPIHtmlRenderer.class.getName());

    /**
     * Source of the report bean, its language info and client org; series panel images are also
     * added here as embedded images.
     */
    private ReportContext reportContext;
    private SessionBean sessionBean;
    private String baseUrl;
    /**
     * Supplies the display template, the default chart size and the options that
     * WebServiceReportUtil uses to list time units and section tabs.
     */
    private JsAPIRenderOptions renderOptions;
    /**
     * Script URL with a "##" marker inside its quoted argument; command strings are merged into it
     * through UtilString.safeLinkReplace for paging, section tabs and map navigation.
     */
    private String linkTemplate;
    /**
     * Image request URL that ends with "&key="; the unique key of an embedded image is merged onto
     * it to form an img src.
     */
    private String imageUrlPrefix;
	/**
	 * Component tree that is searched for the first chart whose image key names the series panel
	 * elements.
	 */
	private ReportComponent reportComponent;

    public JsAPIHtmlRenderer(ReportContext reportContext, SessionBean sessionBean, String baseUrl,
            JsAPIRenderOptions renderOptions, ReportComponent reportComponent) {
        this.reportContext = reportContext;
        this.sessionBean = sessionBean;
        this.baseUrl = baseUrl;
        this.renderOptions = renderOptions;
        // Built once per renderer from the report id, so each command link targets this report.
        this.linkTemplate = "javascript:yellowfin.reports.runReportCmd(" + reportContext.getReport().getReportId() + ", '##');";
        // The random value is fixed for this instance, so image URLs from different renderer
        // instances of the same report differ.
        this.imageUrlPrefix = baseUrl + "?api=reports&cmd=img&reportId=" + reportContext.getReport().getReportId() + "&u=" + Math.round(Math.random() * 100000000.0) + "&key=";
        this.reportComponent = reportComponent;
        
    }
    
    /**
     * Returns a two-column table of report name, description, last modified date, folder and
     * subcategory, plus a login row when includeLogin is true; every value is XML-escaped before
     * output.
     */
    public String renderInfo(boolean includeLogin) throws Exception {
        ReportWrapperBean reportBean = reportContext.getReport();
        
        // Translations are looked up for the session, with the stored header text passed as the
        // fallback.
        TranslationCache translations = TranslationCache.getInstance(sessionBean);
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("<div>\n");
        buffer.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportInfoCell\"><b>");
        buffer.append(UtilString.getResourceString("mi.text.report"));
        buffer.append(":</b></td>\n");
        buffer.append("    <td class=\"yfReportInfoCell\">");
        buffer.append(UtilString.xmlEscape(translations.getReportName(reportBean.getReportHeader().getPublishUUID(), reportBean.getReportHeader().getReportName()), false));
        buffer.append("</td>\n");
        buffer.append("  </tr>\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportInfoCell\"><b>");
        buffer.append(UtilString.getResourceString("mi.text.description"));
        buffer.append(":</b></td>\n");
        buffer.append("    <td class=\"yfReportInfoCell\">");
        buffer.append(UtilString.xmlEscape(translations.getReportDescription(reportBean.getReportHeader().getPublishUUID(), reportBean.getReportHeader().getReportDescription()), false));
        buffer.append("</td>\n");
        buffer.append("  </tr>\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportInfoCell\"><b>");
        buffer.append(UtilString.getResourceString("mi.text.modified"));
        buffer.append(":</b></td>\n");
        buffer.append("    <td class=\"yfReportInfoCell\">");
        // The formatter comes from the session, so the order of day, month and year follows the
        // user's settings.
        SimpleDateFormat sdf = sessionBean.makeDateFormatter("d", "M", "yyyy");
        // The stored modified time is read as GMT; sdf.format then shows that instant in the
        // formatter's own time zone.
        Calendar cal = i4DateTime.getAsCalendar(reportBean.getReportHeader().getLastModifiedGMTDateTime(), "GMT");
        if (sdf.getTimeZone() != null) {
            cal.setTimeZone(sdf.getTimeZone());
        }
        buffer.append(UtilString.xmlEscape(sdf.format(cal.getTime()), false));
        buffer.append("</td>\n");
        buffer.append("  </tr>\n");

        OrgCache orgCache = OrgCache.getInstance();
        
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportInfoCell\"><b>");
        buffer.append(UtilString.getResourceString("mi.text.folder"));
        buffer.append(":</b></td>\n");
        buffer.append("    <td class=\"yfReportInfoCell\">");
        // The category description comes from the org reference code table RPTCATEGORY and is
        // passed to the translation lookup as its default text.
        String desc = orgCache.getOrgRefCodeDesc(reportBean.getCmb().getIpOrg(), "RPTCATEGORY", reportBean.getCmb().getContentTypeCode());
        buffer.append(UtilString.xmlEscape(translations.getReportCategoryCode(reportBean.getCmb().getContentTypeCode(), reportBean.getCmb().getIpOrg(), desc), false));
        buffer.append("</td>\n");
        buffer.append("  </tr>\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportInfoCell\"><b>");
        buffer.append(UtilString.getResourceString("mi.text.subcategory"));
        buffer.append(":</b></td>\n");
        buffer.append("    <td class=\"yfReportInfoCell\">");
        // Same lookup as the folder row, using RPTSUBCATEGORY and the content code.
        desc = orgCache.getOrgRefCodeDesc(reportBean.getCmb().getIpOrg(), "RPTSUBCATEGORY", reportBean.getCmb().getContentCode());
        buffer.append(UtilString.xmlEscape(translations.getReportSubCategoryCode(reportBean.getCmb().getContentCode(), reportBean.getCmb().getIpOrg(), desc), false));
        buffer.append("</td>\n");
        buffer.append("  </tr>\n");
        
        // The login row shows the person's formatted name and then a guest login link or a logout
        // link.
        if (includeLogin) {
            buffer.append("  <tr>\n");
            buffer.append("    <td class=\"yfReportInfoCell\"><b>");
            buffer.append(UtilString.getResourceString("jsapi.text.logged.in.as"));
            buffer.append(":</b></td>\n");
            buffer.append("    <td class=\"yfReportInfoCell\">");
            buffer.append(UtilString.xmlEscape(sessionBean.getPrsnBean().getFormattedFullName(), false));
            if (sessionBean.getCurrRole().isGuest()) {
                // Guests get a JSON options object carrying the report id as a string, which is
                // passed to the logon form call; the link is escaped as an attribute because it
                // goes inside href.
                String jsonOptions = "{\"reportId\":\"" + reportBean.getReportHeader().getReportId().toString() + "\"}";
                String link = "javascript:yellowfin.reports.showLogonForm(" + jsonOptions  + ");";
                buffer.append(" [<a href=\"");
                buffer.append(UtilString.xmlEscape(link, true));
                buffer.append("\">");
                buffer.append(UtilString.getResourceString("jsapi.text.login"));
                buffer.append("</a>]");
            } else {
                String link = "javascript:yellowfin.reports.logoff(" + reportBean.getReportHeader().getReportId() + ");";
                buffer.append(" [<a href=\"");
                buffer.append(UtilString.xmlEscape(link, true));
                buffer.append("\">");
                buffer.append(UtilString.getResourceString("jsapi.text.logout"));
                buffer.append("</a>]");
            }
            buffer.append("</td>\n");
            buffer.append("  </tr>\n");
        }
        
        buffer.append("</table>\n");
        buffer.append("</div>\n");
        
        return buffer.toString();
    }

    /**
     * Returns the filter panel: a header row with a close icon, each visible prompt rendered by
     * renderFilter, and one or two apply buttons. Returns null when the report has no prompt
     * parameters and no prompt filters.
     */
    public String renderFilters() {
        ReportWrapperBean reportBean = reportContext.getReport();
        
        // Parameters come first and filters follow, and the panel keeps that order.
        List<PromptFilter> all1 = new ArrayList<PromptFilter>(MIReportProcess.getPromptParameters(reportBean, sessionBean));
        all1.addAll(MIReportProcess.getPromptFilters(reportBean, sessionBean));
        
        // Null rather than an empty panel, so callers can skip the filter area entirely.
        if (all1.size() == 0) {
        	return null;
        }
        
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\">\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td class=\"yfReportFilter\"><b>");
        buffer.append(UtilString.getResourceString("jsapi.text.filters"));
        buffer.append("</b></td>\n");
        // The close icon calls toggleFilters with the report id to hide the panel on the page.
        buffer.append("    <td class=\"yfReportFilter\" align=\"right\"><a href=\"javascript:yellowfin.reports.toggleFilters(");
        buffer.append(reportBean.getReportHeader().getReportId());
        buffer.append(");\"><img src=\"");
        buffer.append(UtilString.xmlEscape(baseUrl + "?cmd=img&fn=list_close.gif", true));
        buffer.append("\" alt=\"\" border=\"0\" align=\"absmiddle\" title=\"");
        buffer.append(UtilString.xmlEscape(UtilString.getResourceString("jsapi.text.close"), true));
        buffer.append("\" /></a></td>\n");
        buffer.append("  </tr>\n");
        buffer.append("</table>\n");
        
        // Any value other than BOTH or TOP becomes BOTTOM. For example, a missing format (null) or
        // "LEFT" puts the apply button only under the filters.
        String applyLocation = reportBean.getMappedFormat("REPORT||PROMPTFILTERAPPLYLOCATION");
        if (!("BOTH".equals(applyLocation) || "TOP".equals(applyLocation))) {
            applyLocation = "BOTTOM";
        }
        
        // With TOP or BOTH, an apply button above the filters calls setFilters with the report id
        // and true.
        if ("TOP".equals(applyLocation) || "BOTH".equals(applyLocation)) {
            buffer.append("<div class=\"yfReportFilter\">\n");
            buffer.append("  <table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\">\n");
            buffer.append("    <tr>\n");
            buffer.append("      <td class=\"yfReportFilter\" align=\"right\">\n");
            buffer.append("        <a href=\"javascript:yellowfin.reports.setFilters('");
            buffer.append(reportBean.getReportHeader().getReportId());
            buffer.append("', true);\"><img src=\"");
            buffer.append(baseUrl);
            buffer.append("?cmd=img&fn=go.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
            buffer.append("      </td>\n");
            buffer.append("    </tr>\n");
            buffer.append("  </table>\n");
            buffer.append("</div>\n");
        }
        
        for (PromptFilter filter : all1) {
            // Parameters are always shown; an ordinary filter is shown only when the report allows
            // that filter id to be displayed.
            if (!filter.isParameter() && !reportBean.shouldDisplayFilter(filter.getFilterId())) {
                continue;
            }
            
            buffer.append(renderFilter(filter));
        }
        
        // With BOTTOM or BOTH, the same apply button is repeated below the filters.
        if ("BOTTOM".equals(applyLocation) || "BOTH".equals(applyLocation)) {
            buffer.append("<div class=\"yfReportFilter\">\n");
            buffer.append("  <table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\">\n");
            buffer.append("    <tr>\n");
            buffer.append("      <td class=\"yfReportFilter\" align=\"right\">\n");
            buffer.append("        <a href=\"javascript:yellowfin.reports.setFilters('");
            buffer.append(reportBean.getReportHeader().getReportId());
            buffer.append("', true);\"><img src=\"");
            buffer.append(baseUrl);
            buffer.append("?cmd=img&fn=go.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
            buffer.append("      </td>\n");
            buffer.append("    </tr>\n");
            buffer.append("  </table>\n");
            buffer.append("</div>\n");
        }
        
        return buffer.toString();
    }
    
    /**
     * Renders one prompt: a title row, with a mandatory flag when the prompt cannot be left out,
     * followed by the input controls that HtmlFilterExporter produces.
     */
    private String renderFilter(PromptFilter filter) {
        ReportWrapperBean reportBean = reportContext.getReport();
        
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("<div class=\"yfReportFilter\">\n");
        buffer.append("  <table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\" style=\"table-layout: fixed;\">\n");
        buffer.append("    <tr>\n");
        // A prompt that cannot be omitted gets a 10-px cell holding the mandatory flag image.
        if (!filter.canOmit()) {
            buffer.append("      <td width=\"10\" align=\"center\"><img src=\"");
            String imgUrl = baseUrl + "?cmd=img&fn=mandate_flag.gif";
            buffer.append(UtilString.xmlEscape(imgUrl, true));
            buffer.append("\" alt=\"\" border=\"0\" align=\"absmiddle\" /></td>\n");
        }
        // The title width is 190 px, or 175 px when the flag cell is present, so the title column
        // narrows to make room for the flag.
        int w = 190;
        if (!filter.canOmit()) {
            w -= 15;
        }
        buffer.append("      <td width=\"").append(w).append("\">\n");
        buffer.append("        <div class=\"yfReportFilterTitle\" title=\"");
        buffer.append(UtilString.xmlEscape(filter.getDescription(), true));
        // A long description is cut with an ellipsis at the fixed width; the full text stays in
        // the title attribute as a tooltip.
        buffer.append("\" style=\"overflow: hidden; text-overflow: ellipsis; width: ").append(w).append("px;\">");
        buffer.append(UtilString.xmlEscape(filter.getDescription(), false));
        buffer.append(":</div>\n");
        buffer.append("      </td>\n");
        buffer.append("    </tr>\n");
        buffer.append("  </table>\n");

        HtmlFilterExporter exporter = new HtmlFilterExporter();
        
        // Calendar pickers are turned off, and the separate date and time parts get the panel's
        // CSS classes.
        exporter.setDateCalendars(false);
        exporter.setTimestampCalendars(false);
        exporter.setDateDClassName("yfReportFilterInput3");
        exporter.setDateMClassName("yfReportFilterInput3");
        exporter.setDateYClassName("yfReportFilterInput2");
        exporter.setSelectClassName("yfReportFilterInput1");
        exporter.setTextClassName("yfReportFilterInput1");
        exporter.setTimeHClassName("yfReportFilterInput3");
        exporter.setTimeMClassName("yfReportFilterInput3");
        exporter.setTimeAMPMClassName("yfReportFilterInput2");
        exporter.setTimestampClassName("yfReportFilterInput1");
        exporter.setSliderTextClassName("yfReportFilterText");
        exporter.setDialTextClassName("yfReportFilterText");
        // Input element names from the exporter start with this prefix, which page scripts use to
        // find them.
        exporter.setElementPrefix("yfFilter");
        exporter.setBetweenHtml("<br />To:<br />\n");
        
        // The select-all and select-none links pass the report id, the filter id and true or false
        // respectively.
        exporter.setSelectAllLink("javascript:yellowfin.reports.filterSelectAll(" + reportBean.getReportHeader().getReportId() + ", " + filter.getFilterId() + ", true);");
        exporter.setSelectNoneLink("javascript:yellowfin.reports.filterSelectAll(" + reportBean.getReportHeader().getReportId() + ", " + filter.getFilterId() + ", false);");
        
        // Both select changes and checkbox clicks notify the page with the same report id and
        // filter id pair.
        exporter.setSelectOnChange("yellowfin.reports.filterChanged(" + reportBean.getReportHeader().getReportId() + ", " + filter.getFilterId() + ");");
        exporter.setCheckboxOnClick("yellowfin.reports.filterChanged(" + reportBean.getReportHeader().getReportId() + ", " + filter.getFilterId() + ");");
        exporter.setLegacyDateFilters(true);
        
        try {
        	// Any exception from the exporter is caught and dropped; the title table is kept and
        	// the closing div is still appended, so the markup stays balanced.
        	buffer.append(exporter.exportFilter(new ReportLevelFilterContext(reportBean), sessionBean, filter));
        } catch (Exception e) {
        }
        buffer.append("</div>\n");
        
        return buffer.toString();
    }
    
	//render time selection for the report header
    public String renderTimeSelection() {
		// Returns one div per time unit from WebServiceReportUtil, or null when the report offers
		// none. The selected unit is plain text with the extra class unitSelected; every other
		// unit is a link that calls switchGran with its granularity string.
		ReportWrapperBean reportBean = reportContext.getReport();
		
		String html;
		List<TimeAggregationSelection> gran = WebServiceReportUtil.getReportTimeAggregations(reportContext, renderOptions);
		if (gran == null || gran.isEmpty()) {
			return null;
		} else {
			StringBuilder buf = new StringBuilder();
			boolean isFirst = true;
			for(TimeAggregationSelection each : gran){
				buf.append("<div class=\"unitSelect ");
				if (each.getSelected()) {
					buf.append("unitSelected\">");
				}else {
				    buf.append("\">");
				    buf.append("<a href=\"javascript:yellowfin.reports.switchGran(");
	                buf.append(reportBean.getReportHeader().getReportId());
	                buf.append(", '").append(each.getGranularityString()).append("');\">");
	                
				}
				// The label is the lower-cased granularity string passed through
				// UtilString.capitaliseFirstLetter; only the unselected entries get a closing
				// anchor tag.
				buf.append(UtilString.capitaliseFirstLetter(each.getGranularityString().toLowerCase()));
				if (!each.getSelected()) {
				    buf.append("</a>");
				}
				buf.append("</div>");
				isFirst = false;
			}
			html = buf.toString();
		}
		return html;
	}
    
    /**
     * Returns a drop-down of section tabs whose change event runs a TAB command, or null when the
     * report has no tabbed sections.
     */
    private String renderSectionTabs() {
        List<ReportTabSelection> sections = WebServiceReportUtil.getReportSectionTabs(reportContext, renderOptions);
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        
        StringBuilder buf = new StringBuilder();
        
        ReportWrapperBean reportBean = reportContext.getReport();
        // The inserted text closes the quoted script string, adds the chosen option's value and
        // opens the quote again, so at run time the command reads "TAB|<reportId>|<optionValue>".
        String templ = UtilString.safeLinkReplace(this.linkTemplate, "TAB|" + reportBean.getReportId() + "|' + this.options[this.selectedIndex].value + '");
        // The whole handler is escaped as an XML attribute because it sits inside onchange.
        buf.append("<select class=\"yfReportSection\" onchange=\"").append(UtilString.escapeText(templ, "xmlattr")).append("\">\n");
        for (ReportTabSelection section : sections) {
            // The option value is the section index, which becomes the last part of the TAB
            // command.
            buf.append("  <option value=\"").append(UtilString.escapeText(String.valueOf(section.getIndex()), "xmlattr")).append("\"");
            if (section.getSelected()) {
                buf.append(" selected=\"selected\"");
            }
            buf.append(">").append(UtilString.escapeText(section.getTabTitle(), "xml")).append("</option>\n");
        }
        buf.append("</select>\n");
        
        return buf.toString();
    }
    
    /**
     * Returns section tabs when the report has them, otherwise section page links when the report
     * pages by section, otherwise null. Also returns null when there is no result set or the run
     * failed.
     */
    public String renderSections() {
        ReportWrapperBean report = reportContext.getReport();

        ReportResultSet resultSet = report.getResultSet();
        if (resultSet == null) {
            return null;
        }
        
        if (report.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR) {
            return null;
        }
        
        // Tabs take priority over section paging.
        String sectionTabs = renderSectionTabs();
        if (sectionTabs != null) {
            return sectionTabs;
        }
        
        if (report.isSectionPagenated()) {
            int fieldId = report.getMultipageSectionField().getFieldId();
            int idx = resultSet.getColumnForField(fieldId);
            // The page count is the number of distinct values in the multipage section field's
            // column. For example, five distinct regions give five pages.
            List<Object> vals = ResultUtil.getUniqueValues(resultSet.getRawData(), idx, new SimpleValueMatcher(), true);
            int pages = vals.size();
            StringBuffer buffer = new StringBuffer();
            // On the first page, the first and previous buttons are the inactive "_over" images
            // with no link.
            if (report.getReportDisplayOffset() == 0) {
                buffer.append("<img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_rwd_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
                buffer.append("<img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_previous_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
            } else {
                buffer.append("<a href=\"");
                buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|FIRST"));
                buffer.append("\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_rwd.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
                buffer.append("<a href=\"");
                buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|PREVIOUS"));
                buffer.append("\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_previous.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
            }
            // The offset is a zero-based page index. For example, offset 2 of 5 pages shows "3 /
            // 5", and next and last stay active because 3 < 5.
            buffer.append(report.getReportDisplayOffset() + 1);
            buffer.append(" / ");
            buffer.append(pages);
            buffer.append("\n");
            // On the last page, the next and fast-forward buttons are shown inactive.
            if (report.getReportDisplayOffset() + 1 >= pages) {
                buffer.append("<img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_next_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
                buffer.append("<img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_ff_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
            } else {
                buffer.append("<a href=\"");
                buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|NEXT"));
                buffer.append("\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_next.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
                buffer.append("<a href=\"");
                buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|LAST"));
                buffer.append("\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=process_mini_ff.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
            }
            return buffer.toString();
        }
                
        // Neither tabs nor section paging apply, so there is nothing to render here.
        return null;
    }
    
	/**
	 * Returns row-paging controls for the table template: first/previous buttons, the shown row
	 * range against the total row count, and next/last buttons. Returns null whenever paging does
	 * not apply.
	 */
	public String renderPageLinks() {
		if (!"REPORT".equals(this.renderOptions.getReportDisplayTemplate())) {
			return null; //only support paging for the report display template
		}
		
		ReportWrapperBean report = reportContext.getReport();
		if (report.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR) {
			return null;
		}

		ReportResultSet reportResultSet = report.getResultSet();
		if (reportResultSet == null) {
			return null;
		}
		List<ReportResultSetSection> sections = reportResultSet.getSections();
		if (sections == null || sections.isEmpty()) {
		    return null;
		}

		// A tabbed section field means tabs already split the data.
		if (report.getTabbedSectionField()!=null){
			return null; //means we use tabs, page link doesn't make sense 
		}

        // paging by section replaces row paging
        if (report.isSectionPagenated()) {
            return null;
        }
		
        // A page size of zero or less means paging is off.
        if (report.getReportPageSize() <= 0) {
            return null;
        }
        
		// Defaults to 100 rows when the table has no PERPAGE format; the value is used only to
		// return null when it is zero or less, while the page size itself comes from
		// getReportPageSize.
		ReportFormatBean tableFormat = report.getReportFormat("TABLE", null, "PERPAGE");

		int perPageCount = 100;
		if(tableFormat != null) {
			perPageCount = tableFormat.getFormatValue();
		}
		
		if(perPageCount <= 0) {
			return null;
		}
		
		// Rows are counted in the first section only.
		ReportResultSetSection primarySection = sections.get(0);
		int rowCount =  primarySection.getData().length;
	
        // When all rows fit on one page, no controls are needed.
        if (rowCount <= report.getReportPageSize()) {
            return null;
        }

		StringBuffer buffer = new StringBuffer();
		// at the first row the first/previous buttons are shown disabled
		if (report.getReportDisplayOffset() == 0) {
			// Disabled images have no link, so the user cannot page before row one.
			buffer.append("<img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_rwd_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
			buffer.append("<img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_previous_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
		} else {
			buffer.append("<a href=\"");
			buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|FIRST"));
			buffer.append("\"><img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_rwd.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
			buffer.append("<a href=\"");
			buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|PREVIOUS"));
			buffer.append("\"><img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_previous.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
		}
		// The offset is a zero-based row index, shown as the one-based first row.
		buffer.append(report.getReportDisplayOffset() + 1);

		// Jasper and BIRT reports show only the start row, others the shown row range
		int page1count = 1;
		// page1count is the number of rows on the current page. Example: 120 rows, page size 50,
		// offset 100 gives 100 + 50 = 150, which is not below 120, so page1count = 20 and the text
		// reads "101 - 120 / 120". For JASPER and BIRT it stays 1.
		if (!"JASPER".equals(report.getReportHeader().getActionFamilyCode()) && !"BIRT".equals(report.getReportHeader().getActionFamilyCode())) {
    		if (report.getReportDisplayOffset() + report.getReportPageSize() < rowCount) {
    		    page1count = report.getReportPageSize();
    		} else {
    		    page1count = rowCount - report.getReportDisplayOffset();
    		}
    		buffer.append(" - ");
    		buffer.append(report.getReportDisplayOffset()	+ page1count);
		}

		buffer.append(" / ");
		buffer.append(rowCount);
		buffer.append("\n");
		// Next and last are disabled once the current page reaches the final row. In the example,
		// 100 + 20 >= 120; for JASPER and BIRT the test becomes offset + 1 >= rowCount.
		if (report.getReportDisplayOffset() + page1count >= rowCount) {
			buffer.append("<img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_next_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
			buffer.append("<img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_ff_over.gif\" border=\"0\" align=\"absmiddle\" />\n");
		} else {
			buffer.append("<a href=\"");
			buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|NEXT"));
			buffer.append("\"><img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_next.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
			buffer.append("<a href=\"");
			buffer.append(UtilString.safeLinkReplace(linkTemplate, "PAGE|" + report.getReportHeader().getReportId() + "|LAST"));
			buffer.append("\"><img src=\"");
			buffer.append(baseUrl);
			buffer.append("?cmd=img&fn=process_mini_ff.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
		}

		return buffer.toString();
	}
	
    /**
     * Picks the series selection control by its type: checkboxes with a go button for MULTIPLE, an
     * image panel for LEFTPANEL or TOPPANEL, and a drop-down for any other type. Returns null
     * after a failed run or when the chart has no series selection.
     */
    public String renderSeriesSelection() throws ActionErrorsException {
        ReportWrapperBean reportBean = reportContext.getReport();
        if (reportBean.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR) {
            return null;
        }
        
        // Field names are translated with the report context's language, not the session.
        TranslationCache translations = TranslationCache.getInstance(reportContext.getLanguageInfo());
        String reportUUID = reportBean.getReportHeader().getPublishUUID();
        String viewUUID = reportBean.getReportView().getPublishUUID();
        
        SeriesSelectionInfo selInfo = findSeriesSelectionInfo();
        if (selInfo == null) {
            return null;
        }
        
        if (selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.MULTIPLE) {
            StringBuilder buf = new StringBuilder();
            buf.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\" width=\"100%\">\n");
            buf.append("  <tr>\n");
            buf.append("    <td class=\"yfReportSeriesCell\">\n");
            for (SeriesSelectionInfo.SeriesOption seriesOpt : (List<SeriesSelectionInfo.SeriesOption>) selInfo.getVisibleOptions()) {
                // All checkboxes of one report share a name and carry the field id as their value;
                // the id "rpt<reportId>series<fieldId>" matches the label's for attribute, so
                // clicking the label toggles the box.
                buf.append("      <input type=\"checkbox\" name=\"rpt").append(reportBean.getReportHeader().getReportId()).append("series\" value=\"").append(seriesOpt.getRfb().getFieldId()).append("\" id=\"rpt").append(reportBean.getReportHeader().getReportId()).append("series").append(seriesOpt.getRfb().getFieldId()).append("\"");
                if (seriesOpt.isSelected()) {
                    buf.append(" checked=\"checked\"");
                }
                buf.append(" /> <label for=\"rpt").append(reportBean.getReportHeader().getReportId()).append("series").append(seriesOpt.getRfb().getFieldId()).append("\">");
                ReportFieldTemplateBean rft = reportBean.getTemplateForField(seriesOpt.getRfb().getFieldId());
                // The displayed name is the translated field name, resolved with the field's
                // template and the view's publish UUID.
                buf.append(UtilString.xmlEscape(translations.getReportFieldName(reportUUID, seriesOpt.getRfb(), rft, viewUUID), false));
                buf.append("</label>\n");
            }
            buf.append("    </td>\n");
            buf.append("    <td class=\"yfReportSeriesCell\" align=\"right\">\n");
            // The go button calls chooseSeries, which can read the checked boxes by their shared
            // name.
            buf.append("      <a href=\"javascript:yellowfin.reports.chooseSeries(");
            buf.append(reportBean.getReportHeader().getReportId());
            buf.append(");\"><img src=\"").append(baseUrl).append("?cmd=img&fn=go.gif\" border=\"0\" align=\"absmiddle\" /></a>\n");
            buf.append("    </td>\n");
            buf.append("  </tr>\n");
            buf.append("</table>\n");
            
            return buf.toString();
        }
        
        if (selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.LEFTPANEL || selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.TOPPANEL) {
            return renderSeriesPanel(selInfo);
        }
        
        // Single choice: the change event passes the chosen option's field id to selectSeries.
        StringBuilder buf = new StringBuilder();
        
        buf.append("<select class=\"yfReportSeriesSel\" onchange=\"yellowfin.reports.selectSeries(");
        buf.append(reportBean.getReportHeader().getReportId());
        buf.append(", this.options[this.selectedIndex].value);\">\n");
        for (SeriesSelectionInfo.SeriesOption seriesOpt : (List<SeriesSelectionInfo.SeriesOption>) selInfo.getVisibleOptions()) {
            buf.append("  <option value=\"").append(seriesOpt.getRfb().getFieldId()).append("\"");
            if (seriesOpt.isSelected()) {
                buf.append(" selected=\"selected\"");
            }
            buf.append(">");
            ReportFieldTemplateBean rft = reportBean.getTemplateForField(seriesOpt.getRfb().getFieldId());
            buf.append(UtilString.xmlEscape(translations.getReportFieldName(reportUUID, seriesOpt.getRfb(), rft, viewUUID), false));
            buf.append("</option>\n");
        }
        buf.append("</select>\n");
        
        return buf.toString();        
    }

    /**
     * Tries the normal series selection for the default chart first; when that yields null, falls
     * back to the GIS form, which also takes the display template.
     */
    private SeriesSelectionInfo findSeriesSelectionInfo() {
        ReportWrapperBean reportBean = reportContext.getReport();
        
        SeriesSelectionInfo selInfo = ReportSeriesSelection.getSeriesSelectionInfo(reportBean, reportBean.getDefaultChartId());
        
        if (selInfo == null) {
            selInfo = ReportSeriesSelection.getGISSeriesSelectionInfo(reportBean, reportBean.getDefaultChartId(), this.renderOptions.getReportDisplayTemplate());
        }
        return selInfo;
    }
    
    /**
     * Returns the enum name of the selection type, or null when the report has no series
     * selection.
     */
    public String getSeriesSelectionType() {
        SeriesSelectionInfo selInfo = findSeriesSelectionInfo();
        if (selInfo != null) {
            return selInfo.getType().toString();
        } else {
            return null;
        }
    }
    
    /*
     * Finds the image key of the first chart component in the report's sections,
     * which the series selection panel is bound to.
     */
    public String getSeriesSelectionChartKey() {
        // Returns the image key of the first section chart: a single chart's own key, or the first
        // frame of an animated chart. An animated chart with no frames is skipped, and null is
        // returned when the section list is null or no chart is found.
        if (this.reportComponent.getSectionList() == null) {
            return null;
        }
        for (ReportSectionComponent section : this.reportComponent.getSectionList()) {
            SectionChartComponent secChart = section.getChart();
            if (secChart == null) {
                continue;
            }
            if (secChart instanceof SingleChartComponent) {
                ReportChartComponent chart = ((SingleChartComponent) secChart).getChartComponent();
                return chart.getChartImgKey();
            } else if (secChart instanceof AnimatedChartComponent) {
                List<ReportChartComponent> animChartArr = ((AnimatedChartComponent) secChart).getChartComponents();
                if (animChartArr != null && !animChartArr.isEmpty()) {
                    return animChartArr.get(0).getChartImgKey();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the pixel offset that scrolls the preview panel so the selected series is visible
     * with one tile before it. Returns 0 for non-panel types, when no preview can be built, or
     * when the selection is at or near the start.
     */
    public int getSeriesSelectionInitialScroll() throws ActionErrorsException {
        SeriesSelectionInfo selInfo = findSeriesSelectionInfo();
        if (selInfo == null) {
            return 0;
        }

        int panelAlign;
        
        // 0 marks a vertical (left) panel, measured in tile heights; 1 marks a horizontal (top)
        // panel, measured in tile widths.
        if (selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.LEFTPANEL) {
            panelAlign = 0;
        } else if (selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.TOPPANEL) {
            panelAlign = 1;
        } else {
            return 0;
        }
        
        //creates the SeriesSelectionPreViewGenerator with the Current RenderOptions and ReportSizeInfo
        SeriesSelectionPreviewGenerator previewGen = createSeriesPreviewGenerator(selInfo);
        // Null when the report has no result set, no X column or no visible options.
        if (previewGen == null) {
            return 0;
        }
        int seriesHeight = previewGen.getPs().height;
        int seriesWidth = previewGen.getPs().width;
        
        int found = -1;
        DecimalFormat format = null;
        // found ends as the index of the last selected option, or -1 when none is selected.
        for (int i = 0; i < selInfo.getVisibleOptions().size(); i++) {
            
            if (((SeriesSelectionInfo.SeriesOption) selInfo.getVisibleOptions().get(i)).isSelected()) {
                found = i;
            }
        }
        
        // Example: selected index 4 with 60-px tiles gives 60 * 3 = 180. Index 0 or 1, or no
        // selection, gives 0 after clamping.
        if (panelAlign == 0) {
            int calc = (seriesHeight * (found - 1));
            return calc < 0 ? 0 : calc;
        } else {
            int calc = (seriesWidth * (found - 1));
            return calc < 0 ? 0 : calc;
        }
    }
    
    /**
     * Builds one granular dataset per visible series option from the raw result data, along with
     * names, field ids, number formats and trend flags. These feed a preview generator sized from
     * the default chart size. Returns null when there is no result set, no X column or no options.
     */
    private SeriesSelectionPreviewGenerator createSeriesPreviewGenerator(SeriesSelectionInfo selInfo) throws ActionErrorsException {
        ReportWrapperBean reportBean = reportContext.getReport();
        String reportUUID = reportBean.getReportHeader().getPublishUUID();
        String viewUUID = reportBean.getReportView().getPublishUUID();
        TranslationCache translations = TranslationCache.getInstance(this.reportContext.getLanguageInfo());
        
        ReportResultSet resultSet = reportBean.getResultSet();
        if (resultSet == null) {
            return null;
        }
        
        int xField = -1;
        ArrayList<Integer> sCols = new ArrayList<Integer>();
        int activeIdx = -1;
        
        // fieldMap maps each field id to its position in the field array, and these positions are
        // used as column indexes into the raw data; xField is the first position holding the
        // default chart's X field.
        ReportFieldBean[] rfba = reportBean.getFieldArr();
        Map<Integer, Integer> fieldMap = new HashMap<Integer, Integer>();
        ChartFieldBean cfb = reportBean.getChartField(reportBean.getDefaultChartId(), "X");
        for (int i = 0; i < rfba.length; i++) {
            fieldMap.put(rfba[i].getFieldId(), i);
            if (xField < 0 && rfba[i].getFieldId().equals(cfb.getFieldId())) {
                xField = i;
            }
        }
        
        DecimalFormat format = null;
        // sCols lists the data column of each visible option in display order; activeIdx keeps the
        // index of the last selected option.
        for (int i = 0; i < selInfo.getVisibleOptions().size(); i++) {
            SeriesSelectionInfo.SeriesOption seriesOpt = (SeriesSelectionInfo.SeriesOption) selInfo.getVisibleOptions().get(i);
            sCols.add(fieldMap.get(seriesOpt.getRfb().getFieldId()));
            if (seriesOpt.isSelected()) {
                activeIdx = i;
            }
        }
        if (xField == -1 || sCols.size() == 0) {
            return null;
        }
        
        GranularDatasetCreator[] datasetCreators = new GranularDatasetCreator[sCols.size()];
        String[] sNames = new String[sCols.size()];
        int[] sIds = new int[sCols.size()];
        DecimalFormat[] formats = new DecimalFormat[sCols.size()];
        
        // The user's own unit is used only when the chart's UNITSELECTION format is YES and the
        // user has chosen one; otherwise the chart's configured granularity applies.
        Integer chartId = reportBean.getDefaultChartId();
        ReportFormatBean chartGranularity = reportBean.getReportFormat("CHART", null, "UNITSELECTION", null, chartId);
        String selectedUnit = "";
        if (chartGranularity != null && "YES".equals(chartGranularity.getFormatCode())) {
            selectedUnit = reportBean.getUserUnitSelection(chartId);
        }
        if (UtilString.isNullOrEmpty(selectedUnit)) {
            selectedUnit = ChartUtil.getChartGranularity(reportBean, chartId);
        }
        
        OrgCache cache = null;
        // A failure to get the org cache is logged, and the preview then uses the default font.
        try {
            cache = OrgCache.getInstance();
        } catch (Exception e) {
            logger.error(e, e);
        }
        
        String timezone = null;
        
        Object[][] rawData = resultSet.getRawData();
        for (int i = 0; i < sCols.size(); i++) {
            // Options and columns share an index, so series i pairs option i with column sCols[i].
            ReportFieldBean rfb = ((SeriesSelectionInfo.SeriesOption) selInfo.getVisibleOptions().get(i)).getRfb();
            ReportFieldTemplateBean rft = reportBean.getTemplateForField(rfb.getFieldId());
            SimpleDateFormat sdf = null;
            
            String groupFunc;
            // use the series summary type if one is set, else the field's group function
            ChartFieldBean chartField = reportBean.getChartField(chartId, "Y", Integer.valueOf(i + 1));
            // The Y chart field is found by position i + 1, so the i-th visible option takes the
            // summary type of the (i+1)-th Y series.
            ReportFormatBean summaryFormat = reportBean.getReportFormatForChartSeries("SERIESSUMMARYTYPE", chartId, chartField.getChartFieldId());
            if (summaryFormat != null && !UtilString.isNullOrEmpty(summaryFormat.getFormatCode())) {
                groupFunc = summaryFormat.getFormatCode();
            } else {
                groupFunc = rfb.getGroupFunctionCode();
            }
            
            // Each creator aggregates its series column against the X column at the selected unit,
            // using the chosen group function.
            datasetCreators[i] = new GranularDatasetCreator(rawData, xField, sCols.get(i).intValue(), selectedUnit, groupFunc);
            sNames[i] = translations.getReportFieldName(reportUUID, rfb, rft, viewUUID);
            sIds[i] = rfb.getFieldId();
            // Decimal places, prefix, suffix and grouping come from the field's numeric formatter
            // parameters.
            formats[i] = createFieldFormat(sIds[i]);
        }
        
        // Org Settings SSELFONTFAMILY
        String chartLabelFont = "SansSerif";
        // The org parameter replaces SansSerif whenever the cache is available.
        if (cache != null)
            chartLabelFont = cache.getOrgParm(this.reportContext.getIpClientOrg(), "SSELFONTFAMILY");
        

        // Both dimensions lose 24 px. For example, a 400 x 500 default chart gives 376 x 476.
        int chartHeight = renderOptions.getReportSizeInfo().getDefaultChartHeight().getPixelValue() - 24;
        int chartWidth = renderOptions.getReportSizeInfo().getDefaultChartWidth().getPixelValue() - 24;
        
        // true means a horizontal panel above the chart; false means a vertical panel on the left.
        boolean panelAlign = selInfo.getType() == SeriesSelectionInfo.SeriesSelectionType.TOPPANEL;
        
        if (!panelAlign) { // leftpanel
            chartHeight = chartHeight - 23;
        }
        
        // finds the CHART fields SERIESTREND format code, only DOWN sets the false otherwise will default as true
        List<Boolean> indicators = new ArrayList<Boolean>();
        // One flag per series, taken from SERIESTREND1, SERIESTREND2 and so on; only the code DOWN
        // gives false, and a missing or other code gives true.
        for (int col = 0; col < sIds.length; col++) {
            ReportFormatBean formatBean = reportBean.getReportFormat("CHART", null, "SERIESTREND" + (col + 1), null, chartId);
            if (formatBean != null && formatBean.getFormatCode() != null && formatBean.getFormatCode().equals("DOWN")) {
                indicators.add(Boolean.FALSE); 
            } else {
                indicators.add(Boolean.TRUE);  
            }
        }
        
        // The height argument is set only for a top panel; a left panel passes 0.
        return new SeriesSelectionPreviewGenerator(datasetCreators, sNames, sIds, formats, activeIdx, (panelAlign ? chartHeight : 0), chartWidth, SeriesSelectionPreviewGenerator.PanelSize.LARGE, chartLabelFont, indicators, reportBean, reportBean.getDefaultChartId());
    }
    
	/**
	 * Renders the image strip of series previews with its scroll buttons and click map. The drawn
	 * PNG is registered on the report context and referenced by URL. Returns null when no preview
	 * generator can be built.
	 */
	private String renderSeriesPanel(SeriesSelectionInfo info) throws ActionErrorsException {
	    SeriesSelectionPreviewGenerator gprev = createSeriesPreviewGenerator(info);
	    if (gprev == null) {
	        return null;
	    }

        boolean panelAlign = info.getType() == SeriesSelectionInfo.SeriesSelectionType.TOPPANEL;

        ReportWrapperBean reportBean = reportContext.getReport();

        // The chart size is recomputed with the same 24-px margin used to size the generator.
        int chartHeight = renderOptions.getReportSizeInfo().getDefaultChartHeight().getPixelValue() - 24;
        int chartWidth = renderOptions.getReportSizeInfo().getDefaultChartWidth().getPixelValue() - 24;

        String prevHeight = "";
		// Element ids combine the report id and this chart key, so the script can find the panel,
		// its buttons and its image for this chart.
		String chartKey = this.getSeriesSelectionChartKey();
		
		// A single PNG holds every visible series tile, side by side for a top panel or stacked
		// for a left panel.
		byte[] returnBytes = gprev.drawSeriesPanel(panelAlign);
		
		String panelstyle = "";
		String panelImgParams = "";

		// need to determine the size of the preview panel and include the whole
		// preview series
		if (panelAlign) {
			// The image is at least as wide as the panel. Example: chart width 476 with 5 tiles of
			// 120 px gives max(476, 600) = 600, and the height is the tile height plus 10.
			panelstyle = "width: " + chartWidth + "px;";
			String imgWidth = chartWidth > gprev.getPs().width * info.getVisibleOptions().size() ? String.valueOf(chartWidth) : String.valueOf(gprev.getPs().width * info.getVisibleOptions().size()); 
			panelImgParams = "width=\"" + imgWidth + "\" height=\"" + (gprev.getPs().height + 10) + "\"";
		} else {
			panelstyle = "";
			// The div height is fixed only when the stacked tiles reach the chart height. Example:
			// 5 tiles of 80 px = 400 >= 376, so the style becomes "height: 376px;" and the hidden
			// overflow clips the rest.
			if(chartHeight <= gprev.getPs().height * info.getVisibleOptions().size()) {
				panelstyle = "height: " + chartHeight +"px;";
			}
			String imgHeight = String.valueOf(gprev.getPs().height * info.getVisibleOptions().size()); 
			panelImgParams = "height=\"" + imgHeight +"\" width=\"" + (gprev.getPs().width + 10) + "\"";
		}

        // The PNG is stored on the context under this name; its unique key is later merged onto
        // imageUrlPrefix to give the image src.
        BinaryObject bo = new BinaryObject("seriesSelPreview" + reportBean.getReportHeader().getReportId(), returnBytes, "image/png");
        this.reportContext.addEmbeddedImage(bo);

        StringBuilder buffer = new StringBuilder();

        // Only the left panel gets a title bar, whose close icon calls toggleLeftSeries.
        if (!panelAlign) {
            buffer.append("<div class=\"yfLeftSeriesTitle\">\n");
            buffer.append("  <a href=\"javascript:yellowfin.reports.toggleLeftSeries(");
            buffer.append(reportBean.getReportHeader().getReportId());
            buffer.append(");\"><img src=\"");
            buffer.append(UtilString.xmlEscape(baseUrl + "?cmd=img&fn=list_close.gif", true));
            buffer.append("\" alt=\"\" border=\"0\" align=\"absmiddle\" title=\"");
            buffer.append(UtilString.xmlEscape(UtilString.getResourceString("jsapi.text.close"), true));
            buffer.append("\" /></a>\n");
            buffer.append("</div>\n");
        }

        // Hidden overflow clips the strip to the panel, and relative positioning anchors the
        // absolutely placed scroll buttons.
        String mainDivStyle = panelstyle + "; overflow: hidden; z-index: 48; position: relative;";
        String mainDivId = "yfpanelSeriesSel" + reportBean.getReportHeader().getReportId() + "-" + chartKey;

        buffer.append("<div id=\"" + mainDivId + "\" style=\"" + mainDivStyle + "\">");

        String btnStyle1 = "";
        String btnStyle2 = "";

        int pvH = gprev.getPs().height;
        int pvW = gprev.getPs().width;

        int reportId = reportBean.getReportHeader().getReportId();

        String postfix = "-" + chartKey;
        
        if (panelAlign) {
            String btnId1 = "yfpsScrollL" + reportId + postfix;
            String btnId2 = "yfpsScrollR" + reportId + postfix;

            // use left/right scroll buttons if panel is horizontal
            int pad = (pvH - 15) / 2;

            // pad centres the arrow image vertically in the button, assuming an arrow about 15 px
            // tall; for a 75-px tile it is (75 - 15) / 2 = 30. Each button is pvH - 2 tall plus a
            // 1-px border top and bottom, and the right button sits 20 px in from the chart width.
            btnStyle1 = "cursor: pointer; left: 0px; text-align: center; position: absolute; height:" + (pvH - 2) + "px; line-height: " + (pvH - 2) + "px; width: 12px; background-color: #E7E7E7; border: 1px solid #CCCCCC";
            btnStyle2 = "cursor: pointer; left: " + (chartWidth - 20) + "px; text-align: center; position: absolute; height:" + (pvH - 2) + "px; line-height: " + (pvH - 2) + "px; width: 12px; background-color: #E7E7E7; border: 1px solid #CCCCCC";

            buffer.append("<div id=\"" + btnId1 + "\"");
            // Each click scrolls by one tile width; the left button passes the negative value.
            buffer.append(" onclick=\"yellowfin.reports.scrollSelectPanelLR('" + reportId + "', -" + pvW + ")\"");
            buffer.append(" style=\"" + btnStyle1 + "\">");
            String url = baseUrl + "?cmd=img&fn=sspanelleft.png";
            buffer.append("<img style=\"padding-top: " + pad + "px\" src=\"");
            buffer.append(UtilString.xmlEscape(url, true));
            buffer.append("\" /></div>");

            buffer.append("<div id=\"" + btnId2 + "\"");
            buffer.append(" onclick=\"yellowfin.reports.scrollSelectPanelLR('" + reportId + "', " + pvW + ")\"");
            buffer.append(" style=\"" + btnStyle2 + "\">");
            url = baseUrl + "?cmd=img&fn=sspanelright.png";
            buffer.append("<img style=\"padding-top: " + pad + "px\" src=\"");
            buffer.append(UtilString.xmlEscape(url, true));
            buffer.append("\" /></div>");

        } else {

            String btnId1 = "yfpsScrollU" + reportId + postfix;
            String btnId2 = "yfpsScrollD" + reportId + postfix;

            // The down button sits 20 px above the bottom of the chart height, and both buttons
            // span the tile width less the border.
            int offsetDown = chartHeight - 20;

            btnStyle1 = "cursor: pointer; top: 0px; text-align: center; position: absolute; width: " + (pvW - 2) + "px; line-height: 12px; height: 12px; background-color: #E7E7E7; border: 1px solid #CCCCCC";
            btnStyle2 = "cursor: pointer; top: " + offsetDown + "px; text-align: center; position: absolute; width:" + (pvW - 2) + "px; line-height: 12px; height: 12px; background-color: #E7E7E7; border: 1px solid #CCCCCC";
            // create the scroll div
            buffer.append("<div id=\"" + btnId1 + "\"");
            // Each click scrolls by one tile height; the up button passes the negative value.
            buffer.append(" onclick=\"yellowfin.reports.scrollSelectPanelUD('" + reportId + "', -" + pvH + ")\"");
            buffer.append(" style=\"" + btnStyle1 + "\">");
            String url = baseUrl + "?cmd=img&fn=sspanelup.png";
            buffer.append("<img src=\"");
            buffer.append(UtilString.xmlEscape(url, true));
            buffer.append("\" /></div>");

            buffer.append("<div id=\"" + btnId2 + "\"");
            buffer.append(" onclick=\"yellowfin.reports.scrollSelectPanelUD('" + reportId + "', " + pvH + ")\"");
            buffer.append(" style=\"" + btnStyle2 + "\">");
            url = baseUrl + "?cmd=img&fn=sspaneldown.png";
            buffer.append("<img src=\"");
            buffer.append(UtilString.xmlEscape(url, true));
            buffer.append("\" /></div>");

        }

        String imgUrl = UtilString.safeLinkReplace(imageUrlPrefix, bo.getUniqueKey());
        String imgId = "yfpanelSeriesSel" + reportBean.getReportHeader().getReportId() + "-" + chartKey + "Img";
        // usemap points at the map named below, so clicks on a tile reach that series' area.
        String imgData1 = "<img border=\"0\" " + panelImgParams + " id=\"" + imgId + "\" src=\"" + UtilString.xmlEscape(imgUrl, true) + "\" usemap=\"#yfseriesSelMap" + reportBean.getReportHeader().getReportId() + "\" />";
        buffer.append(imgData1);

        buffer.append("</div>");

		String imgMapName = "yfseriesSelMap" + reportBean.getReportHeader().getReportId();
		// The generator builds the areas; each one calls selectSeries with the report id.
		String imgMap = gprev.getMap(imgMapName, "yellowfin.reports.selectSeries", reportBean.getReportHeader().getReportId());
		buffer.append(imgMap);
		
		return buffer.toString();
	}

    
    /**
     * Builds a DecimalFormat from the field's merged NumericFormatter parameters, namely
     * DECIMALPLACES, PREFIX, SUFFIX and THOUSANDSEPARATOR; an absent parameter leaves the default
     * setting in place.
     */
    private DecimalFormat createFieldFormat(int fieldId) {
        DecimalFormat decFormat = new DecimalFormat();
        ReportWrapperBean reportBean = reportContext.getReport();
        Map numericFormat = null;
        ReportFieldParameterBean parm = null;
        
        // Adjust the decimal format where required
        numericFormat = reportBean.getMergedFieldParameters(fieldId, NumericFormatter.class.getName());
        // A numeric value fixes both the minimum and maximum decimals; for example "2" shows 3.5
        // as 3.50. A non-numeric value is ignored.
        parm = (ReportFieldParameterBean) numericFormat.get("DECIMALPLACES");

        if(parm!=null && parm.getParameterValue()!=null){
            try {
                decFormat.setMaximumFractionDigits(Integer.parseInt(parm.getParameterValue()));
                decFormat.setMinimumFractionDigits(Integer.parseInt(parm.getParameterValue()));
            } catch (NumberFormatException nex) {
            }
        }	

        // prefix
        numericFormat = reportBean.getMergedFieldParameters(fieldId, NumericFormatter.class.getName());
        parm = (ReportFieldParameterBean) numericFormat.get("PREFIX");
        
        if(parm != null && parm.getParameterValue() != null){
            // The minus sign goes after the prefix. For example, "$" gives "$5" and "$-5".
            decFormat.setPositivePrefix(parm.getParameterValue());
            decFormat.setNegativePrefix(parm.getParameterValue() + "-");
        }
        
        // suffix
        numericFormat = reportBean.getMergedFieldParameters(fieldId, NumericFormatter.class.getName());
        parm = (ReportFieldParameterBean) numericFormat.get("SUFFIX");
        
        if(parm != null && parm.getParameterValue() != null){
            // The same suffix is used for positive and negative values.
            decFormat.setPositiveSuffix(parm.getParameterValue());
            decFormat.setNegativeSuffix(parm.getParameterValue());
        }	
        
        // thousand separator
        numericFormat = reportBean.getMergedFieldParameters(fieldId, NumericFormatter.class.getName());
        parm = (ReportFieldParameterBean) numericFormat.get("THOUSANDSEPARATOR");

        if(parm != null && parm.getParameterValue()!=null){
            // Only the exact text "false" turns grouping off; any other non-null value turns it
            // on.
            if (parm.getParameterValue().equals("false")){
                decFormat.setGroupingUsed(false);
            }else{
                decFormat.setGroupingUsed(true);
            }
        }

        return decFormat;	
    }
	
    /**
     * Returns export icons for the formats the report allows, each calling exportReport with a
     * format token. Returns an empty string, not null, when the run failed or no format applies.
     */
    public String renderExport() {
        ReportWrapperBean reportBean = reportContext.getReport();

        StringBuffer buffer = new StringBuffer();
        
        boolean isJasper = "JASPER".equals(reportBean.getReportHeader().getActionFamilyCode());
        boolean isBirt = "BIRT".equals(reportBean.getReportHeader().getActionFamilyCode());
        
        if (reportBean.getRunError() == ReportWrapperBean.RunError.RUN_NOERROR) {
            // CSV needs a REPORT or REPORTANDCHART template, is never offered for JASPER, and for
            // BIRT needs a csv emitter.
            if (reportBean.canBeExportedToCsv() && !isJasper && (!isBirt || isEmitterSupported("csv")) && ("REPORT".equals(reportBean.getReportHeader().getReportTemplateCode()) || "REPORTANDCHART".equals(reportBean.getReportHeader().getReportTemplateCode()))) {
                buffer.append("<a href=\"javascript:yellowfin.reports.exportReport(");
                buffer.append(reportBean.getReportHeader().getReportId());
                buffer.append(", 'csv');\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=js_csv.png\" border=\"0\" align=\"absmiddle\" alt=\"\" title=\"");
                buffer.append(UtilString.xmlEscape(UtilString.getResourceString("mi.text.exportcsv"), true));
                buffer.append("\" /></a>\n");
            }
            // Word export is never offered for JASPER; for BIRT it needs a doc emitter.
            if (reportBean.canBeExportedToDoc() && !isJasper && (!isBirt || isEmitterSupported("doc"))) {
                buffer.append("<a href=\"javascript:yellowfin.reports.exportReport(");
                buffer.append(reportBean.getReportHeader().getReportId());
                buffer.append(", 'doc');\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=js_doc.png\" border=\"0\" align=\"absmiddle\" alt=\"\" title=\"");
                buffer.append(UtilString.xmlEscape(UtilString.getResourceString("mi.text.exportdocx"), true));
                buffer.append("\" /></a>\n");
            }
            // PDF is offered for JASPER too; only BIRT is checked for an emitter.
            if (reportBean.canBeExportedToPdf() && (!isBirt || isEmitterSupported("pdf"))) {
                buffer.append("<a href=\"javascript:yellowfin.reports.exportReport(");
                buffer.append(reportBean.getReportHeader().getReportId());
                buffer.append(", 'pdf');\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=js_pdf.png\" border=\"0\" align=\"absmiddle\" alt=\"\" title=\"");
                buffer.append(UtilString.xmlEscape(UtilString.getResourceString("mi.text.exportpdf"), true));
                buffer.append("\" /></a>\n");
            }
            // Text export uses the same rules as CSV but checks for a txt emitter.
            if (reportBean.canBeExportedToCsv() && !isJasper && (!isBirt || isEmitterSupported("txt")) && ("REPORT".equals(reportBean.getReportHeader().getReportTemplateCode()) || "REPORTANDCHART".equals(reportBean.getReportHeader().getReportTemplateCode()))) {
                buffer.append("<a href=\"javascript:yellowfin.reports.exportReport(");
                buffer.append(reportBean.getReportHeader().getReportId());
                buffer.append(", 'txt');\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=js_txt.png\" border=\"0\" align=\"absmiddle\" alt=\"\" title=\"");
                buffer.append(UtilString.xmlEscape(UtilString.getResourceString("mi.text.exporttxt"), true));
                buffer.append("\" /></a>\n");
            }
            // The emitter is checked as "xls", while the link asks for "xlsx".
            if (reportBean.canBeExportedToXls() && (!isBirt || isEmitterSupported("xls"))) {
                buffer.append("<a href=\"javascript:yellowfin.reports.exportReport(");
                buffer.append(reportBean.getReportHeader().getReportId());
                buffer.append(", 'xlsx');\"><img src=\"");
                buffer.append(baseUrl);
                buffer.append("?cmd=img&fn=js_xls.png\" border=\"0\" align=\"absmiddle\" alt=\"\" title=\"");
                buffer.append(UtilString.xmlEscape(UtilString.getResourceString("mi.text.exportxlsx"), true));
                buffer.append("\" /></a>\n");
            }
        }

        return buffer.toString();
    }
    
    /**
     * True only when BIRT is supported and its engine reports an emitter for the type; any
     * Throwable from the lookup is treated as unsupported.
     */
    private boolean isEmitterSupported(String type) {
        if (!BirtEngineLoader.isBirtSupported()) {
            return false;
        }
        try {
            return BirtEngineLoader.getBirtEngine().getEmitterInfo(type) != null;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns the map navigation control: a 48-px move image with four clickable arrow areas, plus
     * zoom in and zoom out links. Returns null unless the default chart is a GIS map, no field is
     * output as a BREAK, and the GISHOVERNAVIGATION format is ON.
     */
    public String renderGISNav() {
        ReportWrapperBean reportBean = reportContext.getReport();
        
        Integer chartId = reportBean.getDefaultChartId();
        ChartType chartType = ChartUtil.getChartType(reportBean, chartId);
        
        // Guards against a missing chart type, which counts as not a map.
        if ((chartType == null ? null : chartType.getDataSetType()) != DataSetType.GISMAP) {
            return null;
        }
        
        Collection<ReportFieldBean> fields = reportBean.getFields().values();
        // Any field output as a page break disables the navigation.
        for (ReportFieldBean field : fields) {
            if ("BREAK".equals(field.getOutputLocationCode())) {
                return null;
            }
        }
        
        //return null if the output not enabled
        ReportFormatBean formatBean = reportBean.getReportFormat("CHART", null, "GISHOVERNAVIGATION", null, chartId);
        if (formatBean == null) {
            return null;
        }
        if(!"ON".equals(formatBean.getFormatCode())){
            return null;
        }
        
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");
        buffer.append("  <tr>\n");
        buffer.append("    <td>\n");
        
        //
        // Render the move navigation, builds the image map for the gis navigation
        //
        
        buffer.append("<map name=\"yfRpt" + reportBean.getReportHeader().getReportId() + "NavMap\">\n");

        // The move commands carry the chart width for left and right moves and the height for up
        // and down moves.
        int w = renderOptions.getReportSizeInfo().getDefaultChartWidth().getPixelValue();
        int h = renderOptions.getReportSizeInfo().getDefaultChartHeight().getPixelValue();
        
        // The four diamond polygons lie inside the 48 x 48 move image and mark its left, up, right
        // and down arrows.
        buffer.append("  <area shape=\"poly\" coords=\"3,23,11,17,19,23,11,31,3,23\" href=\"" + UtilString.safeLinkReplace(linkTemplate, "MOVELEFT|" + reportBean.getReportHeader().getReportId() + "|" + w) + "\">");
        buffer.append("  <area shape=\"poly\" coords=\"15,10,24,4,32,10,24,20,15,10\" href=\"" + UtilString.safeLinkReplace(linkTemplate, "MOVEUP|" + reportBean.getReportHeader().getReportId() + "|" + h) + "\">");
        buffer.append("  <area shape=\"poly\" coords=\"30,23,37,16,44,23,37,30,30,23\" href=\"" + UtilString.safeLinkReplace(linkTemplate, "MOVERIGHT|" + reportBean.getReportHeader().getReportId() + "|" + w) + "\">");
        buffer.append("  <area shape=\"poly\" coords=\"24,29,30,36,24,43,16,36,24,29\" href=\"" + UtilString.safeLinkReplace(linkTemplate, "MOVEDOWN|" + reportBean.getReportHeader().getReportId() + "|" + h) + "\">");
        
        buffer.append("</map>\n");
        
        //
        // Determine the colour scheme to use for the navigation - default to grey.
        //
        
        String colorFolder = "grey";
        
        // Any colour code other than BLUE keeps the grey images.
        formatBean = reportBean.getReportFormat("CHART", null, "GISHOVERNAVIGATIONCOLOR", null, chartId);
        if (formatBean != null && "BLUE".equals(formatBean.getFormatCode())) {
            colorFolder = "blue";
        }
        
        String navImgUrl = baseUrl + "?cmd=img&fn=gis_move_" + colorFolder + ".png";
        String zoomInImgUrl = baseUrl + "?cmd=img&fn=gis_zoomin_" + colorFolder + ".png";
        String zoomOutImgUrl = baseUrl + "?cmd=img&fn=gis_zoomout_" + colorFolder + ".png";
        
        buffer.append("<div id=\"yfRpt" + reportBean.getReportHeader().getReportId() + "Nav\">");
        
        buffer.append("  <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"empty-cells: show;\">");
        buffer.append("    <tr>");
        buffer.append("      <td>");
        buffer.append("        <img src=\"").append(UtilString.xmlEscape(navImgUrl, true)).append("\" border=\"0\" usemap=\"#yfRpt" + reportBean.getReportHeader().getReportId() + "NavMap\" height=\"48\" width=\"48\" />");
        buffer.append("      </td>");
        buffer.append("    </tr>");
        buffer.append("    <tr><td height=\"10\"></td></tr>");
        buffer.append("    <tr>");
        buffer.append("      <td align=\"center\">");
        // The zoom commands carry the zoom level stored under key 0, or 1 when none is stored.
        buffer.append("        <a href=\"" + UtilString.safeLinkReplace(linkTemplate, "ZOOMIN|" + reportBean.getReportHeader().getReportId() + "|" +  (reportBean.getZoomLevel().get(Integer.valueOf(0)) == null ? 1 : reportBean.getZoomLevel().get(Integer.valueOf(0)).intValue())) + "\"><img src=\"").append(UtilString.xmlEscape(zoomInImgUrl, true)).append("\" border=\"0\" /></a>");
        buffer.append("      </td>");
        buffer.append("    </tr>");
        buffer.append("    <tr>");
        buffer.append("      <td align=\"center\">");
        buffer.append("        <a href=\"" + UtilString.safeLinkReplace(linkTemplate, "ZOOMOUT|" + reportBean.getReportHeader().getReportId() + "|" +  (reportBean.getZoomLevel().get(Integer.valueOf(0)) == null ? 1 : reportBean.getZoomLevel().get(Integer.valueOf(0)).intValue())) + "\"><img src=\"").append(UtilString.xmlEscape(zoomOutImgUrl, true)).append("\" border=\"0\" /></a>");
        buffer.append("      </td>");
        buffer.append("    </tr>");
        buffer.append("  </table>");
        buffer.append("</div>");
        
        buffer.append("    </td>\n");
        // The close icon calls toggleGISNav to hide the navigation for this report.
        buffer.append("    <td valign=\"top\"><a href=\"javascript:yellowfin.reports.toggleGISNav(").append(reportBean.getReportHeader().getReportId()).append(");\"><img src=\"");
        buffer.append(UtilString.xmlEscape(baseUrl + "?cmd=img&fn=list_close.gif", true));
        buffer.append("\" alt=\"\" border=\"0\" /></a></td>\n");
        buffer.append("  </tr>\n");
        buffer.append("</table>\n");
        
        return buffer.toString();
    }
    
    
}
