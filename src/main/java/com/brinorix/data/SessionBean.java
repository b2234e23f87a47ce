/*
 * Keeps the per-user state that actions and pages consult to decide what to show and what to
 * allow. Logon code fills in the person, the organisation, the role and the language through plain
 * setters. The role's function list then backs hasFunction, and the content access map backs
 * hasKBAccess. Time zone and date formatting combine the person's settings with the
 * organisation's. One ActionErrors instance lives as long as the bean and collects messages for
 * the user.
 */
package com.brinorix.data;

import com.brinorix.util.DSTCache;
import com.brinorix.util.LanguageInfo;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.struts.action.ActionErrors;

/**
 * What the application keeps about a user's session; it is stored in the HTTP session under the
 * attribute name "SessionData". It holds the person, the organisation logged on to, the role in
 * use, the organisation people searches run in, the language settings and the user's access
 * levels to report content.
 */
public class SessionBean implements LanguageInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private boolean loggedOn;
	private PersonBean prsnBean;
	private StaffMemberRoleBean currRole;
	private OrganisationBean orgBean;
	private OrganisationBean subOrg;
	private Integer personSearchIpOrg;
	private boolean multiLanguage;
	private String preferredLanguage;
	/** Access level (READ, UPDATE or DELETE) per "ipOrg|contentTypeCode|contentCode" of REPORT content. */
	private Map<String, String> contentAccessMap;
	/** Messages for the next page shown to the user, such as why the logon was lost. */
	private final ActionErrors errors = new ActionErrors();

	public SessionBean() {
	}

	/**
	 * Always returns the same final instance, so whatever one caller adds is seen by every later
	 * caller.
	 */
	public ActionErrors getErrors() {
		return errors;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isLoggedOn() {
		return loggedOn;
	}

	public void setLoggedOn(boolean loggedOn) {
		this.loggedOn = loggedOn;
	}

	public PersonBean getPrsnBean() {
		return prsnBean;
	}

	public void setPrsnBean(PersonBean prsnBean) {
		this.prsnBean = prsnBean;
	}

	public StaffMemberRoleBean getCurrRole() {
		return currRole;
	}

	public void setCurrRole(StaffMemberRoleBean currRole) {
		this.currRole = currRole;
	}

	public OrganisationBean getOrgBean() {
		return orgBean;
	}

	public void setOrgBean(OrganisationBean orgBean) {
		this.orgBean = orgBean;
	}

	public OrganisationBean getSubOrg() {
		return subOrg;
	}

	public void setSubOrg(OrganisationBean subOrg) {
		this.subOrg = subOrg;
	}

	public Integer getPersonSearchIpOrg() {
		return personSearchIpOrg;
	}

	public void setPersonSearchIpOrg(Integer personSearchIpOrg) {
		this.personSearchIpOrg = personSearchIpOrg;
	}

	public boolean isMultiLanguage() {
		return multiLanguage;
	}

	public void setMultiLanguage(boolean multiLanguage) {
		this.multiLanguage = multiLanguage;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	/**
	 * The preferred language as a Locale ("FR_CA" gives fr_CA), or null when none is set.
	 */
	public Locale getPreferredLanguageLocale() {
		return UtilString.generateLocaleFromString(preferredLanguage);
	}

	/**
	 * The map is stored as given, not copied, so later changes the caller makes to it show up in
	 * hasKBAccess.
	 */
	public void setContentAccessMap(Map<String, String> contentAccessMap) {
		this.contentAccessMap = contentAccessMap;
	}

	/**
	 * Tells whether the user may perform accessFunction (READ, UPDATE or DELETE) on the content
	 * of the given entity whose type and code are contentTypeCode and contentCode in organisation
	 * ipOrg. Report categories use the category as type and INDEX or the sub category as code.
	 * The access level granted must be at least the one asked for: DELETE covers UPDATE and READ,
	 * UPDATE covers READ. Only REPORT content carries access levels.
	 */
	public boolean hasKBAccess(Integer ipOrg, String contentEntityCode, String contentTypeCode,
			String contentCode, String accessFunction) {
		// With no map, or for any entity other than REPORT, access is refused whatever level is
		// asked for.
		if (contentAccessMap == null || !"REPORT".equals(contentEntityCode)) return false;
		// With ipOrg 12, type "SALES" and code "INDEX", the key is "12|SALES|INDEX". Concatenation
		// turns a null ipOrg into "null|...".
		String granted = contentAccessMap.get(ipOrg + "|" + contentTypeCode + "|" + contentCode);
		int wanted = accessRank(accessFunction);
		// The ranks are READ 1, UPDATE 2 and DELETE 3. For example, granted UPDATE (2) with READ
		// (1) asked gives true, and with DELETE (3) asked gives false. The wanted > 0 test refuses
		// an unknown or null request. Without it, a missing entry (rank 0) would pass, since 0 >=
		// 0.
		return wanted > 0 && accessRank(granted) >= wanted;
	}

	/**
	 * Matching is exact and case-sensitive, so "read" ranks 0.
	 */
	private static int accessRank(String accessLevelCode) {
		if ("READ".equals(accessLevelCode)) return 1;
		if ("UPDATE".equals(accessLevelCode)) return 2;
		if ("DELETE".equals(accessLevelCode)) return 3;
		return 0;
	}

	/**
	 * Tells whether the current role has the function functionCode, with any right.
	 */
	public boolean hasFunction(String functionCode) {
		// With no role, or a role whose function list has not been set, the user has no function.
		if (currRole != null && currRole.getFunctions() != null) {
			for (AccessClassListBean function : currRole.getFunctions()) {
				// Each entry's code is dereferenced, so an entry with a null code throws. A null
				// functionCode never matches.
				if (function.getFunctionCode().equals(functionCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The time zone of the user: the person's own, else the organisation's.
	 */
	public String getUserLocalTimeZoneCode() {
		// An empty zone string on the person counts as none. The organisation's zone is returned
		// as it stands, even if it is empty.
		if (prsnBean != null && !UtilString.isNullOrEmpty(prsnBean.getLocalTimeZoneCode())) {
			return prsnBean.getLocalTimeZoneCode();
		}
		return (orgBean == null) ? null : orgBean.getLocalTimeZoneCode();
	}

	/**
	 * A formatter of dates with the given patterns of day, month and year (e.g. "d", "M", "yyyy"),
	 * joined by "/" in the date order of the organisation's DATEFORMAT parameter (MDY, YMD, else
	 * DMY), in the person's time zone (the default zone when the person has none).
	 */
	public SimpleDateFormat makeDateFormatter(String day, String month, String year) {
		String dateOrder = null;
		try {
			// Any exception from the org cache is swallowed and leaves dateOrder null, so the
			// formatter is still built with the default order.
			dateOrder = (orgBean == null) ? null : OrgCache.getInstance().getOrgParm(orgBean.getIpOrg(), "DATEFORMAT");
		} catch (Exception e) {
		}
		SimpleDateFormat formatter = UtilString.makeFormatter(day, month, year, dateOrder, "", "/");
		// Only the person's zone is used here. Unlike getUserLocalTimeZoneCode, this method does
		// not fall back to the organisation's zone. A null id from DSTCache leaves the JVM default
		// zone in place.
		String zone = (prsnBean == null) ? null : DSTCache.getJavaTimeZoneID(prsnBean.getLocalTimeZoneCode());
		if (zone != null) {
			// TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad id gives
			// GMT rather than an error.
			formatter.setTimeZone(TimeZone.getTimeZone(zone));
		}
		return formatter;
	}
}
