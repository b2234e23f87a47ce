/*
 * Loads a storyboard for an organisation, its slides and their components, all through
 * ReportFieldTemplateManager.selectUsage. That method runs a select with bound values and returns
 * each row as a map keyed by the given column names. The storyboard's VersionId, not its
 * StoryboardId, is what selectSlides and selectSlideComponents take, because slides are linked by
 * version.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.SlideBean;
import com.brinorix.mi.data.StoryboardBean;
import com.brinorix.mi.util.SlideComponentObject;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads storyboards, their slides (Slide.StoryboardId holds the storyboard's VersionId) and the
 * components of the slides. The DBAction comes from the caller.
 */
public class StoryboardManager
{
	static Category logger = Category.getInstance(StoryboardManager.class.getName());

	/**
	 * @param action - DBAction object
	 * @param storyboardId - the storyboard
	 * @param ipOrg - the organisation it must belong to
	 * @return the storyboard, null when the organisation has no such storyboard
	 * @throws Exception
	 */
	public StoryboardBean selectStoryboard(DBAction action, Integer storyboardId, Integer ipOrg) throws Exception
	{
		// Filtering on IpOrg as well means a storyboard of another organisation comes back as
		// null, the same as a missing one.
		String sql = "SELECT StoryboardId, VersionId, IpOrg, StoryboardName\nFROM Storyboard\nWHERE StoryboardId = ?\nAND IpOrg = ?\n";

		logger.debug("Entering method selectStoryboard()");
		StoryboardBean storyboard = null;
		// Every row overwrites storyboard, so with several matches the last one is returned; no
		// rows leaves null.
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { storyboardId, ipOrg },
				new String[] { "StoryboardId", "VersionId", "IpOrg", "StoryboardName" }))
		{
			// The casts take the map values to be of these types; a different column type would
			// fail here with a ClassCastException.
			storyboard = new StoryboardBean((Integer) row.get("StoryboardId"), (Integer) row.get("VersionId"), (Integer) row.get("IpOrg"),
					(String) row.get("StoryboardName"));
			storyboard.resetEBChangeStat();
		}
		logger.debug("Method selectStoryboard() completed successfully");
		return storyboard;
	}

	/**
	 * @param action - DBAction object
	 * @param versionId - the storyboard's VersionId
	 * @return its slides in SlideOrder
	 * @throws Exception
	 */
	public List<SlideBean> selectSlides(DBAction action, Integer versionId) throws Exception
	{
		// One array serves both as the SELECT list and as the map keys read below, so a column is
		// added in one place.
		String[] columns = { "SlideId", "StoryboardId", "SlideOrder", "SlideTypeCode", "SlideLayoutType", "Title", "Subtitle",
				"ParentSlideId", "ContentId", "QuoteAttribute", "BackgroundColour", "HideTitle", "HideSubtitle" };
		// SlideId breaks ties between slides with the same SlideOrder, keeping the order stable.
		String sql = "SELECT " + String.join(", ", columns) + "\nFROM Slide\nWHERE StoryboardId = ?\nORDER BY SlideOrder, SlideId\n";
		List<SlideBean> slides = new ArrayList<SlideBean>();

		logger.debug("Entering method selectSlides()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { versionId }, columns))
		{
			// HideTitle and HideSubtitle become true only for a Boolean TRUE; null or any other
			// value gives false.
			SlideBean slide = new SlideBean((Integer) row.get("SlideId"), (Integer) row.get("StoryboardId"), (Integer) row.get("SlideOrder"),
					(String) row.get("SlideTypeCode"), (String) row.get("SlideLayoutType"), (String) row.get("Title"),
					(String) row.get("Subtitle"), (Integer) row.get("ParentSlideId"), (Integer) row.get("ContentId"),
					(String) row.get("QuoteAttribute"), (String) row.get("BackgroundColour"), Boolean.TRUE.equals(row.get("HideTitle")),
					Boolean.TRUE.equals(row.get("HideSubtitle")));
			slide.resetEBChangeStat();
			slides.add(slide);
		}
		logger.debug("Method selectSlides() completed successfully");
		return slides;
	}

	/**
	 * @param action - DBAction object
	 * @param versionId - the storyboard's VersionId
	 * @return the components of its slides, in ComponentId order
	 * @throws Exception
	 */
	public List<SlideComponentObject> selectSlideComponents(DBAction action, Integer versionId) throws Exception
	{
		// The join to Slide filters components by the storyboard's version, since SlideComponent
		// itself carries only SlideId. Sorting by SlideId first keeps each slide's components
		// together.
		String sql = "SELECT c.SlideId, c.ComponentHtml, c.StyleHtml\nFROM SlideComponent c, Slide s\nWHERE c.SlideId = s.SlideId\n"
				+ "AND s.StoryboardId = ?\nORDER BY c.SlideId, c.ComponentId\n";
		List<SlideComponentObject> components = new ArrayList<SlideComponentObject>();

		logger.debug("Entering method selectSlideComponents()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { versionId },
				new String[] { "SlideId", "ComponentHtml", "StyleHtml" }))
		{
			// Components are built without a change-state reset, unlike the storyboard and slide
			// beans.
			components.add(new SlideComponentObject((Integer) row.get("SlideId"), (String) row.get("ComponentHtml"), (String) row.get("StyleHtml")));
		}
		logger.debug("Method selectSlideComponents() completed successfully");
		return components;
	}
}
