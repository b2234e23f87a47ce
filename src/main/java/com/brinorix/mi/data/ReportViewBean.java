/*
 * Holds one report view row: the organisation and source it belongs to, its description, category,
 * name, type, publish identity and cache status. The five-argument constructor sets the
 * identifying columns only; the rest arrive through setters that report changes to the inherited
 * fieldChanged. duplicate builds an independent copy from the constructor plus the remaining
 * fields and carries the change state across, so a copy can be edited while the cached bean stays
 * as it was.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportView table: a view of a data source (SourceId) that reports are
 * built on. CategoryCode is its VIEWCATEGORY code, whose FIELDCATEGORY codes group its fields.
 */
public class ReportViewBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer viewId;
	private Integer ipOrg;
	private Integer sourceId;
	private String viewDescription;
	private String categoryCode;
	private String viewName;
	private String viewTypeCode;
	private String publishUUID;
	private String cacheStatusCode;

	public ReportViewBean() {
	}

	/**
	 * Sets only these five columns directly; viewName, viewTypeCode, publishUUID and
	 * cacheStatusCode stay null, and no fieldChanged call is made.
	 */
	public ReportViewBean(Integer viewId, Integer ipOrg, Integer sourceId, String viewDescription,
			String categoryCode) {
		this.viewId = viewId;
		this.ipOrg = ipOrg;
		this.sourceId = sourceId;
		this.viewDescription = viewDescription;
		this.categoryCode = categoryCode;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		fieldChanged(this.viewId, viewId);
		this.viewId = viewId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		fieldChanged(this.sourceId, sourceId);
		this.sourceId = sourceId;
	}

	public String getViewDescription() {
		return viewDescription;
	}

	public void setViewDescription(String viewDescription) {
		fieldChanged(this.viewDescription, viewDescription);
		this.viewDescription = viewDescription;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		fieldChanged(this.categoryCode, categoryCode);
		this.categoryCode = categoryCode;
	}

	/** The name of the view; for a third-party source, the dataset it reads */
	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		fieldChanged(this.viewName, viewName);
		this.viewName = viewName;
	}

	/** e.g. COMPOSITE for a view joining other views, REPORT for a view on another report */
	public String getViewTypeCode() {
		return viewTypeCode;
	}

	public void setViewTypeCode(String viewTypeCode) {
		fieldChanged(this.viewTypeCode, viewTypeCode);
		this.viewTypeCode = viewTypeCode;
	}

	/** The view's identity across installations, which its translations are kept under */
	public String getPublishUUID() {
		return publishUUID;
	}

	public void setPublishUUID(String publishUUID) {
		fieldChanged(this.publishUUID, publishUUID);
		this.publishUUID = publishUUID;
	}

	/** null when the view's data is not kept in a cache; CACHED when it is, POPULATED once the cache holds the data */
	public String getCacheStatusCode() {
		return cacheStatusCode;
	}

	public void setCacheStatusCode(String cacheStatusCode) {
		fieldChanged(this.cacheStatusCode, cacheStatusCode);
		this.cacheStatusCode = cacheStatusCode;
	}

	public Object getPrimaryKey() {
		return viewId;
	}

	/**
	 * Returns a copy of this bean, so that the copy can be changed without changing a cached bean.
	 */
	public ReportViewBean duplicate() {
		// All fields are Integer or String, which are immutable, so sharing them between the
		// original and the copy is enough for an independent copy.
		ReportViewBean copy = new ReportViewBean(viewId, ipOrg, sourceId, viewDescription, categoryCode);
		// Assigned directly rather than through setters, so copying makes no fieldChanged calls on
		// the copy.
		copy.viewName = viewName;
		copy.viewTypeCode = viewTypeCode;
		copy.publishUUID = publishUUID;
		copy.cacheStatusCode = cacheStatusCode;
		// Done last so the copy reports the same change state as the original rather than the
		// state a freshly constructed bean has.
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}
}
