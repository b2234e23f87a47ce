package com.brinorix.util;

import com.brinorix.data.AccessClassListBean;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.OrgRoleBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.SessionBean;
import com.brinorix.ip.data.AddressBean;
import com.brinorix.ip.manager.AddressManager;
import com.brinorix.manager.AccessClassListManager;
import com.brinorix.manager.ConfigurationManager;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.manager.OrgLevelManager;
import com.brinorix.manager.OrgReferenceCodeManager;
import com.brinorix.manager.OrgReferenceCodeRltshpManager;
import com.brinorix.manager.OrgRoleManager;
import com.brinorix.manager.OrganisationManager;
import com.brinorix.mi.servlet.ClusterManagement;
import com.brinorix.process.ConfigurationProcess;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Static cache of organisation data: names, hierarchies, parameters, reference codes and their
 * relationships, roles and role functions, addresses and org relationships. Each cache is a static
 * field that its loader replaces whole. Several getters hand out the cached objects themselves
 * rather than copies.
 */
public class OrgCache
    {
    private final static String revisionId = "$Id: OrgCache.java,v 1.186 2014/11/14 03:06:59 devuser Exp $";
    private static Logger log              = Logger.getLogger(OrgCache.class);

    /**
     * Each entry pairs a configuration code with the organisation type it applies to and the key
     * of its description text. Description keys repeat between entries, so entries are told apart
     * by configCode.
     */
    public static final ConfigurationParameter[] CONFIGURATION_TABLE =
        {
            new ConfigurationParameter("YFSUPPORTEMAIL", ParameterOrgType.PRIMARY, "mi.text.support.email.address"),
            new ConfigurationParameter("YFNOTIFICATION", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification"),
            new ConfigurationParameter("YFNOTIFICATIONEMAIL", ParameterOrgType.CLIENT, "mi.text.notification.email.address"),
            new ConfigurationParameter("YFNOTIFICATIONEMAIL_DISPLAY", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotificationemail.displayname"),
            new ConfigurationParameter("YFNOTIFICATION_USERSETTINGS", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification.usersettings"),
            new ConfigurationParameter("YFNOTIFICATION_DISTRIBUTE", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification.distribute"),
            new ConfigurationParameter("YFNOTIFICATION_COMMENTS", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification.comments"),
            new ConfigurationParameter("YFNOTIFICATION_TIMELINE", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification.timeline"),
            new ConfigurationParameter("YFNOTIFICATION_DISCUSSIONS", ParameterOrgType.CLIENT, "mi.text.email.settings.yfnotification.discussions"),
            new ConfigurationParameter("YFBROADCASTDISPLAY", ParameterOrgType.CLIENT, "mi.text.broadcast.display"),
            new ConfigurationParameter("YFBROADCASTDISPLAYFILTERVALUES", ParameterOrgType.CLIENT, "mi.text.broadcast.displayfiltervalues"),
            new ConfigurationParameter("YFBROADCASTEMAIL", ParameterOrgType.CLIENT, "mi.text.broadcast.emailaddress"),
            new ConfigurationParameter("EMAILSEARCH", ParameterOrgType.CLIENT, "mi.text.search"),
            new ConfigurationParameter("EMAILBACKGROUND", ParameterOrgType.CLIENT, "mi.text.email.background"),
            new ConfigurationParameter("ADMINNOTIF_EMAIL_STATUS", ParameterOrgType.PRIMARY, "mi.text.adminnotificationref"),
            new ConfigurationParameter("ADMINNOTIF_EMAIL_ADDR", ParameterOrgType.PRIMARY, "mi.text.adminnotificationref.email"),
            new ConfigurationParameter("BROADCASTFAILURETASK", ParameterOrgType.CLIENT, "mi.text.email.settings.broadcast.failuretask"),
            new ConfigurationParameter("BROADCASTFAILUREGROUP", ParameterOrgType.CLIENT, "mi.text.email.settings.broadcast.failuretask.group"),
            new ConfigurationParameter("SMTP", ParameterOrgType.PRIMARY, "mi.text.smtp.server"),
            new ConfigurationParameter("SMTPPORT", ParameterOrgType.PRIMARY, "mi.text.smtp.port"),
            new ConfigurationParameter("SMTPAUTH", ParameterOrgType.PRIMARY, "mi.text.smtp.authentication"),
            new ConfigurationParameter("SMTPUSERNAME", ParameterOrgType.PRIMARY, "mi.text.username"),
            new ConfigurationParameter("SMTPPASSWORD", ParameterOrgType.PRIMARY, "mi.text.password"),
            new ConfigurationParameter("SMTPSSL", ParameterOrgType.PRIMARY, "mi.text.ssl"),
            new ConfigurationParameter("SMTPSTARTTLS", ParameterOrgType.PRIMARY, "mi.text.smtp.starttls.cmd"),
            new ConfigurationParameter("SMTPINVALIDCERTIFICATE", ParameterOrgType.PRIMARY, "mi.text.email.settings.invalidcert"),
            new ConfigurationParameter("NAVIGATION_STYLE", ParameterOrgType.CLIENT, "mi.text.system.settings.navigationstyle"),
            new ConfigurationParameter("NAVIGATION_STYLE_CREATE_LOCATION", ParameterOrgType.CLIENT, "mi.text.system.settings.navigationstyle.create"),
            new ConfigurationParameter("COLOURPICKERSTANDARDCOLOURS", ParameterOrgType.CLIENT, "mi.text.system.settings.colourpickerstandardcolours"),
            new ConfigurationParameter("BASETAGS", ParameterOrgType.CLIENT, "mi.text.base.tags"),
            new ConfigurationParameter("EXTERNALURL", ParameterOrgType.PRIMARY, "mi.text.externalyellowfinhost"),
            new ConfigurationParameter("EXTAPILOGONCOOKIEMAXAGE", ParameterOrgType.PRIMARY, "mi.text.extapi.cookie.timeout"),
            new ConfigurationParameter("OUTGOINGPROXYSERVER", ParameterOrgType.CLIENT, "mi.text.outgoing.proxy.server"),
            new ConfigurationParameter("OUTGOINGPROXYPORT", ParameterOrgType.CLIENT, "mi.text.outgoing.proxy.server.port"),
            new ConfigurationParameter("EXTENDEDLOGGING", ParameterOrgType.PRIMARY, "mi.text.extended.logging"),
            new ConfigurationParameter("RESTRICTEDROLES", ParameterOrgType.PRIMARY, "mi.text.restricted.roles"),
            new ConfigurationParameter("TERMSANDCONDITIONS", ParameterOrgType.PRIMARY, "mi.text.termsandconditions"),
            new ConfigurationParameter("ADMINTOURSTORYBOARD", ParameterOrgType.PRIMARY, "mi.text.termsandconditions"),
            new ConfigurationParameter("MINBROADCASTINTERVAL", ParameterOrgType.PRIMARY, "mi.text.system.settings.minbroadcastinterval"),
            new ConfigurationParameter("MINBROADCASTUNITS", ParameterOrgType.PRIMARY, "mi.text.system.settings.minbroadcastinterval"),
            new ConfigurationParameter("CLIENTORGLOGOURL", ParameterOrgType.PRIMARY, "mi.text.client.organisation.logo"),
            new ConfigurationParameter("ORGLOGOSCALE", ParameterOrgType.PRIMARY, "mi.text.company.logo.scale"),
            new ConfigurationParameter("VIEWCATEGORYFILTER", ParameterOrgType.CLIENT, "mi.text.filter.view.category"),
            new ConfigurationParameter("VIEWBUILDERTABLESDISPLAYED", ParameterOrgType.CLIENT, "mi.text.viewbuilder.tables"),
            new ConfigurationParameter("COLUMNORDERING", ParameterOrgType.CLIENT, "mi.text.databasecolumnordering"),
            new ConfigurationParameter("DEFAULTINITSORT", ParameterOrgType.CLIENT, "mi.text.initreport.config.sortby"),
            new ConfigurationParameter("REPORTDEFAULTCSVEXPORT", ParameterOrgType.CLIENT, "mi.text.exportcsv"),
            new ConfigurationParameter("REPORTDEFAULTDOCEXPORT", ParameterOrgType.CLIENT, "mi.text.exportdocx"),
            new ConfigurationParameter("REPORTDEFAULTPDFEXPORT", ParameterOrgType.CLIENT, "mi.text.exportpdf"),
            new ConfigurationParameter("REPORTDEFAULTEXCELEXPORT", ParameterOrgType.CLIENT, "mi.text.exportxlsx"),
            new ConfigurationParameter("PDFDEFAULTPAGESIZE", ParameterOrgType.CLIENT, "mi.text.pagesize"),
            new ConfigurationParameter("PDFDEFAULTPAGEORIENTATION", ParameterOrgType.CLIENT, "mi.text.orientation"),
            new ConfigurationParameter("PDFDEFAULTHEADERSIZE", ParameterOrgType.CLIENT, "mi.text.pdf.header.size"),
            new ConfigurationParameter("PDFDEFAULTFOOTERSIZE", ParameterOrgType.CLIENT, "mi.text.pdf.max.width"),
            new ConfigurationParameter("PDFDEFAULTSCALEIMAGES", ParameterOrgType.CLIENT, "mi.text.pdf.scale.images"),
            new ConfigurationParameter("PDFDEFAULTMAXWIDTH", ParameterOrgType.CLIENT, "mi.text.pdf.max.width"),
            new ConfigurationParameter("PDFDEFAULTMAXHEIGHT", ParameterOrgType.CLIENT, "mi.text.pdf.max.height"),
            new ConfigurationParameter("PDFDEFAULTPAGEBREAK", ParameterOrgType.CLIENT, "mi.text.pdf.page.break"),
            new ConfigurationParameter("PDFDEFAULTCODISPLAYPAGEBREAK", ParameterOrgType.CLIENT, "mi.text.pdf.page.break.codisplay"),
            new ConfigurationParameter("PDFSECUREDEFAULTPASSWORD", ParameterOrgType.CLIENT, "mi.text.pdf.password"),
            new ConfigurationParameter("PDFDEFAULTSCALETOFIT", ParameterOrgType.CLIENT, "mi.text.pdf.shrinktofit"),
            new ConfigurationParameter("DATEFORMAT", ParameterOrgType.CLIENT, "mi.text.dateformat"),
            new ConfigurationParameter("FIRSTDAYOFWEEK", ParameterOrgType.CLIENT, "mi.text.calendar.firstdayofweek"),
            new ConfigurationParameter("FINANCIALSTARTDAY", ParameterOrgType.CLIENT, "mi.text.calendar.financialyearstart.day"),
            new ConfigurationParameter("FINANCIALSTARTMONTH", ParameterOrgType.CLIENT, "mi.text.calendar.financialyearstart.month"),
            new ConfigurationParameter("NAMEFORMAT", ParameterOrgType.CLIENT, "mi.text.nameformat"),
            new ConfigurationParameter("DISPLAYMIDDLEINITIAL", ParameterOrgType.CLIENT, "mi.text.middle.initial"),
            new ConfigurationParameter("DECIMALSEPARATOR", ParameterOrgType.CLIENT, "mi.text.decimal.separator"),
            new ConfigurationParameter("THOUSANDSEPARATOR", ParameterOrgType.CLIENT, "mi.text.thousand.separator"),
            new ConfigurationParameter("DEFAULTCJKFONT", ParameterOrgType.CLIENT, "mi.text.cjk.default.font"),
            new ConfigurationParameter("CHANGECJKFONT", ParameterOrgType.CLIENT, "mi.text.cjk.allow.change"),
            new ConfigurationParameter("CSVCHARSET", ParameterOrgType.CLIENT, "mi.text.csv.character.set"),
            new ConfigurationParameter("MULTILANGUAGE", ParameterOrgType.CLIENT, "mi.text.translations.multilanguage"),
            new ConfigurationParameter("ISOLANGUAGE", ParameterOrgType.CLIENT, "mi.text.translation.isolanguage"),
            new ConfigurationParameter("USERID", ParameterOrgType.PRIMARY, "mi.text.logon.id"),
            new ConfigurationParameter("ALLOWDIRECTREPORTS", ParameterOrgType.PRIMARY, "mi.text.allow.permalinks"),
            new ConfigurationParameter("MULTILOGONACTION", ParameterOrgType.PRIMARY, "mi.text.configuration.multilogon"),
            new ConfigurationParameter("AUTHTYPE", ParameterOrgType.PRIMARY, "mi.text.user.auth.type"),
            new ConfigurationParameter("LDAPHOST", ParameterOrgType.PRIMARY, "mi.text.ldap.host"),
            new ConfigurationParameter("LDAPPORT", ParameterOrgType.PRIMARY, "mi.text.ldap.port"),
            new ConfigurationParameter("LDAPENCRYPTION", ParameterOrgType.PRIMARY, "mi.text.encryption"),
            new ConfigurationParameter("LDAPBASEDN", ParameterOrgType.PRIMARY, "mi.text.ldap.base.dn"),
            new ConfigurationParameter("LDAPGROUP", ParameterOrgType.PRIMARY, "mi.text.ldapgroup"),
            new ConfigurationParameter("LDAPBINDUSER", ParameterOrgType.PRIMARY, "mi.text.ldap.bind.user"),
            new ConfigurationParameter("LDAPBINDPASSWORD", ParameterOrgType.PRIMARY, "mi.text.ldap.bind.password"),
            new ConfigurationParameter("LDAPSEARCHATTRIBUTE", ParameterOrgType.PRIMARY, "mi.text.ldap.search.attribute"),
            new ConfigurationParameter("LDAPFIRSTNAMEATTRIBUTE", ParameterOrgType.PRIMARY, "mi.text.ldap.firstname.attribute"),
            new ConfigurationParameter("LDAPSURNAMEATTRIBUTE", ParameterOrgType.PRIMARY, "mi.text.ldap.surname.attribute"),
            new ConfigurationParameter("LDAPEMAILATTRIBUTE", ParameterOrgType.PRIMARY, "mi.text.ldap.email.attribute"),
            new ConfigurationParameter("LDAPROLEATTRIBUTE", ParameterOrgType.PRIMARY, "mi.text.ldap.group.searchcriteria"),
            new ConfigurationParameter("LDAPSUBSTRING", ParameterOrgType.PRIMARY, "mi.text.ldap.role.attribute"),
            new ConfigurationParameter("LDAPFALLBACKFIRST", ParameterOrgType.PRIMARY, "mi.text.ordering"),
            new ConfigurationParameter("CLIENTORGS", ParameterOrgType.PRIMARY, "mi.text.client.orgs"),
            new ConfigurationParameter("GLOBALANNOTATIONS", ParameterOrgType.PRIMARY, "mi.text.globalannotations"),
            new ConfigurationParameter("PASSWORDLENGTH", ParameterOrgType.PRIMARY, "mi.text.minimum.password.length"),
            new ConfigurationParameter("PASSWORDMAXLENGTH", ParameterOrgType.PRIMARY, "mi.text.maximum.password.length"),
            new ConfigurationParameter("PASSWORDINCLUDENUMBER", ParameterOrgType.PRIMARY, "mi.text.passwordmustincludenumber"),
            new ConfigurationParameter("PASSWORDINCLUDELETTER", ParameterOrgType.PRIMARY, "mi.text.passwordmustincludeletter"),
            new ConfigurationParameter("PASSWORDINCLUDEUPPERCASE", ParameterOrgType.PRIMARY, "mi.text.passwordmustincludeuppercaseletter"),
            new ConfigurationParameter("PASSWORDINCLUDELOWERCASE", ParameterOrgType.PRIMARY, "mi.text.passwordmustincludelowercaseletter"),
            new ConfigurationParameter("PASSWORDDIFFERENTFROMLAST", ParameterOrgType.PRIMARY, "mi.text.passworddifferentfromlast"),
            new ConfigurationParameter("PASSWORDINCLUDESPECIAL", ParameterOrgType.PRIMARY, "mi.text.passwordmustincludespecialcharacter"),
            new ConfigurationParameter("MAXIMUMATTEMPTS", ParameterOrgType.PRIMARY, "mi.text.maximum.password.attempts"),
            new ConfigurationParameter("SHOWFORGETPASSWORDLINK", ParameterOrgType.PRIMARY, "mi.text.showforgotpasswordlink"),
            new ConfigurationParameter("REMEMBERMEOPTION", ParameterOrgType.PRIMARY, "mi.text.rememberme.option"),
            new ConfigurationParameter("REMEMBERMEPERIOD", ParameterOrgType.PRIMARY, "mi.text.rememberme.period"),
            new ConfigurationParameter("CUSTOMTOPNAV", ParameterOrgType.CLIENT, "mi.text.page.header"),
            new ConfigurationParameter("CUSTOMTOPNAVURL", ParameterOrgType.CLIENT, "mi.text.page.header.url"),
            new ConfigurationParameter("SHOWPAGETITLE", ParameterOrgType.CLIENT, "mi.text.show.pagetitle"),
            new ConfigurationParameter("HEADERSHOWUSER", ParameterOrgType.PRIMARY, "mi.text.show.user"),
            new ConfigurationParameter("HEADERSHOWCLIENT", ParameterOrgType.PRIMARY, "mi.text.show.client"),
            new ConfigurationParameter("HEADERSHOWROLE", ParameterOrgType.PRIMARY, "mi.text.show.role"),
            new ConfigurationParameter("REPORTTOOLBAR", ParameterOrgType.CLIENT, "mi.text.show.toolbar"),
            new ConfigurationParameter("TOOLBARLOGOFF", ParameterOrgType.CLIENT, "mi.text.show.toolbar.logoff"),
            new ConfigurationParameter("TOOLBAROFFSET", ParameterOrgType.CLIENT, "mi.text.integration.settings.toolbaroffset"),
            new ConfigurationParameter("CUSTOMFOOTERNAV", ParameterOrgType.CLIENT, "mi.text.page.footer"),
            new ConfigurationParameter("CUSTOMFOOTERNAVURL", ParameterOrgType.CLIENT, "mi.text.page.footer.url"),
            new ConfigurationParameter("CUSTOMSIDENAV", ParameterOrgType.CLIENT, "mi.text.side.nav"),
            new ConfigurationParameter("CUSTOMSIDENAVURL", ParameterOrgType.CLIENT, "mi.text.side.nav.url"),
            new ConfigurationParameter("POPUPTIMEOUT", ParameterOrgType.CLIENT, "mi.text.popup.timeout.page"),
            new ConfigurationParameter("POPUPTIMEOUTURL", ParameterOrgType.CLIENT, "mi.text.popup.timeout.url")
    };

    /**
     * Same layout as CONFIGURATION_TABLE. Here many codes share one description key, for example
     * all the column heading styles.
     */
    public static final ConfigurationParameter[] REPORT_STYLES_TABLE =
        {
            new ConfigurationParameter("REPORTTITLEFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.title.font"),
            new ConfigurationParameter("REPORTTITLEFONTSIZE", ParameterOrgType.CLIENT, "mi.text.title.font"),
            new ConfigurationParameter("REPORTTITLEFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.title.font"),
            new ConfigurationParameter("REPORTTITLEFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.title.style"),
            new ConfigurationParameter("REPORTTITLEFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.title.style"),
            new ConfigurationParameter("REPORTTITLEFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.title.style"),
            new ConfigurationParameter("REPORTTITLETEXTALIGN", ParameterOrgType.CLIENT, "mi.text.title.style"),
            new ConfigurationParameter("REPORTDESCFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.description.font"),
            new ConfigurationParameter("REPORTDESCFONTSIZE", ParameterOrgType.CLIENT, "mi.text.description.font"),
            new ConfigurationParameter("REPORTDESCFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.description.font"),
            new ConfigurationParameter("REPORTDESCFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.description.style"),
            new ConfigurationParameter("REPORTDESCFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.description.style"),
            new ConfigurationParameter("REPORTDESCFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.description.style"),
            new ConfigurationParameter("REPORTDESCTEXTALIGN", ParameterOrgType.CLIENT, "mi.text.description.style"),
            new ConfigurationParameter("REPORTTITLEBORDERSTYLE", ParameterOrgType.CLIENT, "mi.text.borderstyle"),
            new ConfigurationParameter("REPORTTITLEBORDERWIDTH", ParameterOrgType.CLIENT, "mi.text.border"),
            new ConfigurationParameter("REPORTTITLEBORDERCOLOUR", ParameterOrgType.CLIENT, "mi.text.border"),
            new ConfigurationParameter("REPORTTITLEBACKGROUNDCOLOUR", ParameterOrgType.CLIENT, "mi.text.background"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTSIZE", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERTEXTALIGN", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERBACKGROUND", ParameterOrgType.CLIENT, "mi.text.colheading"),
            new ConfigurationParameter("REPORTSTYLEHEADERPADDINGLEFT", ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.left"),
            new ConfigurationParameter("REPORTSTYLEHEADERPADDINGRIGHT", ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.right"),
            new ConfigurationParameter("REPORTSTYLEHEADERPADDINGTOP", ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.top"),
            new ConfigurationParameter("REPORTSTYLEHEADERPADDINGBOTTOM", ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.bottom"),
            new ConfigurationParameter("REPORTSTYLEHEADERHEIGHT", ParameterOrgType.CLIENT, "mi.text.headerheight"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTSIZE", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.column.data"),
            new ConfigurationParameter("REPORTSTYLEDATAPADDINGLEFT", ParameterOrgType.CLIENT, "mi.text.report.format.cellpadding.left"),
            new ConfigurationParameter("REPORTSTYLEDATAPADDINGRIGHT", ParameterOrgType.CLIENT, "mi.text.report.format.cellpadding.right"),
            new ConfigurationParameter("REPORTSTYLEDATAPADDINGTOP", ParameterOrgType.CLIENT, "mi.text.report.format.cellpadding.top"),
            new ConfigurationParameter("REPORTSTYLEDATAPADDINGBOTTOM", ParameterOrgType.CLIENT, "mi.text.report.format.cellpadding.bottom"),
            new ConfigurationParameter("REPORTSTYLEDATASHADING", ParameterOrgType.CLIENT, "mi.text.rowshading"),
            new ConfigurationParameter("REPORTSTYLEDATAALTROWCOLOR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("REPORTSTYLEDATAROWHIGHLIGHT", ParameterOrgType.CLIENT, "mi.text.rowhighlight"),
            new ConfigurationParameter("REPORTSTYLEDATAHORIZONTALSPACING", ParameterOrgType.CLIENT, "mi.text.report.format.horizontal.spacing"),
            new ConfigurationParameter("REPORTSTYLEDATAVERTICALSPACING", ParameterOrgType.CLIENT, "mi.text.report.format.vertical.spacing"),
            new ConfigurationParameter("REPORTSTYLEDATAHEIGHT", ParameterOrgType.CLIENT, "mi.text.cellheight"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTSIZE", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLETEXTALIGN", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLESECTIONTITLEBACKGROUND", ParameterOrgType.CLIENT, "mi.text.section.title"),
            new ConfigurationParameter("REPORTSTYLEFMTHDRLEFT", ParameterOrgType.CLIENT, "mi.text.header"),
            new ConfigurationParameter("REPORTSTYLEFMTHDRMID", ParameterOrgType.CLIENT, "mi.text.header"),
            new ConfigurationParameter("REPORTSTYLEFMTHDRRIGHT", ParameterOrgType.CLIENT, "mi.text.header"),
            new ConfigurationParameter("REPORTSTYLEFMTFTRLEFT", ParameterOrgType.CLIENT, "mi.text.footer"),
            new ConfigurationParameter("REPORTSTYLEFMTFTRMID", ParameterOrgType.CLIENT, "mi.text.footer"),
            new ConfigurationParameter("REPORTSTYLEFMTFTRRIGHT", ParameterOrgType.CLIENT, "mi.text.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTSIZE", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTCOLOR", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTSTYLE", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTDECORATION", ParameterOrgType.CLIENT, "mi.text.header.footer"),
            new ConfigurationParameter("REPORTSTYLEDEFAULTCHARTCOLOR", ParameterOrgType.CLIENT, "mi.text.default.chartcolor"),
            new ConfigurationParameter("REPORTSTYLESUMMARYFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.reportsummary.settings.font"),
            new ConfigurationParameter("FILTERLOCATION", ParameterOrgType.CLIENT, "mi.text.filter.location"),
            new ConfigurationParameter("FILTERWIDTH", ParameterOrgType.CLIENT, "mi.text.filter.width"),
            new ConfigurationParameter("SUPPRESSDRILLPOPUPS", ParameterOrgType.CLIENT, "mi.text.suppress.drill.popups"),
            new ConfigurationParameter("PRIVATEREPORTSHARE", ParameterOrgType.CLIENT, "mi.text.personalreport.share"),
            new ConfigurationParameter("PRIVATEWATERMARK", ParameterOrgType.CLIENT, "mi.text.personalreport"),
            new ConfigurationParameter("PRIVATEWATERMARKPOS", ParameterOrgType.CLIENT, "mi.text.personalreport"),
            new ConfigurationParameter("PRIVATEREPORTMARKER", ParameterOrgType.CLIENT, "mi.text.reportmarker.private"),
            new ConfigurationParameter("CORPWATERMARK", ParameterOrgType.CLIENT, "mi.text.corporate.watermark"),
            new ConfigurationParameter("CORPWATERMARKPOS", ParameterOrgType.CLIENT, "mi.text.corporate.watermark.position"),
            new ConfigurationParameter("PUBLICREPORTMARKER", ParameterOrgType.CLIENT, "mi.text.reportmarker.public"),
            new ConfigurationParameter("REPORTDATAPREVIEW", ParameterOrgType.CLIENT, "mi.text.report.settings.reportdatapreview"),
            new ConfigurationParameter("CHARTDATAPREVIEW", ParameterOrgType.CLIENT, "mi.text.report.settings.chartdatapreview"),
            new ConfigurationParameter("DISPLAYFILTERVALUES", ParameterOrgType.CLIENT, "mi.text.display.filter.values"),
            new ConfigurationParameter("AUTORUNREPORTONLOAD", ParameterOrgType.CLIENT, "mi.text.report.settings.autorunreport"),
            new ConfigurationParameter("FILTERRUNDELAY", ParameterOrgType.CLIENT, "mi.text.filter.run.delay"),
            new ConfigurationParameter("UNIQUEREPORTNAMES", ParameterOrgType.CLIENT, "mi.text.unique.report.names"),
            new ConfigurationParameter("CHARTIMAGETYPE", ParameterOrgType.PRIMARY, "mi.text.chart.image.format"),
            new ConfigurationParameter("CHARTBUBBLEGRADIENTFLAT", ParameterOrgType.CLIENT, "mi.text.chart.bubble.fill.type"),
            new ConfigurationParameter("CHARTTHUMBNAIL", ParameterOrgType.CLIENT, "mi.text.draggablethumbnails"),
            new ConfigurationParameter("DISPLAYANIMATION", ParameterOrgType.CLIENT, "mi.text.animateddisplay"),
            new ConfigurationParameter("MULTITIMEANIMATION", ParameterOrgType.CLIENT, "mi.text.animateddisplaymulti"),
            new ConfigurationParameter("DISPLAYANIMATIONTIMES", ParameterOrgType.CLIENT, "mi.text.animateddisplaytimes"),
            new ConfigurationParameter("ACTIVECHARTS", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.highlighting"),
            new ConfigurationParameter("ACTIVEOUTLINE", ParameterOrgType.CLIENT, "mi.text.activeoutline"),
            new ConfigurationParameter("ACTIVEFILL", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.activefill"),
            new ConfigurationParameter("TOOLTIPOUTLINE", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltipoutline"),
            new ConfigurationParameter("TOOLTIPBG1", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltipbackground"),
            new ConfigurationParameter("TOOLTIPBG2", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltipbackground"),
            new ConfigurationParameter("TOOLTIPTITLECOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltiptitle"),
            new ConfigurationParameter("TOOLTIPFONTSIZE", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltiptext"),
            new ConfigurationParameter("TOOLTIPFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.settings.activecharts.tooltiptext"),
            new ConfigurationParameter("CHARTCOLOURSTYLE", ParameterOrgType.CLIENT, "mi.text.default.style"),
            new ConfigurationParameter("CUSTOMSCHEME", ParameterOrgType.CLIENT, "mi.text.colours"),
            new ConfigurationParameter("CUSTOMGRADIENTSCHEME", ParameterOrgType.CLIENT, "mi.text.gradient.colours"),
            new ConfigurationParameter("CUSTOMGISCOLOURS", ParameterOrgType.CLIENT, "mi.text.chart.giscolours"),
            new ConfigurationParameter("CHARTBACKGROUND", ParameterOrgType.CLIENT, "mi.text.chartbackground"),
            new ConfigurationParameter("PLOTBACKGROUND", ParameterOrgType.CLIENT, "mi.text.plotbackground"),
            new ConfigurationParameter("ANNORANGECOLOUR", ParameterOrgType.CLIENT, "mi.text.annotation.range.default"),
            new ConfigurationParameter("XSHOWGRIDLINE", ParameterOrgType.CLIENT, "mi.text.chart.default.x.showgridlines"),
            new ConfigurationParameter("YSHOWGRIDLINE", ParameterOrgType.CLIENT, "mi.text.chart.default.y.showgridlines"),
            new ConfigurationParameter("XGRIDLINECOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.default.x.gridlinecolour"),
            new ConfigurationParameter("YGRIDLINECOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.default.y.gridlinecolour"),
            new ConfigurationParameter("XAXISCOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.default.x.axiscolour"),
            new ConfigurationParameter("YAXISCOLOUR", ParameterOrgType.CLIENT, "mi.text.chart.default.y.axiscolour"),
            new ConfigurationParameter("XAXISTHICKNESS", ParameterOrgType.CLIENT, "mi.text.chart.default.x.axisthickness"),
            new ConfigurationParameter("YAXISTHICKNESS", ParameterOrgType.CLIENT, "mi.text.chart.default.y.axisthickness"),
            new ConfigurationParameter("LINEWIDTH", ParameterOrgType.CLIENT, "mi.text.width"),
            new ConfigurationParameter("LINESHAPES", ParameterOrgType.CLIENT, "mi.text.shapes"),
            new ConfigurationParameter("CHARTTITLEFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.font"),
            new ConfigurationParameter("CHARTTITLEFONTSIZE", ParameterOrgType.CLIENT, "mi.text.size"),
            new ConfigurationParameter("CHARTTITLEFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("AXISTITLEFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.font"),
            new ConfigurationParameter("AXISTITLEFONTSIZE", ParameterOrgType.CLIENT, "mi.text.size"),
            new ConfigurationParameter("AXISTITLEFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("AXISLABELFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.font"),
            new ConfigurationParameter("AXISLABELFONTSIZE", ParameterOrgType.CLIENT, "mi.text.size"),
            new ConfigurationParameter("AXISLABELFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("LEGENDFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.font"),
            new ConfigurationParameter("LEGENDFONTSIZE", ParameterOrgType.CLIENT, "mi.text.size"),
            new ConfigurationParameter("LEGENDFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("LABELFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.font"),
            new ConfigurationParameter("LABELFONTSIZE", ParameterOrgType.CLIENT, "mi.text.size"),
            new ConfigurationParameter("LABELFONTCOLOUR", ParameterOrgType.CLIENT, "mi.text.colour"),
            new ConfigurationParameter("SSELFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.seriesselection"),
            new ConfigurationParameter("GOOGLEAPIS", ParameterOrgType.CLIENT, "mi.text.googleapis.access"),
            new ConfigurationParameter("GMAPKEY", ParameterOrgType.CLIENT, "mi.text.googlemapskey"),
            new ConfigurationParameter("GMAPPOINTLIMIT", ParameterOrgType.CLIENT, "mi.text.googlemapspointlimit"),
            new ConfigurationParameter("GMAP_LABEL_BORDER", ParameterOrgType.CLIENT, "mi.text.chart.googlegisbordercol"),
            new ConfigurationParameter("GMAP_LABEL_BG", ParameterOrgType.CLIENT, "mi.text.chart.googlegisbgcol"),
            new ConfigurationParameter("GISBASELAYER", ParameterOrgType.CLIENT, "mi.text.gisbaselayer"),
            new ConfigurationParameter("PORTLETBORDERSIZE", ParameterOrgType.CLIENT, "mi.text.portlet.borderstyle"),
            new ConfigurationParameter("PORTLETTABIMAGES", ParameterOrgType.CLIENT, "mi.text.portlet.tabimages"),
            new ConfigurationParameter("PORTLETACTIONBUTTONS", ParameterOrgType.CLIENT, "mi.text.portlet.actionbuttons"),
            new ConfigurationParameter("DASHWIDTH", ParameterOrgType.CLIENT, "mi.text.dashboard.default.width"),
            new ConfigurationParameter("DASHWIDTHUNIT", ParameterOrgType.CLIENT, "mi.text.dashboard.default.width"),
            new ConfigurationParameter("DASHPOS", ParameterOrgType.CLIENT, "mi.text.dashboard.position"),
            new ConfigurationParameter("DASHBOARDTABCONTROL", ParameterOrgType.CLIENT, "mi.text.dashboard.tab.control"),
            new ConfigurationParameter("MYREPORTSLOCATION", ParameterOrgType.CLIENT, "mi.text.my.reports.location"),
            new ConfigurationParameter("ASSOCREPORTLOCATION", ParameterOrgType.CLIENT, "mi.text.assoc.reports.location"),
            new ConfigurationParameter("SEARCHLOCATION", ParameterOrgType.CLIENT, "mi.text.search.location"),
            new ConfigurationParameter("ANALYTICFILTERS", ParameterOrgType.CLIENT, "mi.text.analytic.position"),
            new ConfigurationParameter("ANALYTICFILTERSTYLE", ParameterOrgType.CLIENT, "mi.text.analytic.style"),
            new ConfigurationParameter("PAGEREFRESH", ParameterOrgType.CLIENT, "mi.text.page.refresh"),
            new ConfigurationParameter("CUSTOMDASHBOARDSCROLLBARS", ParameterOrgType.CLIENT, "mi.text.dashboard.lock.headings"),
            new ConfigurationParameter("FORCEPAGEREFRESH", ParameterOrgType.CLIENT, "mi.text.force.page.refresh"),
            new ConfigurationParameter("FORCEPAGEREFRESHTIME", ParameterOrgType.CLIENT, "mi.text.force.page.refresh.time"),
            new ConfigurationParameter("DASHLOADINGOVERLAY", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashboardloading"),
            new ConfigurationParameter("DASHREPORTLOADINGMESSAGE", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportloading"),
            new ConfigurationParameter("DASHREPORTLOADINGOVERLAY", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportloading"),
            new ConfigurationParameter("DASHREPORTLOADINGANIMATION", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportloading"),
            new ConfigurationParameter("DASHREPORTREFRESHMESSAGE", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportrefresh"),
            new ConfigurationParameter("DASHREPORTREFRESHOVERLAY", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportrefresh"),
            new ConfigurationParameter("DASHREPORTREFRESHANIMATION", ParameterOrgType.CLIENT, "mi.text.dashboard.settings.loadingsettings.dashreportrefresh"),
            new ConfigurationParameter("DASHBOARDREPORTLOADING", ParameterOrgType.CLIENT, "mi.text.dashboard.report.loading"),
            new ConfigurationParameter("SLIDEPRELOADAMOUNT", ParameterOrgType.CLIENT, "mi.text.storyboard.slide.preload"),
            new ConfigurationParameter("SLIDESINMEMORY", ParameterOrgType.CLIENT, "mi.text.storyboard.slide.memory"),
            new ConfigurationParameter("STORYBOARDHEADERLOCK", ParameterOrgType.CLIENT, "mi.text.storyboard.lock.headings"),
            new ConfigurationParameter("BROWSEBGCOLOUR", ParameterOrgType.CLIENT, "mi.text.backgroundcolour"),
            new ConfigurationParameter("BROWSETOOLBARCOLOUR", ParameterOrgType.CLIENT, "mi.text.search.bar.colour"),
            new ConfigurationParameter("BROWSETOOLBARHEIGHT", ParameterOrgType.CLIENT, "mi.text.search.bar.height"),
            new ConfigurationParameter("BROWSETOOLBARBTMBRDCOLOUR", ParameterOrgType.CLIENT, "mi.text.search.bar.bottom.border.colour"),
            new ConfigurationParameter("BROWSEALIGN", ParameterOrgType.CLIENT, "mi.text.browse.alignment"),
            new ConfigurationParameter("BROWSECOLUMNS", ParameterOrgType.CLIENT, "mi.text.browse.columns"),
            new ConfigurationParameter("REPORTLISTALTCOLOUR", ParameterOrgType.CLIENT, "mi.text.alt.row.colour"),
            new ConfigurationParameter("REPORTLISTHOVERCOLOUR", ParameterOrgType.CLIENT, "mi.text.hover.colour"),
            new ConfigurationParameter("REPORTLISTSELECTCOLOUR", ParameterOrgType.CLIENT, "mi.text.selected.colour")
    };


    /**
     * Each value selects one loader in refreshCaches(DBAction, ArrayList, boolean).
     */
    public static enum CacheType { ADDRESS, HIERARCHY, NAME, PARAMETER, REFCODE, ROLEFN, ORGRELATIONSHIPS}

    public static enum ParameterOrgType { PRIMARY, CLIENT }

    /**
     * A configuration code together with the organisation type it applies to
     * and the key of its description text.
     */
    public static class ConfigurationParameter implements Serializable
    {
        private String           configCode;
        private ParameterOrgType orgType;
        private String           descriptionKey;

        public ConfigurationParameter(String configCode, ParameterOrgType orgType, String descriptionKey)
        {
            this.configCode = configCode;
            this.orgType = orgType;
            this.descriptionKey = descriptionKey;
        }

        public String getConfigCode()
        {
            return configCode;
        }

        public ParameterOrgType getOrgType()
        {
            return orgType;
        }

        public String getDescriptionKey()
        {
            return descriptionKey;
        }
    }

    /**
     * Static time that the last cache refresh was completed
     */
    private static Timestamp lastRefreshTime     = null;
    /**
     * Set only by initialise; getInstance throws while it is null.
     */
    private static OrgCache  instance            = null;

    /**
     *
     * Stores data as:
     *
     * HashMap<orgId, OrgName>
     */
    private static HashMap<Integer, String> orgNames = null;

    /**
     *
     * Stores data as:
     *
     * HashMap<orgId, ArrayList<RefCodeUtilBean>>
     */
    private static Map<Integer, ArrayList<RefCodeUtilBean>> orgHierarchies = null;

    /**
     *
     * Stores data as:
     *
     * TreeMap<orgId|refCodeType|code|language, orgRefCode>
     */
    private static TreeMap<String, RefCodeUtilBean> refCodes = null;

    /**
     *
     * Stores data as:
     * HashMap<orgId|type|, ArrayList<OrgRefCodes>>
     * (used for caching values from getCachedRefCodes())
     */
    private static HashMap<String, ArrayList<RefCodeUtilBean>> refCodeLookupCache = null;

    /**
     *
     * Stores data as:
     *
     * HashMap<orgId|type1|code1|type2|code2, RefCodeRelationship>
     */
    private static TreeMap<String, RefCodeUtilBean> refCodeRelationships = null;

    /**
     *
     * Stores data as:
     *
     * HashMap<roleCode, orgRole>
     */
    private static HashMap<String, OrgRoleBean> orgRoles = null;

    /**
     *
     * Stores data as:
     *
     * HashMap<orgId|roleCode, accessClassList>
     */
    private static HashMap<String, ArrayList<AccessClassListBean>> roleFunctions = null;

    private static HashMap<String, IpRltshpBean> ipRelationships = null ;
    private static HashMap<String, String> internalReferenceIds = null;
    /* Map from internalReferenceId to child orgId  */
    private static HashMap<String, Integer> orgIdsByInternalReferenceId = null;

    /**
     * Stores data as:
     *
     * HashMap<orgId|selectionType, selectionVisibility>
     *
     */
    private static Map<String, String> systemOrgParms = null;
    private static Map<String, String> customOrgParms = null;

    /**
     * Stores data as:
     *
     * HashMap<orgId|datePeriod, availability>
     *
     */
    private static Map<String, String> datePeriodParms = null;

    /**
     * Stores the Addresses assigned to a particular organisationId
     *
     * Stores data as:
     *
     * HashMap<orgId, arrayList>
     *
     * Where: ArrayList contains AddressBeans
     *
     */
    private static Map<Integer, ArrayList<AddressBean>> orgAddresses = null;

    private static int spareCounter = 0;

    /**
     *
     * Stores the reference code colours of each organisation
     *
     * HashMap<orgId, HashMap<lower-case description, /colour hex/>>
     *
     */
    private static HashMap<Integer, HashMap<String, String>> refCodeColours = null;

    /**
     *
     * Declare a private constructor to isolate this class from unauthorised
     * instantiation.
     *
     */
    private OrgCache()
    {
    }

    /**
     *
     * Initialise the static reference to this Object and load the cache
     * objects.
     *
     * @return a reference to the (static) instantiated OrgCache object.
     * @exception java.lang.Exception
     * if one occurs during the loading of the reference and organisation
     * parameter data from the database.
     */
    public static synchronized OrgCache initialise()
        throws java.lang.Exception
    {
        try
        {
            // instance is set before the load runs. If loadCompleteCache throws, instance is
            // cleared again, so a later call to initialise retries the load.
            if (instance == null)
            {
                instance = new OrgCache();
                OrgCache.loadCompleteCache();

            } // End of if (instance == null)

        } // End of try
        catch (Exception ex)
        {
            log.error("*** Error creating OrgCache: " + ex);
            instance = null;
            throw ex;

        } // End of catch (Exception ex)

        return (instance);

    } // End of OrgCache initialise()


    /**
     *
     * Returns a reference to the static cache object.
     *
     * @throws Exception if the static instance has not been initialised.
     * @return the (instantiated) instance of the static OrgCache object,
     */
    public static OrgCache getInstance()
        throws Exception
    {
        if (instance == null)
        {
            throw new Exception("OrgCache not instantiated");
        }
        return (instance);

    } // End of OrgCache getInstance()


    /**
     *
     * Loads the complete cache set.
     *
     * @exception java.lang.Exception
     * if any processing problems occur.
     */
    public static synchronized void loadCompleteCache()
        throws java.lang.Exception
    {
        try
        {
            // Each loader is passed null, so it opens and closes its own DBAction. None of them
            // reads another cache field, so this order carries no dependency between them.
            OrgCache.loadOrgNames(null);
            OrgCache.loadHierarchies(null);
            OrgCache.loadParameters(null);
            OrgCache.loadRefCodes(null);
            OrgCache.loadRoleFunctions(null);
            OrgCache.loadAddresses(null);
            OrgCache.loadOrgRelationships((DBAction)null);

            // lastRefreshTime is set only here, after every loader has succeeded. The timeUpdate
            // methods compare against it but never change it. After a failed load the earlier time
            // stays, while the loaders that already ran keep their new data.
            lastRefreshTime = new Timestamp(System.currentTimeMillis());
        } // End of try

        catch (Exception ex)
        {
            log.error("*** Error executing loadCompleteCache(): " + ex);
            throw ex;

        } // End of catch (Exception ex)

    } // End of void loadCompleteCache()


    /**
     *
     * Loads the organisation names.
     *
     * @param act established DBAction or null.
     * @exception java.lang.Exception
     * if the data cannot be loaded.
     */
    private static synchronized void loadOrgNames(DBAction act)
        throws java.lang.Exception
    {
        HashMap map = null;

        // When the caller supplies act, the caller owns it and it is left open. Only a DBAction
        // opened here is disconnected in the finally block. A disconnect failure is logged as a
        // warning and never replaces the load's own exception or result.
        boolean establishedConnection = (act != null);

        try
        {
            if (establishedConnection == false)
            {
                act = new DBAction("OrgCache reloading organisation names");
            }
            map = new OrganisationManager().selectAllOrganisations(act);
            // The whole map is swapped in by one assignment, so a reader sees either the old names
            // or the new ones. setOrgName later writes into this same map until the next reload
            // replaces it.
            orgNames = map;
        } // End of try
        catch (Exception ex)
        {
          log.error("Exception raised: \n" + ex);
          throw ex;
        } // End of try-catch block

        finally
        {
          try
          {
            if ((establishedConnection == false) && (act != null))
            {
              act.disconnect();
            };
          } // End of try
          catch (Exception ex)
          {
            log.warn("Problem disconnecting from DB: " + ex);
          } // End of try-catch block
        } // End of finally
    } //loadOrgNames(DBAction act)


    /**
     * Load the current org relationships and populate ipRelationships, internalReferenceIds,
     * and orgIdsByInternalReferenceId
     *
     * @param act established DBAction or null.
     * @throws Exception if the data cannot be loaded.
     */
    private static synchronized void loadOrgRelationships(DBAction act)
        throws java.lang.Exception
    {
      // The three maps are built locally and published only after both queries and the loop
      // finish. A failed query therefore leaves the previous relationships in place.
      HashMap<String,IpRltshpBean> map = new HashMap<String, IpRltshpBean>();
      HashMap<String,String> refIdMap = new HashMap<String, String>();
      HashMap<String,Integer> orgIdMap = new HashMap<String, Integer>();

      boolean establishedConnection = (act != null);

      try
      {
        if (establishedConnection == false)
        {
            act = new DBAction("OrgCache reloading Organisation Relationships names");
        }
        ArrayList al = new ArrayList();
        IpRltshpManager ipm = new IpRltshpManager();

        IpRltshpBean bn = new IpRltshpBean();
        // ORGHIRCHY and CUSTOMER rows share one map keyed parent|child. When both types hold the
        // same pair, the CUSTOMER bean, added later, replaces the ORGHIRCHY one.
        bn.setRltshpTypeCode("ORGHIRCHY");
        al.addAll(ipm.selectCurrentIpRltshps(act,bn));
        bn = new IpRltshpBean();
        bn.setRltshpTypeCode("CUSTOMER");
        al.addAll(ipm.selectCurrentIpRltshps(act,bn));

        for(Iterator i = al.iterator(); i.hasNext(); )
        {
          IpRltshpBean bean = (IpRltshpBean)i.next();
          // Rows missing either end are skipped and never reach any of the three maps.
          if(bean.getIpParent() != null && bean.getIpChild() != null)
          {
            // For parent 5 and child 12 the key is "5|12". isOrgRelationshipValid and
            // getInternalReferenceId build the same form.
            String key = bean.getIpParent()+"|"+bean.getIpChild();
            map.put(key, bean);
            if(bean.getInternalReferenceId() != null)
            {
              refIdMap.put(key, bean.getInternalReferenceId());
              // This map is keyed by reference id alone. If two relationships carry the same id,
              // the later row decides which child org the id resolves to.
              orgIdMap.put(bean.getInternalReferenceId(), bean.getIpChild());
            }
          }
        }

        // Cached maps
        ipRelationships = map;
        internalReferenceIds = refIdMap;
        orgIdsByInternalReferenceId = orgIdMap;

      } // End of try
      catch (Exception ex)
      {
        log.error("Exception raised: \n" + ex);
        throw ex;
      } // End of try-catch block

      finally
      {
        try
        {
          if ((establishedConnection == false) && (act != null))
          {
            act.disconnect();
          };
        } // End of try
        catch (Exception ex)
        {
          log.warn("Problem disconnecting from DB: " + ex);
        } // End of try-catch block
      } // End of finally
    }

    /**
     *
     * Loads/reloads the organisation hierarchies.
     *
     * @param act established DBAction or null.
     * @exception java.lang.Exception
     * if the data cannot be loaded.
     */
    private static synchronized void loadHierarchies(DBAction act)
        throws java.lang.Exception
    {
        Map   map                  = null;
        boolean establishedConnection = (act != null);

        try
        {
            if (establishedConnection == false)
            {
                act = new DBAction("OrgCache reloading OrgLevel hierarchies");
            }
            map = new OrgLevelManager().selectAllHierarchies(act);
            // Set the cache within a synchronised block
            orgHierarchies = map;

        } // End of try

        catch (Exception ex)
        {
            log.error("Exception raised: \n" + ex);
            throw ex;

        } // End of try-catch block

        finally
        {
            try
            {
                if ((establishedConnection == false) && (act != null))
                {
                    act.disconnect();
                };

            } // End of try

            catch (Exception ex)
            {
                log.warn("Problem disconnecting from DB: " + ex);

            } // End of try-catch block

        } // End of finally

    } // End of void loadHierarchies(DBAction act)


    /**
     *
     * Loads/reloads the organisation configuration parameters.
     *
     * @param act established DBAction or null.
     * @exception java.lang.Exception
     * if the data cannot be loaded.
     */
    private static synchronized void loadParameters(DBAction act)
        throws java.lang.Exception
    {
        boolean establishedConnection = (act != null);

        try
        {
            if (establishedConnection == false)
            {
                act = new DBAction("OrgCache reloading configuration parameters");
            }
            ConfigurationManager cm = new ConfigurationManager();
            // The three groups are read through the same manager, each keyed orgId|code, for
            // example "1|SMTP".
            systemOrgParms = cm.selectAllConfigurations(act, "SYSTEM");
            customOrgParms = cm.selectAllConfigurations(act, "CUSTOM");
            datePeriodParms = cm.selectAllConfigurations(act, "DATE_PERIOD");
            // Detect any missing configurations and set to defaults
            // Get all the Organisations
            OrganisationManager om = new OrganisationManager();
            // Organisations are read again here rather than taken from orgNames, so this load does
            // not depend on loadOrgNames having run.
            for(Integer orgId : om.selectAllOrganisations(act).keySet())
            {
              for(String code : ConfigurationProcess.getDefaultConfigValue().keySet())
              {
                String key = orgId+"|"+code;
                // Only codes that have a default in ConfigurationProcess are filled, and only
                // where no stored row exists. A stored value, even an empty one, is kept. CUSTOM
                // and DATE_PERIOD settings get no defaults.
                if(!systemOrgParms.containsKey(key))
                {
                  // Put in the default values
                  systemOrgParms.put(key, ConfigurationProcess.getDefaultValueForConfigCode(code));
                }
              }
            }
        } // End of try

        catch (Exception ex)
        {
            log.error("Exception raised: \n" + ex);
            throw ex;

        } // End of try-catch block

        finally
        {
          try
          {
              if ((establishedConnection == false) && (act != null))
              {
                  act.disconnect();
              };
          } // End of try

          catch (Exception ex)
          {
              log.warn("Problem disconnecting from DB: " + ex);

          } // End of try-catch block

        } // End of finally

    } // End of void loadParameters()


    /**
     *
     * Loads/reloads the OrgRefCodes and their relationships.
     *
     * @param act established DBAction or null.
     * @exception java.lang.Exception
     * if the data cannot be loaded.
     */
    private static synchronized void loadRefCodes(DBAction act)
        throws java.lang.Exception
    {
        boolean establishedConnection = (act != null);

        try
        {
            if (establishedConnection == false)
            {
                act = new DBAction("OrgCache reloading RefCodes");
            }
            OrgReferenceCodeManager orcm = new OrgReferenceCodeManager();
            OrgReferenceCodeRltshpManager orcrm = new OrgReferenceCodeRltshpManager();
            TreeMap<String, RefCodeUtilBean> localRefCodeCache = orcm.getAllRefCodes(act);
            // Relationships are built from the code map loaded just above, and both are assigned
            // together below, so they always come from the same load.
            TreeMap<String, RefCodeUtilBean> localRefCodeRltshpCache = orcrm.getAllRefRltshps(act, localRefCodeCache);
            // Set the main caches within a synchronised block
            refCodes = localRefCodeCache;
            refCodeRelationships = localRefCodeRltshpCache;
            // The lookup cache is rebuilt empty on every ref code load, so getCachedRefCodes never
            // serves lists taken from the previous refCodes map. The 130 is only an initial
            // capacity.
            refCodeLookupCache = new HashMap<String, ArrayList<RefCodeUtilBean>>(130);
            localRefCodeCache = null;
            localRefCodeRltshpCache = null;

        } // End of try

        catch (Exception ex)
        {
            log.error("Exception raised: \n" + ex);
            throw ex;

        } // End of try-catch block

        finally
        {
            try
            {
                if ((establishedConnection == false) && (act != null))
                {
                    act.disconnect();
                };
            } // End of try
            catch (Exception ex)
            {
                log.warn("Problem disconnecting from DB: " + ex);
            } // End of try-catch block

        } // End of finally

    } // End of void loadRefCodes()

    /**
    *
    * Loads the organisation roles and the role functions from the access
    * class lists.
    *
    * @param act established DBAction or null.
    * @exception java.lang.Exception
    * if the data cannot be loaded.
    */
   private static synchronized void loadRoleFunctions(DBAction act)
       throws java.lang.Exception
   {
       Map   localRoleFns = null;
       ArrayList rolesList = null;
       HashMap rolesMap = new HashMap();
       boolean     establishedConnection = (act != null);

       try
       {
           if (establishedConnection == false)
           {
               act = new DBAction("OrgCache reloading role functions");
           }
           // roleFunctions is published before the roles query runs. If selectOrgRoles throws, the
           // new role functions stay while orgRoles keeps the previous roles.
           localRoleFns = new AccessClassListManager().loadAccessClassLists(act);
           // Set the cache within a synchronised block
           roleFunctions = (HashMap)localRoleFns;
           // Roles are loaded for the Const.UNO organisation only. getOrgRoleBeans and
           // getOrgRoleMap return these roles whatever orgId they are given.
           rolesList = new OrgRoleManager().selectOrgRoles(act, Const.UNO);

           for(Iterator i = rolesList.iterator(); i.hasNext(); )
           {
             OrgRoleBean b = (OrgRoleBean)i.next();
             rolesMap.put(b.getRoleCode(), b);
           }
           orgRoles = rolesMap;

       } // End of try

       catch (Exception ex)
       {
           log.error("Exception raised: \n" + ex);
           throw ex;

       } // End of try-catch block

       finally
       {
           try
           {
               if ((establishedConnection == false) && (act != null))
               {
                   act.disconnect();
               };
           } // End of try
           catch (Exception ex)
           {
               log.warn("Problem disconnecting from DB: " + ex);
           } // End of try-catch block
       } // End of finally
   } // End of void loadRoleFunctions()

    /**
    *
    * Loads/reloads the organisation Addresses.
    *
    * @param act established DBAction or null.
    * @exception java.lang.Exception
    * if the data cannot be loaded.
    */
   private static synchronized void loadAddresses(DBAction act)
       throws java.lang.Exception
   {
       Map   localAddresses       = null;
       // Same connection rule as loadOrgNames: a supplied act stays open, and only one opened here
       // is disconnected.
       boolean establishedConnection = (act != null);

       try
       {
           if (establishedConnection == false)
           {
               act = new DBAction("OrgCache reloading organisation addresses");
           }
           localAddresses = new AddressManager().selectAllOrgAddresses(act);

       } // End of try

       catch (Exception ex)
       {
           log.error("Exception raised: \n" + ex);
           throw ex;

       } // End of try-catch block

       finally
       {
           try
           {
               if ((establishedConnection == false) && (act != null))
               {
                   act.disconnect();
               };
           } // End of try
           catch (Exception ex)
           {
               log.warn("Problem disconnecting from DB: " + ex);
           } // End of try-catch block
       } // End of finally

       // Set the cache within a synchronised block
       orgAddresses = (Map)localAddresses;

       localAddresses = null;

   } // End of void loadAddresses()


    /**
     *
     * Returns a JavaScript Array containing the visible role names and
     * corresponding codes for the requested organisation.
     *
     * @param orgId Organisation ID for the requested values.
     * @param prefix Array name prefix for the JavaScript array - these
     * arrays take the name {@code prefix}_Array.
     * @param leadingVal leading blank value.
     * @param valueCd not used.
     * @return a String containing the JavaScript for the requested array.
     */
    public String getJavaScriptRoles(Integer orgId, String prefix, String leadingVal, boolean valueCd)
    {
        StringBuffer                localJavaScript = new StringBuffer(8192);
        ArrayList                   roleRefCodes    = getOrgRoles(orgId);
        RefCodeUtilBean             tmpBean         = null;
        boolean                     first           = true;

        // Output shape, with prefix "r", no leading value, and roles ADMIN "Admin" and USER
        // "User": var r_Array =  new Array("('Admin','ADMIN',true,true)", then a newline, then
        // "('User','USER')");. The first entry carries the extra true,true flags; later entries do
        // not.
        localJavaScript.append("var ").append(prefix);

        // With no roles the leading value is dropped too, and the array holds a single empty
        // string.
        if (roleRefCodes.size() == 0)
        {
            // Set the Null values.
            localJavaScript.append("_Array = new Array(\"\");");
            return(localJavaScript.toString());

        } // End of if (roleRefCodes.size() == 0)

        localJavaScript.append("_Array = ");
        // Only descriptions pass through convertToJavaScriptString. The leading value and the
        // codes are appended as given, so they must not contain a single or double quote.
        localJavaScript.append(" new Array(\"('");

        // First, check if there is a leading value.
        if (leadingVal != null)
        {
            // Append the leading value
            localJavaScript.append(leadingVal).append("','',true,true)\"");

        } // End of if (leadingVal != null)


        // Loop through the role reference codes.
        for (int i = 0; i < roleRefCodes.size(); i++)
        {
            // Get a reference code.
            tmpBean = (RefCodeUtilBean)roleRefCodes.get(i);

            // A null entry is skipped without clearing first, so the next non-null entry still
            // takes the first-entry form.
            if (tmpBean != null)
            {
                if (first && (leadingVal == null))
                {
                    // First value without a leading option.
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(), true));
                    localJavaScript.append("','").append(tmpBean.getValue2()).append("',true,true)\"");

                } // End of if (first && (leadingVal == null))

                else
                {
                    // Append the child value data.
                    localJavaScript.append(",\n\"('");
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(), true));
                    localJavaScript.append("','").append(tmpBean.getValue2()).append("')\"");

                } // End of else
                first = false;
            } // End of if (tmpBean != null)

            else
            {
                log.debug("Child key has null object !");
            } // End of else

        } // End of for (int i = 0; i < roleRefCodes.size(); i++)

        // Complete the statement.
        localJavaScript.append(");\n");

        return(localJavaScript.toString());

    } // End of String getJavaScriptRoles(Integer orgId)


    /**
     *
     * Returns a JavaScript Array containing the names and ids of the
     * organisation and its children (parents are left out).
     *
     * @param orgId Organisation ID for the requested values.
     * @param prefix Array name prefix for the JavaScript array - these
     * arrays take the name {@code prefix}_Array.
     * @param leadingVal leading blank value.
     * @param valueCd not used.
     * @return a String containing the JavaScript for the requested array.
     */
    public String getJavaScriptOrgs(Integer orgId, String prefix, String leadingVal, boolean valueCd)
    {
        StringBuffer                localJavaScript = new StringBuffer(8192);
        ArrayList                   orgRefCodes    = (orgHierarchies.get(orgId) == null) ? null : new ArrayList(orgHierarchies.get(orgId));
        RefCodeUtilBean             tmpBean         = null;
        boolean                     first           = true;

        // An organisation with no hierarchy entry is shown as a single OWN entry built from its
        // cached name.
        if (orgRefCodes == null)
            {
            orgRefCodes = new ArrayList();
            tmpBean = new RefCodeUtilBean();
            tmpBean.setValue2(String.valueOf(orgId));
            tmpBean.setValue3(getOrgName(orgId));
            tmpBean.setValue5("OWN");
            orgRefCodes.add(tmpBean);
            }

        // strip out parents from the list
        for (int i = orgRefCodes.size() - 1; i >= 0; i--)
            {
            // The loop runs backwards so that removing an entry does not shift the entries still
            // to be visited. Entries whose value5 is Parent, in any case, are dropped; value5
            // must not be null.
            tmpBean = (RefCodeUtilBean)orgRefCodes.get(i);
            if (tmpBean.getValue5().equalsIgnoreCase("Parent"))
                {
                orgRefCodes.remove(i);
                }
            }

        localJavaScript.append("var ").append(prefix);

        // After the parents are removed the list can be empty. The leading value is then dropped,
        // and the array holds one empty string.
        if (orgRefCodes.size() == 0)
        {
            // Set the Null values.
            localJavaScript.append("_Array = new Array(\"\");");
            return(localJavaScript.toString());

        } // End of if (orgRefCodes.size() == 0)

        localJavaScript.append("_Array = ");
        localJavaScript.append(" new Array(\"('");

        // First, check if there is a leading value.
        if (leadingVal != null)
        {
            // Append the leading value
            localJavaScript.append(leadingVal).append("','',true,true)\"");

        } // End of if (leadingVal != null)


        // Loop through the organisations.
        for (int i = 0; i < orgRefCodes.size(); i++)
        {
            // Get an organisation entry.
            tmpBean = (RefCodeUtilBean)orgRefCodes.get(i);

            if (tmpBean != null)
            {
                if (first && (leadingVal == null))
                {
                    // First value without a leading option.
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(), true));
                    localJavaScript.append("','").append(tmpBean.getValue2()).append("',true,true)\"");

                } // End of if (first && (leadingVal == null))

                else
                {
                    // Append the child value data.
                    localJavaScript.append(",\n\"('");
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(), true));
                    localJavaScript.append("','").append(tmpBean.getValue2()).append("')\"");

                } // End of else
                first = false;
            } // End of if (tmpBean != null)

            else
            {
                log.debug("Child key has null object !");
            } // End of else

        } // End of for (int i = 0; i < orgRefCodes.size(); i++)

        // Complete the statement.
        localJavaScript.append(");\n");

        return(localJavaScript.toString());

    } // End of String getJavaScriptOrgs(Integer orgId)

    /**
     * setOrgName
     * @param orgId Organisation Identifier
     * @param orgName organisation name
     */
    public void setOrgName(Integer orgId, String orgName)
    {
        // This writes into the live name map. The next NAME reload replaces the map, so a name set
        // here lasts only until then.
        orgNames.put(orgId, orgName);
    }



    /**
     *
     * Returns the name of the organisation corresponding to the supplied
     * orgId.
     *
     * @param orgId Organisation ID for the requested values.
     * @return the organisation name.
     */
    public String getOrgName(Integer orgId)
    {
        return((String)orgNames.get(orgId));

    } // End of String getOrgName(Integer orgId)

    /**
     *
     * Sets the Address for a particular organisation
     *
     * @param orgId Organisation ID to set
     * @param addrBean the Address to set - only stored when the organisation has no addresses yet
     */
    public void setAddressList(Integer orgId, AddressBean addrBean)
    {
    	ArrayList addrList = orgAddresses.get(orgId);
    	if (addrList == null)
    	{
    		// The new list is stored in orgAddresses, so getAddressList returns it until the next
    		// ADDRESS reload. An organisation that already has a list keeps it unchanged, and
    		// addrBean is not stored.
    		addrList = new ArrayList();
    		addrList.add(addrBean);
    		orgAddresses.put(orgId, addrList);
    	}
    }

    /**
    *
    * Returns the option value for the requested orgId/selectionType combination
    *
    * @param orgId Organisation ID for the requested value.
    * @param selectionType Parameter to identify the option being requested
    * @return the option value or null if the combination is not found
    */
   public String getOrgParm(Integer orgId, String selectionType)
   {
       // selectionType is upper-cased but orgId is used as is, so orgId 1 with "smtp" reads the
       // key "1|SMTP". selectionType must not be null.
       String key = orgId + "|" + selectionType.toUpperCase();
       return((String)systemOrgParms.get(key));

   } // End of String getOrgParm(Integer orgId)


   public Integer getOrgParm(Integer orgId, String selectionType, Integer defaultValue)
   {
       String orgParm = getOrgParm(orgId, selectionType);
       return UtilInteger.TryParse(orgParm, defaultValue);
   }

   public String getLogonPage(Integer orgId)
   {
      // orgId is not used; every organisation gets "/".
      String ret = "/";

      return ret;
   }

   /**
    *
    * Returns the custom option value for the requested orgId/selectionType combination
    *
    * @param orgId Organisation ID for the requested value.
    * @param selectionType Parameter to identify the option being requested
    * @return the option value or null if the combination is not found
    */
   public String getCustomParm(Integer orgId, String selectionType)
   {
       // Same key rule as getOrgParm, read from the custom parameter group.
       String key = orgId + "|" + selectionType.toUpperCase();
       return((String)customOrgParms.get(key));

   } // End of String getCustomParm(Integer orgId)


    /**
     *
     * Returns the addresses for the orgId assigned by the AddressBeans
     *
     * @param orgId Organisation ID for the requested values.
     * @exception returns an empty, but instantiated ArrayList if the orgId
     * cannot be matched to an entry in the cached Hash (orgAddresses).
     * @return ArrayList containing the AddressBeans assigned to the orgId
     */
    public ArrayList<AddressBean> getAddressList(Integer orgId)
    {
        ArrayList<AddressBean> addresses = null;

        // Just in case AddressBeans have been assigned to the orgId
        addresses = orgAddresses.get(orgId);

        if (addresses == null)
        {
            // The empty list is new on each call and is not stored, so adding to it does not
            // change the cache. A found list is the cached one.
            return ( new ArrayList<AddressBean>() );
        }

        return(addresses);

    } // End of ArrayList getAddressList(Integer orgId)

    /**
     *
     * Returns the Object containing the complete HashTree of OrgRefCodes.
     *
     * @return TreeMap of all OrgRefCodes in the cache
     * (where K = orgId|type1|code1|language, V = OrgRefCode);
     */
    public TreeMap<String, RefCodeUtilBean> getOrgRefCodes()
    {
        // This is the live map, replaced on every REFCODE reload. A caller holding it keeps
        // reading the old load.
        return(refCodes);

    } // End of TreeSet getOrgRefCodes()


    /**
     *
     * Returns the matched sub-set of reference codes of all organisations
     * for the requested type
     *
     * @param type Type code to match
     * @return the sub-set of reference codes or an empty (instantiated)
     * ArrayList if the request type is not found
     */
    public ArrayList<RefCodeUtilBean> getOrgRefCodes(String type)
    {
        Map<String, RefCodeUtilBean> orgRefCodeMap = refCodes;
        ArrayList<RefCodeUtilBean> localRefCodes = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean tmpBean = null;


        // Now loop through and build the list.
        for (RefCodeUtilBean value : orgRefCodeMap.values())
        {
            tmpBean = value;

            // value1 is matched exactly against type across every organisation and language, so
            // the result can hold several entries per code. value1 must not be null.
            if (tmpBean.getValue1().equals(type) == true)
            {
                localRefCodes.add(tmpBean);
            } // End of if (tmpBean.getValue1().equals(type) == true)
        } // End of for (RefCodeUtilBean value : orgRefCodeMap.values())
        UtilArray.sortList(localRefCodes, new RefComparator());
        tmpBean = null;
        orgRefCodeMap = null;

        return(localRefCodes);

    } // End of ArrayList getOrgRefCodes(String type)

    /**
     * Returns the matched sub-set of reference codes for the requested
     * orgId and type, keeping them a map by code
     *
     * @param orgId Organisation ID for the requested values.
     * @param type Type code to match
     * @param lang language code
     * @return the sub-set of reference codes or an empty (instantiated)
     * map if the request type is not found
     */
    public Map<String, RefCodeUtilBean> getOrgRefCodesMap(Integer orgId, String type, String lang)
    {
        Map<String, RefCodeUtilBean> orgRefCodeMap = refCodes;
        // The trailing bar keeps orgId 1 from matching keys of orgId 11, and type ROLE from
        // matching a type ROLES.
        String prefix = orgId + "|" + type + "|";
    	Map<String, RefCodeUtilBean> refCodesInType = filterMapByKeyPrefix(refCodes, prefix);
    	Map<String, String> codeToLangMap = new HashMap<String, String>();
    	Map<String, RefCodeUtilBean> localRefCodes = new HashMap<String, RefCodeUtilBean>();
    	ArrayList<RefCodeUtilBean> tmpList =  new ArrayList<RefCodeUtilBean>(refCodesInType.values());
    	// A null lang means EN here; the list version below has no such default.
    	lang = (lang == null) ? "EN" : lang;

    	// Take the codes of the requested language first, then fall back to EN
        for (RefCodeUtilBean tmpBean : tmpList)
        {
            // Entries in the requested language are taken first, and EN fills only the codes still
            // missing. Example with lang FR, code A stored in FR and EN, and code B only in EN:
            // the result holds A in FR and B in EN. The map is keyed by code and is unordered.
            if (lang.equals(tmpBean.getLanguageCode()))
            {
            	localRefCodes.put(tmpBean.getValue2(), tmpBean);
                codeToLangMap.put(tmpBean.getValue2(), lang);
            }
        }
        if (!"EN".equals(lang))
        {
            for (RefCodeUtilBean tmpBean : tmpList)
            {
                if ("EN".equals(tmpBean.getLanguageCode())
                		&& !codeToLangMap.containsKey(tmpBean.getValue2()))
                {
                    localRefCodes.put(tmpBean.getValue2(), tmpBean);
                    codeToLangMap.put(tmpBean.getValue2(), "EN");
                }
            }
        }

        return localRefCodes;
    }

    public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String type)
    {
    	return getOrgRefCodes(orgId, type, "EN");
    };

    public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String type, String lang)
    {
    	Map<String, RefCodeUtilBean> orgRefCodeMap = refCodes;
    	String prefix = orgId + "|" + type + "|";
    	Map<String, RefCodeUtilBean> refCodesInType = filterMapByKeyPrefix(refCodes, prefix);
    	Map<String, String> codeToLangMap = new HashMap<String, String>();
    	ArrayList<RefCodeUtilBean> localRefCodes = new ArrayList<RefCodeUtilBean>();
    	ArrayList<RefCodeUtilBean> tmpList =  new ArrayList<RefCodeUtilBean>(refCodesInType.values());


    	// Take the codes of the requested language first, then fall back to EN
        for (RefCodeUtilBean tmpBean : tmpList)
        {
            // lang must not be null in this version. The FR-then-EN rule is the same as in
            // getOrgRefCodesMap, but the result is a list sorted with RefComparator.
            if (lang.equals(tmpBean.getLanguageCode()))
            {
                localRefCodes.add(tmpBean);
                codeToLangMap.put(tmpBean.getValue2(), lang);
            }
        }
        if (!"EN".equals(lang))
        {
            for (RefCodeUtilBean tmpBean : tmpList)
            {
                if ("EN".equals(tmpBean.getLanguageCode())
                		&& codeToLangMap.get(tmpBean.getValue2()) == null)
                {
                    localRefCodes.add(tmpBean);
                    codeToLangMap.put(tmpBean.getValue2(), "EN");
                }
            }
        }


    	UtilArray.sortList(localRefCodes, new RefComparator());
    	orgRefCodeMap = null;

    	return(localRefCodes);
    } // End of ArrayList getOrgRefCodes(Integer orgId, String type, String lang)


    /**
    *
    * Returns the ordered set of reference codes for the requested
    * orgId and type including blank and other options
    *
    * @param orgId Organisation ID for the requested values.
    * @param type Type code to match
    * @param blanks boolean indicating whether blank options included
    * @param other boolean indicating whether other option included
    * @return the sub-set of reference codes or an empty (instantiated)
    * ArrayList if the request type is not found
    */
   public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String type, boolean blanks, boolean other)
   {
       // The cached list holds every language stored for the type, not only EN. It is copied into
       // finalRefCodes so the blank and OTHER entries never reach the cache.
       ArrayList<RefCodeUtilBean> localRefCodes = getCachedRefCodes(orgId + "|" + type + "|");
       ArrayList<RefCodeUtilBean> finalRefCodes = new ArrayList<RefCodeUtilBean>(localRefCodes.size());
       RefCodeUtilBean tmpBean = null;

       // Add in the blanks if required
       if (blanks == true)
       {
           tmpBean = new RefCodeUtilBean();
           tmpBean.setValue1(type);
           tmpBean.setValue2("");
           tmpBean.setValue3("- - -");
           // The blank entry has an empty code and shows "- - -". The OTHER entry below always has
           // code OTHER and text "Other", whatever the language.
           finalRefCodes.add(tmpBean);
       }

       // Add in the original
       finalRefCodes.addAll(localRefCodes);

       // Add in other if needs be
       if (other == true)
       {
           tmpBean = new RefCodeUtilBean();
           tmpBean.setValue1(type);
           tmpBean.setValue2("OTHER");
           tmpBean.setValue3("Other");
           finalRefCodes.add(tmpBean);
       }
       return(finalRefCodes);
   } // End of ArrayList getOrgRefCodes(Integer orgId, String type, boolean blanks, boolean other)


    /**
     *
     * Returns the visible role names and corresponding codes for the requested
     * organisation.
     *
     * @param orgId Organisation ID for the requested values.
     * @return an ArrayList of RefCodeUtilBeans or an empty (instantiated) instance if the
     * orgId cannot be matched to an entry in the cached Hash.
     */
    public ArrayList<RefCodeUtilBean> getOrgRoles(Integer orgId)
    {
        return(getOrgRefCodes(orgId, "ROLE"));
    }

    public Collection<OrgRoleBean> getOrgRoleBeans(Integer orgId)
    {
      // orgId is not used. This is the live values view of the roles loaded for Const.UNO.
      return orgRoles.values();
    }

    public Map<String, OrgRoleBean> getOrgRoleMap(Integer orgId)
    {
      // The unmodifiable view wraps the map current at this call, so after a ROLEFN reload it
      // still shows the old roles.
      return Collections.unmodifiableMap(orgRoles);
    }

    /**
     *
     * Returns the visible description for the requested
     * organisation reference code and type.
     *
     * @param orgId Organisation ID for the requested values.
     * @param type reference code type.
     * @param code reference code.
     * @return the visible description for the requested value or
     * an empty string if this cannot be found.
     */
    public String getOrgRefCodeDesc(Integer orgId, String type, String code)
    {
        return(getOrgRefCodeDesc(orgId, type, code, "EN"));
    }

    /**
     *
     * Returns the visible description for the requested
     * organisation reference code and type.
     *
     * @param orgId Organisation ID for the requested values.
     * @param type reference code type.
     * @param code reference code.
     * @param lang language code.
     * @return the visible description for the requested value or
     * an empty string if this cannot be found.
     */
    public String getOrgRefCodeDesc(Integer orgId, String type, String code, String lang)
    {
        String              localReturn = null;
        RefCodeUtilBean tmpBean     = null;
        StringBuilder           key;

        // Need to add some checking in here in case reference code is null.
        if (code != null)
        {

            // Key format: orgId|type|code|language
            key = new StringBuilder(String.valueOf(orgId));
            // Key example: orgId 5, type ROLE, code ADMIN and lang EN give "5|ROLE|ADMIN|EN". A
            // null lang is written as "null" and is not defaulted to EN.
            key.append('|');
            key.append(type); key.append('|');
            key.append(code); key.append('|');
            key.append(lang);


            tmpBean = (RefCodeUtilBean)refCodes.get(key.toString());
        } // End of if (code != null)

        else
        {
            log.info("Null reference code requested");

        } // End of else

            key = null;

       if (tmpBean != null)
       {
           localReturn = tmpBean.getValue3();
       } // End of if (tmpBean != null)

       tmpBean = null;

       // A missing code, a null code and a stored null description all give an empty string, so
       // callers cannot tell them apart.
       if (localReturn == null)
       {
           localReturn = "";
       } // End of if (localReturn == null)

       return(localReturn);
   }


    /**
     *
     * Returns the OrgRefCodeBean representing the requested
     * organisation reference code.
     *
     * @param orgId Organisation ID for the requested values.
     * @param type reference code type.
     * @param code reference code.
     * @return an Object containing the requested values or
     * null if no match found.
     */
    public RefCodeUtilBean getOrgRefCode(Integer orgId, String type, String code)
    {
        return(getOrgRefCode(orgId, type, code, "EN"));
    }

    /**
     *
     * Returns the OrgRefCodeBean representing the requested
     * organisation reference code.
     *
     * @param orgId Organisation ID for the requested values.
     * @param type reference code type.
     * @param code reference code.
     * @param lang language code.
     * @return an Object containing the requested values or
     * null if no match found.
     */
    public RefCodeUtilBean getOrgRefCode(Integer orgId, String type, String code, String lang)
    {
        RefCodeUtilBean localReturn = null;
        StringBuilder sb;

        // Need to add some checking in here in case reference code is null.
        if (code != null)
        {
            // Key format: orgId|type|code|language
        	sb = new StringBuilder(String.valueOf(orgId));
        	sb.append('|');
        	sb.append(type); sb.append('|');
        	sb.append(code); sb.append('|');
        	// Same key form as getOrgRefCodeDesc. A null code returns null after an info log.
        	sb.append(lang);


            localReturn = (RefCodeUtilBean)refCodes.get(sb.toString());
        } // End of if (code != null)

        else
        {
            log.info("Null reference code requested");

        } // End of else

        sb=null;

        return(localReturn);

    } // End of RefCodeUtilBean getOrgRefCode(Integer orgId, String type, String code)


    /**
     *
     * Returns the visible description for the requested
     * organisation role code.
     *
     * @param orgId Organisation ID for the requested values.
     * @param roleCode role code.
     * @return the visible description for the requested role or
     * "(Unknown Role)" if this cannot be found.
     */
    public String getOrgRoleDesc(Integer orgId, String roleCode)
    {
        String localReturn = getOrgRefCodeDesc(orgId, "ROLE", roleCode);

        // A stored empty description and a missing code both become "(Unknown Role)".
        if (localReturn.equals("") == true)
        {
            localReturn = "(Unknown Role)";

        } // End of if (localReturn.equals("") == true)

        return(localReturn);

    } // End of String getOrgRoleDesc(Integer orgId, String roleCode)


    /**
     *
     * Returns the list of function names a role may execute.
     *
     * @param orgId Organisation ID for the requested values.
     * @param roleCode role code.
     * @exception returns an empty, but instantiated, ArrayList if the
     * orgId and roleCode combination is not matched to an entry in the
     * cache.
     * @return an ArrayList containing ArrayListBean objects.
     */
    public ArrayList<AccessClassListBean> getOrgRoleFunctions(Integer orgId, String roleCode)
    {
        ArrayList<AccessClassListBean> localReturn = null;


        // Now we can get the role functions.
        String key = orgId + "|" + roleCode;
        // Key example: orgId 5 and role ADMIN give "5|ADMIN". A missing entry gives a new empty
        // list.
        localReturn = (ArrayList<AccessClassListBean>)roleFunctions.get(key);

        // Need to create a blank ArrayList as the getters of this class
        // do not return null values.
        if (localReturn == null)
        {
            localReturn = new ArrayList<AccessClassListBean>();
            return (localReturn);
        }
        else
        {
          LicenceControl lc = null;
          try
          {
            // Any failure to get LicenceControl is ignored. The cached list is then returned
            // unfiltered, and callers must not change it.
            lc = LicenceControl.getInstance();
          }
          catch (Exception e) {}

          // Strip off access classes that are disabled
          if(lc != null)
          {
            // Filtering works on a copy, so disabled functions are removed only from this result
            // and the cached list stays whole.
            localReturn = new ArrayList<AccessClassListBean>(localReturn);
            Iterator i = localReturn.iterator();
            while(i.hasNext())
            {
              AccessClassListBean ac = (AccessClassListBean)i.next();
              if(lc.getDisabledFunctions().contains(ac.getFunctionName()))
                i.remove();
            }
          }
        }

        return(localReturn);

    } // End of ArrayList<AccessClassList> getOrgRoleFunctions(...)


    /**
     *
     * Returns the organisations, if any are allocated, to the requested
     * orgId as a list of RefCodeUtilBeans.
     *
     * @param orgId Organisation ID for the requested values.
     * @exception returns an empty, but instantiated ArrayList if the
     * orgId cannot be matched to an entry in the cached Hash (orgHierarchies).
     * @return ArrayList containing the RefCodeUtilBeans.
     */
    public ArrayList<RefCodeUtilBean> getChildren(Integer orgId)
    {
        ArrayList<RefCodeUtilBean> localReturn = (ArrayList<RefCodeUtilBean>)orgHierarchies.get(orgId);
        ArrayList<RefCodeUtilBean> finalList   = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean refCodeBean = null;
        String  value5          = null;

        if (localReturn == null)
        {
            localReturn = new ArrayList<RefCodeUtilBean>();
        } // End of if (localReturn == null)

       // Got something; now to remove the parent organisations (if any)
       // from the list.
       for (int i = 0; i < localReturn.size(); i++)
       {
           // Remove the organisation 'type' as to whether this is a parent
           // of this organisation or not.
           refCodeBean = localReturn.get(i);

           // Entries are dropped when value5 is "Parent" in any case; value5 must not be null. The
           // result is a new list, so callers may change it.
           if (refCodeBean.getValue5().equalsIgnoreCase("Parent") == false)
           {
               finalList.add(refCodeBean);

           } // End of if

       } // End of for (int i = 0; i < localReturn.size(); i++)

       refCodeBean = null;
       value5 = null;
       return(finalList);

    } // End of ArrayList getChildren(Integer orgId)


    /**
     *
     * Returns the parent organisations, if any are allocated, of the requested
     * orgId as a list of RefCodeUtilBeans.
     *
     * @param orgId Organisation ID for the requested values.
     * @exception returns an empty, but instantiated ArrayList if the
     * orgId cannot be matched to an entry in the cached Hash (orgHierarchies).
     * @return ArrayList containing the RefCodeUtilBeans.
     */
    public ArrayList<RefCodeUtilBean> getParents(Integer orgId)
    {
        ArrayList<RefCodeUtilBean> localReturn = orgHierarchies.get(orgId);
        ArrayList<RefCodeUtilBean> finalList   = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean refCodeBean = null;
        String  value5          = null;

        if (localReturn == null)
        {
            localReturn = new ArrayList<RefCodeUtilBean>();
        } // End of if (localReturn == null)

       // Got something; now to remove the non-parent organisations (if any)
       // from the list.
       for (int i = 0; i < localReturn.size(); i++)
       {
           // Remove the organisation 'type' as to whether this is a child
           // of this organisation or not.
           refCodeBean = localReturn.get(i);

           // Keeps only entries whose value5 is "Parent" in any case. The result is a new list.
           if (refCodeBean.getValue5().equalsIgnoreCase("Parent") == true)
           {
               finalList.add(refCodeBean);

           } // End of if

       } // End of for (int i = 0; i < localReturn.size(); i++)

       refCodeBean = null;
       value5 = null;
       return(finalList);

    } // End of ArrayList getParents(Integer orgId)


    /**
     *
     * Returns the organisations, if any are allocated, to the requested
     * orgId as a list of RefCodeUtilBeans.
     *
     * @param orgId Organisation ID for the requested values.
     * @return ArrayList containing the RefCodeUtilBeans or null if the
     * orgId cannot be matched to an entry in the cached Hash (orgHierarchies).
     */
    public ArrayList<RefCodeUtilBean> getHierarchy(Integer orgId)
    {
        // Unlike getChildren and getParents, this returns null for an unknown orgId and hands out
        // the cached list itself.
        ArrayList<RefCodeUtilBean> localReturn = orgHierarchies.get(orgId);
        return(localReturn);

    } // End of ArrayList getHierarchy(Integer orgId)


    /**
     *
     * Static method that determines whether or not the requested
     * refresh time exceeds the supplied timeout value.
     *
     * @param lastRefreshed Timestamp under test for timeout.
     * @param timeout timeout value in minutes.
     * @return true if the Timestamp has not exceeded the timeout
     * preriod.
     */
    public static final boolean notRefreshTimout(Timestamp lastRefreshed,
                                                 int       timeout)
    {
        if (lastRefreshed != null)
        {
            long lastTime = lastRefreshed.getTime();
            Timestamp now = new Timestamp(System.currentTimeMillis());

            // The limit is computed in int arithmetic. A timeout of 15 gives 900000 ms, but any
            // timeout above 35791 minutes overflows to a negative limit, and the method then
            // returns false. A null lastRefreshed also returns false, so an unset time always
            // counts as expired. Example: refreshed 10 minutes ago with a timeout of 15 compares
            // 600000 < 900000 and returns true.
            if ((now.getTime() - lastTime) < (timeout * 60 * 1000))
            {
                return (true);
            }

            now = null;
        } // if (lastRefreshed != null)

        return(false);

    } // End of boolean notRefreshTimout(Timestamp lastRefreshed, int timeout)


    /**
     *
     * Checks to see if the cache has passed the refresh threshold; if so
     * the organisation names are reloaded from the database.
     *
     * @param timeout the interval in minutes used to determine the
     * refresh threshold.
     * @return true if the cache has been updated.
     */
    public synchronized boolean timeUpdateRefCode(int timeout) throws Exception
    {
        boolean localReturn = false;

        // Reloads organisation names only. lastRefreshTime is set only by loadCompleteCache, so
        // this method does not move it forward.
        if (OrgCache.notRefreshTimout(lastRefreshTime, timeout) == false)
        {
            // Reload the information from the database.
            OrgCache.loadOrgNames(null);
            localReturn = true;
        }

        return(localReturn);

    } // End of boolean timeUpdateRefCode(int timeout)


    /**
     *
     * Checks to see if the role/functions cache requires refreshing; if
     * the cached value follows the threshold then the role/functions cache
     * is refreshed from the database.
     *
     * @param timeout the interval in minutes used to determine the
     * refresh threshold.
     * @return true if the cache has been updated.
     */
    public synchronized boolean timeUpdateRoleFns(int timeout) throws Exception
    {
        boolean localReturn = false;

        // Reloads roles and role functions, with the same time rule as timeUpdateRefCode.
        if (OrgCache.notRefreshTimout(lastRefreshTime, timeout) == false)
        {
            // Reload the information from the database.
            OrgCache.loadRoleFunctions(null);
            localReturn = true;
        }

        return(localReturn);

    } // End of boolean timeUpdateRoleFns(int timeout)


    /**
     *
     * Returns the sorted reference codes whose keys start with the
     * requested prefix, caching the result.
     *
     * @param type key prefix to match (orgId|type|)
     * @return the sub-set of reference codes or an empty (instantiated)
     * ArrayList if the request type is not found
     */
    private ArrayList<RefCodeUtilBean> getCachedRefCodes(String type)
    {
        HashMap<String, ArrayList<RefCodeUtilBean>> lookupCache = refCodeLookupCache;
        synchronized (lookupCache)
        {
        ArrayList<RefCodeUtilBean> localRefCodes = (ArrayList<RefCodeUtilBean>) lookupCache.get(type);
        // Only a non-empty list counts as a hit. A prefix with no codes is stored as an empty list
        // but filtered again on every call. The list returned is the cached instance shared by all
        // callers, so callers copy it before adding or removing entries, as getRefCodes and
        // getOrgRefCodes do.
        if(localRefCodes != null && localRefCodes.size() > 0)
        {
            return localRefCodes;
        }
        Map<String, RefCodeUtilBean> refCodesInType = filterMapByKeyPrefix(refCodes, type);
        localRefCodes = new ArrayList<RefCodeUtilBean>(refCodesInType.values());
        UtilArray.sortList(localRefCodes, new RefComparator());
        lookupCache.put(type, localRefCodes);
        localRefCodes = null;
        return(lookupCache.get(type));
        }
    }

    /**
     *
     * Returns the entries of the given cache whose keys start with the
     * requested prefix
     *
     * @param prefix key prefix to match
     * @param cache the map to search
     * @return the matching entries or an empty (instantiated)
     * ArrayList if none are found
     */
    private ArrayList<RefCodeUtilBean> getRefCodesByPrefix(String prefix, TreeMap<String, RefCodeUtilBean> cache)
        {
            // The result is unordered because filterMapByKeyPrefix returns a HashMap, so callers
            // sort it when order matters.
            Map<String, RefCodeUtilBean> refCodesByprefix = this.filterMapByKeyPrefix(cache, prefix);
            ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>(refCodesByprefix.values());
            return(list);
          }

    /**
     *
     * Returns the parent to child relationship tree for the nominated driver reference code.
     *
     * @param orgId Organisation ID for the requested values.
     * @param orgType type of organisation this relationship applies to
     * @param type Reference Code Type to select with
     * @param value reference code value to select with
     * @return TreeMap of the associated child reference codes keyed by child code
     */
    public TreeMap<String, RefCodeUtilBean> getRltshpTree(Integer orgId, String orgType,
    													  String type, String value)
    {
		// Relationship keys read orgId|orgType|parentType|parentCode|childType|childCode, for
		// example "1|PRIMARY|RPTCATEGORY|A|RPTSUBCATEGORY|B". In the beans, value3 is the parent
		// code, value4 the child type and value5 the child code.
		ArrayList<RefCodeUtilBean> rCodeList = getRefCodesByPrefix(orgId + "|" + orgType + "|" +
																   type + "|" + value + "|",
																   refCodeRelationships);

		TreeMap<String, RefCodeUtilBean> localMap = new TreeMap<String, RefCodeUtilBean>();
		String localKey = null;
		RefCodeUtilBean bean = null; // temporary variable name.


		// Loop through the array list to find the matches.
		for (int j = 0; j < rCodeList.size(); j++)
		    {
		    bean = rCodeList.get(j);

		    // This is a reference code relationship bean; get OrgRefCode.
		    localKey = orgId + "|" + bean.getValue4() + "|" + bean.getValue5() + "|EN";

		    // Entries are keyed by child code only, so the same code under two child types keeps
		    // one entry. The value is the EN reference code, or null when no EN code exists.
		    localMap.put(bean.getValue5(), (RefCodeUtilBean)refCodes.get(localKey));

		} // End of for (int j = 0: j < rCodeList.size(); j++)

		localKey = null;
		rCodeList = null;
		bean = null;
		return(localMap);

	} // End of TreeSet getRltshpTree(Integer orgId, String type, String value)


    /**
     *
     * Form the JavaScript arrays for the possible visible values
     * returned (key1_Array, key2_Array etc) for all children of
     * the OrgRefCodes found.
     *
     * @param orgId Organisation ID for the requested values.
     * @param orgType type of organisation this relationship applies to
     * @param keys map whose values are the driving reference codes.
     * @param del boolean determining whether the found children are
     * added to childMap.
     * @param childMap map receiving the found children.
     * @param prefix the array name prefix, listed as prefix+"_Array".
     * @param blankValue default blank JavaScript array value ("('','',true) etc.)
     * @param otherVisible boolean determining whether other is a valid
     * value to show. If so, then always place value "OTHER" as an option.
     * @return String containing the JavaScript array definitions.
     */
	public String getJavaScriptChildArray(Integer orgId, String orgType, TreeMap<?, RefCodeUtilBean> keys, boolean del,
										  TreeMap<String, RefCodeUtilBean> childMap, String prefix,
										  String blankValue, boolean otherVisible)
	    {
		StringBuffer sb = new StringBuffer(8192);
		String child = null;
		Object [] childHolder = null;
		RefCodeUtilBean bean = null; // Temporary bean reference.
		boolean firstTime = true;
		RefCodeUtilBean[] beanHolder = null;
		RefComparator compare = new RefComparator();


		// Step through the driving reference codes.
		for (RefCodeUtilBean rBean : keys.values())
		    {
		    // Check that we do not have a null value.
		    if (rBean != null)
		        {
		        firstTime = true;
		        
		        // Got an entry for this reference code; now to get the children.
		        TreeMap<String, RefCodeUtilBean> localMap = 
		        		getRltshpTree(orgId, orgType, rBean.getValue1(), rBean.getValue2());

		        // Null values from getRltshpTree reach this array and are skipped below.
		        childHolder = localMap.values().toArray();

		        // Prepare the individual JavaScript array.
		        sb.append("var ").append(prefix).append(rBean.getValue2());
		        // Output for prefix "p", driving code A, no blank and one child B "Bee": var
		        // pA_Array =  new Array("('Bee','B',true,true)");.
		        sb.append("_Array =  new Array(\"('");

		        // Check if an initial blank is required etc.
		        if (blankValue != null)
		            {
		            sb.append(blankValue).append("','',true,true)\"");

		            } // End of if (blankValue != null)

		        // Check if there are any entries.
		        if (childHolder.length != 0)
		            {
		            UtilArray.sortArray(childHolder, compare);

		            // Step through the child keys and define the first, then the rest.
		            for (int j = 0; j < childHolder.length; j++)
		                {
		                // Get a reference code bean and extract the child.
		                bean = (RefCodeUtilBean)childHolder[j];

		                if (bean != null)
		                    {
		                    if (firstTime && (blankValue == null))
		                        {
		                        // First value without a leading option.
		                        sb.append(UtilString.convertToJavaScriptString(bean.getValue3(), true));
		                        sb.append("','").append(bean.getValue2()).append("',true,true)\"");

		                        } // End of if (firstTime && (blankValue == null))

		                    else
		                        {
		                        // Append the child value data.
		                        sb.append(",\n\"('");
		                        sb.append(UtilString.convertToJavaScriptString(bean.getValue3(), true));
		                        sb.append("','").append(bean.getValue2()).append("')\"");

		                        } // End of else
		                    firstTime = false;
		                    } // End of if (bean != null)

		                else
		                    {
		                    log.debug("Child key has null object !");

		                    } // End of else

		                } // End of for (int j = 0; j < childHolder.length; j++)

		            } // End of if (childHolder.length != 0)

		        else
		            {
		            // With no children and no blank, the opened "('" is closed as one empty first
		            // entry "('','',true,true)".
		            if (blankValue == null)
		                {
		                // Close the first, empty entry.
		                sb.append("','',true,true)\"");

		                } // End of if (blankValue == null)

		            } // End of else

		        // Check whether 'OTHER' should be a visible option.
		        if (otherVisible)
		            {
		            // 'OTHER' is visible; always use the value 'OTHER'.
		            sb.append(",\n\"('OTHER','OTHER')\"");

		            } // End of if (otherVisible)

		        sb.append(");\n");


		        // Collect the children if requested.
		        if (del)
		            {
		            // putAll keys by child code, so a child shared by several driving codes is
		            // stored once, and the last one written wins.
		            childMap.putAll(localMap);
		        
		        } // End of if (del)

            } // End of if (rBean != null)

        else
            {
            log.debug("Driving key has null object !");

            } // End of else

        } // End of for (RefCodeUtilBean rBean : keys.values())
    
    return sb.toString();
    
    } // End of String getJavaScriptChildArray()


	/**
     *
     * Form the JavaScript arrays for the possible visible values
     * returned (key1_Array, key2_Array etc) for all children of
     * the OrgRefCodes of the parent type.
     *
     * @param orgId Organisation ID for the requested values.
     * @param prefix prepended to "key_Array".
     * @param orgType type of organisation this relationship applies to
     * @param parentType reference code type from which the keys will be taken.
     * @param childType child reference code type.
     * @param blankValue default blank JavaScript array value ("('','',true) etc.)
     * @return String containing the JavaScript array definitions.
     */
	public String getJavaScriptChildArray(Integer orgId, String prefix, String orgType, String parentType, String childType,
											String blankValue)
		{
		StringBuffer temp = new StringBuffer(8192);

		// Get the base type set.
		ArrayList<RefCodeUtilBean> parentRefCodes = getCachedRefCodes(orgId + "|" + parentType + "|");

		// Used later on in the method.
		StringBuilder key = null;
		// This local list hides the refCodes field for the rest of the method.
		ArrayList<RefCodeUtilBean> refCodes = null;
		RefCodeUtilBean tmpBean = null;

		// Check if the blank option is required.
		if (blankValue != null)
			{
			// Got a blank value
			temp.append("var ").append(prefix).append("_Array = new Array(\"('");
			// The blank array is emitted once under prefix_Array, separate from the per-parent
			// arrays that also start with the blank entry.
			temp.append(UtilString.convertToJavaScriptString(blankValue, true)).append("', '', true, true)\");\n");

			} // End of if (blankValue != null).

		for (int i = 0; i < parentRefCodes.size(); i++)
			{
			// Get the parent reference code.
			tmpBean = (RefCodeUtilBean)parentRefCodes.get(i);

			if (tmpBean != null)
				{
				temp.append("var ").append(prefix).append(tmpBean.getValue2());
				temp.append("_Array = ");
				temp.append("new Array(");

				// Check if the blank option is required.
				if (blankValue != null)
					{
					// Got a blank value
					temp.append("\"('").append(UtilString.convertToJavaScriptString(blankValue, true));
					temp.append("', '', true, true)\"");

					} // End of if (blankValue != null).

                // Get the child reference codes for the current parent
				refCodes = this.getOrgRltshpList(orgId, orgType, parentType, tmpBean.getValue2(), childType);

                // Append each child reference code.
				for (int j = 0; j < refCodes.size(); j++)
					{
					// tmpBean is reused for the children; the parent's code was read above and is
					// not needed after this point. This variant escapes the code as well as the
					// text. With no blank and no children it emits an empty array, "new Array();".
					tmpBean = (RefCodeUtilBean)refCodes.get(j);

						// A separator goes before every entry, except the first one when there is
						// no blank entry.
						if ((j > 0) || (blankValue != null))
							{
							// At least one key already exists!
							temp.append(",\n");

						} // End of if ((j > 0) || (blankValue != null))

						// Append the child value data.
						temp.append("\"('");
						temp.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(), true));
						temp.append("', '").append(UtilString.convertToJavaScriptString(tmpBean.getValue2(), true)).append("')\"");

                } // End of Loop for (int j = 0; j below refCodes.size(); j++)

				temp.append(");\n");

			} // End of if (tmpBean != null)
			else
			    {
				log.debug("Driving key has null object !");

            } // End of else

        } // End of for (position = 0; position below parentRefCodes.size(); position++)

    return(temp.toString());

} // End of String getJavaScriptChildArray(Integer orgId, String prefix, String orgType, String parentType, String childType, String blankValue)

/**
*
* Form the JavaScript arrays (prefix+key+"_Array") of the values whose
* parent is the given key.
*
* @param orgId Organisation ID for the requested values.
* @param prefix String prefix for generated JavaScript arrays
* @param keys ArrayList containing the keys whose parentChild relationships we want to define
* @param values ArrayList containing the candidate child values
* @param blankValue default blank JavaScript array value
* @param otherVisible boolean determining whether "OTHER" is added as an option
* @return String containing the JavaScript array structure.
*/
public String getJavaScriptChildArray(Integer orgId, String prefix, ArrayList<RefCodeUtilBean> keys, ArrayList<RefCodeUtilBean> values,
										String blankValue, boolean otherVisible)
	{
	StringBuffer sb = new StringBuffer(8192);

	RefCodeUtilBean bean = null;
    ArrayList<RefCodeUtilBean> refCodes = null;
	boolean firstTime = true;

	// Loop through each ref code key and set up the array
	for (int i = 0; i < keys.size(); i++)
		{
        bean = (RefCodeUtilBean)keys.get(i);

        if (bean != null)
            {
            sb.append("var ").append(prefix).append(bean.getValue2());
            sb.append("_Array =  new Array(\"('");

            // firstTime is reset for each key, so each array gets its own first-entry form.
            firstTime = true;

            // Check if an initial blank is required etc.
            if (blankValue != null)
                {
                sb.append(blankValue).append("','',true,true)\"");

                } // End of if (blankValue != null)

            for (int j = 0; j < values.size(); j++)
            	{
	    	    // Check if any children of this parent are in the list of refcode values;
        	    // if so append the value to the array
        	    RefCodeUtilBean valBean = values.get(j);
        	    // The parent of each candidate is looked up under orgType PRIMARY, using the key's
        	    // value1 as the parent type, so the relationships are scanned once per key and
        	    // value pair. Only values whose parent code equals the key's code go into that
        	    // key's array.
        	    String parent = this.getParent(orgId, "PRIMARY", bean.getValue1(), valBean.getValue2());
        	    if (bean.getValue2().equals(parent))
        		    {
        		    if (firstTime && (blankValue == null))
	                    {
	                    // First value without a leading option.
	                    sb.append(UtilString.convertToJavaScriptString(valBean.getValue3(), true));
	                    sb.append("','").append(valBean.getValue2()).append("',true,true)\"");

	                    } // End of if (firstTime && (blankValue == null))

	                else
	                    {
	                    // Append the child value data.
	                    sb.append(",\n\"('");
	                    sb.append(UtilString.convertToJavaScriptString(valBean.getValue3(), true));
	                    sb.append("','").append(valBean.getValue2()).append("')\"");

	                    } // End of else
	                firstTime = false;
        		    } // End of if (bean.getValue2().equals(...)

                } // End of for (int j = 0; j < values.size(); j++)

            } // End of if (bean != null)

        // Check whether 'OTHER' should be a visible option.
        if (otherVisible)
            {
            // 'OTHER' is visible; always use the value 'OTHER'.
            sb.append(",\n\"('OTHER','OTHER')\"");

            } // End of if (otherVisible)

        sb.append(");\n");
    	}

	return(sb.toString());
	}


    /**
     * Refreshes a single cache.
     *
     * @param act an established database connection or null.
     * @param type the cache to refresh.
     * @exception java.lang.Exception if any errors occur
     */
    public synchronized void refreshCache(DBAction act, CacheType type)
        throws java.lang.Exception
    {
      ArrayList<CacheType> types = new ArrayList<CacheType>();
      types.add(type);
      refreshCaches(act, types);
    }

    /**
     * Refreshes particular caches.
     *
     * @param types the caches to refresh.
     * @exception java.lang.Exception if any errors occur
     */
    public synchronized void refreshCaches(ArrayList<CacheType> types)
        throws java.lang.Exception
    {
      refreshCaches(null, types);
    }

    /**
     * Refreshes the reference code cache.
     *
     * @exception java.lang.Exception if any errors occur
     */
    public synchronized void refreshRefCodeCaches()
        throws java.lang.Exception
    {
      refreshRefCodeCaches(null);
    }

    /**
     * Refreshes the reference code cache.
     *
     * @param act not used; the refresh opens its own connection.
     * @exception java.lang.Exception if any errors occur
     */
    public synchronized void refreshRefCodeCaches(DBAction act)
        throws java.lang.Exception
    {
      ArrayList<CacheType> types = new ArrayList<CacheType>();
      types.add(CacheType.REFCODE);
      refreshCaches(null, types);
  }

    /**
     * Refreshes particular caches and notifies the cluster.
     *
     * @param act an established database connection or null.
     * @param types the caches to refresh.
     * @exception java.lang.Exception if any errors occur
     */
    public synchronized void refreshCaches(DBAction act, ArrayList<CacheType> types)
        throws java.lang.Exception
    {
      refreshCaches(act, types, true);
    }
    
    public synchronized void refreshCaches(DBAction act, ArrayList<CacheType> types, boolean notifyCluster)
            throws java.lang.Exception
    {
      // A null or empty list is an error rather than a no-op, and nothing is reloaded.
      if (types == null || types.size() == 0)
      {
          String errTxt = "OrgCache refresh requested but nominated Caches Null or empty";
          log.error(errTxt);
          throw new Exception(errTxt);
      }
      else
      {
        // Types load in list order with the same act, and a type listed twice loads twice. If one
        // loader throws, the remaining types are not loaded, the cluster is not notified and the
        // colour cache keeps its entries.
        for(CacheType type : types)
        {
          switch (type)
          {
            case ADDRESS : loadAddresses(act);
                break;
            case HIERARCHY : loadHierarchies(act);
                break;
            case NAME : loadOrgNames(act);
                break;
            case PARAMETER : loadParameters(act);
                break;
            case REFCODE : loadRefCodes(act);
                break;
            case ROLEFN : loadRoleFunctions(act);
                break;
            case ORGRELATIONSHIPS : loadOrgRelationships(act);
                break;
          }
        }
        // With notifyCluster false only this node reloads. The other refreshCaches overloads
        // always pass true.
        if(notifyCluster) {
            //Notify cluster of the change
            ClusterManagement cluster = ClusterManagement.getInstance();
            if (cluster != null) {
                cluster.notifyOrgRefernceCodeRefresh(types);
            }
        }
        // The colour cache is cleared after any successful refresh, whatever the types. It is
        // rebuilt per organisation on the next getRefCodeColours call.
        refCodeColours = null;
      }
    }

    /**
     * Gets the parent for the nominated child code from the relationship Map.
     *
     * @param orgId Organisation ID for the requested values.
     * @param orgType type of organisation this relationship applies to
     * @param type Reference Code Type to select with
     * @param value reference code value to select with
     * @return String reference code value of the associated parent.
     */
    public String getParent(Integer orgId, String orgType, String type, String value)
    {
		Iterator i = null;
		RefCodeUtilBean rBean = null; // RefCodeUtilBean temporary variable name.
		String parentDesc = null;

		String parentKey = orgId + "|" + orgType + "|" + type + "|";

		// Collect the relationships whose key starts with orgId|orgType|type|.
		Map<String, RefCodeUtilBean> locMap = filterMapByKeyPrefix(refCodeRelationships, parentKey);

		// Step through this list to get the RefCodeUtilBean;
		for (i = locMap.values().iterator(); i.hasNext(); )
		    {
			rBean = (RefCodeUtilBean)i.next();
			// The parent comes from the first relationship under orgId|orgType|type| whose child
			// code (value5) equals value; the child type is not checked. The map is a HashMap, so
			// when a child has several parents, which one is returned is not fixed. An empty
			// string means no parent was found.
			if (rBean.getValue5().equals(value))
			    {
				// This is the child, so the parent is safe to return to the calling
				// method - get an OrgRefCode.
				parentDesc = rBean.getValue3();
				break;

				} // End of if (rBean.getValue5().equals(value))

			} // End of for (i = locMap.values(); i.hasNext(); )


		if (parentDesc == null)
			{
			parentDesc = "";

		} // End of if (parentDesc == null)

	return(parentDesc);

	}


    /**
     * Gets the parent for the nominated child code from the relationship Map.
     *
     * @param orgId Organisation ID for the requested values.
     * @param orgType type of organisation this relationship applies to
     * @param parentType Reference Code Type to select with
     * @param parentValue reference code value to select with
     * @param childValue child value to select with
     * @return String reference code value of the associated parent.
     */
    public String getParent(Integer orgId, String orgType, String parentType,
    						String parentValue, String childValue)
    {
		Iterator i = null;
		RefCodeUtilBean rBean = null; // RefCodeUtilBean temporary variable name.
		String parentDesc = null;
		String parentKey = orgId + "|" + orgType + "|" + parentType + "|";

		// Collect the relationships whose key starts with orgId|orgType|parentType|.
		Map<String, RefCodeUtilBean> locMap = filterMapByKeyPrefix(refCodeRelationships, parentKey);

		// Step through this list to get the RefCodeUtilBean;
		for (i = locMap.values().iterator(); i.hasNext(); )
		    {
			rBean = (RefCodeUtilBean)i.next();
			// value4 is compared with parentValue and value5 with childValue. value3 of the first
			// match is returned, or an empty string when none matches.
			if (rBean.getValue4().equals(parentValue) && rBean.getValue5().equals(childValue))
			    {
				// This is the child, so the parent is safe to return to the calling
				// method - get an OrgRefCode.
				parentDesc = rBean.getValue3();
				break;

				} // End of if

			} // End of for (i = locMap.values(); i.hasNext(); )


		if (parentDesc == null)
			{
			parentDesc = "";

		} // End of if (parentDesc == null)

	return(parentDesc);

    }

    /**
     * Returns the system parameter settings of all organisations, keyed orgId|code
     */
    public static Map<String,String> getOrgParms()
    {
      // This is the live map, shared by every caller and replaced on each PARAMETER reload.
      return systemOrgParms;
    }

    /**
     * Returns the system parameter settings of an organisation, keyed by code
     */
    public Map<String,String> getOrgParms(Integer orgId)
    {
      String keyBase = orgId+"|";
      int keyBaseLen = keyBase.length();
      Map<String,String> parms = new HashMap<String,String>();

      for(String key : systemOrgParms.keySet())
      {
        if(!key.startsWith(keyBase))
          continue;
        // The prefix ends with a bar, so orgId 1 never picks up keys of orgId 11. "1|SMTP" comes
        // back as "SMTP".
        parms.put(key.substring(keyBaseLen), systemOrgParms.get(key));
      }

      return parms;
    }

    /**
    * Returns the custom parameter settings for an organisation
    */
   public Map<String,String> getCustomParms(Integer orgId)
   {
     Map<String,String> parms = new HashMap<String,String>();

     if(orgId == null)
     {
       return parms;
     }

     String[] keyComponents;
     for(String key : customOrgParms.keySet())
     {
       // Key "5|LOGO" splits into "5" and "LOGO". Only the second segment is kept as the code, so
       // any further bar-separated part is dropped.
       keyComponents = key.split("\\|");
       if(!(keyComponents[0].equals(orgId.toString())))
        continue;
       parms.put(keyComponents[1], customOrgParms.get(key));
     }

     return parms;
   }

   /**
    * Returns the active filter periods for the nomiated org, provided a period set.
    * 
    * @param orgId the Organisation ID.
    * @param referencePeriods the collection containing the period code values to test.
    * @return the list of actively configured filter periods.
    * @exception java.lang.Exception if any errors occur.
    */
   public ArrayList<String> getActiveFilterPeriods(Integer orgId, Collection<String> referencePeriods) throws Exception
   {
	   ArrayList<String> activePeriods = null;
	   
      // When no date period settings exist at all, every reference period is active for every org.
      // Once any exist, only periods marked exactly AVAILABLE for this orgId count, so an
      // organisation with no rows gets an empty list.
      if ((datePeriodParms == null) || (datePeriodParms.size() == 0))
      {
    	  activePeriods = new ArrayList<String>(referencePeriods);
      }      
      else
      {
    	  activePeriods = new ArrayList<String>();
    	  for(String testValue : referencePeriods)
          {
    		  if("AVAILABLE".equals(datePeriodParms.get(orgId + "|" + testValue)))
        	  {
        		  activePeriods.add(testValue);
        	  }
          }
      }
      
      return(activePeriods);
      
   }
   
   /**
    *
    * Returns the sorted child reference codes of the requested
    * organisation reference code relationship.
    *
    * @param orgId Organisation ID for the requested values.
    * @param orgType type of organisation this relationship applies to
    * @param refCodeType reference code type.
    * @param parentValue reference code parent value to select with.
    * @return the reference code relationship values.
    */
   public ArrayList<RefCodeUtilBean> getOrgRltshpList(Integer orgId, String orgType, 
		   											  String refCodeType, String parentValue)
   {
	   ArrayList<RefCodeUtilBean> rltshps = getRefCodesByPrefix(orgId + "|" + orgType + "|" +
	           												 	refCodeType + "|" + parentValue + "|",
	           													refCodeRelationships);

       String localKey = null;
       RefCodeUtilBean bean = null; // temporary variable name.
       
       // A relationship whose child has no EN code leaves a null slot, so the returned list can
       // hold nulls. The prefix stops at the parent code, so children of every child type are
       // included.
       RefCodeUtilBean[] beanHolder = new RefCodeUtilBean[rltshps.size()];
       
       // Loop through the array list to find the matches.
       for (int j = 0; j < rltshps.size(); j++)
           {
           bean = rltshps.get(j);

           // This is a reference code relationship bean; get OrgRefCode.
           localKey = orgId + "|" + bean.getValue4() + "|" + bean.getValue5() + "|EN";
           beanHolder[j] = (RefCodeUtilBean)refCodes.get(localKey);
       }

       UtilArray.sortArray(beanHolder, new RefComparator());
       // Now add in sorted list
       rltshps = new ArrayList<RefCodeUtilBean>(beanHolder.length);
       rltshps.addAll(Arrays.asList(beanHolder));
       
       return(rltshps);

   }

   /**
   *
   * Returns the list of reference code relationships requested.
   *
   * @param orgId Organisation ID for the requested values.
   * @param orgType type of organisation this relationship applies to
   * @param refCodeType reference code type.
   * @param key reference code key value to select with.
   * @param refType type code to select in this call.
   * @return the reference code values matching the requested type.
   */
  public ArrayList<RefCodeUtilBean> getOrgRltshpList(Integer orgId,	String orgType, 
		  											 String refCodeType,	String key,
		  											 String refType)
  {
	  
	  ArrayList<RefCodeUtilBean> childRltshps = null;
	  String localKey = null; // temporary variable name.
	  RefCodeUtilBean rBean = null; // RefCodeUtilBean temporary variable name.
	  
	  
	  // Here the prefix includes the child type, and children without an EN code are left out, so
	  // the list holds no nulls.
	  childRltshps = getRefCodesByPrefix(orgId + "|" + orgType + "|" + refCodeType + "|" + key + "|" + refType + "|", refCodeRelationships);
      
	  ArrayList<RefCodeUtilBean> refCodeList = new ArrayList<RefCodeUtilBean>();
      
      // Look up the EN reference code of each child relationship.
      for (int i = 0; i < childRltshps.size(); i++)
      {
          rBean = childRltshps.get(i);

          localKey = orgId + "|" + rBean.getValue4() + "|" + rBean.getValue5() + "|EN";

          RefCodeUtilBean refCodeUtilBean = (RefCodeUtilBean)refCodes.get(localKey);

          if(refCodeUtilBean != null)
        	  refCodeList.add(refCodeUtilBean);
          

      } // End of for (int i = 0; i < childRltshps.size(); i++)
      Collections.sort(refCodeList, new RefComparator());

      localKey = null;
      rBean = null;
      childRltshps = null;

      return (refCodeList);

  }

  /**
   *
   * Returns the parent reference codes of the given type related to the
   * nominated child.
   *
   * @param orgId Organisation ID for the requested values.
   * @param orgType not used.
   * @param refCodeType parent reference code type.
   * @param childRefCodeType child reference code type.
   * @param childRefCodeValue child reference code value.
   * @return the reference code values matching the requested type.
   */
 public ArrayList<RefCodeUtilBean> getOrgRltshpListByChild(Integer orgId,	String orgType, 
		  									String refCodeType,	String childRefCodeType,
		  									String childRefCodeValue)
 {
     Map<String, RefCodeUtilBean> map = refCodeRelationships;

     ArrayList<RefCodeUtilBean> rltshps = new ArrayList<RefCodeUtilBean>();
     ArrayList<RefCodeUtilBean> refCodeList = new ArrayList<RefCodeUtilBean>();

	 for(Map.Entry<String, RefCodeUtilBean> entry : map.entrySet())
	 {
		 String key = entry.getKey();
		 // The suffix match runs over the relationships of every organisation and orgType; orgType
		 // is not used. Only relationships whose parent type (value2) equals refCodeType are kept,
		 // and each is resolved against this orgId's EN codes.
		 if(key.endsWith("|" + childRefCodeType +"|" + childRefCodeValue))
		 {
			 rltshps.add(entry.getValue());
		 }
	 }


	 for(RefCodeUtilBean refCodeBean : (ArrayList<RefCodeUtilBean>) rltshps)
     {
		 if(refCodeBean.getValue2().equals(refCodeType))
		 {
			RefCodeUtilBean refCodeUtilBean =
                (RefCodeUtilBean) refCodes.get(orgId + "|" + refCodeBean.getValue2() + "|" + refCodeBean.getValue3() + "|EN");
			if(refCodeUtilBean != null)
        		refCodeList.add(refCodeUtilBean);
		 }
     }
     UtilArray.sortList(refCodeList, new RefComparator());

     return (refCodeList);

 }


  /**
   * findOrgRltshp checks that the supplied parent child relationship exists
   *
   * @param orgId Organisation ID
   * @param orgType orgnaisation type for relationship e.g."PRIMARY"
   * @param parentRefCode parent XhfCodeType
   * @param parentValue value of parent
   * @param childRefCode Child parent XhfCodeType
   * @param childValue value of child
   * @return boolean true if relationship exists otherwise false
   */
 public boolean findOrgRltshp(Integer orgId, String orgType, 	String parentRefCode,
                                             String parentValue, String childRefCode,
                                             String childValue)
 {
   boolean rltshpFound = false;
   String key = orgId + "|" + orgType + "|" + parentRefCode + "|" + parentValue + "|" +
                childRefCode + "|" + childValue;
   // Exact match on the full six-part key, with no language or case folding.
   rltshpFound =   refCodeRelationships.containsKey(key);
   return rltshpFound;
 }

 /**
  *
  * Used for external dythering used to ensure that a dependent pick list
  * only contains those which share a parent relationship
  *
  * @param orgId Organisation ID for the requested values.
  * @param parentValue reference code parent value.
  * @param refCodeType reference code type used for dependant picklist.
  * @param orgRefCodes ArrayList of RefCodeUtilBeans the set from which the relationship
  * members are pulled.
  * @return ArrayList of reference code values matching the parent type.
*/
public ArrayList<RefCodeUtilBean> getDitheredRltshpList(Integer orgId, String parentValue,
                                                           String refCodeType, ArrayList<RefCodeUtilBean> orgRefCodes)
 {

     // A copy is filtered, so the caller's list is unchanged. The loop below runs backwards so
     // removals do not shift entries still to be checked.
     ArrayList<RefCodeUtilBean> ditheredList	= null;
     int      counter	= 0;
     String   parent = null;


     // Dither the list to ensure that we ONLY have members that are
     // allocated to the parent code supplied.
     ditheredList   = new ArrayList<RefCodeUtilBean>(orgRefCodes);

     // Step backwards through the dithered list and check each parent.
     for (counter = ditheredList.size() - 1; counter >= 0; counter--)
     {
         // parentValue must not be null. An entry with no parent gets an empty string here, so an
         // empty parentValue keeps exactly those entries.
         parent = getParent(orgId, "PRIMARY", refCodeType, ditheredList.get(counter).getValue2());
         if (parentValue.equals(parent) == false)
         {
             // Remove this entry from the dithered list.
             ditheredList.remove(counter);

         } // End of if (parentValue.equals(parent) == false)

     } // End of for (counter = ditheredList.size() - 1; counter >= 0; counter--)

     parent = null;

     return(ditheredList);

 }


    /**
     *
     * Returns the reference codes for the requested orgId and type,
     * preceded by an entry built from the given description and code.
     * @param orgId Organisation ID for the requested values.
     * @param type Type code to match
     * @param description String
     * @param code String
     * @return the sub-set of reference codes or an empty (instantiated)
     * ArrayList if no orgId is given
     */
    public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String type,
                                                         String description, String code)
    {
        RefCodeUtilBean tmpBean;
        // With no orgId the leading entry is not added either, and the result is empty.
        if (orgId == null) {
            return new ArrayList<RefCodeUtilBean>();
        }
        // Add the new ones in.
        tmpBean = new RefCodeUtilBean();
        tmpBean.setValue1(type);
        tmpBean.setValue2(code);
        tmpBean.setValue3(description);

        ArrayList<RefCodeUtilBean> localRefCodes = new ArrayList<RefCodeUtilBean>();
        localRefCodes.add(tmpBean);

        ArrayList<RefCodeUtilBean> genList = getCachedRefCodes(orgId + "|" + type + "|");

        // The cached list is copied in with addAll, after the leading entry.
        localRefCodes.addAll(genList);

        return(localRefCodes);

    } // End of ArrayList getOrgRefCodes(Integer orgId, String type, String description, String code)


      /**
       * getAccessList
       *
       * @param u SessionBean
       * @param type String
       * @return ArrayList
       */
      public ArrayList<RefCodeUtilBean> getAccessList(SessionBean u, Integer orgId, String type, boolean pickFolder)
      {
          return(getAccessList(u, orgId, type, pickFolder, "READ"));
      }


      /**
       * getAccessList
       * @param u SessionBean
       * @param ac String
       * @param type String
       * @return ArrayList <
       */
      public ArrayList<RefCodeUtilBean> getAccessList(SessionBean u, Integer orgId,
                                                          String type, boolean pickFolder, String ac)
      {
          ArrayList<RefCodeUtilBean> accessList = new ArrayList<RefCodeUtilBean>();
          if (u == null)
          {
              return(accessList);
          }

          ArrayList<RefCodeUtilBean> dummyImplicit = null;
          ArrayList<RefCodeUtilBean> dummyChildren = null;

          // Reports at present handled as a generic block
          if ("REPORT".equals(type) == true)
          {
              // Only REPORT builds a list; any other type returns an empty list. getOrgRefCodes
              // builds a new list here, so the removals below do not touch the cache.
              accessList = getOrgRefCodes(orgId, (pickFolder == true) ? "RPTCATEGORY":"RPTSUBCATEGORY");

              // Folders are checked against their index entry; sub-categories
              // are checked against their parent category.
              String parentDr = "RPTCATEGORY";
              String specificChild = null;


              // Backwards, so removals do not shift entries not yet visited.
              for (int i = accessList.size() - 1; i >= 0; i--)
              {
                  if (pickFolder == true)
                  {
                      // For folders, each category is checked against its INDEX child. For
                      // sub-categories, the parent comes from the PRIMARY relationship and is an
                      // empty string when none exists.
                      parentDr      = accessList.get(i).getValue2();
                      specificChild = "INDEX";
                  }
                  else
                  {
                      parentDr = getParent(orgId, "PRIMARY", "RPTCATEGORY", accessList.get(i).getValue2());
                      specificChild = accessList.get(i).getValue2();
                  } // End of else

                  if(!u.hasKBAccess(orgId, type, parentDr, specificChild, ac))
                  {
                      accessList.remove(i);
                  }

              } // End of for (int i = accessList.size() - 1; i >= 0; i--)
          } // End of if ("REPORT".equals(type) == true)

          dummyImplicit = null;
          dummyChildren = null;

          return(accessList);
      }


        /**
         * getCategoryAccess - keeps the report categories that have at least one
         * sub-category the user may update.
         *
         * @param u SessionBean
         * @param type not used
         * @param al ArrayList of categories; categories without accessible sub-categories are removed from it
         * @param ac not used
         * @param includeFolder not used
         * @return ArrayList
         */
    public ArrayList<RefCodeUtilBean> getCategoryAccess(SessionBean u, Integer orgId,
                                                       String type, ArrayList<RefCodeUtilBean> al,
                                                       String ac, boolean includeFolder)
        {
            ArrayList<RefCodeUtilBean> localizedAccessList = new ArrayList<RefCodeUtilBean>();
            if (u == null)
            {
                return(localizedAccessList);
            }

            try
            {
                OrgCache orgCache = OrgCache.getInstance();

                RefCodeUtilBean bean = null;
                String refCdValue    = null;
                ArrayList<RefCodeUtilBean> childList   = null;

                    // Individual user interface checks.
                    for (int i = al.size() - 1; i >= 0; i--)
                    {
                        refCdValue = al.get(i).getValue2();
                        // The child list is freshly built, so removing entries from it leaves the
                        // cache intact. al itself is changed in place.
                        childList  = orgCache.getOrgRltshpList(orgId, "PRIMARY", "RPTCATEGORY", refCdValue, "RPTSUBCATEGORY");
                        // Drop the sub-categories the user may not update.
                        for (int j = childList.size() - 1; j >= 0; j--)
                        {
                            if(!u.hasKBAccess(orgId, "REPORT", refCdValue, ((RefCodeUtilBean)childList.get(j)).getValue2(), "UPDATE"))
                            {
                                childList.remove(j);
                            } // End of if
                        }
                        // Drop the category if none of its sub-categories remain.
                        if (childList.size() == 0)
                        {
                            al.remove(i);

                        } // End of if (childList.size() == 0)

                    } // End of for (int i = al.size() - 1; i >= 0; i--)

                localizedAccessList.addAll(al);

            } // End of try

            catch (Exception ex)
            {
                // On any exception the result is empty, while al may already have lost categories.
                log.error("Exception raised: \n" + ex);

            } // End of try-catch block

            return(localizedAccessList);

        }

    /**
     *
     * Form the JavaScript array for the possible visible values
     * returned for possible keys (key1_Array, key2_Array etc).
     *
     * @param orgId Organisation ID for the requested values.
     * @param source object containing source information to build array (may be String or ArrayList)
     * @param prefix prepended to "key_Array".
     * @param blankValue default blank JavaScript array value ("('','',true) etc.)
     * @param valueCd not used.
     * @param otherFlag boolean indicating whether other option to be added
     * @return String containing the JavaScript array definitions.
     */


    public String getJavaScriptArray(Integer orgId, Object source,
                                     String prefix, String blankValue,
                                     boolean valueCd, boolean otherFlag)
    {
        StringBuffer                localJavaScript = new StringBuffer(8192);
        ArrayList<RefCodeUtilBean>  child           = null;
        RefCodeUtilBean             tmpBean         = null;
        boolean                     first           = true;

        // A String source is read as a reference code type with no blank or OTHER entry. An
        // ArrayList is used as given. Anything else yields an array holding one empty string.
        if (source instanceof String)
            {
            child = getRefCodes(orgId, (java.lang.String)source, false, false);
            }
        else
            {
        if (source instanceof ArrayList)
            {
                child = (ArrayList<RefCodeUtilBean>)source;
            }
            else
                {
                //Invalid class encountered so return null values
                log.error("Object passed was not a String or Arraylist");
                localJavaScript.append("var ").append(prefix);
                localJavaScript.append("_Array = ");
                localJavaScript.append("new Array(\"");
                localJavaScript.append("\");");
                return(localJavaScript.toString());
                }
            }



        localJavaScript.append("var ").append(prefix);

        // With an empty list, blankValue and otherFlag are both ignored.
        if (child.size() == 0)
        {
            // Set the Null values.
            localJavaScript.append("_Array = new Array(\"");
            localJavaScript.append("\");");
            return(localJavaScript.toString());

        } // End of if (child.size() == 0)

        localJavaScript.append("_Array = ");
        localJavaScript.append(" new Array(\"('");

        // First, check if there is a leading value.
        if (blankValue != null)
        {
            // Append the leading value
            localJavaScript.append(blankValue);
            localJavaScript.append("','',true,true)\"");

        } // End of if (blankValue != null)


        // Loop through the reference codes.
        for (int i = 0; i < child.size(); i++)
        {
            // Get a reference code.
            tmpBean = (RefCodeUtilBean)child.get(i);

            if (tmpBean != null)
            {
                if (first && (blankValue == null))
                {
                    // First value without a leading option.
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(),
                                                                                true));
                    localJavaScript.append("','").append(tmpBean.getValue2());
                    localJavaScript.append("',true,true)\"");

                } // End of if ((first == true) && (blankValue == null))

                else
                {
                    // Append the child value data.
                    localJavaScript.append(",\n\"('");
                    localJavaScript.append(UtilString.convertToJavaScriptString(tmpBean.getValue3(),
                                                                                true));
                    localJavaScript.append("','").append(tmpBean.getValue2()).append("')\"");

                } // End of else

                first = false;

            } // End of if (tmpBean != null)

            else
            {
                log.debug("Child key has null object !");

            } // End of else

        } // End of for (int i = 0; i < child.size(); i++)

        if (otherFlag == true)
        {
            localJavaScript.append(",\n\"('OTHER','OTHER')\"");
        } // End of if (otherFlag == true)

        // Complete the statement.
        localJavaScript.append(");\n");

        return(localJavaScript.toString());

    } // End of String getJavaScriptArray(Integer orgId,


    /**
     *
     * Returns the set of reference codes for the requested
     * orgId and type with the option of blanks and other values
     * added
     *
     * @param orgId Organisation ID for the requested values.
     * @param type Type code to match
     * @param blanks boolean indicating whether blank options included
     * @param other boolean indicating whether other option included
     * @return the sub-set of reference codes or an empty (instantiated)
     * ArrayList if the request type is not found
     */
    public ArrayList<RefCodeUtilBean> getRefCodes(Integer orgId, String type, boolean blanks,
    								  boolean other)
    {
        // The cached list is copied, so the blank and OTHER entries stay out of the cache.
        ArrayList<RefCodeUtilBean> localRefCodes = getCachedRefCodes(orgId + "|" + type + "|");
        ArrayList<RefCodeUtilBean> finalRefCodes = new ArrayList<RefCodeUtilBean>(localRefCodes.size());
        RefCodeUtilBean   tmpBean = null;

        // Add in the blanks if required
        if (blanks == true)
        {
            tmpBean = new RefCodeUtilBean();
            tmpBean.setValue1(type);
            tmpBean.setValue2("");
            tmpBean.setValue3("- - -");
            finalRefCodes.add(tmpBean);
        }

        // Add in the original
        finalRefCodes.addAll(localRefCodes);

        // Add in other if needs be
        if (other == true)
        {
            tmpBean = new RefCodeUtilBean();
            tmpBean.setValue1(type);
            tmpBean.setValue2("OTHER");
            tmpBean.setValue3("Other");
            finalRefCodes.add(tmpBean);
        }
        return(finalRefCodes);

    } // End of ArrayList getRefCodes(Integer orgId, java.lang.String type, boolean blanks, boolean other)

   /**
   *
   * Outputs state of the cache for diagnostic purposes
   *
   * @return string containing number of orgRefCodes, parameters and orgNames
   */
   public String toString()
   {
     StringBuffer sb = new StringBuffer();
     sb.append("OC Instantiated, Contains ").append(refCodes.size()).append(" OrgRefCodes, ")
       .append(systemOrgParms.size()).append(" OrgParameters, ").append(orgNames.size()).append(" Organisation data records");
     return sb.toString();
   }

   /**
   * This method filters the source map to return a map containing only
   * those entries that have string repesentation of their keys starting 
   * with the specified prefix
   * 
   * @param source the map to filter
   * @param keyPrefix the prefix the keys must start with
   * @return the matching entries
   */
  private <K, V> Map<K,V> filterMapByKeyPrefix(Map<K, V> source, String keyPrefix) {
      // Every key is scanned and compared by its toString form, and null keys are skipped. The
      // result is a HashMap, so the source order is lost.
      String prefix = keyPrefix;
      Collection<K> keys = source.keySet();
      Iterator<K> iterator = keys.iterator();
      K currentKey = null;
      Map<K,V> map = new HashMap<K, V>();
      while (iterator.hasNext()==true) {
    	  currentKey = iterator.next();
    	  if ((currentKey!=null)&&(currentKey.toString().startsWith(prefix))) {
    		  map.put(currentKey, source.get(currentKey));
    	  }
      }
      return map;
  }

   /**
     * Provides the name of the application from the org parameters table
     * Defaults to the standard product name if not specified
     *
     * @return String containing the application name
     */
    public String getAppName()
    {
       String appName = getOrgParm(Const.UNO, "APPNAME");
       // A missing or blank APPNAME gives the built-in default name.
       if(appName == null || appName.trim().length() == 0)
       {
         appName = "Dashwise";
       }
       return appName;
    }

    /**
     * isRebranded returns true if this system has been rebranded
     *
     * @return true if appname not equal to the standard product name
     */
    public boolean isRebranded()
    {
        boolean ret = true;

        // Setting APPNAME to the default name itself counts as not rebranded.
        if ("Dashwise".equals(getAppName()))
        {
            ret = false;
        }

        return ret;
    }

   /**
    * Provides the marketplace link. If the system
    * is rebranded then null is returned
    *
    * @return String containing the marketplace url
    */
   public String getMarketplaceURL()
   {
      String ret = null;
      // Null when rebranded.
      if(!isRebranded()) {
          ret = "http://www.dashwise.example/marketplace";
      }
      return ret;
   }

   /**
    * Provides the forum link. If the system is rebranded then this value
    * comes from the org parameters table otherwise it's the standard forum.
    *
    * @return String containing the forum link
    */
   public String getForumLink()
   {
      String ret = null;
      if(!isRebranded()) {
          ret = "http://community.dashwise.example/";
      } else {
          // When rebranded, the link is whatever FORUMLINK holds for Const.UNO, or null if it is
          // not set.
          ret = getOrgParm(Const.UNO, "FORUMLINK");
      }
      return ret;
   }

   /**
    * Provides the wiki link. If the system is rebranded then this value
    * comes from the org parameters table otherwise it's the standard wiki.
    *
    * @return String containing the wiki link
    */
   public String getWikiLink()
   {
      String ret = null;
      if(!isRebranded()) {
        ret = "http://wiki.dashwise.example/";
      } else {
        // When rebranded, the link is whatever WIKILINK holds for Const.UNO, or null if it is not
        // set.
        ret = getOrgParm(Const.UNO, "WIKILINK");
      }
      return ret;
   }

   /**
    * isClientOrgsEnabled - returns enabled status of client orgs for this installation
    *
    * @return boolean true if enabled otherwise false
    */
   public boolean isClientOrgsEnabled()
   {
     // Only the exact value YES enables client orgs. A missing or lower-case value counts as
     // disabled.
     return "YES".equals(getOrgParm(Const.UNO, "CLIENTORGS"));
   }
   
   /**
    * isClientOrgsEnabledStatic - returns enabled status of client orgs for this installation
    *
    * @return boolean true if enabled otherwise false
    */
   public static boolean isClientOrgsEnabledStatic()
   {
	   try {
		   // Returns false, after printing the stack trace, when the cache is not initialised.
		   return getInstance().isClientOrgsEnabled();
	   }
	   catch(Exception e) {
		   e.printStackTrace();
		   return false;
	   }
   }

   /**
   * getRefCodeColours - get a map between the name of a refcode and its assigned colour
   *
   * @param orgId
   * @return Map a map from refcode name to assigned colour
   */
  public synchronized HashMap<String, String> getRefCodeColours(Integer orgId)
  {
    // Colours are built lazily per organisation and kept until refreshCaches clears the whole map.
    if (refCodeColours == null)
    {
    	refCodeColours = new HashMap<Integer, HashMap<String, String>>();
    }

    HashMap<String, String> mapping = refCodeColours.get(orgId);

    if (mapping == null)
    {
    	mapping = new HashMap<String, String>();
    	TreeMap<String, RefCodeUtilBean> localRefCodes = refCodes;
    	RefCodeUtilBean refCode = null;
    	String key = null;
    	for (String k : localRefCodes.keySet())
    	{
    		// Keys are descriptions lower-cased across every language. Two codes whose
    		// descriptions match ignoring case share one entry, and the later key in TreeMap order
    		// wins.
    		refCode = localRefCodes.get(k);
    		key = k;
    		Integer org = null;
    		String[] keyParts = key.split("\\|");
    		if (keyParts.length > 0)
    		{
    			// The first key segment is the orgId, for example 5 in "5|ROLE|ADMIN|EN".
    			org = Integer.parseInt(keyParts[0]);
    		}
    		// only get orgRefCode colours for the nominated orgId
    		if ((refCode.getColour() != null) && (org != null) && org.equals(orgId))
    			mapping.put(refCode.getValue3().toLowerCase(), refCode.getColour());
    	}

    	refCodeColours.put(orgId, mapping);
    }

    return mapping;
  }

   /**
    * getExternalURL - returns the external URL configured for the organisation
    * without a trailing slash
    *
    * @return the external URL or an empty string if none is set
    */
   public String getExternalURL(Integer orgId)
   {
     String url = getOrgParm(orgId, "EXTERNALURL");
     if(url == null)
     {
       url = "";
     }
     // The value is trimmed, then a single trailing slash is removed, so a value ending in two
     // slashes keeps one. A missing setting gives an empty string.
     url = url.trim();

     if(url.length() > 0)
     {
       if(url.endsWith("/"))
       {
         url = url.substring(0, url.length()-1);
       }
     }
     return url;
   }

   /**
    *
    * @param parent Integer
    * @param child Integer
    * @return boolean
    */
   public boolean isOrgRelationshipValid(Integer parent, Integer child)
   {
     boolean isValid = false;
     if(parent != null && child != null)
     {
       Set<String> relationshipIds = ipRelationships.keySet();
       // A relationship is valid when either relationship type links parent to child in that
       // direction. A null end is never valid.
       if(relationshipIds.contains(parent+"|"+child))
         isValid = true;
     }
     return isValid;
   }

   /**
    *
    * <p> Description: Finds the primary parent Organization given the supplied organization
    * param orgId or null if no primary parent was found or orgId supplied was invalid.
    *
    * @param orgId Integer
    * @return Integer
    */
   public Integer getPrimaryOrg(Integer orgId)
   {
     Integer ret = null;
     if (orgId == null)
       return ret;
     ArrayList<IpRltshpBean> al = new ArrayList<IpRltshpBean>(ipRelationships.values());
     // A CUSTOMER link with orgId as child returns its parent, and an ORGHIRCHY link with orgId as
     // parent returns orgId itself. Every bean here has both ends set, since the loader skips the
     // rest. The values come from a HashMap, so if both kinds match, which one is found first is
     // not fixed. No match returns null.
     for(IpRltshpBean bn : al)
     {
       // First look for Parent Child relatipnship given orgId as child
       if(bn.getIpChild().equals(orgId) &&
          "CUSTOMER".equals(bn.getRltshpTypeCode()))
       {
         ret = bn.getIpParent();
         break;
       }
       else if(bn.getIpParent().equals(orgId) &&
               "ORGHIRCHY".equals(bn.getRltshpTypeCode()))
       {
         ret = orgId;
         break;
       }
     }
     return ret;
   }

   /**
    * getInternalReferenceId
    *
    * @param parent Integer
    * @param child Integer
    * @return String
    */
   public String getInternalReferenceId(Integer parent, Integer child)
   {
            String refId = null;
            if(parent != null && child != null)
            {
              // Key form parent|child, the same as in loadOrgRelationships.
              refId = internalReferenceIds.get(parent+"|"+child);
            }
            return refId;
   }
   /**
    * getOrgForInternalReferenceId
    *
    * @param referenceId String
    * @return Integer of child orgId
    */
   public Integer getOrgForInternalReferenceId(String referenceId)
   {
            Integer childId = null;
            // Resolves to the child org of the relationship that carries the id.
            childId = orgIdsByInternalReferenceId.get(referenceId);
            return childId;
   }

}
