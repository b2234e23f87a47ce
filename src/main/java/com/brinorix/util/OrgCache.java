/*
 * Holds the application's shared reference data in static maps loaded from the database. It covers
 * organisation names, hierarchies, system and custom parameters, date-period availability,
 * reference codes and their relationships, role functions and roles, addresses, and links between
 * organisations. initialise must run once to create the singleton and call loadCompleteCache,
 * which runs each reload method; getInstance only hands back that object. Lookups build composite
 * keys joined with "|", such as "orgId|TYPE|VALUE|LANG", scan them with filterByPrefix and usually
 * sort the hits with RefComparator. Several methods render the results as JavaScript array
 * declarations for select boxes. refreshCaches reloads the chosen sub-caches, can notify the
 * cluster, and clears the colour maps so they are rebuilt from the new reference codes.
 */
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * OrgCache is the main reference object of the mi application.  All static data is collected in here from Organisation data to User parameters.
 */
public class OrgCache {

    @SuppressWarnings("unused")
	private static final String VERSION = "$Id: OrgCache.java,v 1.186 2014/11/14 03:06:59 devuser Exp $";
    /**
     * Shared logger. Every reload method logs an error before rethrowing, while a failure to
     * disconnect is only logged as a warning.
     */
    private static YFLogger LOG = YFLogger.getLogger(OrgCache.class);
	
