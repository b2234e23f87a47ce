/*
 * Carries one storyboard row, unchanged after construction: its id, the version its slides hang
 * off, its organisation and its name.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the Storyboard table: a storyboard of an organisation. Its slides are kept under its
 * VersionId (Slide.StoryboardId holds it).
 */
public class StoryboardBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private final Integer storyboardId;
	/**
	 * The value Slide.StoryboardId holds; slides are matched on this, not on storyboardId.
	 */
	private final Integer versionId;
	private final Integer ipOrg;
	private final String storyboardName;

	public StoryboardBean(Integer storyboardId, Integer versionId, Integer ipOrg, String storyboardName) {
		this.storyboardId = storyboardId;
		this.versionId = versionId;
		this.ipOrg = ipOrg;
		this.storyboardName = storyboardName;
	}

	public Integer getStoryboardId() {
		return storyboardId;
	}

	public Integer getVersionId() {
		return versionId;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getStoryboardName() {
		return storyboardName;
	}

	public Object getPrimaryKey() {
		// The storyboard id, not the version id that slides refer to.
		return storyboardId;
	}
}