    /**
     * Identifies the different cache types available
     * to use in refreshCache(...) methods below.
     */
    public enum CacheType { ADDRESS, HIERARCHY, NAME, PARAMETER, REFCODE, ROLEFN, ORGRELATIONSHIPS };
    /**
     * Enum for the delivery method for the configuration parameter.
     */
    public enum ParameterOrgType { PRIMARY, CLIENT };
    /**
     * Record for a configuration parameter table entry, identifies the property, where it is configured and a description of the parameter.
     */
    public static class ConfigurationParameter implements Serializable {
    	/**
    	 * Upper-case parameter code. This matches the key form getOrgParm builds, since getOrgParm
    	 * upper-cases the requested name before the lookup.
    	 */
    	private String configCode;
    	/**
    	 * Records whether the parameter is set once at the primary organisation level or
    	 * separately for each client organisation.
    	 */
    	private ParameterOrgType orgType;
    	/**
    	 * Message key for the label shown next to the parameter. Several entries share one key, so
    	 * the key cannot identify an entry.
    	 */
    	private String descriptionKey;
    	/**
    	 * The three fields are set only here and are exposed only through the getters, so an entry
    	 * never changes after construction. The constructor argument named description is stored
    	 * as the message key.
    	 */
    	public ConfigurationParameter( String configCode, ParameterOrgType orgType, String description ) {
    		this.configCode = configCode;
    		this.orgType = orgType;
    		this.descriptionKey = description;
    	}
    	public String getConfigCode() { return configCode; }
    	public ParameterOrgType getOrgType() { return orgType; }
    	public String getDescriptionKey() { return descriptionKey; }
    }
    /**
     * Ordered table of general configuration parameters. Each entry pairs a code with its
     * ParameterOrgType and a message key. Codes that this class reads through getOrgParm include
     * EXTERNALURL, DECIMALSEPARATOR, THOUSANDSEPARATOR and CLIENTORGS. final fixes only the array
     * reference; the slots of a Java array stay writable by any caller.
     */
    public static final ConfigurationParameter[] CONFIGURATION_TABLE =
    { new ConfigurationParameter("YFSUPPORTEMAIL", 			      ParameterOrgType.PRIMARY, "mi.text.support.email.address"),
      new ConfigurationParameter("YFNOTIFICATION", 			      ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification"),
      new ConfigurationParameter("YFNOTIFICATIONEMAIL", 		  ParameterOrgType.CLIENT,  "mi.text.notification.email.address" ),
      new ConfigurationParameter("YFNOTIFICATIONEMAIL_DISPLAY",   ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotificationemail.displayname"  ),
      new ConfigurationParameter("YFNOTIFICATION_USERSETTINGS",   ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification.usersettings"  ),
      new ConfigurationParameter("YFNOTIFICATION_DISTRIBUTE",     ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification.distribute"   ),
      new ConfigurationParameter("YFNOTIFICATION_COMMENTS",       ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification.comments"   ),
      new ConfigurationParameter("YFNOTIFICATION_TIMELINE",       ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification.timeline"   ),
      new ConfigurationParameter("YFNOTIFICATION_DISCUSSIONS",    ParameterOrgType.CLIENT,  "mi.text.email.settings.yfnotification.discussions" ),
  	  new ConfigurationParameter("YFBROADCASTDISPLAY", 			  ParameterOrgType.CLIENT,  "mi.text.broadcast.display" ),
  	  new ConfigurationParameter("YFBROADCASTDISPLAYFILTERVALUES",ParameterOrgType.CLIENT,  "mi.text.broadcast.displayfiltervalues" ),
  	  new ConfigurationParameter("YFBROADCASTEMAIL", 			  ParameterOrgType.CLIENT,  "mi.text.broadcast.emailaddress" ),
      new ConfigurationParameter("EMAILSEARCH", 				  ParameterOrgType.CLIENT,  "mi.text.search"  ),
      new ConfigurationParameter("EMAILBACKGROUND", 			  ParameterOrgType.CLIENT,  "mi.text.email.background" ),
  	  new ConfigurationParameter("ADMINNOTIF_EMAIL_STATUS", 	  ParameterOrgType.PRIMARY, "mi.text.adminnotificationref" ),
      new ConfigurationParameter("ADMINNOTIF_EMAIL_ADDR", 		  ParameterOrgType.PRIMARY, "mi.text.adminnotificationref.email" ),
  	  new ConfigurationParameter("BROADCASTFAILURETASK", 	      ParameterOrgType.CLIENT,  "mi.text.email.settings.broadcast.failuretask" ),
  	  new ConfigurationParameter("BROADCASTFAILUREGROUP", 	      ParameterOrgType.CLIENT,  "mi.text.email.settings.broadcast.failuretask.group" ),
  	  new ConfigurationParameter("SMTP",        				  ParameterOrgType.PRIMARY, "mi.text.smtp.server"   ),
      new ConfigurationParameter("SMTPPORT" ,        			  ParameterOrgType.PRIMARY, "mi.text.smtp.port"   ),
      new ConfigurationParameter("SMTPAUTH",        			  ParameterOrgType.PRIMARY, "mi.text.smtp.authentication"    ),
      new ConfigurationParameter("SMTPUSERNAME",     	  		  ParameterOrgType.PRIMARY, "mi.text.username"),
      new ConfigurationParameter("SMTPPASSWORD",      			  ParameterOrgType.PRIMARY, "mi.text.password"),
      new ConfigurationParameter("SMTPSSL",        		  		  ParameterOrgType.PRIMARY, "mi.text.ssl"),
      new ConfigurationParameter("SMTPSTARTTLS",        		  ParameterOrgType.PRIMARY, "mi.text.smtp.starttls.cmd"),
      new ConfigurationParameter("SMTPINVALIDCERTIFICATE",        ParameterOrgType.PRIMARY, "mi.text.email.settings.invalidcert"),
      new ConfigurationParameter("NAVIGATION_STYLE", 			  ParameterOrgType.CLIENT,  "mi.text.system.settings.navigationstyle" ),
      new ConfigurationParameter("NAVIGATION_STYLE_CREATE_LOCATION", ParameterOrgType.CLIENT, "mi.text.system.settings.navigationstyle.create" ),
  	  new ConfigurationParameter("COLOURPICKERSTANDARDCOLOURS",   ParameterOrgType.CLIENT,  "mi.text.system.settings.colourpickerstandardcolours"	),
  	  new ConfigurationParameter("BASETAGS",      	 			  ParameterOrgType.CLIENT,  "mi.text.base.tags" ),
	  new ConfigurationParameter("EXTERNALURL",      	 		  ParameterOrgType.PRIMARY, "mi.text.externalyellowfinhost" ),
	  new ConfigurationParameter("EXTAPILOGONCOOKIEMAXAGE", 	  ParameterOrgType.PRIMARY, "mi.text.extapi.cookie.timeout" ),
	  new ConfigurationParameter("OUTGOINGPROXYSERVER",      	  ParameterOrgType.CLIENT,  "mi.text.outgoing.proxy.server" ),
	  new ConfigurationParameter("OUTGOINGPROXYPORT",    	 	  ParameterOrgType.CLIENT,  "mi.text.outgoing.proxy.server.port" ),
	  new ConfigurationParameter("EXTENDEDLOGGING",    	 		  ParameterOrgType.PRIMARY, "mi.text.extended.logging" ),
	  new ConfigurationParameter("BROADCASTINCLUDELINK",    	  ParameterOrgType.CLIENT,  "mi.text.broadcast.include.link" ),
	  new ConfigurationParameter("RESTRICTEDROLES",    	  	      ParameterOrgType.PRIMARY, "mi.text.restricted.roles" ),
      new ConfigurationParameter("TERMSANDCONDITIONS", 		  	  ParameterOrgType.PRIMARY, "mi.text.termsandconditions" ),
      new ConfigurationParameter("ADMINTOURSTORYBOARD", 		  ParameterOrgType.PRIMARY, "mi.text.termsandconditions" ),
      new ConfigurationParameter("MINBROADCASTINTERVAL",  		  ParameterOrgType.PRIMARY, "mi.text.system.settings.minbroadcastinterval" ),
      new ConfigurationParameter("MINBROADCASTUNITS",  			  ParameterOrgType.PRIMARY, "mi.text.system.settings.minbroadcastinterval" ),
      new ConfigurationParameter("CLIENTORGLOGOURL",  			  ParameterOrgType.PRIMARY, "mi.text.client.organisation.logo" ),
      new ConfigurationParameter("ORGLOGOSCALE",  			      ParameterOrgType.PRIMARY, "mi.text.company.logo.scale" ),
      new ConfigurationParameter("VIEWCATEGORYFILTER", 		  	  ParameterOrgType.CLIENT,  "mi.text.filter.view.category" ),
      new ConfigurationParameter("VIEWBUILDERTABLESDISPLAYED",    ParameterOrgType.CLIENT,  "mi.text.viewbuilder.tables" ),
      new ConfigurationParameter("VIEWBUILDERMAXROWS",  		  ParameterOrgType.CLIENT,  "mi.text.maxrowsreturned" ),
      new ConfigurationParameter("VIEWBUILDERGROUPLIMIT",  		  ParameterOrgType.CLIENT,  "mi.text.view.group.suggestion.limit" ),
      new ConfigurationParameter("COLUMNORDERING", 		  	  	  ParameterOrgType.CLIENT,  "mi.text.databasecolumnordering" ),
      new ConfigurationParameter("DEFAULTINITSORT", 		  	  ParameterOrgType.CLIENT,  "mi.text.initreport.config.sortby" ),
      new ConfigurationParameter("DRILLANYWHEREDEFAULT",          ParameterOrgType.CLIENT,  "mi.text.drillanywhere.default" ),
  	  new ConfigurationParameter("METRICAGGREGATIONDEFAULT",      ParameterOrgType.CLIENT,  "mi.text.system.settings.metric.aggregation" ),
  	  new ConfigurationParameter("VIEWAUTOADDFIELDS",    	 	  ParameterOrgType.CLIENT,  "mi.text.system.settings.viewautoaddfields"	),
  	  new ConfigurationParameter("VIEWDATAPREVIEWDEFAULT",    	  ParameterOrgType.CLIENT,  "mi.text.system.settings.viewdatapreview"	),
  	  new ConfigurationParameter("VIEWDATAPROFILING",    		  ParameterOrgType.CLIENT,  "mi.text.system.settings.viewdataprofiling"	),
      new ConfigurationParameter("REPORTDEFAULTCSVEXPORT",        ParameterOrgType.CLIENT,  "mi.text.exportcsv" ),
      new ConfigurationParameter("REPORTDEFAULTDOCEXPORT",        ParameterOrgType.CLIENT,  "mi.text.exportdocx" ),
      new ConfigurationParameter("REPORTDEFAULTPDFEXPORT",        ParameterOrgType.CLIENT,  "mi.text.exportpdf" ),
      new ConfigurationParameter("REPORTDEFAULTEXCELEXPORT",      ParameterOrgType.CLIENT,  "mi.text.exportxlsx" ),
      new ConfigurationParameter("PDFDEFAULTPAGESIZE",            ParameterOrgType.CLIENT,  "mi.text.pagesize" ),
      new ConfigurationParameter("PDFDEFAULTPAGEORIENTATION",     ParameterOrgType.CLIENT,  "mi.text.orientation" ),
      new ConfigurationParameter("PDFDEFAULTHEADERSIZE",          ParameterOrgType.CLIENT,  "mi.text.pdf.header.size" ),
      new ConfigurationParameter("PDFDEFAULTFOOTERSIZE",          ParameterOrgType.CLIENT,  "mi.text.pdf.max.width" ),
      new ConfigurationParameter("PDFDEFAULTSCALEIMAGES",         ParameterOrgType.CLIENT,  "mi.text.pdf.scale.images" ),
      new ConfigurationParameter("PDFDEFAULTMAXWIDTH",            ParameterOrgType.CLIENT,  "mi.text.pdf.max.width" ),
      new ConfigurationParameter("PDFDEFAULTMAXHEIGHT",           ParameterOrgType.CLIENT,  "mi.text.pdf.max.height" ),
      new ConfigurationParameter("PDFDEFAULTPAGEBREAK",           ParameterOrgType.CLIENT,  "mi.text.pdf.page.break" ),
      new ConfigurationParameter("PDFDEFAULTCODISPLAYPAGEBREAK",  ParameterOrgType.CLIENT,  "mi.text.pdf.page.break.codisplay" ),
      new ConfigurationParameter("PDFSECUREDEFAULTPASSWORD",      ParameterOrgType.CLIENT,  "mi.text.pdf.password" ),
      new ConfigurationParameter("PDFDEFAULTSCALETOFIT",          ParameterOrgType.CLIENT,  "mi.text.pdf.shrinktofit" ),
    
  	  new ConfigurationParameter("JAVASCRIPTCHART",    	 	      ParameterOrgType.CLIENT,  "mi.text.system.settings.javascriptchart" ),
  	  new ConfigurationParameter("JAVASCRIPTCHARTCLIENTORGS", 	  ParameterOrgType.PRIMARY, "mi.text.system.settings.javascriptchart.clientorg" ),
  	  new ConfigurationParameter("DATEFORMAT", 					  ParameterOrgType.CLIENT,  "mi.text.dateformat" ),
    
  	  new ConfigurationParameter("FIRSTDAYOFWEEK",  			  ParameterOrgType.CLIENT,  "mi.text.calendar.firstdayofweek" ),
  	  new ConfigurationParameter("FINANCIALSTARTDAY",  			  ParameterOrgType.CLIENT,  "mi.text.calendar.financialyearstart.day" ),
  	  new ConfigurationParameter("FINANCIALSTARTMONTH",  		  ParameterOrgType.CLIENT,  "mi.text.calendar.financialyearstart.month" ),
  	  new ConfigurationParameter("NAMEFORMAT",  				  ParameterOrgType.CLIENT,  "mi.text.nameformat" ),
  	  new ConfigurationParameter("DISPLAYMIDDLEINITIAL",  		  ParameterOrgType.CLIENT,  "mi.text.middle.initial" ),
  	  new ConfigurationParameter("DECIMALSEPARATOR",  			  ParameterOrgType.CLIENT,  "mi.text.decimal.separator" ),
  	  new ConfigurationParameter("THOUSANDSEPARATOR",  			  ParameterOrgType.CLIENT,  "mi.text.thousand.separator" ),
  	  new ConfigurationParameter("DEFAULTCJKFONT",  			  ParameterOrgType.CLIENT,  "mi.text.cjk.default.font" ),
  	  new ConfigurationParameter("CHANGECJKFONT",  				  ParameterOrgType.CLIENT,  "mi.text.cjk.allow.change" ),
  	  new ConfigurationParameter("CSVCHARSET",  			  	  ParameterOrgType.CLIENT,  "mi.text.csv.character.set" ),
  	  new ConfigurationParameter("MULTILANGUAGE", 			      ParameterOrgType.CLIENT,  "mi.text.translations.multilanguage" ),
      new ConfigurationParameter("ISOLANGUAGE", 				  ParameterOrgType.CLIENT,  "mi.text.translation.isolanguage" ),
      new ConfigurationParameter("USERID", 						  ParameterOrgType.PRIMARY, "mi.text.logon.id" ),
      new ConfigurationParameter("ALLOWDIRECTREPORTS", 			  ParameterOrgType.PRIMARY, "mi.text.allow.permalinks" ),
      new ConfigurationParameter("MULTILOGONACTION", 			  ParameterOrgType.PRIMARY, "mi.text.configuration.multilogon" ),
      new ConfigurationParameter("AUTHTYPE", 					  ParameterOrgType.PRIMARY, "mi.text.user.auth.type" ),
      new ConfigurationParameter("LDAPHOST", 					  ParameterOrgType.PRIMARY, "mi.text.ldap.host" ),
      new ConfigurationParameter("LDAPPORT", 					  ParameterOrgType.PRIMARY, "mi.text.ldap.port" ),
      new ConfigurationParameter("LDAPENCRYPTION", 				  ParameterOrgType.PRIMARY, "mi.text.encryption" ),
      new ConfigurationParameter("LDAPBASEDN", 					  ParameterOrgType.PRIMARY, "mi.text.ldap.base.dn" ),
      new ConfigurationParameter("LDAPGROUP", 					  ParameterOrgType.PRIMARY, "mi.text.ldapgroup" ),
      new ConfigurationParameter("LDAPBINDUSER", 				  ParameterOrgType.PRIMARY, "mi.text.ldap.bind.user" ),
      new ConfigurationParameter("LDAPBINDPASSWORD", 			  ParameterOrgType.PRIMARY, "mi.text.ldap.bind.password" ),
      new ConfigurationParameter("LDAPSEARCHATTRIBUTE", 		  ParameterOrgType.PRIMARY, "mi.text.ldap.search.attribute" ),
      new ConfigurationParameter("LDAPFIRSTNAMEATTRIBUTE", 		  ParameterOrgType.PRIMARY, "mi.text.ldap.firstname.attribute" ),
      new ConfigurationParameter("LDAPSURNAMEATTRIBUTE", 		  ParameterOrgType.PRIMARY, "mi.text.ldap.surname.attribute" ),
      new ConfigurationParameter("LDAPEMAILATTRIBUTE", 		      ParameterOrgType.PRIMARY, "mi.text.ldap.email.attribute" ),
      new ConfigurationParameter("LDAPROLEATTRIBUTE", 			  ParameterOrgType.PRIMARY, "mi.text.ldap.group.searchcriteria" ),
      new ConfigurationParameter("LDAPSUBSTRING", 			      ParameterOrgType.PRIMARY, "mi.text.ldap.role.attribute" ),
      new ConfigurationParameter("LDAPFALLBACKFIRST", 			  ParameterOrgType.PRIMARY, "mi.text.ordering" ),
      new ConfigurationParameter("CLIENTORGS", 					  ParameterOrgType.PRIMARY, "mi.text.client.orgs" ),
      new ConfigurationParameter("GLOBALANNOTATIONS", 			  ParameterOrgType.PRIMARY, "mi.text.globalannotations" ),
      new ConfigurationParameter("PASSWORDLENGTH",    			  ParameterOrgType.PRIMARY, "mi.text.minimum.password.length" ),
      new ConfigurationParameter("PASSWORDMAXLENGTH", 			  ParameterOrgType.PRIMARY, "mi.text.maximum.password.length" ),
  	  new ConfigurationParameter("PASSWORDINCLUDENUMBER",         ParameterOrgType.PRIMARY, "mi.text.passwordmustincludenumber" ),
  	  new ConfigurationParameter("PASSWORDINCLUDELETTER",         ParameterOrgType.PRIMARY, "mi.text.passwordmustincludeletter" ),
  	  new ConfigurationParameter("PASSWORDINCLUDEUPPERCASE",      ParameterOrgType.PRIMARY, "mi.text.passwordmustincludeuppercaseletter" ),
  	  new ConfigurationParameter("PASSWORDINCLUDELOWERCASE",      ParameterOrgType.PRIMARY, "mi.text.passwordmustincludelowercaseletter" ),
  	  new ConfigurationParameter("PASSWORDDIFFERENTFROMLAST",     ParameterOrgType.PRIMARY, "mi.text.passworddifferentfromlast" ),
  	  new ConfigurationParameter("PASSWORDINCLUDESPECIAL", 		  ParameterOrgType.PRIMARY, "mi.text.passwordmustincludespecialcharacter" ),
  	  new ConfigurationParameter("MAXIMUMATTEMPTS",    			  ParameterOrgType.PRIMARY, "mi.text.maximum.password.attempts" ),
  	  new ConfigurationParameter("SHOWFORGETPASSWORDLINK",        ParameterOrgType.PRIMARY, "mi.text.showforgotpasswordlink"),
  	  new ConfigurationParameter("REMEMBERMEOPTION",              ParameterOrgType.PRIMARY, "mi.text.rememberme.option"),
  	  new ConfigurationParameter("REMEMBERMEPERIOD",              ParameterOrgType.PRIMARY, "mi.text.rememberme.period"),
  	  new ConfigurationParameter("CUSTOMTOPNAV",				  ParameterOrgType.CLIENT,  "mi.text.page.header" ),
      new ConfigurationParameter("CUSTOMTOPNAVURL",			      ParameterOrgType.CLIENT,   "mi.text.page.header.url" ),
      new ConfigurationParameter("SHOWPAGETITLE",				  ParameterOrgType.CLIENT,  "mi.text.show.pagetitle"  ),
      new ConfigurationParameter("HEADERSHOWUSER",				  ParameterOrgType.PRIMARY,  "mi.text.show.user"  ),
      new ConfigurationParameter("HEADERSHOWCLIENT",			  ParameterOrgType.PRIMARY,  "mi.text.show.client"  ),
      new ConfigurationParameter("HEADERSHOWROLE",				  ParameterOrgType.PRIMARY,  "mi.text.show.role"  ),
      new ConfigurationParameter("REPORTTOOLBAR",			      ParameterOrgType.CLIENT,   "mi.text.show.toolbar" ),
      new ConfigurationParameter("TOOLBARLOGOFF",				  ParameterOrgType.CLIENT,   "mi.text.show.toolbar.logoff" ),
      new ConfigurationParameter("TOOLBAROFFSET",				  ParameterOrgType.CLIENT,   "mi.text.integration.settings.toolbaroffset" ),
      new ConfigurationParameter("CUSTOMFOOTERNAV", 			  ParameterOrgType.CLIENT,  "mi.text.page.footer" ),
      new ConfigurationParameter("CUSTOMFOOTERNAVURL", 		      ParameterOrgType.CLIENT,   "mi.text.page.footer.url" ),
      new ConfigurationParameter("CUSTOMSIDENAV", 				  ParameterOrgType.CLIENT,  "mi.text.side.nav" ),
      new ConfigurationParameter("CUSTOMSIDENAVURL",		      	  ParameterOrgType.CLIENT,   "mi.text.side.nav.url" ),
      new ConfigurationParameter("POPUPTIMEOUT",		      	  ParameterOrgType.CLIENT,   "mi.text.popup.timeout.page" ),
      new ConfigurationParameter("POPUPTIMEOUTURL",		      	  ParameterOrgType.CLIENT,   "mi.text.popup.timeout.url" )
      
    };
    /**
     * Second table of the same form, covering report, crosstab, chart, map, dashboard, watermark,
     * storyboard and browse display settings. Nearly every entry is CLIENT; CHARTIMAGETYPE is
     * PRIMARY. Related codes share a message key: REPORTTITLEFONTFAMILY, REPORTTITLEFONTSIZE and
     * REPORTTITLEFONTCOLOR all use the title font key.
     */
    public static final ConfigurationParameter[] REPORT_STYLES_TABLE =
    { new ConfigurationParameter("REPORTTITLEFONTFAMILY", 		  ParameterOrgType.CLIENT, "mi.text.title.font" ),
      new ConfigurationParameter("REPORTTITLEFONTSIZE",    		  ParameterOrgType.CLIENT, "mi.text.title.font" ),
      new ConfigurationParameter("REPORTTITLEFONTCOLOR",    	  ParameterOrgType.CLIENT, "mi.text.title.font" ),
      new ConfigurationParameter("REPORTTITLEFONTWEIGHT",    	  ParameterOrgType.CLIENT, "mi.text.title.style" ),
      new ConfigurationParameter("REPORTTITLEFONTSTYLE",    	  ParameterOrgType.CLIENT, "mi.text.title.style" ),
      new ConfigurationParameter("REPORTTITLEFONTDECORATION",     ParameterOrgType.CLIENT, "mi.text.title.style" ),
      new ConfigurationParameter("REPORTTITLETEXTALIGN",    	  ParameterOrgType.CLIENT, "mi.text.title.style" ),
      new ConfigurationParameter("REPORTDESCFONTFAMILY", 		  ParameterOrgType.CLIENT, "mi.text.description.font" ),
      new ConfigurationParameter("REPORTDESCFONTSIZE",    		  ParameterOrgType.CLIENT, "mi.text.description.font" ),
      new ConfigurationParameter("REPORTDESCFONTCOLOR",    	  	  ParameterOrgType.CLIENT, "mi.text.description.font" ),
      new ConfigurationParameter("REPORTDESCFONTWEIGHT",    	  ParameterOrgType.CLIENT, "mi.text.description.style" ),
      new ConfigurationParameter("REPORTDESCFONTSTYLE",    	  ParameterOrgType.CLIENT, "mi.text.description.style" ),
      new ConfigurationParameter("REPORTDESCFONTDECORATION",      ParameterOrgType.CLIENT, "mi.text.description.style" ),
      new ConfigurationParameter("REPORTDESCTEXTALIGN",    	  	  ParameterOrgType.CLIENT, "mi.text.description.style" ),
      new ConfigurationParameter("REPORTTITLEBORDERSTYLE",    	  ParameterOrgType.CLIENT, "mi.text.borderstyle" ),
	  new ConfigurationParameter("REPORTTITLEBORDERWIDTH",	 	  ParameterOrgType.CLIENT, "mi.text.border" ),
	  new ConfigurationParameter("REPORTTITLEBORDERCOLOUR",       ParameterOrgType.CLIENT, "mi.text.border" ),
      new ConfigurationParameter("REPORTTITLEBACKGROUNDCOLOUR",   ParameterOrgType.CLIENT, "mi.text.background" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFONTFAMILY",   ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFONTSIZE",     ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFONTCOLOR",    ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFONTWEIGHT",   ParameterOrgType.CLIENT, "mi.text.colheading" ),
	  new ConfigurationParameter("REPORTSTYLEHEADERFONTSTYLE",    ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFONTDECORATION",ParameterOrgType.CLIENT,"mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERTEXTALIGN",    ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERBACKGROUND",   ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPORTSTYLEHEADERPADDINGLEFT",  ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.left" ),
      new ConfigurationParameter("REPORTSTYLEHEADERPADDINGRIGHT",	ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.right" ),
      new ConfigurationParameter("REPORTSTYLEHEADERPADDINGTOP",	ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.top" ),
      new ConfigurationParameter("REPORTSTYLEHEADERPADDINGBOTTOM",ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.bottom" ),
      new ConfigurationParameter("REPORTSTYLEHEADERHEIGHT",       ParameterOrgType.CLIENT, "mi.text.headerheight" ),
      
      new ConfigurationParameter("REPTYLECROSSTABMETRICHEADERFONTSIZE", 		ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERFONTCOLOR",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERFONTWEIGHT",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERFONTSTYLE",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERFONTDECOR",     	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERTEXTALIGN",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERFONTFAMILY", 		ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERBACKGROUND", 		ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERPADLEFT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.left" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERPADRIGHT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.right" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERPADTOP", 			ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.top" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERPADBOTTOM", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.bottom" ),
      new ConfigurationParameter("REPSTYLECROSSTABMETRICHEADERHEIGHT", 		    ParameterOrgType.CLIENT, "mi.text.headerheight" ),
      
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTSIZE", 		ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTCOLOR",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTWEIGHT",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTSTYLE",     	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTDECOR",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESFONTFAMILY",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESBACKGROUND",      ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESPADLEFT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.left" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESPADRIGHT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.right" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESPADTOP", 			ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.top" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESPADBOTTOM", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.bottom" ),
      new ConfigurationParameter("REPSTYLECROSSTABCOLUMNVALUESHEIGHT", 		    ParameterOrgType.CLIENT, "mi.text.headerheight" ),
      
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTSIZE", 		ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTCOLOR",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTWEIGHT",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTSTYLE",     	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTDECO",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESFONTFAMILY",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESBACKGROUND",    	ParameterOrgType.CLIENT, "mi.text.colheading" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESPADLEFT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.left" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESPADRIGHT", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.right" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESPADTOP", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.top" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESPADBOTTOM", 		ParameterOrgType.CLIENT, "mi.text.report.format.header.padding.bottom" ),
      new ConfigurationParameter("REPSTYLECROSSTABROWVALUESHEIGHT", 		ParameterOrgType.CLIENT, "mi.text.headerheight" ),
      
      new ConfigurationParameter("REPORTSTYLEDATAFONTFAMILY",    ParameterOrgType.CLIENT,    "mi.text.column.data" ),
      new ConfigurationParameter("REPORTSTYLEDATAFONTSIZE",      ParameterOrgType.CLIENT,    "mi.text.column.data" ),
      new ConfigurationParameter("REPORTSTYLEDATAFONTCOLOR",     ParameterOrgType.CLIENT,    "mi.text.column.data" ),
	  new ConfigurationParameter("REPORTSTYLEDATAFONTWEIGHT",    ParameterOrgType.CLIENT,    "mi.text.column.data" ),
	  new ConfigurationParameter("REPORTSTYLEDATAFONTSTYLE",     ParameterOrgType.CLIENT,    "mi.text.column.data" ),
	  new ConfigurationParameter("REPORTSTYLEDATAFONTDECORATION",ParameterOrgType.CLIENT,    "mi.text.column.data" ),
	  new ConfigurationParameter("REPORTSTYLEDATABACKGROUNDDEFAULT",ParameterOrgType.CLIENT, "mi.text.background" ),
      new ConfigurationParameter("REPORTSTYLEBORDERLEFT",        ParameterOrgType.CLIENT,    "mi.text.border" ),
      new ConfigurationParameter("REPORTSTYLEBORDERRIGHT",       ParameterOrgType.CLIENT,    "mi.text.border" ),
      new ConfigurationParameter("REPORTSTYLEBORDERTOP",         ParameterOrgType.CLIENT,    "mi.text.border" ),
      new ConfigurationParameter("REPORTSTYLEBORDERBOTTOM",      ParameterOrgType.CLIENT,    "mi.text.border" ),
      new ConfigurationParameter("REPORTSTYLEBORDERCOLOUR",      ParameterOrgType.CLIENT,    "mi.text.colour" ),
      new ConfigurationParameter("REPORTSTYLEBORDERWIDTH",       ParameterOrgType.CLIENT,    "mi.text.width" ),
      new ConfigurationParameter("REPORTSTYLEDATAPADDINGLEFT",   ParameterOrgType.CLIENT,    "mi.text.report.format.cellpadding.left" ),
      new ConfigurationParameter("REPORTSTYLEDATAPADDINGRIGHT",  ParameterOrgType.CLIENT,    "mi.text.report.format.cellpadding.right" ),
      new ConfigurationParameter("REPORTSTYLEDATAPADDINGTOP",    ParameterOrgType.CLIENT,    "mi.text.report.format.cellpadding.top" ),
      new ConfigurationParameter("REPORTSTYLEDATAPADDINGBOTTOM", ParameterOrgType.CLIENT,    "mi.text.report.format.cellpadding.bottom" ),
      new ConfigurationParameter("REPORTSTYLEDATASHADING",       ParameterOrgType.CLIENT,    "mi.text.rowshading" ),
      new ConfigurationParameter("REPORTSTYLEDATAALTROWCOLOR",   ParameterOrgType.CLIENT,    "mi.text.colour" ),
      new ConfigurationParameter("REPORTSTYLEDATAROWHIGHLIGHT",  ParameterOrgType.CLIENT,    "mi.text.rowhighlight" ),
      new ConfigurationParameter("REPORTSTYLEDATAHORIZONTALSPACING", ParameterOrgType.CLIENT,    "mi.text.report.format.horizontal.spacing" ),
      new ConfigurationParameter("REPORTSTYLEDATAVERTICALSPACING", ParameterOrgType.CLIENT,    "mi.text.report.format.vertical.spacing" ),
      new ConfigurationParameter("REPORTSTYLEDATAHEIGHT",       ParameterOrgType.CLIENT,    "mi.text.cellheight" ),
  
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTFAMILY",ParameterOrgType.CLIENT,"mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTSIZE",  ParameterOrgType.CLIENT, 	  "mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTCOLOR", ParameterOrgType.CLIENT, 	  "mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTWEIGHT",ParameterOrgType.CLIENT, 	  "mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTSTYLE", ParameterOrgType.CLIENT, 	  "mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEFONTDECORATION", ParameterOrgType.CLIENT,"mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLETEXTALIGN", ParameterOrgType.CLIENT,      "mi.text.section.title" ),
      new ConfigurationParameter("REPORTSTYLESECTIONTITLEBACKGROUND",ParameterOrgType.CLIENT,     "mi.text.section.title" ),
      
      new ConfigurationParameter("REPORTSTYLEFMTHDRLEFT",        ParameterOrgType.CLIENT,    "mi.text.header" ),
      new ConfigurationParameter("REPORTSTYLEFMTHDRMID",         ParameterOrgType.CLIENT,    "mi.text.header" ),
      new ConfigurationParameter("REPORTSTYLEFMTHDRRIGHT",       ParameterOrgType.CLIENT,    "mi.text.header" ),
      new ConfigurationParameter("REPORTSTYLEFMTFTRLEFT",        ParameterOrgType.CLIENT,    "mi.text.footer" ),
      new ConfigurationParameter("REPORTSTYLEFMTFTRMID",         ParameterOrgType.CLIENT,    "mi.text.footer" ),
      new ConfigurationParameter("REPORTSTYLEFMTFTRRIGHT",       ParameterOrgType.CLIENT,    "mi.text.footer" ),

      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTFAMILY", ParameterOrgType.CLIENT, "mi.text.header.footer" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTSIZE",   ParameterOrgType.CLIENT, "mi.text.header.footer" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTCOLOR",  ParameterOrgType.CLIENT, "mi.text.header.footer" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTWEIGHT", ParameterOrgType.CLIENT, "mi.text.header.footer" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTSTYLE",  ParameterOrgType.CLIENT, "mi.text.header.footer" ),
      new ConfigurationParameter("REPORTSTYLEHEADERFOOTERFONTDECORATION",ParameterOrgType.CLIENT,"mi.text.header.footer" ),
      
      new ConfigurationParameter("REPORTSTYLEDEFAULTCHARTCOLOR",  ParameterOrgType.CLIENT, "mi.text.default.chartcolor" ),

      new ConfigurationParameter("REPORTSTYLESUMMARYFONTFAMILY",  	ParameterOrgType.CLIENT, "mi.text.reportsummary.settings.font" ),		
      new ConfigurationParameter("FILTERLOCATION",  				ParameterOrgType.CLIENT, "mi.text.filter.location" ),
      new ConfigurationParameter("FILTERWIDTH",  					ParameterOrgType.CLIENT, "mi.text.filter.width" ),
      new ConfigurationParameter("SUPPRESSDRILLPOPUPS",  			ParameterOrgType.CLIENT, "mi.text.suppress.drill.popups" ),
      new ConfigurationParameter("FILTERBREADCRUMB_FITCONTENT",	    ParameterOrgType.CLIENT, "mi.text.filter.breadcrumb.fitcontent" ),
      new ConfigurationParameter("PRIVATEREPORTSHARE", 			    ParameterOrgType.CLIENT, "mi.text.personalreport.share" ),
      
      new ConfigurationParameter("PRIVATEWATERMARK", 				ParameterOrgType.CLIENT, "mi.text.report.settings.privatereports.watermark.full" ),
      new ConfigurationParameter("PRIVATEWATERMARKPOS", 			ParameterOrgType.CLIENT, "mi.text.report.settings.privatereports.watermark.full" ),
      new ConfigurationParameter("PRIVATEWATERMARKMAXHEIGHT", 		ParameterOrgType.CLIENT, "mi.text.report.settings.privatereports.watermark.full" ),
      new ConfigurationParameter("PRIVATEWATERMARKMAXWIDTH", 		ParameterOrgType.CLIENT, "mi.text.report.settings.privatereports.watermark.full" ),
      new ConfigurationParameter("PRIVATEREPORTMARKER", 			ParameterOrgType.CLIENT, "mi.text.reportmarker.private" ),
      
      new ConfigurationParameter("CORPWATERMARK", 			        ParameterOrgType.CLIENT, "mi.text.corporate.watermark" ),
      new ConfigurationParameter("CORPWATERMARKPOS", 			    ParameterOrgType.CLIENT, "mi.text.corporate.watermark.position" ),
      new ConfigurationParameter("CORPWATERMARKMAXHEIGHT", 		    ParameterOrgType.CLIENT, "mi.text.corporate.watermark" ),
      new ConfigurationParameter("CORPWATERMARKMAXWIDTH", 		    ParameterOrgType.CLIENT, "mi.text.corporate.watermark" ),
      
      new ConfigurationParameter("PUBLICREPORTMARKER",              ParameterOrgType.CLIENT, "mi.text.reportmarker.public" ),

      new ConfigurationParameter("APPROVEDWATERMARK", 				ParameterOrgType.CLIENT, "mi.text.approved.watermark" ),
      new ConfigurationParameter("APPROVEDWATERMARKPOS", 			ParameterOrgType.CLIENT, "mi.text.approved.watermark" ),
      new ConfigurationParameter("APPROVEDWATERMARKMAXHEIGHT", 		ParameterOrgType.CLIENT, "mi.text.approved.watermark" ),
      new ConfigurationParameter("APPROVEDWATERMARKMAXWIDTH", 		ParameterOrgType.CLIENT, "mi.text.approved.watermark" ),
      new ConfigurationParameter("WATERMARKDISPLAY", 				ParameterOrgType.CLIENT, "mi.text.watermark.display" ),
      
      new ConfigurationParameter("REPORTDATAPREVIEW", 				ParameterOrgType.CLIENT, "mi.text.report.settings.reportdatapreview" ),
      new ConfigurationParameter("CHARTDATAPREVIEW", 				ParameterOrgType.CLIENT, "mi.text.report.settings.chartdatapreview" ),
      new ConfigurationParameter("DISPLAYFILTERVALUES", 			ParameterOrgType.CLIENT, "mi.text.display.filter.values" ),
      new ConfigurationParameter("DISPLAYSOURCEFILTERVALUES", 		ParameterOrgType.CLIENT, "mi.text.display.sourcefilter.values" ),
      new ConfigurationParameter("AUTORUNREPORTONLOAD", 			ParameterOrgType.CLIENT, "mi.text.report.settings.autorunreport" ),
      new ConfigurationParameter("ADDITIONALFONTS",               	ParameterOrgType.CLIENT, "mi.text.additional.fonts" ),
      new ConfigurationParameter("REPORTAPPROVALFLAG", 				ParameterOrgType.CLIENT, "mi.text.report.settings.approvalflag" ),
      new ConfigurationParameter("REPORTAPPROVALPERSON", 			ParameterOrgType.CLIENT, "mi.text.report.settings.approvalperson" ),
      new ConfigurationParameter("FILTERRUNDELAY", 					ParameterOrgType.CLIENT, "mi.text.filter.run.delay" ),
      new ConfigurationParameter("UNIQUEREPORTNAMES",               ParameterOrgType.CLIENT, "mi.text.unique.report.names" ),
      new ConfigurationParameter("REPORTLONGWAITINGREDIRECTEMAIL", 	ParameterOrgType.CLIENT, "mi.text.report.settings.reportlongwaitingredirectemail" ),
      new ConfigurationParameter("REPORTLONGWAITINGREDIRECTTIMELINE", ParameterOrgType.CLIENT, "mi.text.report.settings.reportlongwaitingredirecttimeline" ),

      new ConfigurationParameter("CHARTIMAGETYPE", 				    ParameterOrgType.PRIMARY, "mi.text.chart.image.format" ),
      new ConfigurationParameter("CHARTBUBBLEGRADIENTFLAT",		    ParameterOrgType.CLIENT,  "mi.text.chart.bubble.fill.type" ),
      new ConfigurationParameter("CHARTTHUMBNAIL",		            ParameterOrgType.CLIENT,  "mi.text.draggablethumbnails" ),
      new ConfigurationParameter("DISPLAYANIMATION",		   	    ParameterOrgType.CLIENT,  "mi.text.animateddisplay" ),
      new ConfigurationParameter("MULTITIMEANIMATION",	   	        ParameterOrgType.CLIENT,  "mi.text.animateddisplaymulti" ),
      new ConfigurationParameter("DISPLAYANIMATIONTIMES",	   	    ParameterOrgType.CLIENT,  "mi.text.animateddisplaytimes" ),
      new ConfigurationParameter("ACTIVECHARTS",				    ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.highlighting" ),
      new ConfigurationParameter("ACTIVEOUTLINE",				    ParameterOrgType.CLIENT,  "mi.text.activeoutline"  ),
      new ConfigurationParameter("ACTIVEFILL",					    ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.activefill"),
      new ConfigurationParameter("TOOLTIPOUTLINE",			        ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltipoutline" ),
      new ConfigurationParameter("TOOLTIPBG1",			            ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltipbackground"),
      new ConfigurationParameter("TOOLTIPBG2",			            ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltipbackground"),
      new ConfigurationParameter("TOOLTIPTITLECOLOUR",			    ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltiptitle" ),
      new ConfigurationParameter("TOOLTIPFONTSIZE",			        ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltiptext" ),
      new ConfigurationParameter("TOOLTIPFONTCOLOUR",			    ParameterOrgType.CLIENT,  "mi.text.chart.settings.activecharts.tooltiptext" ),
      new ConfigurationParameter("CHARTCOLOURSTYLE",		        ParameterOrgType.CLIENT,  "mi.text.default.style" ),
      new ConfigurationParameter("CUSTOMSCHEME",		            ParameterOrgType.CLIENT,  "mi.text.colours" ),
      new ConfigurationParameter("CUSTOMGRADIENTSCHEME",		    ParameterOrgType.CLIENT,  "mi.text.gradient.colours" ),
      new ConfigurationParameter("CUSTOMGISCOLOURS",		        ParameterOrgType.CLIENT,  "mi.text.chart.giscolours" ),
      new ConfigurationParameter("CHARTBACKGROUND",		            ParameterOrgType.CLIENT,  "mi.text.chartbackground" ),
      new ConfigurationParameter("PLOTBACKGROUND",		            ParameterOrgType.CLIENT,  "mi.text.plotbackground" ),
      new ConfigurationParameter("ANNORANGECOLOUR",		            ParameterOrgType.CLIENT,  "mi.text.annotation.range.default" ),
      new ConfigurationParameter("XSHOWGRIDLINE",		            ParameterOrgType.CLIENT,  "mi.text.chart.default.x.showgridlines" ),
      new ConfigurationParameter("YSHOWGRIDLINE",		            ParameterOrgType.CLIENT,  "mi.text.chart.default.y.showgridlines" ),
      new ConfigurationParameter("XGRIDLINECOLOUR", 		        ParameterOrgType.CLIENT,  "mi.text.chart.default.x.gridlinecolour" ),
      new ConfigurationParameter("YGRIDLINECOLOUR", 		        ParameterOrgType.CLIENT,  "mi.text.chart.default.y.gridlinecolour" ),
      new ConfigurationParameter("XAXISCOLOUR",     		        ParameterOrgType.CLIENT,  "mi.text.chart.default.x.axiscolour" ),
      new ConfigurationParameter("YAXISCOLOUR",     		        ParameterOrgType.CLIENT,  "mi.text.chart.default.y.axiscolour" ),
      new ConfigurationParameter("XAXISTHICKNESS",	    	        ParameterOrgType.CLIENT,  "mi.text.chart.default.x.axisthickness" ),
      new ConfigurationParameter("YAXISTHICKNESS",	    	        ParameterOrgType.CLIENT,  "mi.text.chart.default.y.axisthickness" ),
      new ConfigurationParameter("LINEWIDTH",		                ParameterOrgType.CLIENT,  "mi.text.width" ),
      new ConfigurationParameter("LINESHAPES",	                    ParameterOrgType.CLIENT,  "mi.text.shapes" ),
      new ConfigurationParameter("CHARTTITLEFONTFAMILY",            ParameterOrgType.CLIENT,  "mi.text.font" ),
      new ConfigurationParameter("CHARTTITLEFONTSIZE",   	        ParameterOrgType.CLIENT,  "mi.text.size" ),
      new ConfigurationParameter("CHARTTITLEFONTCOLOUR",            ParameterOrgType.CLIENT,  "mi.text.colour" ),
      new ConfigurationParameter("AXISTITLEFONTFAMILY",   	        ParameterOrgType.CLIENT,  "mi.text.font" ),
      new ConfigurationParameter("AXISTITLEFONTSIZE",     	        ParameterOrgType.CLIENT,  "mi.text.size" ),
      new ConfigurationParameter("AXISTITLEFONTCOLOUR",   	        ParameterOrgType.CLIENT,  "mi.text.colour" ),
      new ConfigurationParameter("AXISLABELFONTFAMILY",   	        ParameterOrgType.CLIENT,  "mi.text.font" ),
      new ConfigurationParameter("AXISLABELFONTSIZE",     	        ParameterOrgType.CLIENT,  "mi.text.size" ),
      new ConfigurationParameter("AXISLABELFONTCOLOUR",   	        ParameterOrgType.CLIENT,  "mi.text.colour" ),
      new ConfigurationParameter("LEGENDFONTFAMILY",		        ParameterOrgType.CLIENT,  "mi.text.font" ),
      new ConfigurationParameter("LEGENDFONTSIZE",		            ParameterOrgType.CLIENT,  "mi.text.size" ),
      new ConfigurationParameter("LEGENDFONTCOLOUR",	            ParameterOrgType.CLIENT,  "mi.text.colour" ),
      new ConfigurationParameter("LABELFONTFAMILY",     	        ParameterOrgType.CLIENT,  "mi.text.font" ),
      new ConfigurationParameter("LABELFONTSIZE",		            ParameterOrgType.CLIENT,  "mi.text.size" ),
      new ConfigurationParameter("LABELFONTCOLOUR",	                ParameterOrgType.CLIENT,  "mi.text.colour" ),
      new ConfigurationParameter("SSELFONTFAMILY",		            ParameterOrgType.CLIENT,  "mi.text.seriesselection" ),
      new ConfigurationParameter("GOOGLEAPIS",			            ParameterOrgType.CLIENT,  "mi.text.googleapis.access" ),
      new ConfigurationParameter("GMAPKEY",				            ParameterOrgType.CLIENT,  "mi.text.googlemapskey" ),
      new ConfigurationParameter("GMAPPOINTLIMIT",			        ParameterOrgType.CLIENT,  "mi.text.googlemapspointlimit" ),
      new ConfigurationParameter("GMAP_LABEL_BORDER",        	    ParameterOrgType.CLIENT,  "mi.text.chart.googlegisbordercol"),
      new ConfigurationParameter("GMAP_LABEL_BG",        			ParameterOrgType.CLIENT,  "mi.text.chart.googlegisbgcol"),
      new ConfigurationParameter("GMAP_ISCLIENTID",                 ParameterOrgType.CLIENT,  "mi.text.googlemaps.key.type"),
      new ConfigurationParameter("GISBASELAYER",			        ParameterOrgType.CLIENT,  "mi.text.gisbaselayer" ),
      
      new ConfigurationParameter("PORTLETBORDERSIZE",               ParameterOrgType.CLIENT,  "mi.text.portlet.borderstyle" ),
      new ConfigurationParameter("PORTLETTABIMAGES",                ParameterOrgType.CLIENT,  "mi.text.portlet.tabimages" ),
      new ConfigurationParameter("PORTLETACTIONBUTTONS",            ParameterOrgType.CLIENT,  "mi.text.portlet.actionbuttons" ),
      new ConfigurationParameter("DASHWIDTH",						ParameterOrgType.CLIENT,  "mi.text.dashboard.default.width" ),
      new ConfigurationParameter("DASHWIDTHUNIT",					ParameterOrgType.CLIENT,  "mi.text.dashboard.default.width" ),
      new ConfigurationParameter("DASHPOS",							ParameterOrgType.CLIENT,  "mi.text.dashboard.position" ),
      new ConfigurationParameter("DASHBOARDTABCONTROL",             ParameterOrgType.CLIENT,  "mi.text.dashboard.tab.control" ),
      new ConfigurationParameter("MYREPORTSLOCATION",               ParameterOrgType.CLIENT,  "mi.text.my.reports.location" ),
      new ConfigurationParameter("ASSOCREPORTLOCATION",             ParameterOrgType.CLIENT,  "mi.text.assoc.reports.location" ),
      new ConfigurationParameter("SEARCHLOCATION",                  ParameterOrgType.CLIENT,  "mi.text.search.location" ),
      
     
      new ConfigurationParameter("ANALYTICFILTERS",                 ParameterOrgType.CLIENT,  "mi.text.analytic.position" ),
      new ConfigurationParameter("ANALYTICFILTERSTYLE",             ParameterOrgType.CLIENT,  "mi.text.analytic.style" ),
      new ConfigurationParameter("PAGEREFRESH",                     ParameterOrgType.CLIENT,  "mi.text.page.refresh" ),
      new ConfigurationParameter("CUSTOMDASHBOARDSCROLLBARS",       ParameterOrgType.CLIENT,  "mi.text.dashboard.lock.headings" ),
      new ConfigurationParameter("FORCEPAGEREFRESH",                ParameterOrgType.CLIENT,  "mi.text.force.page.refresh" ),
      new ConfigurationParameter("FORCEPAGEREFRESHTIME",            ParameterOrgType.CLIENT,  "mi.text.force.page.refresh.time" ),
      
      new ConfigurationParameter("DASHLOADINGOVERLAY",              ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashboardloading" ),
      new ConfigurationParameter("DASHREPORTLOADINGMESSAGE",        ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportloading" ),
      new ConfigurationParameter("DASHREPORTLOADINGOVERLAY",        ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportloading" ),
      new ConfigurationParameter("DASHREPORTLOADINGANIMATION",      ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportloading" ),
      new ConfigurationParameter("DASHREPORTREFRESHMESSAGE",        ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportrefresh" ),
      new ConfigurationParameter("DASHREPORTREFRESHOVERLAY",        ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportrefresh" ),
      new ConfigurationParameter("DASHREPORTREFRESHANIMATION",      ParameterOrgType.CLIENT,  "mi.text.dashboard.settings.loadingsettings.dashreportrefresh" ),
      new ConfigurationParameter("DASHBOARDREPORTLOADING",          ParameterOrgType.CLIENT,  "mi.text.dashboard.report.loading" ),
      
      
      new ConfigurationParameter("SLIDEPRELOADAMOUNT",              ParameterOrgType.CLIENT,  "mi.text.storyboard.slide.preload" ),
      new ConfigurationParameter("SLIDESINMEMORY",                  ParameterOrgType.CLIENT,  "mi.text.storyboard.slide.memory" ),
      new ConfigurationParameter("STORYBOARDHEADERLOCK",            ParameterOrgType.CLIENT,  "mi.text.storyboard.lock.headings" ),
      
      new ConfigurationParameter("BROWSEBGCOLOUR",                  ParameterOrgType.CLIENT,  "mi.text.backgroundcolour" ),
      new ConfigurationParameter("BROWSETOOLBARCOLOUR",             ParameterOrgType.CLIENT,  "mi.text.search.bar.colour" ),
      new ConfigurationParameter("BROWSETOOLBARHEIGHT",             ParameterOrgType.CLIENT,  "mi.text.search.bar.height" ),
      new ConfigurationParameter("BROWSETOOLBARBTMBRDCOLOUR",        ParameterOrgType.CLIENT,  "mi.text.search.bar.bottom.border.colour" ),
      new ConfigurationParameter("BROWSEALIGN",                     ParameterOrgType.CLIENT,  "mi.text.browse.alignment" ),
      new ConfigurationParameter("BROWSECOLUMNS",                   ParameterOrgType.CLIENT,  "mi.text.browse.columns" ),
      new ConfigurationParameter("REPORTLISTALTCOLOUR",             ParameterOrgType.CLIENT,  "mi.text.alt.row.colour" ),
      new ConfigurationParameter("REPORTLISTHOVERCOLOUR",           ParameterOrgType.CLIENT,  "mi.text.hover.colour" ),
      new ConfigurationParameter("REPORTLISTSELECTCOLOUR",          ParameterOrgType.CLIENT,  "mi.text.selected.colour" )
    };
    
    /**
     * Set only by loadCompleteCache, and only after all seven reloads succeed. notRefreshTimout
     * measures the timeout window from this value. The timed reload methods below read it but
     * never advance it.
     */
    private static Timestamp lastRefreshTime = null;
    /**
     * Singleton reference. It is null until initialise succeeds, and initialise resets it to null
     * when the first load fails, so a later call tries again.
     */
    private static OrgCache instance = null;
    // Organisation Name Cache
    private static HashMap<Integer,String> orgNames = null;   // key = <orgid>, data = <orgname>
    // Organisation hierarchy Cache
	private static Map<Integer,ArrayList<RefCodeUtilBean>> orgHierarchies = null; // key = <orgid>, data = hierarchy entries, Value5 holds the relationship type
    // Organisation Reference Code caches
    private static TreeMap<String,RefCodeUtilBean> refCodes = null;      // key = <orgid/type/value/language>
    /**
     * Filled lazily by getCachedRefCodes. It is keyed by a prefix such as "5|ROLE|" and holds the
     * sorted beans of every language under that prefix. reloadRefCodes swaps in an empty map,
     * because these lists are built from the previous refCodes.
     */
    private static HashMap<String,ArrayList<RefCodeUtilBean>> refCodeLists = null; // key = <orgid/type/>         data = sorted list of matching refCodes
    /**
     * Relationship entries keyed "orgId|rtype|...". getParent, getRltshpTree and getOrgRltshpList
     * scan it by prefix, getOrgRltshpListByChild scans it by suffix, and findOrgRltshp tests an
     * exact six-part key.
     */
    private static TreeMap<String,RefCodeUtilBean> refCodeRelationships = null;  // key = <orgid/type/Val1/Val2...>
    /**
     * Built only from the roles selected for Const.UNO. getOrgRoleBeans and getOrgRoleMap return
     * its contents whatever orgId they are given.
     */
    private static HashMap<String,OrgRoleBean> orgRoles = null;			 // key = <role code>                data = <OrgRole data>
    // Role Function list cache
    private static HashMap<String,ArrayList<AccessClassListBean>> roleFunctions = null;	// key = <orgid/rolecode> data = aclBeans
    
    /**
     * Holds both ORGHIRCHY and CUSTOMER links, so a key such as "1|7" can be either kind.
     * getPrimaryOrg tells the two apart through getRltshpTypeCode.
     */
    private static HashMap<String,IpRltshpBean> orgRelationships = null;  // key = <orgid/orgid>, this is a list of org relationships
    /**
     * Stores only the pairs whose relationship carries an internal reference id.
     * getInternalReferenceId returns null for every other pair.
     */
    private static HashMap<String,String> internalReferenceIds = null;    // key = <source/target orgid>           data = <int reference id> ~ identify the internal reference id used to identify a relationship
    /**
     * Inverse of internalReferenceIds, mapping each id to its child organisation. If two
     * relationships share an id, the later one in the loaded list overwrites the earlier one.
     */
    private static HashMap<String,Integer> orgByInternalReferenceId = null;// key = <int reference id>              data = <target orgid> ~ identify the target organisation by the internal reference id
	/**
	 * Besides the stored SYSTEM values, this map holds the default values that
	 * reloadConfigParameters adds for codes an organisation has not stored.
	 */
	private static Map<String, String> orgParms = null;					 // key = <Organisation Id/Parm Name>, data = <parameter value>
	/**
	 * Loaded from the CUSTOM configuration type. No defaults are added to it.
	 */
	private static Map<String, String> customParms = null;				 // key = <Organisation Id/Parm Name>, data = <parameter value>
	/**
	 * When this map is null or empty, getActiveFilterPeriods treats every requested period as
	 * active.
	 */
	private static Map<String, String> filterPeriods = null; 		 // key= <organisation ID/preDefinedPeriodName>, data = availability (AVAILABLE when shown)
    // Address cache
    private static Map<Integer,ArrayList<AddressBean>> addresses = null;  // key = <orgid>, data = arraylist of Address object lists
	private static int spareCount = 0;
	
	/**
	 * Built lazily for each organisation by ensureColourMap. Every call to refreshCaches sets it
	 * back to null, so the next colour request rebuilds it from the current refCodes.
	 */
	private static HashMap<Integer,RefCodeColourMap> colourMaps = null;   // a map of maps for the colours to speed up access
	    
    /**
     * Constructor set private as this class uses a Singleton instantiation process.
     */
    private OrgCache() { }
    
    /**
     * Instantiate the OrgCache if it has not been already, force an initial load of the data required for key tables.
     * Once the OrgCache is initially instantiated, it will not need re-initialising as there are other mechanisms to
     * refresh the data, including timeout aging, forced refreshes and a cluster refresh propagation.
     */
    public synchronized static OrgCache initialise() throws Exception {
    	// The class lock of this static synchronized method stops two first callers from both
    	// loading. If the load fails, the half-built instance is dropped before the exception is
    	// rethrown, so getInstance keeps failing and initialise can be retried. Once the instance
    	// exists, later calls return it without reloading.
    	try {
	    	if ( instance == null) {
	    		instance = new OrgCache();
	    		loadCompleteCache();
	    	}

    	} catch (Exception e) {
    		LOG.error("*** Error creating OrgCache: " + e);
    		instance = null;
    		throw e;
    	}
		return instance; 
    }
    
    /**
     * This method will always return an instance of the OrgCache if it has previously been instantiated.
	 * @throws Exception if the OrgCache has not been instantiated
     */
    public static OrgCache getInstance() throws Exception {
    	// Loads nothing by itself; initialise must have succeeded first. For example, a call made
    	// before startup has run initialise throws "OrgCache not instantiated".
    	if (instance == null) throw new Exception("OrgCache not instantiated");
        return instance;
    }
    /**
     * Force a complete refresh.
     */
    public synchronized static void loadCompleteCache() throws Exception {
    	// Each reload receives null, so it opens and closes its own DBAction. If one reload
    	// throws, the ones before it keep their new data, the ones after it keep their old data,
    	// and lastRefreshTime does not move.
    	try {
    		reloadOrgNames(null);
    		reloadHierarchies(null);
    		reloadConfigParameters(null);
    		reloadRefCodes(null);
    		reloadRoleFunctions(null);
    		reloadAddresses(null);
    		// The cast gives the null argument an explicit DBAction type for this call.
    		reloadOrgRelationships((DBAction)null);
    		// Starts the timeout window that timeUpdateRefCode and timeUpdateRoleFns test through
    		// notRefreshTimout.
    		lastRefreshTime = new Timestamp(System.currentTimeMillis());
    	} catch (Exception e) {
    		LOG.error("*** Error executing loadCompleteCache(): " + e);
    		throw e;
    	}
    }
    /**
     * Re-load the organisation name list. A null connection opens (and closes) a connection of its own.
     * @param quickLink
	 * @throws Exception
     */
    private synchronized static void reloadOrgNames(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        // localConnection is true when the caller supplied a connection. Only when it is false
        // does the method open a connection, and then close it in finally, so a caller's
        // connection is never closed here.
        boolean localConnection = ( quickLink != null );
        try {
        	if ( !localConnection ) dba = new DBAction("OrgCache reloading organisation names");
        	OrganisationManager om = new OrganisationManager();
        	// Replaces the whole map in one assignment. setOrgName later writes into this same map
        	// object, so its entries last only until the next reload.
        	orgNames = om.selectAllOrganisations(dba);
        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	// A disconnect failure is only logged. It therefore neither hides an exception from
        	// the try block nor turns a successful reload into a failure.
        	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }
    
    /**
     * Re-load the organisation relationship lists
     * @param quickLink
     * @throws Exception
     */
    private synchronized static void reloadOrgRelationships(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        // Same convention as reloadOrgNames, under a different name: true means the caller's
        // connection is used and left open.
        boolean sharedConnection = ( quickLink != null );
        // The three maps are filled privately and assigned together at the end. If the method
        // throws, the previous maps stay in place and readers never see a half-built set.
        HashMap<String,IpRltshpBean> newOrgRelationships = new HashMap<String,IpRltshpBean>();
        HashMap<String,String> newInternalReferenceIds = new HashMap<String,String>();
        HashMap<String,Integer> newOrgByInternalReferenceId = new HashMap<String,Integer>();
        
        try {
        	if (!sharedConnection) dba = new DBAction("OrgCache reloading Organisation Relationships names");
        	
        	ArrayList<IpRltshpBean> orgRelationshipList = new ArrayList<IpRltshpBean>();

        	IpRltshpManager ipRltshpMan = new IpRltshpManager();
        	IpRltshpBean ipRltshpBeanLookUp = new IpRltshpBean();

        	// Get the Organisation hierarchy
        	ipRltshpBeanLookUp.setRltshpTypeCode("ORGHIRCHY");
        	// Hierarchy links are collected first, then CUSTOMER links. Both go into one list, so
        	// a single pass builds all three maps.
        	orgRelationshipList.addAll(ipRltshpMan.selectCurrentIpRltshps(dba, ipRltshpBeanLookUp));

        	// Get the Customer hierarchy
        	ipRltshpBeanLookUp = new IpRltshpBean();
        	ipRltshpBeanLookUp.setRltshpTypeCode("CUSTOMER");
        	orgRelationshipList.addAll(ipRltshpMan.selectCurrentIpRltshps(dba, ipRltshpBeanLookUp));
        	
        	for (IpRltshpBean orgRel:orgRelationshipList) {
        		// A relationship missing either end cannot form a "parent|child" key, so it is
        		// skipped.
        		if (orgRel.getIpParent()==null || orgRel.getIpChild()==null ) continue;
            	// Example: parent 1 and child 7 give the key "1|7". A later relationship with the
            	// same pair overwrites the earlier one, including one of the other type.
            	newOrgRelationships.put(orgRel.getIpParent()+"|"+orgRel.getIpChild(), orgRel);
            	if (orgRel.getInternalReferenceId()!=null) {
                	// The internal reference id is stored in both directions: by pair here, and by
                	// id, pointing at the child, on the next line.
                	newInternalReferenceIds.put(orgRel.getIpParent()+"|"+orgRel.getIpChild(), orgRel.getInternalReferenceId());
                	newOrgByInternalReferenceId.put(orgRel.getInternalReferenceId(), orgRel.getIpChild());
            	}
        	}
        	// These three assignments are the only points where readers switch to the new data.
        	orgRelationships = newOrgRelationships;
        	internalReferenceIds = newInternalReferenceIds;
        	orgByInternalReferenceId = newOrgByInternalReferenceId;

        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	try { if ( !sharedConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }
    
    
    /**
     * Re-load all organisation hierarchies arrays
     * @param quickLink
	 * @throws Exception
     */
    private synchronized static void reloadHierarchies(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        boolean localConnection = ( quickLink != null );
        try {
        	if ( !localConnection ) dba = new DBAction("OrgCache reloading OrgLevel hierarchies");
        	
        	OrgLevelManager levelManager = new OrgLevelManager();
    		// Each organisation id maps to its hierarchy entries. getChildren, getParents and
    		// getJavaScriptOrgs split these entries by comparing Value5 with "Parent".
    		orgHierarchies = levelManager.selectAllHierarchies( dba );

        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }
    
    /**
     * Re-load all parameters for all organisations
     * @throws Exception
     */
    private synchronized static void reloadConfigParameters(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        boolean localConnection = ( quickLink != null );
        try {
        	if ( !localConnection ) dba = new DBAction("OrgCache reloading configuration parameters");
        	
        	ConfigurationManager configurationManager = new ConfigurationManager();
    		// Three configuration types are read over the same connection into three separate
    		// maps, each keyed "orgId|CODE". orgParms is published before the defaults are added,
    		// so the map that selectAllConfigurations returns must accept put.
    		orgParms = configurationManager.selectAllConfigurations( dba, "SYSTEM" );
    		customParms = configurationManager.selectAllConfigurations( dba, "CUSTOM" );
    		filterPeriods = configurationManager.selectAllConfigurations(dba, "DATE_PERIOD");
    		
    		//refresh default configuration values
    		Integer configOrg;
    		// The organisation list is selected again here rather than taken from orgNames. This
    		// method therefore does not depend on reloadOrgNames having run earlier.
    		OrganisationManager oManager = new OrganisationManager();
    		String compositeKey;
    		String configValue;
    		Map<String, String> defaultConfigs;
    		//Iterate through all organisations and set default values for non-existing configs.
    		for(Integer o : oManager.selectAllOrganisations(dba).keySet()){
    			configOrg = o;
    		    // The default map is fetched once per organisation, and only its keys are used.
    		    // Each value is taken from getDefaultValueForConfigCode instead.
    		    defaultConfigs = ConfigurationProcess.getInstance().getDefaultConfigValues();
        		//Iterate default config values
        		for(String defaultConfig : defaultConfigs.keySet()){
        			// Example: organisation 3 with default code DATEFORMAT gives "3|DATEFORMAT".
        			// If the SYSTEM configuration already holds that key, the stored value wins
        			// and the default is not applied.
        			compositeKey = configOrg+"|"+defaultConfig;
        			//Check if the default config is missing in the organisation 
        			if (!orgParms.containsKey(compositeKey)){
        				//Fetch the default config value from process.
        				configValue = ConfigurationProcess.getInstance().getDefaultValueForConfigCode(defaultConfig);
        				//Add the value to the organisation
        				orgParms.put(compositeKey, configValue);
        			}
        		}
    		}
        	
        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }
    
    /**
     * Re-load entire organisation reference code refCode set.
     * @throws Exception
     */
    private synchronized static void reloadRefCodes(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        boolean localConnection = ( quickLink != null );
        try {
        	if ( !localConnection ) dba = new DBAction("OrgCache reloading RefCodes");
        	
        	OrgReferenceCodeManager orcm = new OrgReferenceCodeManager();
    		OrgReferenceCodeRltshpManager orcrm = new OrgReferenceCodeRltshpManager();
    		
    		// Both trees are built before any field changes. getAllRefRltshps receives the new
    		// codes, not the current field, so relationships match the codes they are published
    		// with.
    		TreeMap<String,RefCodeUtilBean> newRefCodes = orcm.getAllRefCodes(dba);
    		TreeMap<String,RefCodeUtilBean> newRefCodeRelationships = orcrm.getAllRefRltshps(dba, newRefCodes);
    		
    		// The two trees and the reset of refCodeLists are replaced together, so the cached
    		// lists never mix beans from two loads. The 130 is only the map's starting capacity.
    		refCodes = newRefCodes;
    		refCodeRelationships = newRefCodeRelationships;
    		refCodeLists = new HashMap<String,ArrayList<RefCodeUtilBean>>(130);
    		
    		newRefCodes = null;
    		newRefCodeRelationships = null;

        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }

    /**
     * Re-load all organisation role function lookups
     * @throws Exception
     */
    private synchronized static void reloadRoleFunctions(DBAction quickLink) throws Exception {
        DBAction dba = quickLink;
        boolean localConnection = ( quickLink != null );
        try {
        	if ( !localConnection ) dba = new DBAction("OrgCache reloading role functions");
        	
        	AccessClassListManager aclm = new AccessClassListManager();
    		// The map returned is keyed "orgId|roleCode", which is the key getOrgRoleFunctions
    		// builds.
    		roleFunctions = aclm.loadAccessClassLists( dba );

    		// Now load the OrgRoles
    		OrgRoleManager orm = new OrgRoleManager();
    		// Roles are selected for Const.UNO only. Their role codes become the keys of orgRoles,
    		// and if a code repeats, the last bean wins.
    		ArrayList<OrgRoleBean> orBeans = orm.selectOrgRoles(dba, com.brinorix.util.Const.UNO);
    		HashMap<String,OrgRoleBean> newOrgRoles = new HashMap<String,OrgRoleBean>();
    		for (OrgRoleBean orgRole:orBeans) {
    			newOrgRoles.put(orgRole.getRoleCode(), orgRole);
    		}
    		// The role map is published in one assignment after it is fully built.
    		orgRoles = newOrgRoles;
    		
    		newOrgRoles = null;
    		
        } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
        } finally {
        	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
        }
    }
    
    /**
     * Cache all organisation addresses.
     * @throws Exception
     */
    private synchronized static void reloadAddresses(DBAction quickLink) throws Exception {
	    DBAction dba = quickLink;
	    boolean localConnection = ( quickLink != null );
	    try {
	        if ( !localConnection ) dba = new DBAction("OrgCache reloading organisation addresses");
	        AddressManager am = new AddressManager();
			// Each organisation id maps to its address list. getAddressList and setAddressList
			// read and extend this map.
			addresses = am.selectAllOrgAddresses( dba );
			
	    } catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
			throw e;            
	    } finally {
	    	try { if ( !localConnection && dba != null ) dba.disconnect(); } catch ( Exception e ) { LOG.warn("Problem disconnecting from DB: " + e); }
	    }
    }
    
    /**
     * These methods return the page parameter arrays used to populate the dropdowns for role data.
     * The following methods return name/value array lists of Organisation objects from the cache.
     * The orgId is used to access the appropriate array list.
     */
    public String getJavaScriptRoles( Integer orgId, String rtype, String allValue, boolean wantChildren ) {
	    // The roles come from getOrgRefCodes(orgId, "ROLE"): English entries sorted by
	    // RefComparator. The array keeps that sorted order.
	    ArrayList<RefCodeUtilBean> refCodesList = getOrgRoles(orgId);

	    // 8 KB is only the buffer's starting capacity; it grows as needed.
	    StringBuffer output = new StringBuffer(8 * 1024);
    	Object refCode = null;
	    boolean firstTime = true;

    	output.append("var ");
    	output.append(rtype);
	    // With no roles, the output is an array holding one empty string. For example, rtype
	    // "role" gives var role_Array = new Array("");
	    if (refCodesList.size()==0) {
	        output.append("_Array = new Array(\"\");");
	        return output.toString();
	    }
        // This writes the opening quote and parenthesis; whichever entry comes first closes them.
        // With allValue "All" and one role Admin/ADMIN, the output is var role_Array =  new
        // Array("('All','',true,true)",\n"('Admin','ADMIN')");. With allValue null, the first role
        // takes the selected (true,true) form instead.
        output.append("_Array =  new Array(\"(\'");
		if ( allValue != null ) {
			output.append(allValue);
			output.append("\',\'\',true,true)\"");
		}
	    for ( int j=0; j < refCodesList.size(); j++) {
	        refCode = refCodesList.get(j);
	        // A null entry is skipped with a debug message. It does not take the first, selected
	        // position.
	        if (refCode == null) {
	            LOG.debug("Child key has null object !");
	        } else {
	            if ( firstTime && allValue == null ) { // Check to see if this is the first entry. If 
	            										// so, mark it as selected '',true,true for the select box.
	                // Set selected in it
	                // Add to new Array
	                output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
	                output.append("\',\'");
	                output.append(((RefCodeUtilBean) refCode).getValue2());
	                // Set selectbox option to selected (i.e. next type param is true)
	                output.append("\',true,true)\"");
	                firstTime = false;
	            } else {
	                // Add to new Array (selectbox option not selected)
	                output.append(",\n\"(\'");
	                output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
	                output.append("\',\'");
	                // Set value (key)
	                output.append(((RefCodeUtilBean) refCode).getValue2());
	                // Set selectbox option to unselected (i.e. next type param is false)
	                output.append("\')\"");
	            }
	        }
	    }
	    output.append(");\n");
	    return output.toString();
	}
    
    /**
     * Builds the same select-box array as getJavaScriptRoles, but from this organisation's
     * hierarchy with the parent entries removed. The cached list is copied first, so removing
     * parents never changes orgHierarchies. An organisation with no hierarchy gets a single entry
     * for itself, labelled with its cached name and marked OWN.
     */
    public String getJavaScriptOrgs( Integer orgId, String rtype, String allValue, boolean wantChildren ) {
        ArrayList<RefCodeUtilBean> refCodesList = orgHierarchies.get(orgId);
        if ( refCodesList != null ) refCodesList = new ArrayList<RefCodeUtilBean>(refCodesList);
        Object refCode = null;
        
        // Add self to list in case it's not included in the hierarchy.
        if(refCodesList == null ){
        	refCodesList = new ArrayList<RefCodeUtilBean>();
        	RefCodeUtilBean bean = new RefCodeUtilBean();
        	bean.setValue2(String.valueOf(orgId));
        	bean.setValue3(getOrgName(orgId));
        	bean.setValue5("OWN");
        	refCodesList.add(bean);
        }
        
        //Strip out parents from the list.
        for(int j = refCodesList.size()-1; j >= 0;j--){
        	// The loop runs from the end, so removing an entry by index does not shift entries
        	// still to be checked. Value5 must not be null. The test ignores case, so "PARENT" is
        	// removed as well.
        	if(refCodesList.get(j).getValue5().equalsIgnoreCase("Parent")){
        		refCodesList.remove(j);
        	}
        }
        
        StringBuffer output = new StringBuffer(8 * 1024);

        boolean firstTime = true;

        output.append("var ");
        output.append(rtype);
        
        // Reached when every hierarchy entry was a parent and all were stripped.
        if (refCodesList.size()==0) {
            output.append("_Array = new Array(\"\");");
            return output.toString();
        }

        // The rest matches getJavaScriptRoles: an optional allValue entry selected first,
        // otherwise the first non-null organisation is selected.
        output.append("_Array =  new Array(\"(\'");

		if ( allValue != null ) {
			output.append(allValue);
			output.append("\',\'\',true,true)\"");
		}
        for ( int j=0; j < refCodesList.size(); j++) {
            refCode = refCodesList.get(j);
            if (refCode == null) {
                LOG.debug("Child key has null object !");
            } else {
                // The label is Value3, escaped for JavaScript; the code is Value2, the
                // organisation id.
                if ( firstTime && allValue == null ) { // Check to see if this is the first entry. If so, mark it as selected '',true,true for the select box.
                    // Set selected in it
                    // Add to new Array
                    output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
                    output.append("\',\'");
                    output.append(((RefCodeUtilBean) refCode).getValue2());
                    // Set selectbox option to selected (i.e. next type param is true)
                    output.append("\',true,true)\"");
                    firstTime = false;
                } else {
                    // Add to new Array (selectbox option not selected)
                    output.append(",\n\"(\'");
                    output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
                    output.append("\',\'");
                    // Set value (key)
                    output.append(((RefCodeUtilBean) refCode).getValue2());
                    // Set selectbox option to unselected (i.e. next type param is false)
                    output.append("\')\"");
                }
            }
        }
        output.append(");\n");
        return output.toString();
    }

	public void setOrgName( Integer orgId, String orgName  ) {
		// Writes into the current orgNames map. The entry lasts only until reloadOrgNames replaces
		// the map with freshly selected names.
		orgNames.put(orgId, orgName);
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public String getOrgName( Integer pOrgId ) { return orgNames.get(pOrgId); }
	
	public void setAddressList( Integer orgId, AddressBean addressBean ) {
		// Adds the address only when the organisation has no list yet. If a list already exists,
		// the given address is not added.
		ArrayList<AddressBean> arrayList = addresses.get(orgId);
		if ( arrayList == null ) {
			arrayList = new ArrayList<AddressBean>();
			arrayList.add(addressBean);
			addresses.put(orgId, arrayList);
		}
	}
	
	public String getOrgParm(Integer orgId, String name) {
		// Example: orgId 4 and name "externalUrl" give the key "4|EXTERNALURL". name must not be
		// null, because it is upper-cased.
		String key = orgId + "|" + name.toUpperCase();
		return orgParms.get(key);
	}
	
	public Integer getOrgParm(Integer orgId, String name, Integer defaultValue) {
		// Parsing, and the fallback to defaultValue, are left to UtilInteger.TryParse. It receives
		// null when the parameter is absent.
		return UtilInteger.TryParse(getOrgParm(orgId, name), defaultValue);
	}
	
	public String getLogonPage(Integer orgId) {
		// Returns the root path for every organisation; orgId is not consulted.
		return "/";
	}

	public String getCustomParm(Integer orgId, String name) {
		// Uses the same key form as getOrgParm but reads customParms, which has no defaults filled
		// in.
		String key = orgId + "|" + name.toUpperCase();
		return customParms.get(key);
	}
	
	public ArrayList<AddressBean> getAddressList(Integer orgId) {
		// Returns the cached list itself when one exists, so changes made by the caller alter the
		// cache. An unknown organisation gets a new empty list that is not stored.
		ArrayList<AddressBean> arrayList = addresses.get(orgId);
		if ( arrayList == null ) {
			return new ArrayList<AddressBean>();	
		} else {
			return arrayList;
		}
	}
	
	/**
	 * Get the complete reference code hierarchy refCode.
	 * @return
	 */
	public TreeMap<String,RefCodeUtilBean> getOrgRefCodes() {
		// Returns the live TreeMap, keyed "orgId|type|value|language", not a copy.
		return refCodes;
	}
	/**
	 * Get the list of refCode entries of all organisations whose Value1 matches value_1.
	 * @param value_1
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getOrgRefCodes(String value_1) {
		// Unusual list, does not use orgId to restrict search, OK here
    	Map<String,RefCodeUtilBean> filteredMap = refCodes;
    	// Scans every cached entry of every organisation and language and keeps those whose Value1
    	// equals value_1. Each bean's Value1 must be non-null.
    	ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>();
    	RefCodeUtilBean rcub = null;
    	// For this list the type is not prefixed with the org id
    	
    	for ( RefCodeUtilBean bean : filteredMap.values() ) {
    	    rcub = bean;
    		if ( rcub.getValue1().equals(value_1) ) {
    			result.add(rcub);
    		}
    	}
		// No prefix filter is used here, so RefComparator alone sets the result order.
		UtilArray.sortList(result,new RefComparator());
		rcub = null;
		return result;		
	}
	
	/**
	 * Get a list of active refCode entries for this orgId and value_1 key.
	 * @param orgId
	 * @param value_1
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String value_1) {
	    // Defaults the language to EN. The English top-up in the three-argument form is then
	    // skipped, so only English entries are returned.
	    return getOrgRefCodes(orgId,value_1,"EN");
	}
	/**
     * Get a Map of the ref code beans indexed by the value string for this orgId and value_1 key.
     * 
     * @param orgId
     * @param value_1
     * @return the map
     */
    public Map<String,RefCodeUtilBean> getOrgRefCodesMap( Integer orgId, String value_1, String languageCode ) {
        TreeMap<String,RefCodeUtilBean> rcLists = refCodes;
        // The trailing | stops type ROLE from matching ROLES. The | after the organisation id
        // stops org 1 from matching org 12's keys. For example, "5|ROLE|" matches
        // "5|ROLE|ADMIN|EN" but not "15|ROLE|ADMIN|EN".
        String prefix = orgId + "|" + value_1 + "|";
        Map<String,RefCodeUtilBean> filteredMap = filterByPrefix(refCodes, prefix);
        Map<String,String> valueList = new HashMap<String,String>();
        // Include only requested language RefCodeUtilbeans
        Map<String,RefCodeUtilBean> result = new HashMap<String,RefCodeUtilBean>();
        RefCodeUtilBean rcub = null;
        ArrayList<RefCodeUtilBean> refCodesList = new ArrayList<RefCodeUtilBean>(filteredMap.values());
        
        // A null language falls back to EN here; the list form of this lookup does not make that
        // substitution.
        if(languageCode == null){ languageCode = "EN";}
        
        // First pass: keeps beans in the requested language, keyed by Value2, and records in
        // valueList which codes it filled.
        for ( int i=0; i < refCodesList.size(); i++ ) {
            rcub = refCodesList.get(i);
            if(languageCode.equals(rcub.getLanguageCode())){
                result.put(rcub.getValue2(),rcub);
                valueList.put(rcub.getValue2(),languageCode);   
            }
        }
        
        // For english top up with English items only if no translation exists for the value key
        if (!"EN".equals(languageCode)){
            // Cycle through english items. Only include if no translation for this values exists
            for ( int i=0; i < refCodesList.size(); i++ ) {
                // Example with language FR and entries ADMIN/EN, ADMIN/FR and USER/EN: the first
                // pass gives ADMIN mapped to the FR bean, and this pass adds USER mapped to the EN
                // bean while leaving ADMIN alone.
                rcub = refCodesList.get(i);
                if("EN".equals(rcub.getLanguageCode())){
                    if (!valueList.containsKey(rcub.getValue2())){
                        result.put(rcub.getValue2(),rcub);
                        valueList.put(rcub.getValue2(),"EN");   
                    }
                }
            }
        }

        // The result is a HashMap, so it has no order. The list form returns the same selection
        // sorted by RefComparator.
        return result;
    }
    
   /**
	 * Get a list of active refCode entries for this orgId and value_1 key.
	 * @param orgId
	 * @param value_1
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String value_1, String languageCode) {
 	    TreeMap<String,RefCodeUtilBean> rcLists = refCodes;
		// A fresh list is built on every call, so callers such as getAccessList can remove items
		// without touching any cache.
		ArrayList<RefCodeUtilBean> refCodesList = new ArrayList<RefCodeUtilBean>();
	    Map<String,String> valueList = new HashMap<String,String>();
	    
		// For this list using orgId prefixes the types
	    String prefix = orgId + "|" + value_1 + "|";
    	Map<String,RefCodeUtilBean> filteredMap = filterByPrefix(refCodes, prefix);
    	
    	RefCodeUtilBean rcub = null;
    	
    	ArrayList<RefCodeUtilBean> rcBeans = new ArrayList<RefCodeUtilBean>(filteredMap.values());
    	// Include only requested language RefCodeUtilbeans 
    	for ( int i=0; i < rcBeans.size(); i++ ) {
             rcub = rcBeans.get(i);
             // languageCode must not be null, because it is dereferenced directly here.
             if(languageCode.equals(rcub.getLanguageCode())){
            	 refCodesList.add(rcub);
            	 valueList.put(rcub.getValue2(),languageCode);   
             }
	    }
    	
    	// For english top up with English items only if no translation exists for the value key
    	if (!"EN".equals(languageCode)){
	    	// Cycle through english items. Only include if no translation for this values exists
	    	for ( int i=0; i < rcBeans.size(); i++ ) {
	            // English top-up: an EN bean is added only when its Value2 has no entry in the
	            // requested language yet. With FR and entries ADMIN/EN, ADMIN/FR and USER/EN, the
	            // result holds the ADMIN FR bean and the USER EN bean.
	            rcub = rcBeans.get(i);
	            if("EN".equals(rcub.getLanguageCode())){
	           	 	if (!valueList.containsKey(rcub.getValue2())){
	           	 		refCodesList.add(rcub);
	           	 		valueList.put(rcub.getValue2(),"EN");   
	           	 	}
	            }
	    	}
    	}
	    // The sort is needed because filterByPrefix returns a HashMap with no key order.
	    UtilArray.sortList(refCodesList,new RefComparator());
	    rcub = null;

		return refCodesList;		
	}
	
	
	/**
	 * Unlike the language-aware forms, this list comes from getCachedRefCodes, so it includes
	 * every language under the prefix. addNull puts a leading "- - -" item with an empty Value2;
	 * addOther puts a trailing "Other" item with Value2 OTHER. A new list is built each time, so
	 * the shared cached list is never extended.
	 */
	public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String value_1, boolean addNull, boolean addOther) {
		ArrayList<RefCodeUtilBean> result = getCachedRefCodes(orgId + "|" + value_1 + "|");
    	
    	ArrayList<RefCodeUtilBean> results = new ArrayList<RefCodeUtilBean>(result.size());
    	if ( addNull ) {
    		RefCodeUtilBean refCode = new RefCodeUtilBean();
    		refCode.setValue1(value_1);
    		refCode.setValue2("");
    		refCode.setValue3("- - -");
    		results.add(refCode);    		
    	}
    	results.addAll(result);
    	if ( addOther ) {
    		RefCodeUtilBean refCode = new RefCodeUtilBean();
    		refCode.setValue1(value_1);
    		refCode.setValue2("OTHER");
    		refCode.setValue3("Other");
    		results.add(refCode);
    	}
		
		return results;		
	}
	
	/**
	 * Get a list of RefCodeUtilBean entries for this organisation's roles.
	 * @param orgId
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getOrgRoles(Integer orgId) {
		// Uses the English-only lookup, so role labels returned here are never translated.
		return getOrgRefCodes(orgId, "ROLE");		
	}
	
	/**
	 * Get the cached OrgRoleBean entries.
	 * @param orgId
	 * @return
	 */
	public Collection<OrgRoleBean> getOrgRoleBeans(Integer orgId) {
		// Returns a view of the role map present at call time, whatever orgId is given. A later
		// reload replaces the map itself, so an old view keeps showing the previous roles.
		return orgRoles.values();		
	}
	
	/**
	 * Get an unmodifiable map of the cached OrgRoleBean entries by role code.
	 * @param orgId
	 * @return
	 */
	public Map<String,OrgRoleBean> getOrgRoleMap(Integer orgId) {
		// The wrapper blocks writes through this map, but the beans inside are the cached objects
		// themselves.
		return Collections.unmodifiableMap(orgRoles);		
	}
	
	/**
	 * Retrieve the description of a reference code value
	 * @param orgId
	 * @param refCodeType
	 * @param refCodeValue
	 * @return
	 */	
	public String getOrgRefCodeDesc(Integer orgId, String refCodeType, String refCodeValue) {
		return getOrgRefCodeDesc(orgId,refCodeType,refCodeValue,"EN");
	}


	
	/**
	 * Retrieve the description of a reference code value
	 * @param orgId
	 * @param refCodeType
	 * @param refCodeValue
	 * @param languageCode
	 * @return
	 */	
	public String getOrgRefCodeDesc(Integer orgId, String refCodeType, String refCodeValue, String languageCode) {
	    String result = null;
	    Object entry = null;
	    if ( refCodeValue != null ) {
	    	// Exact-key lookup. For example, org 2, type ROLE, value ADMIN and language EN give
	    	// "2|ROLE|ADMIN|EN". There is no fallback to English when a translation is missing.
	    	entry = refCodes.get(orgId + "|" + refCodeType + "|" + refCodeValue + "|" + languageCode);
	    	if(entry != null){
	    	        result = ((RefCodeUtilBean) entry).getValue3();
	    	}
	    } else {
	        LOG.info("Null reference code requested");
	    }
	    entry = null;
	    // A missing entry and a null refCodeValue both give "", never null; getOrgRoleDesc relies
	    // on this.
	    if (result==null) {
	        return "";
	    } else {
	        return result;
	    }
	}
	
	/**
	 * Retrieve the organisation reference code.
	 * @param orgId
	 * @param refCodeType
	 * @param refCodeValue
	 * @return
	 */
	public RefCodeUtilBean getOrgRefCode(Integer orgId, String refCodeType, String refCodeValue) {
	    return getOrgRefCode(orgId,refCodeType,refCodeValue,"EN");
	}
	
	/**
	 * The same exact-key lookup as getOrgRefCodeDesc, but it returns the cached bean itself. It
	 * returns null when the key is absent or refCodeValue is null.
	 */
	public RefCodeUtilBean getOrgRefCode(Integer orgId, String refCodeType, String refCodeValue, String languageCode) {
        Object entry = null;
        if ( refCodeValue != null ) {
            entry = refCodes.get(orgId + "|" + refCodeType + "|" + refCodeValue + "|" + languageCode);
        } else {
            LOG.info("Null reference code requested");
        }
        return (RefCodeUtilBean) entry;	
	}
	
	/**
	 * Retrieve the english description of a role for this Organisation.
	 * @param orgId
	 * @param refCodeType the role code
	 * @return the description, or "(Unknown Role)" when none is found
	 */
	public String getOrgRoleDesc(Integer orgId, String refCodeType) {
	    // getOrgRefCodeDesc returns "" rather than null, so this test catches both a missing role
	    // and an empty description.
	    String result = getOrgRefCodeDesc(orgId,"ROLE",refCodeType);
	    if ( result.equals("") ) result = "(Unknown Role)";
	    return result;	
	}
	
	/**
	 * Retrieve the list of functions for this role.
	 * Functions disabled by the licence are left out.
	 * Provide a safety mechanism to return an empty, but valid arraylist.
	 * @param orgId
	 * @param roleCode
	 * @return
	 */
    public ArrayList<AccessClassListBean> getOrgRoleFunctions( Integer orgId, String roleCode ) {
    	// Example: org 1 and role ADMIN give the key "1|ADMIN".
    	String key = orgId + "|" + roleCode;
    	ArrayList<AccessClassListBean> result = roleFunctions.get(key);
    	if ( result == null ) {
    		// An unknown role gets a new empty list, which is not cached.
    		return new ArrayList<AccessClassListBean>();
    	} else {
    		LicenceControl lc = null;
    		try {
    			// If LicenceControl cannot be obtained, the cached list is returned as it is:
    			// unfiltered and not copied.
    			lc = LicenceControl.getInstance();
    		} catch (Exception ce) {
    			// no licence control available, functions are not filtered
    		}
    		if(lc != null){
    			// The list is copied before filtering, so removing items through the iterator
    			// never changes the cached list shared by all callers.
    			result = new ArrayList<AccessClassListBean>(result);
    			Iterator<AccessClassListBean> itr = result.iterator();
    			while(itr.hasNext()){
    				AccessClassListBean accl = itr.next();
    				// getDisabledFunctions is asked again for every entry. An entry is dropped
    				// when its function name is in that collection.
    				if(lc.getDisabledFunctions().contains(accl.getFunctionName()))
    					itr.remove();
    			}
    			
    		}
    		
    		return result;
    	}
    }
	
	/**
	 * Retrieve a list of the organisation's child reference codes (sublevel)
	 * @param orgId
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getChildren(Integer orgId ) {
	    // Entries whose Value5 is anything other than "Parent", ignoring case, count as children.
	    // Value5 must be non-null.
	    ArrayList<RefCodeUtilBean> fullList = orgHierarchies.get(orgId);
		// An organisation with no hierarchy gives an empty list rather than null.
		if ( fullList == null ) fullList = new ArrayList<RefCodeUtilBean>();
	    Object data = null;
	    ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();;
	    RefCodeUtilBean entry = null;
	    for( int i=0;i<(fullList.size());i++) {
	        entry = fullList.get(i);
	        if (!entry.getValue5().equalsIgnoreCase("Parent")) {
	            list.add(entry);
	        }
	    }
	    return list;
	}
	
	/**
	 * Retrieve a list of the organisation's parent reference codes (sublevel)
	 * @param orgId
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getParents(Integer orgId ) {
	    // The mirror of getChildren: it keeps only the entries whose Value5 is "Parent", ignoring
	    // case.
	    ArrayList<RefCodeUtilBean> fullList =  orgHierarchies.get(orgId);
		if ( fullList == null ) fullList = new ArrayList<RefCodeUtilBean>();
	    Object data = null;
	    ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();;
	    RefCodeUtilBean entry = null;
	    for( int i=0;i<(fullList.size());i++) {
	        entry = fullList.get(i);
	        if (entry.getValue5().equalsIgnoreCase("Parent")) {
	            list.add(entry);
	        }
	    }
	    return list;
	}
	
	/**
	 * Retrieve a list of the organisation's hierrachy (sublevel)
	 * @param orgId
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getHierarchy(Integer orgId ) {
	    // Unlike getChildren and getParents, this returns null for an organisation with no entry,
	    // and returns the cached list itself rather than a copy.
	    return orgHierarchies.get(orgId);
	}
	
	/**
	 * Test to see if the timeout on this OrgCache has expired.
	 * @param lastRefreshTime
	 * @param minsTimeout
	 * @return
	 */
	public static final boolean notRefreshTimout(Timestamp lastRefreshTime, int minsTimeout) {
	    // Returns true while still inside the timeout window, meaning no refresh is due yet. With
	    // minsTimeout 30 the window is 1,800,000 ms: 20 minutes after the last full load this
	    // returns true, 31 minutes after it returns false. A null timestamp returns false.
	    if ( lastRefreshTime != null) {
	        long previousTime = lastRefreshTime.getTime();
	        long adjustedTime = new Timestamp(System.currentTimeMillis()).getTime();
	        // The window is computed in int arithmetic, so it holds only for minsTimeout up to
	        // 35791; 35792 × 60,000 exceeds Integer.MAX_VALUE.
	        if((adjustedTime - previousTime)<( minsTimeout * 60 *1000)){
	            return true;
	        } else {
	            return false;
	        }
	    } else {
	        return false;
	    }
	}

	
	/**
	 * Reloads the organisation names if the cache has timed out.
	 * @param minsTimeout
	 * @return true if a reload was done
	 */
	public synchronized boolean timeUpdateRefCode(int minsTimeout) throws Exception {
		boolean result = false;
		// Only organisation names are reloaded. lastRefreshTime is not advanced here, so once the
		// window has passed, every later call reloads again until loadCompleteCache runs.
		if ( !notRefreshTimout(lastRefreshTime, minsTimeout)) {
			reloadOrgNames(null);
			result = true;
		}
		return result;
	}
	
	/**
	 * Updates the role function caches if they have timed out.
	 * @param minsTimeout
	 * @return
	 */
	public synchronized boolean timeUpdateRoleFns(int minsTimeout) throws Exception {
		boolean result = false;
		if ( !notRefreshTimout(lastRefreshTime, minsTimeout)) {
			// Works like timeUpdateRefCode, but reloads role functions and roles. It shares the
			// same lastRefreshTime, which it likewise never advances.
			reloadRoleFunctions(null);
			result = true;
		}
		return result;
	}
		
	private ArrayList<RefCodeUtilBean> getCachedRefCodes(String keyPrefix) {
		// The field is copied into a local first. The lock, the read and the put then all use the
		// same map, even if reloadRefCodes swaps in a new one meanwhile.
		HashMap<String,ArrayList<RefCodeUtilBean>> lists = refCodeLists;
		ArrayList<RefCodeUtilBean> result = null;
		// Locking on the map serialises callers that build lists in the same cache generation. A
		// freshly reloaded cache uses a different map and a different lock.
		synchronized (lists) {
			result = lists.get(keyPrefix);
			// An empty cached list counts as a miss and is rebuilt. A prefix with no entries
			// therefore rescans refCodes on every call.
			if ( result == null || result.size() == 0) {
				Map<String,RefCodeUtilBean> filteredMap = filterByPrefix(refCodes, keyPrefix);
				result = new ArrayList<RefCodeUtilBean>(filteredMap.values());
				UtilArray.sortList(result,new RefComparator());
				// The stored list is the one returned, so all callers share it. getRefCodes and
				// getOrgRefCodes copy it before adding items to it.
				lists.put(keyPrefix, result);
				filteredMap = null;
			}
		}
		return result;
	}
	
    /**
     * Finds the relationships under "orgId|rtype|value_1|value_2|" and maps each one's Value5 to
     * the English code at "orgId|Value4|Value5|EN". The TreeMap orders the result by Value5, and
     * matches sharing a Value5 collapse into one entry. Where no English code exists, the value is
     * null; getJavaScriptChildArray logs such values and skips them.
     */
    public  TreeMap<String,RefCodeUtilBean> getRltshpTree(Integer orgId, String rtype, String value_1, String value_2) {
    	ArrayList<RefCodeUtilBean> rcLists = getRefCodesWithPrefix(orgId + "|"  + rtype + "|" + value_1 + "|" + value_2 + "|", refCodeRelationships);
    	TreeMap<String,RefCodeUtilBean> return_map = new TreeMap<String,RefCodeUtilBean>();
        RefCodeUtilBean rcut = null;
        RefCodeUtilBean en_rcut = null;
        String parent_key = null;
        TreeMap<String,RefCodeUtilBean> rcLookup = refCodes;
        for ( int i=0; i < rcLists.size(); i++ ) {
            rcut = rcLists.get(i);
            parent_key = orgId + "|" + rcut.getValue4() + "|" + rcut.getValue5() + "|" + "EN";
            en_rcut = refCodes.get(parent_key);
            return_map.put(rcut.getValue5(),en_rcut);

        }
        
        return return_map;
        
        
    }	
	/**
	 * The list comes out unordered because filterByPrefix returns a HashMap. Callers either sort
	 * it or re-key it.
	 */
	private ArrayList<RefCodeUtilBean> getRefCodesWithPrefix(String prefix, TreeMap<?,RefCodeUtilBean> entryMap) {
    	Map<?,RefCodeUtilBean> filteredMap = filterByPrefix(entryMap,prefix);
    	ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>(filteredMap.values());
    	
    	return result;
	}
    /**
     * Emits one "var <parentEntry><Value2>_Array" declaration per non-null bean in
     * masterFilterValues, in that map's key order. Each array lists the bean's related children,
     * taken from getRltshpTree and sorted by RefComparator. With includeParent set, every child
     * map is also merged into childSelected, which must then be non-null.
     */
    public String getJavaScriptChildArray( Integer orgId, String rtype, TreeMap<?,RefCodeUtilBean> masterFilterValues, boolean includeParent, TreeMap<String,RefCodeUtilBean> childSelected, String parentEntry, String defValue, boolean other) {
	    StringBuffer output = new StringBuffer(8 * 1024);
	    RefCodeUtilBean refCode = null;
	    RefCodeUtilBean child_refCode = null;
	    boolean firstTime = true;
	    int sizeOfTableDriverKey = masterFilterValues.size();
        // Sort the list & Iterate through cached PARENT values
	    RefComparator rcComparator = new RefComparator();
        for ( RefCodeUtilBean refCodeUtilBean : masterFilterValues.values() ) {
        	refCode = refCodeUtilBean;
            if (refCode == null) {
                LOG.debug("Driving key has null object !");
            } else {
                TreeMap<String,RefCodeUtilBean> refCodes_Filter = getRltshpTree(orgId ,rtype,refCode.getValue1(), refCode.getValue2());
                Object[] tree_list = refCodes_Filter.values().toArray();
                // Reset for each parent, so every array gets its own selected first entry.
                firstTime = true;
                // Cycle through values and add them to an array
                output.append("var ");
                output.append(parentEntry);
                output.append(refCode.getValue2());
                output.append("_Array =  new Array(\"(\'");
        		if ( defValue != null ) {
        			output.append(defValue);
        			output.append("\',\'\',true,true)\"");
        		}
                // With no children and no defValue, the open entry is closed as an empty selected
                // item, giving new Array("('','',true,true)".
                if (tree_list.length==0) {
                    // close the empty first entry
                    if ( defValue == null ) {
                        output.append("\',\'\',true,true)\"");
                    }
                } else {
                	// The tree's values arrive ordered by Value5; this sort puts them in
                	// RefComparator order instead.
                	UtilArray.sortArray(tree_list, rcComparator);
                    for (int j=0; j< tree_list.length; j++) {
                        child_refCode = (RefCodeUtilBean)tree_list[j];
                        if (child_refCode == null) {
                            LOG.debug("Child key has null object !");
                        } else {
                            if ( firstTime && defValue == null ) { // Check to see if this is the first entry. 
                                                            // If so, mark it as selected '',true,true for the select box.
                                // Set selected in it
                                // Add to new Array
                                output.append(UtilString.convertToJavaScriptString(child_refCode.getValue3(),true));
                                output.append("\',\'");
                                output.append(child_refCode.getValue2());
                                // Set selectbox option to selected (i.e. next type param is true)
                                output.append("\',true,true)\"");
                                firstTime = false;
                            } else {
                                // Add to new Array (selectbox option not selected)
                                output.append(",\n\"(\'");
                                output.append(UtilString.convertToJavaScriptString(child_refCode.getValue3(),true));
                                output.append("\',\'");
                                // Set value (key)
                                output.append(child_refCode.getValue2());
                                // Set selectbox option to unselected (i.e. next type param is false)
                                output.append("\')\"");
                                firstTime = false;
                            }
                        }
                    }
                }
                // OTHER is appended as an unselected entry, with the same text as both label and
                // code.
                if (other){
                    output.append(",\n\"(\'OTHER\',");
                    output.append("\'OTHER\')\"");
                }
                output.append(");\n");
                if ( includeParent ) {
                    // Children of all parents accumulate into the caller's map, keyed by Value5,
                    // so a child shared by two parents appears once.
                    childSelected.putAll(refCodes_Filter);
                }
              
                refCodes_Filter = null;
            }   // end driving key check for null beans
        }           // end primary key loop
	    refCode = null;
	    child_refCode = null;
	    
	    return output.toString();
	}
	
    /**
     * This method uses a list of drivers instead of the master table key
     * @param orgId
     * @param rtype
     * @param drivers
     * @param fullList
     * @param defValue
     * @return
     */
    public String getJavaScriptChildArray(Integer orgId,String rtype, ArrayList<RefCodeUtilBean> drivers, ArrayList<RefCodeUtilBean> fullList, String defValue, boolean other) {
        // For each driver, the children are the fullList entries whose PRIMARY parent equals the
        // driver's Value2. The parent is looked up with the driver's Value1 as the type and the
        // entry's Value2 as the code. This costs one full scan of refCodeRelationships for each
        // pair of driver and entry.
        StringBuffer output = new StringBuffer(8 * 1024);
        Object refCode = null;
        Object child_refCode = null;
        boolean firstTime = true;
        // Iterate through the driver values
        for ( int j=0; j< drivers.size(); j++ ) {
            refCode = drivers.get(j);
            if (refCode != null) {
                output.append("var ");
                output.append(rtype);
                output.append(((RefCodeUtilBean) refCode).getValue2());
                output.append("_Array =  new Array(\"(\'");

                // Reset for each driver, so the first matching child of each array is the selected
                // one when there is no default.
                firstTime = true;
                if ( defValue != null ) { // place default row on first.
                    output.append(defValue);
                    output.append("\',\'\',true,true)\"");
                    
                }
                // Cycle through values and add them to an array
                RefCodeUtilBean rcBean = null;
                String parent = null;
                for(int i = 0; i < fullList.size(); i++){
                    rcBean = fullList.get(i);
                    // Example: for a driver with Value1 RPTCATEGORY and Value2 SALES, an entry
                    // with Value2 Q1 is kept when getParent(orgId, "PRIMARY", "RPTCATEGORY", "Q1")
                    // returns "SALES".
                    parent = getParent(orgId, "PRIMARY", ((RefCodeUtilBean) refCode).getValue1(), rcBean.getValue2());
                    if(((RefCodeUtilBean) refCode).getValue2().equals(parent)){
                        if ( firstTime && defValue == null ) { // Check to see if this is the first entry. If so, mark it as selected '',true,true for the select box.
                            // Set selected in it
                            // Add to new Array
                            output.append(UtilString.convertToJavaScriptString(rcBean.getValue3(),true));
                            output.append("\',\'");
                            output.append(rcBean.getValue2());
                            // Set selectbox option to selected (i.e. next type param is true)
                            output.append("\',true,true)\"");
                            firstTime = false;
                        } else {
                            // Add to new Array (selectbox option not selected)
                            output.append(",\n\"(\'");
                            output.append(UtilString.convertToJavaScriptString(rcBean.getValue3(),true));
                            output.append("\',\'");
                            // Set value (key)
                            output.append(rcBean.getValue2());
                            // Set selectbox option to unselected (i.e. next type param is false)
                            output.append("\')\"");
                            firstTime = false;
                        }
                    }
                }
            }
            // The OTHER entry and the closing of the array statement follow each driver's
            // children.
            if (other){
                output.append(",\n\"(\'OTHER\',");
                output.append("\'OTHER\')\"");  
            }
            output.append(");\n");
        }
        refCode = null;
        child_refCode = null;
        return output.toString();
        
    }

    /**
     * Builds one javascript array per reference code of parentType, holding the entries related to it,
     * with an optional default entry first.
     * @param orgId
     * @param arrayName
     * @param rtype
     * @param parentType
     * @param childType
     * @param defValue
     * @return
     */
    public String getJavaScriptChildArray(Integer orgId, String arrayName, String rtype, String parentType, String childType, String defValue) {
        StringBuffer output = new StringBuffer(8 * 1024);
        // The drivers are every cached code under "orgId|parentType|", all languages included, in
        // RefComparator order.
        ArrayList<RefCodeUtilBean> drivers = getCachedRefCodes(orgId + "|" + parentType + "|");
        // With defValue set, a stand-alone "<arrayName>_Array" holding only the default entry is
        // written before the per-driver arrays.
        if ( defValue != null ) {
            output.append("var ");
            output.append(arrayName);
            output.append("_Array = new Array(\"(\'");
            output.append(UtilString.convertToJavaScriptString(defValue,true));
            output.append("\', \'\', true, true)\");\n");
        }
        for ( int j=0; j < drivers.size(); j++ ) {
            RefCodeUtilBean driver = drivers.get(j);
            if (driver == null) {
                LOG.debug("Driving key has null object !");
            } else {
                output.append("var ");
                output.append(arrayName);
                output.append(driver.getValue2());
                output.append("_Array = new Array(");
                if ( defValue != null ) {
                    output.append("\"(\'");
                    output.append(UtilString.convertToJavaScriptString(defValue,true));
                    output.append("\', \'\', true, true)\"");
                }
                // Children come from the five-argument getOrgRltshpList: the English codes related
                // to this driver through rtype, parentType, the driver's Value2 and childType,
                // sorted.
                ArrayList<RefCodeUtilBean> children = getOrgRltshpList(orgId, rtype, parentType, driver.getValue2(), childType);
                for ( int i=0; i < children.size(); i++ ) {
                    RefCodeUtilBean child = children.get(i);
                    // A separator comes before every child except the first, when no default entry
                    // was written. With default "-" and children A and B this gives new
                    // Array("('-', '', true, true)",\n"('A label', 'A')",\n"('B label', 'B')").
                    // This form marks no child as selected, and it escapes both label and code.
                    if ( i > 0 || defValue != null ) {
                        output.append(",\n");
                    }
                    output.append("\"(\'");
                    output.append(UtilString.convertToJavaScriptString(child.getValue3(),true));
                    output.append("\', \'");
                    output.append(UtilString.convertToJavaScriptString(child.getValue2(),true));
                    output.append("\')\"");
                }
                output.append(");\n");
            }
        }
        return output.toString();
    }

	
	/**
	 * Update the specific subcache set identified.
	 * @param quickLink
	 * @param cacheType
	 * @throws Exception
	 */
	public synchronized void refreshCache(DBAction quickLink, CacheType cacheType) throws Exception {
	    // Wraps the single type in a list and goes through the two-argument form, so the cluster
	    // is notified as well.
	    ArrayList<CacheType> cacheTypes = new ArrayList<CacheType>();
	    cacheTypes.add(cacheType);
	    refreshCaches(quickLink,cacheTypes);
	}
	
	/**
	 * Update the specific subcache sets identified.
	 * @param cacheTypes
	 * @throws Exception
	 */
	public synchronized void refreshCaches(ArrayList<CacheType> cacheTypes) throws Exception {
	    // Passes a null connection, so each reload opens and closes its own.
	    refreshCaches(null,cacheTypes);
	}
	
	/**
	 * Update the reference code cache.
	 * @throws Exception
	 */
	public synchronized void refreshRefCodeCaches() throws Exception {
	    // A shortcut for reloading REFCODE alone, with its own connection and cluster
	    // notification.
	    refreshRefCodeCaches(null);
    }
	
	/**
     * Update the reference code cache.
     * @param quickLink
     * @throws Exception
     */
    public synchronized void refreshRefCodeCaches(DBAction quickLink) throws Exception {
        // Reloads ref codes on the caller's connection, if one is given, and notifies the cluster.
        ArrayList<CacheType> cacheTypes = new ArrayList<CacheType>();
        cacheTypes.add(CacheType.REFCODE);
        refreshCaches(quickLink,cacheTypes);
    }
    
    /**
     * Update the specific subcache sets identified and notify the cluster.
     * @param quickLink
     * @param cacheTypes
     * @throws Exception
     */
    public synchronized void refreshCaches(DBAction quickLink, ArrayList<CacheType> cacheTypes) throws Exception {
        // Propagation defaults to true here. The three-argument form with false reloads without
        // calling ClusterManagement.
        refreshCaches(quickLink, cacheTypes, true);
    }
    
	/**
	 * Update the specific subcache sets identified.
	 * A null or empty cache request raises an exception.
	 * @param quickLink
	 * @param cacheTypes
	 * @param propagateToCluster
	 * @throws Exception
	 */
	public synchronized void refreshCaches(DBAction quickLink, ArrayList<CacheType> cacheTypes, boolean propagateToCluster) throws Exception {
		// A null or empty list of types is an error, not a no-op.
		if (cacheTypes == null || cacheTypes.size() == 0 ) {
			String msg  = "OrgCache refresh requested but nominated Caches Null or empty";
			LOG.error(msg);
			throw new Exception(msg);
		} else {
    		// Types are reloaded in list order on the one connection. An exception from any reload
    		// stops the loop, skips the cluster notification and leaves colourMaps as it was.
    		for (CacheType cacheName:cacheTypes) {
    		    switch (cacheName) {
    		    case ADDRESS:   reloadAddresses(quickLink); break;
    		    case HIERARCHY: reloadHierarchies(quickLink); break;
    		    case NAME:      reloadOrgNames(quickLink); break;
    		    case PARAMETER: reloadConfigParameters(quickLink); break;
    		    case REFCODE:   reloadRefCodes(quickLink); break;
    		    case ROLEFN:    reloadRoleFunctions(quickLink); break;
    		    case ORGRELATIONSHIPS: reloadOrgRelationships(quickLink); break;
    		    default: break;
    		    }
    		}
    		if ( propagateToCluster ) {
        		// getInstance may return null; notification is then skipped.
        		ClusterManagement cm = ClusterManagement.getInstance();
        		if ( cm != null ) cm.notifyOrgRefernceCodeRefresh(cacheTypes);
    		}
    		// Cleared after every successful refresh, whichever types were reloaded, because
    		// colours are derived from refCodes.
    		colourMaps = null;
		}
	}
	
	// ////////////////////////////////////////////////////////////////
	//
	// Reference Data Relationship sets
	//
	// ////////////////////////////////////////////////////////////////
	
	/**
	 * Return the parent value (Value3) of the relationship for the owning Organisation RefType and primary reference value.
	 * @param orgId
	 * @param rtype
	 * @param value_1
	 * @return the parent value, or "" if none is found
	 */
    public String getParent(Integer orgId, String rtype, String value_1, String value_2) {
    	// Scans the relationships under "orgId|rtype|value_1|" and returns Value3 of the first
    	// whose Value5 equals value_2. filterByPrefix yields a HashMap, so if several entries
    	// match, which one wins is not defined. getAccessList calls it with PRIMARY, RPTCATEGORY
    	// and a subcategory code, and gets back that subcategory's category code.
    	String prefix = orgId + "|" + rtype + "|" +value_1 + "|";
    	Map<String,RefCodeUtilBean> filteredMap = filterByPrefix(refCodeRelationships, prefix);
    	for ( RefCodeUtilBean rcb : filteredMap.values() ) {
    		if ( rcb.getValue5().equals(value_2)) return rcb.getValue3();
    	}
    	return "";
    }
	
    /**
	 * Return the parent value (Value3) of the relationship for the owning Organisation RefType and primary reference value.
	 * @param orgId
	 * @param rtype
	 * @param value_1
	 * @return the parent value, or "" if none is found
	 */
    public String getParent(Integer orgId, String rtype, String value_1, String value_2, String rltnType) {
    	// Same scan as the four-argument form, but it matches Value4 against value_2 and Value5
    	// against rltnType before returning Value3.
    	String prefix = orgId + "|" + rtype + "|" +value_1 + "|";
    	Map<String,RefCodeUtilBean> filteredMap = filterByPrefix(refCodeRelationships, prefix);
    	for ( RefCodeUtilBean rcb : filteredMap.values() ) {
    		if ( rcb.getValue4().equals(value_2) && rcb.getValue5().equals(rltnType)) return rcb.getValue3();
    	}
    	return "";
    }
    
	public static Map<String, String> getOrgParms() {
		// Returns the live map of every organisation's parameters, keyed "orgId|CODE", defaults
		// included.
		return orgParms;
	}
	
	public Map<String, String> getOrgParms(Integer orgId) {
		// The prefix ends at |, so org 3 does not pick up org 31's keys. Example: for org 3 the
		// key "3|DATEFORMAT" comes back as "DATEFORMAT". The returned map is a new copy.
		String prefix = orgId + "|";
		int prefixLen = prefix.length();
		Map<String,String> filteredMap = new HashMap<String, String>();
	
		for ( String key : orgParms.keySet()) {
			if ( key.startsWith(prefix)) {
				filteredMap.put(key.substring(prefixLen), orgParms.get(key));
			}
		}
		return filteredMap;
	}

	/**
	 * Return the custom parameters of this organisation, keyed by parameter name.
	 * 
	 * @param orgId
	 * @return
	 */
	public Map<String, String> getCustomParms(Integer orgId) {
		Map<String,String> filteredMap = new HashMap<String, String>();

		// A null orgId returns an empty map before any scan.
		if( null == orgId ){
			return filteredMap;
		}
		
		String tokens[] = null;
	
		for ( String key : customParms.keySet()) {
			// Each key is split on |, and tokens[1] becomes the parameter name. Any further |
			// inside a name would be cut off at that point.
			tokens = key.split("\\|");
			if ( tokens[0].equals(orgId.toString())) {
				filteredMap.put(tokens[1], customParms.get(key));
			}
		}
		return filteredMap;
	}
	
	/**
	 * Returns list of predefined periods which are "available" for displays on
	 * filters, period mgmt screen.
	 * 
	 * @param orgId
	 * @param filterPeriodList
	 * @return
	 */
	public ArrayList<String> getActiveFilterPeriods(Integer orgId, Collection<String> filterPeriodList)	throws Exception {
		

	    	
    		// With no period availability loaded at all, every requested period is returned, as a
    		// copy.
    		if (filterPeriods == null || filterPeriods.size() == 0) {
    			// webapp filterPeriods not loaded so just return current list
    			return new ArrayList<String>(filterPeriodList);
    		}
    		
    		ArrayList<String> activeFilterPeriods = new ArrayList<String>();
    		
    		for(String periodName:filterPeriodList) {
    		    // A period is kept only when "orgId|periodName" holds exactly AVAILABLE; a missing
    		    // entry drops it. The result follows the order of filterPeriodList.
    		    if("AVAILABLE".equals(filterPeriods.get(orgId+"|"+periodName))) {
    			activeFilterPeriods.add(periodName);
    		    }
    		}
    
		
		return activeFilterPeriods;
	    }

	/**
	 * Each relationship under "orgId|rtype|rltnType|value_1|" is replaced by the English code at
	 * "orgId|Value4|Value5|EN", then the codes are sorted. Unlike the five-argument form, a
	 * missing English code leaves null in its slot instead of being dropped, so the result has one
	 * element per relationship found.
	 */
	public ArrayList<RefCodeUtilBean> getOrgRltshpList(Integer orgId, String rtype, String rltnType, String value_1) {
    	ArrayList<RefCodeUtilBean> list = getRefCodesWithPrefix(orgId + "|" + rtype + "|" + rltnType + "|" + value_1 + "|", refCodeRelationships);
    	// Look up the english refCode of each related entry, then sort them as they are otherwise in key order
    	String key = null;
    	RefCodeUtilBean refCode = null;
    	RefCodeUtilBean refCodeUtilBean = null;
    	RefCodeUtilBean[] newList = new RefCodeUtilBean[list.size()];
    	for ( int i=0; i < list.size(); i++ ) {
    		refCodeUtilBean = list.get(i);
    		key = orgId + "|" + refCodeUtilBean.getValue4() + "|" + refCodeUtilBean.getValue5() + "|" + "EN";
    		refCode = refCodes.get(key);
    	    newList[i] = refCode;
    	}
    	UtilArray.sortArray(newList,new RefComparator());
    	
    	ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>(list.size());
    	result.addAll(Arrays.asList(newList));
		return result;
	}
	
	  
	/**
	 * Finds relationships under "orgId|rtype|rltnType|value_1|value_2|"; each one's Value4 and
	 * Value5 name the type and code of the related entry. English codes that cannot be found are
	 * dropped. getCategoryAccess uses this with PRIMARY, RPTCATEGORY, a category code and
	 * RPTSUBCATEGORY to list that category's subcategories.
	 */
	public ArrayList<RefCodeUtilBean> getOrgRltshpList(Integer orgId, String rtype, String rltnType, String value_1, String value_2) {
    	ArrayList<RefCodeUtilBean> rcLists = getRefCodesWithPrefix(orgId + "|" + rtype+ "|" + rltnType + "|" + value_1 + "|" + value_2 + "|", refCodeRelationships);
        ArrayList<RefCodeUtilBean> return_array = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean rcut = null;
        RefCodeUtilBean en_rcut = null;
        String parent_key = null;
        TreeMap<String,RefCodeUtilBean> rcLookup = refCodes;
        for ( int i=0; i < rcLists.size(); i++ ) {
            rcut = rcLists.get(i);
            parent_key = orgId + "|"  + rcut.getValue4() + "|" + rcut.getValue5() + "|" + "EN";
            en_rcut = refCodes.get(parent_key);
            if(en_rcut != null){
            	return_array.add(en_rcut);
            }
        }
        // Sorting is needed because the prefix scan returns matches in no particular order.
        Collections.sort(return_array,new RefComparator());
        
        return return_array;
        
        
    }
	
	/**
	 * Uses the same matching as the five-argument getOrgRltshpList, but each English code is
	 * duplicated and given the relationship's weighting. sortOrder is set to that weighting, or to
	 * 0 when it is null. Copying leaves the shared cached bean unchanged, since one code can carry
	 * different weightings in different relationships. The sort then runs over these copies.
	 */
	public List<RefCodeUtilBean> getOrgRltshpListSortedByWeighting(Integer orgId, String rtype, String rltnType, String value_1, String value_2) {
	    List<RefCodeUtilBean> rcLists = getRefCodesWithPrefix(orgId + "|" + rtype+ "|" + rltnType + "|" + value_1 + "|" + value_2 + "|", refCodeRelationships);
        List<RefCodeUtilBean> return_array = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean rcut = null;
        RefCodeUtilBean en_rcut = null;
        String parent_key = null;
        TreeMap<String,RefCodeUtilBean> rcLookup = refCodes;
        for ( int i=0; i < rcLists.size(); i++ ) {
            rcut = rcLists.get(i);
            parent_key = orgId + "|"  + rcut.getValue4() + "|" + rcut.getValue5() + "|" + "EN";
            en_rcut = refCodes.get(parent_key);
            if(en_rcut != null) {
            	// set the weighting for this specific relationship, 
            	// if defined overwrite existing value of the reftype
            	RefCodeUtilBean copy = en_rcut.duplicate();
            	copy.setWeighting(rcut.getWeighting());
            	copy.setSortOrder(rcut.getWeighting() == null ? 0 : rcut.getWeighting().intValue());
            	return_array.add(copy);
            }
        }
        // note the weighting specified is on the rltshp, not the reftype entry
        Collections.sort(return_array, new RefComparator() );
        
        return return_array;
	}
	
	/**
     * An inverse version of getOrgRltshpList where the child parameter will be passed though containing the key value and type
     * and the parent will be the collected entity and its type.
     * @param orgId
     * @param childType
     * @param requiredParentType
     * @param childKeyValue
     * @param childKeyType
     * @return
     */
    public ArrayList<RefCodeUtilBean> getOrgRltshpListByChild(Integer orgId, String childType, String requiredParentType, String childKeyValue, String childKeyType) {
        ArrayList<RefCodeUtilBean> rcLists = new ArrayList<RefCodeUtilBean>(); 
        ArrayList<RefCodeUtilBean> return_array = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean rcut = null;
        RefCodeUtilBean refCode = null;
        // Scans every relationship key, across every organisation, for the suffix
        // "|childKeyValue|childKeyType". orgId is used only afterwards, to look up the English
        // codes.
        Iterator<String> i = refCodeRelationships.keySet().iterator();
        while ( i.hasNext() ) {
            // filter out the correct relationships from the multimap
            String key = i.next();
            if ( key.endsWith("|" + childKeyValue + "|" + childKeyType)) {
                rcut = refCodeRelationships.get(key);
                rcLists.add(rcut);
            }
        }
        for ( int j=0; j < rcLists.size(); j++ ) {
            rcut = rcLists.get(j);
            // Keeps the relationships whose Value2 equals requiredParentType and maps each one to
            // the English code at "orgId|Value4|Value5|EN", dropping any that are missing.
            if(rcut.getValue2().equals(requiredParentType)) {
                refCode = refCodes.get(orgId + "|"  + rcut.getValue4() + "|" + rcut.getValue5() + "|" + "EN");
                if(refCode != null){
                	return_array.add(refCode);
                }
            }
        }
        UtilArray.sortList(return_array,new RefComparator());
        rcut = null;
        refCode = null;
        
        return return_array;
    }
    
	public boolean findOrgRltshp(Integer orgId, String rtype, String parentRltnType, String childRltnType, String value_1, String value_2) {
    	// An exact six-part key test with no scan. For example, org 1, PRIMARY, RPTCATEGORY,
    	// RPTSUBCATEGORY, SALES and Q1 give "1|PRIMARY|RPTCATEGORY|RPTSUBCATEGORY|SALES|Q1".
    	String key = orgId + "|" + rtype + "|" + parentRltnType + "|" + childRltnType + "|" + value_1 + "|" + value_2;
    	return refCodeRelationships.containsKey(key);
	}
	
	/** Keep the entries of the child array whose parent, looked up with value_1 as the type,
	 * is the rtype value.
	 * @param orgId
	 * @param rtype
	 * @param value_1
	 * @param childArray
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getDitheredRltshpList(Integer orgId, String rtype, String value_1, ArrayList<RefCodeUtilBean> childArray) {
		RefCodeUtilBean dataEntry = null;
		// Works on a copy, so the caller's childArray is left unchanged.
		ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>(childArray);
		for (int i=result.size()-1;i>=0;i--) {
			dataEntry = result.get(i);
			// the child type is defaulted to PRIMARY
			String parent = getParent(orgId, "PRIMARY", value_1, dataEntry.getValue2());
			// Example: with rtype SALES and value_1 RPTCATEGORY, entry Q1 stays only if its
			// PRIMARY parent under RPTCATEGORY is SALES. An entry with no parent gets "" from
			// getParent, so it is removed unless rtype is "".
			if(!rtype.equals(parent)){
				result.remove(i);
			}
		}
		dataEntry = null;
		
		return result;
	}
	
	/**
	 * Get the LIST refCode beans, headed by a single entry with the given name and value.
     * @param orgId
     * @param rtype
     * @param name
     * @param value
     * @return
     */
    public ArrayList<RefCodeUtilBean> getOrgRefCodes(Integer orgId, String rtype, String name, String value) {
    	ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
    	// A null orgId returns an empty list, without even the leading entry.
    	if ( orgId == null ) return list;
    	// The leading entry uses name as its label and value as its code. For example, name "All"
    	// and value "" give an "All" choice with an empty code.
    	RefCodeUtilBean allCode = new RefCodeUtilBean();
		allCode.setValue1(rtype);
		allCode.setValue2(value);
		allCode.setValue3(name);
		list.add(allCode);
    	// Adds every language's entries under "orgId|rtype|", copied out of the shared cached
    	// list.
    	list.addAll(getCachedRefCodes(orgId + "|" + rtype + "|"));
    	return list;
    }
    
	/**
	 * Get an arraylist of all possible categories or subcategories that the user has read access to.
	 * @param sessionBean
	 * @param orgId
	 * @param type
	 * @param isPrimary
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getAccessList(SessionBean sessionBean, Integer orgId, String type, boolean isPrimary) {
		// Checks READ access.
		return getAccessList(sessionBean, orgId, type, isPrimary, "READ");
	}
	
	/**
	 * Get an arraylist of all possible categories or subcategories that the user has access to for the check function.
	 * @param sessionBean
	 * @param orgId
	 * @param type
	 * @param isPrimary
	 * @param checkFunction
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getAccessList(SessionBean sessionBean, Integer orgId, String type, boolean isPrimary, String checkFunction) {
		// No session means no access, so an empty list is returned.
		if ( sessionBean == null ) return new ArrayList<RefCodeUtilBean>();
		ArrayList<RefCodeUtilBean> result = null;
		RefCodeUtilBean rcBean = null;
		String primKey = null;
		String subKey = null;
		// Only type REPORT is handled; any other type gets an empty list.
		if ( "REPORT".equals(type) ) {
			String catType = isPrimary ? "RPTCATEGORY" : "RPTSUBCATEGORY";
			String secLookupType = "RPTCATEGORY";
			// getOrgRefCodes returns a fresh, English-only list, so removing items below does not
			// touch any cache.
			result = getOrgRefCodes(orgId,catType);
			String parKey = null;
			String chdKey = null;
			rcBean = null;
			for (int i=result.size()-1;i>=0;i--) {
				rcBean = result.get(i);
				// A category is checked as the pair (category, INDEX). A subcategory is checked as
				// (its parent category, itself), with the parent found through the PRIMARY
				// relationship from RPTCATEGORY.
				if ( isPrimary ) {
					primKey = rcBean.getValue2();
					subKey = "INDEX";
				} else {
					primKey = getParent(orgId, "PRIMARY", secLookupType, rcBean.getValue2());
					subKey = rcBean.getValue2();
				}
				// The loop runs backward, so removing by index does not skip the next entry.
				if ( !sessionBean.hasKBAccess( orgId, "REPORT", primKey, subKey, checkFunction ) ) result.remove(i);
			}
		} else {
			result =  new ArrayList<RefCodeUtilBean>();
		}
		return result;
	}
	
	/**
	 * Removes from the categories those without any sub category the user can update,
	 * and returns the remaining ones.
	 * @param sessionBean
	 * @param orgId
	 * @param type
	 * @param checkCategories
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getCategoryAccess(SessionBean sessionBean, Integer orgId, String type, ArrayList<RefCodeUtilBean> checkCategories, String checkFunction, boolean discardEmpties) {
		// The caller's checkCategories list is edited in place. A category is removed when it has
		// no linked subcategory the user may update; the survivors are then copied into the
		// result.
		ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>();
		if ( sessionBean == null ) return result;
		try {
			// Goes through getInstance. If the cache is not instantiated, the exception is logged
			// and an empty list is returned.
			OrgCache oc = OrgCache.getInstance();
			String parKey = null;
			String chdKey = null;
			ArrayList<RefCodeUtilBean> checkLinked = null;
			RefCodeUtilBean categoryBean = null;
			RefCodeUtilBean linkedBean = null;
			for (int i=checkCategories.size()-1;i>=0;i--) {
				categoryBean = checkCategories.get(i);
				parKey = categoryBean.getValue2();
				// The subcategories linked to this category through PRIMARY, RPTCATEGORY and
				// RPTSUBCATEGORY, returned as a fresh list that can be shrunk without touching the
				// cache.
				checkLinked = oc.getOrgRltshpList(orgId, "PRIMARY","RPTCATEGORY", parKey, "RPTSUBCATEGORY");
				for (int j=checkLinked.size()-1;j>=0;j--) {
					linkedBean = checkLinked.get(j);
					chdKey = linkedBean.getValue2();
					// Each subcategory is checked for UPDATE access under its category.
					if ( !sessionBean.hasKBAccess( orgId, "REPORT", parKey, chdKey, "UPDATE" ) ) checkLinked.remove(j);
				}
				if ( checkLinked.size() == 0 ) checkCategories.remove(i);
			}
			result.addAll(checkCategories);
		} catch (Exception e) {
			LOG.error( "Exception raised: \n" + e );
		}
		return result;
	}
	
	
	/**
	 * Return the complete list of LIST refCode beans as a Javascript array statement.
	 * @param orgId
	 * @param refCodeObject
	 * @param rtype
	 * @return
	 */
	public String getJavaScriptArray(Integer orgId, Object refCodeObject, String rtype, String defValue, boolean addNullItem, boolean other ) {
	    StringBuffer output = new StringBuffer(8 * 1024);
	    ArrayList<RefCodeUtilBean> refCodeList = null;
	    Object refCode = null;
	    boolean firstTime = true;
	    // A String argument is a ref code type, resolved through getRefCodes: cached, all
	    // languages, no extra items. An ArrayList is used as given. Anything else, null included,
	    // gives an empty array and an error log.
	    if ( refCodeObject instanceof String ) {
	    	refCodeList = getRefCodes(orgId, (String) refCodeObject, false, false);
	    } else if ( refCodeObject instanceof ArrayList) {
	    	// Unchecked cast: the list's elements must be RefCodeUtilBean or null, or the cast
	    	// inside the loop fails.
	    	refCodeList = (ArrayList<RefCodeUtilBean>) refCodeObject;
	    } else {
	    	LOG.error("Object passed was not a String or Arraylist");
	        output.append("var ");
	        output.append(rtype);
	        output.append("_Array = new Array(\"\");");
	        return output.toString();
	    }

    	output.append("var ");
    	output.append(rtype);

	    if (refCodeList.size()==0) {
	        output.append("_Array = new Array(\"\");");
	        return output.toString();
	    }

	    // Same layout as getJavaScriptRoles: an optional default entry selected first, otherwise
	    // the first non-null bean is selected, and every later bean is written as an unselected
	    // entry.
	    output.append("_Array =  new Array(\"(\'");
		if ( defValue != null ) {
			output.append(defValue);
			output.append("\',\'\',true,true)\"");
		}

	    for ( int j=0; j < refCodeList.size(); j++ ) {
	        refCode = refCodeList.get(j);
	        if (refCode == null) {
	            LOG.debug("Child key has null object !");
	        } else {
	            if ( firstTime && defValue == null ) { // Check to see if this is the first entry. If so, mark it as selected '',true,true for the select box.
	                // Set selected in it
	                // Add to new Array
	                output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
	                output.append("\',\'");
	                // Set value (key)
	                output.append(((RefCodeUtilBean) refCode).getValue2());
	                // Set selectbox option to selected (i.e. next type param is true)
	                output.append("\',true,true)\"");
	                firstTime = false;
	            } else {
	                // Add to new Array (selectbox option not selected)
	                output.append(",\n\"(\'");
	                output.append(UtilString.convertToJavaScriptString(((RefCodeUtilBean) refCode).getValue3(),true));
	                output.append("\',\'");
	                // Set value (key)
	                output.append(((RefCodeUtilBean) refCode).getValue2());
	                // Set selectbox option to unselected (i.e. next type param is false)
	                output.append("\')\"");
	            }
	        }
	    }
    	// Adds an unselected OTHER entry whose label and code are both OTHER.
    	if(other){
	    	output.append(",\n\"(\'OTHER\',");
	    	output.append("\'OTHER\')\"");
	    }
	    output.append(");\n");
	    return output.toString();
	}
	
	/**
	 * Return the complete list of LIST refCode beans of the given type, taken from the
	 * cached list for that type, optionally with a leading empty item and a trailing "Other" item.
	 * @param orgId
	 * @param rtype
	 * @return
	 */
	public ArrayList<RefCodeUtilBean> getRefCodes(Integer orgId, String rtype, boolean addNullItem, boolean other ) {
	    // The cached list is copied, so adding the "- - -" and "Other" items never changes the
	    // shared cache.
	    ArrayList<RefCodeUtilBean> refCodeList = getCachedRefCodes(orgId + "|" + rtype + "|");
	    ArrayList<RefCodeUtilBean> result = new ArrayList<RefCodeUtilBean>(refCodeList.size());
	    if ( addNullItem ) {
    	    RefCodeUtilBean allCode = new RefCodeUtilBean();
    		allCode.setValue1(rtype);
    		allCode.setValue2("");
    		allCode.setValue3("- - -");
    		result.add(allCode);
	    }
	    
    	result.addAll(refCodeList);
    	if ( other ) {
    		RefCodeUtilBean allCode = new RefCodeUtilBean();
    		allCode.setValue1(rtype);
    		allCode.setValue2("OTHER");
    		allCode.setValue3("Other");
    		result.add(allCode);
    	}

	    return result;
	}
	
	/**
	 * For the instance information report the number of cached entries.
	 */
	@Override
	public String toString() { 
	    // The counts come from the current maps, so the cache must have been loaded first.
	    return "OC Instantiated, Contains " + refCodes.size() + " OrgRefCodes, " + orgParms.size() + " OrgParameters, " + orgNames.size() + " Organisation data records";
	}

	/**
	 * Return a subset of the map, where the keyname starts with the key string.
	 * 
	 * @param map
	 * @param keyString
	 * @return a HashMap
	 */
	private <K,V> Map<K,V> filterByPrefix(Map<K, V> map, String keyString) {
		// Walks every key of the map, so each call is a full scan even when the map is a TreeMap;
		// keys are compared through toString. The result is a new HashMap holding the same value
		// objects, with no key order, which is why callers sort the values afterwards. Null keys
		// are skipped.
		@SuppressWarnings("unchecked")
		Iterator<K> i = map.keySet().iterator();
		K key = null;
		Map<K,V> result = new HashMap<K,V>();
		while ( i.hasNext() ) {
			key = i.next();
			if ( key != null && key.toString().startsWith(keyString)) {
				result.put(key, map.get(key));
			}
		}
		return result;
	}
	
	/**
	 * Return the Application Name
	 */
	public String getAppName() {
		// Read from the APPNAME parameter of Const.UNO. A missing or blank value gives the
		// built-in default name.
		String appName = getOrgParm(Const.UNO,"APPNAME");
        if ( appName == null || appName.trim().length() == 0 ) appName = "BI Portal";
		return appName;
	}
	/**
	 * Determine if the application has been rebranded in this image
	 */
	public boolean isRebranded() {
		// Rebranded means APPNAME resolves to anything other than the built-in default name.
		return ! "BI Portal".equals(getAppName());
	}
	/**
	 * Return the marketplace URL
	 */
	public String getMarketplaceURL() {
	    // There is no marketplace link once the application is rebranded.
	    return isRebranded() ? null : "http://www.vendor.example/marketplace";
	}	
	/**
	 * Return the forum Link
	 */
	public String getForumLink() {
		// When rebranded, the link comes from the FORUMLINK parameter, which may be null if it is
		// not set.
		return isRebranded() ? getOrgParm(Const.UNO,"FORUMLINK") : "http://community.vendor.example/";
	}
	
    /**
     * Return the wikiLink
     */
    public String getWikiLink() {
    	// When rebranded, the link comes from the WIKILINK parameter, which may be null if it is
    	// not set.
    	return isRebranded() ? getOrgParm(Const.UNO,"WIKILINK") : "http://wiki.vendor.example/";
    }
    
	public boolean isClientOrgsEnabled() {
		// The comparison is case-sensitive: only the exact text YES enables client organisations.
		// The parameter is always read for Const.UNO.
		return "YES".equals(getOrgParm(Const.UNO, "CLIENTORGS"));
	}
	
	/**
	 * Static form of isClientOrgsEnabled, returns false if the cache is not available.
	 * @return
	 */
	public static boolean isClientOrgsEnabledStatic() {
		try {
			// Any failure, including a cache not yet instantiated, is printed and treated as
			// disabled.
			return getInstance().isClientOrgsEnabled();
		} catch ( Exception e ) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Synchronized on the instance, like refreshCaches, so a reset of colourMaps cannot land in
	 * the middle of a lazy build. The inner map returned is the live per-type map, created empty
	 * if the type has no colours. Example: type STATUS with label "Open" coloured red gives
	 * {open=red}.
	 */
	public synchronized Map<String,String> getRefCodeColours( Integer orgId, String rcUtilType ) {
		ensureColourMap(orgId);
		return colourMaps.get(orgId).getColourMapForRefCode(rcUtilType);
	}
	
	/**
	 * Generate a map containing all the colours for all the reference codes for this organisation
	 * The design of these items is to avoiding having to search through the whole table for each call.
	 * @param orgId
	 * @return
	 */
	public synchronized Map<String,String> getRefCodeColours( Integer orgId ) {
		ensureColourMap(orgId);
		// Merges all types into one new map keyed by lower-case label. When two types share a
		// label, HashMap iteration order decides which colour is kept.
		return colourMaps.get(orgId).getAllColoursAsMap();
	}
	
	/**
	 * Builds this organisation's colour map once and keeps it until refreshCaches clears
	 * colourMaps.
	 */
	private void ensureColourMap(Integer orgId) {
		if (colourMaps == null) colourMaps = new HashMap<Integer, RefCodeColourMap>();
		if (colourMaps.get(orgId) == null) {
			// required to generate table
			RefCodeColourMap map = new RefCodeColourMap();
			TreeMap<String,RefCodeUtilBean>rcLookup = refCodes;
			String val_1 = null;
			String val_3 = null;
			String colour = null;
			Integer cacheOrgId = null;
			String[] split = null;
			RefCodeUtilBean rcBean = null;
			// Scans every ref code of every organisation to pick out this organisation's coloured
			// entries.
			for (String key:rcLookup.keySet()) {
				rcBean = rcLookup.get(key);
				split = key.split("\\|");
				cacheOrgId = null;
				// The organisation id is parsed from the first |-separated part of the key; for
				// example, "5|STATUS|OPEN|EN" gives 5. A non-numeric first part throws
				// NumberFormatException.
				if ( split.length > 0 ) cacheOrgId = Integer.parseInt(split[0]);
				if ( rcBean.getColour() != null && cacheOrgId != null && cacheOrgId.equals(orgId)) {
					val_1 = rcBean.getValue1();
					// Labels are lower-cased, so lookups must use lower case. Value3 must be
					// non-null wherever a colour is set. Every language is included, so translated
					// labels get entries too.
					val_3 = rcBean.getValue3().toLowerCase();
					colour = rcBean.getColour();
					map.addColourValue(val_1, val_3, colour);
				}
			}
			colourMaps.put(orgId, map);
		}
	}
		
	/**
	 * We need an object structured map to store the colours for this organisation so generate an internal class
	 *
	 */
	public static class RefCodeColourMap {
		/**
		 * Two-level map: from ref code type (Value1) to lower-case label to colour.
		 */
		private Map<String,Map<String,String>>colourMaps = null;

		public RefCodeColourMap() {
			colourMaps = new HashMap<String, Map<String,String>>();
		}
		
		public Map<String,String> getColourMapForRefCode(String refCodeType) {
			if (colourMaps == null) colourMaps = new HashMap<String, Map<String,String>>();
			// Creates and stores an empty map for an unknown type, so repeated calls for that type
			// return the same object, and a caller's changes reach the cache.
			if (colourMaps.get(refCodeType) == null) colourMaps.put(refCodeType, new HashMap<String, String>());
			return colourMaps.get(refCodeType);
		}
		
		public Map<String,String> getAllColoursAsMap() {
			Map<String,String> map = new HashMap<String, String>();
			for (String refCodeType:colourMaps.keySet()) {
				map.putAll(colourMaps.get(refCodeType));
			}
			return map;
		}
		
		public void addColourValue( String refCodeType, String refCodeLabel, String colour) {
			if (colourMaps == null) colourMaps = new HashMap<String, Map<String,String>>();
			if (colourMaps.get(refCodeType) == null) colourMaps.put(refCodeType, new HashMap<String, String>());
			// A repeated label within a type overwrites the earlier colour, so the entry later in
			// refCodes key order wins.
			colourMaps.get(refCodeType).put(refCodeLabel, colour);
		}
	}

    /**
     * Return the standard external domain or url set in Organisation Configuration for this instance,
     * trimmed and without a trailing /
     */
	public String getExternalURL(Integer orgId) {		
		// A missing value gives "". The value is trimmed, then one trailing slash is removed: "
		// host/app/ " becomes "host/app", while "host//" becomes "host/".
		String eExtURL = getOrgParm(orgId, "EXTERNALURL");
		if ( eExtURL == null ) eExtURL = "";
		eExtURL = eExtURL.trim();
		if ( eExtURL.length() > 0 && eExtURL.endsWith("/")) eExtURL = eExtURL.substring(0, eExtURL.length() - 1 );
		
		return eExtURL;
	}
	
	/**
	 * This method verifies if a relationship exists between the parent and the child organisation.
	 * @param parentOrgId, the id of the parent organisation
	 * @param childOrgId, the id of the organisation to check 
	 * @return <code>true</code>, if the relationship exists, <code>false</code> otherwise
	 */
	public boolean isOrgRelationshipValid(Integer parentOrgId, Integer childOrgId) {
		if (parentOrgId == null || childOrgId == null) return false;
		// The key is directed, "parent|child", so swapping the arguments tests a different
		// relationship. ORGHIRCHY and CUSTOMER links both count.
		return orgRelationships.keySet().contains(parentOrgId+"|"+childOrgId);
	}
	
	/**
	 * This method returns the primary organisation associated with an organisation.
	 * @param orgId, the id of the organisation 
	 * @return the primary organisation, null, if no association can be found. 
	 */
	public Integer getPrimaryOrg(Integer orgId) {
		if(orgId==null) return null;
		// Walks a copy of the values in HashMap order and returns at the first match. A CUSTOMER
		// link with orgId as child gives that link's parent; an ORGHIRCHY link with orgId as
		// parent gives orgId itself. Example: if org 7 is a CUSTOMER child of org 1, asking for 7
		// gives 1.
		ArrayList<IpRltshpBean> currentCustomers = new ArrayList<IpRltshpBean>(orgRelationships.values());
		for (IpRltshpBean customer:currentCustomers) {
			// getIpChild and getIpParent are non-null here, because reloadOrgRelationships skipped
			// entries missing either end.
			if (customer.getIpChild().equals(orgId) && "CUSTOMER".equals(customer.getRltshpTypeCode()) ) return customer.getIpParent();
			
			if (customer.getIpParent().equals(orgId) && "ORGHIRCHY".equals(customer.getRltshpTypeCode()) ) return orgId;
		}
		return null;
	}
	
	/**
	 * This method retrieves the internal reference id employed in that particular relationship. 
	 * @param primaryOrgId, the id of the primary organisation in the association
	 * @param clientOrgId, the id of the client organisation in the association
	 * @return the internal reference id, null, if there was no association 
	 */
	public String getInternalReferenceId(Integer primaryOrgId,Integer clientOrgId) {
		if(primaryOrgId==null || clientOrgId==null) return null;
		// The key is directed, with the primary organisation first, matching how
		// reloadOrgRelationships stored parent before child.
		String key = primaryOrgId+ "|"+clientOrgId;
		return internalReferenceIds.get(key);
	}
	
	
    /**
     * This method retrieves the target organisation for a particular internal reference id 
     * @param refId, the internal reference id
     * @return the target organisation id, null, if the internal reference id does not refer to a valid target organisation. 
     */
	public Integer getOrgForInternalReferenceId(String refId) {
		// Unknown ids, and ids no relationship carried, return null.
		return orgByInternalReferenceId.get(refId);
	}
	
	/**
	 * Uses the DECIMALSEPARATOR organisation parameter, "." by default
	 * @return
	 */
	public String getOrgDecimalSeparator( Integer orgId ) {
		   
	    // Property from Organisation Configuration
        String val_3 = null;
        // Reads through the static instance field, so the cache must have been initialised. A null
        // orgId, or a missing or empty parameter, gives ".".
        if ( orgId != null ) {
            val_3 = instance.getOrgParm(orgId,"DECIMALSEPARATOR"); 
        }

        if ( UtilString.isNullOrEmpty(val_3)) {
        	val_3 = ".";
        }
        
		return val_3;
	}
	
	public String getOrgThousandSeparator( Integer orgId ) {
	    
	    // Property from Organisation Configuration
        String val_3 = null;
        // Same pattern as the decimal separator, with "," as the fallback.
        if ( orgId != null ) {
            val_3 = instance.getOrgParm(orgId,"THOUSANDSEPARATOR"); 
        }

        if ( UtilString.isNullOrEmpty(val_3)){
        	val_3 = ",";
        }
		return val_3;
	}
	
	/**
	 * When dfs is given, it is changed in place and returned; otherwise a new DecimalFormatSymbols
	 * for the default locale is built. Only the first character of each separator parameter is
	 * used. For example, DECIMALSEPARATOR "," with THOUSANDSEPARATOR "." makes a grouping pattern
	 * show 1234.5 as 1.234,5.
	 */
	public DecimalFormatSymbols getOrgDecimalFormatSymbols( DecimalFormatSymbols dfs, Integer orgId ){
		// If dfs not set. then create a default one 
		DecimalFormatSymbols dfs2 = dfs;
		if(dfs == null){
			dfs2 = new DecimalFormatSymbols();
		}

		String decimalSeparatorString = instance.getOrgDecimalSeparator(orgId);
		String thousandSeparatorString = instance.getOrgThousandSeparator(orgId);
		
        // charAt(0) always has a character to read, because both getters replace empty values with
        // a default.
        dfs2.setDecimalSeparator(decimalSeparatorString.charAt(0));
        dfs2.setGroupingSeparator(thousandSeparatorString.charAt(0));
		
        return dfs2;
	}
	
    /**
     * Return the numbers of days to store archived stats event data
     * @param orgId - organisation to query
     * @return Integer - number of days to keep data
     */
    public Integer getStatsEventCacheDayCount(Integer orgId) {
        try {
            // TryParse receives Const.STARTS_EVENT_TABLE_DEFAULT as its fallback. Any exception is
            // printed and gives null, so callers must handle a null count.
            return UtilInteger.TryParse(instance.getOrgParm(orgId, "ADMIN_CONSOLE_STATS_EVENT_TABLE_LIMIT"), Const.STARTS_EVENT_TABLE_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Return the numbers of days to store archived broadcast event data
     * @param orgId - organisation to query
     * @return Integer - number of days to keep data
     */
    public Integer getBroadcastEventCacheDayCount(Integer orgId) {
        try {
            // Same pattern as the stats count, with Const.BROADCAST_EVENT_TABLE_DEFAULT as the
            // fallback and null on any exception.
            return UtilInteger.TryParse(instance.getOrgParm(orgId, "REPORT_BROADCAST_EVENT_TABLE_LIMIT"), Const.BROADCAST_EVENT_TABLE_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
