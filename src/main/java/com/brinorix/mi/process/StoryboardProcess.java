/*
 * Loads a storyboard with its slides and their components, running the report each slide shows.
 * Slides are read first, each wrapped and, when it names content, given a freshly run report
 * context. Components are then attached to the slides whose ids they carry.
 */
package com.brinorix.mi.process;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.SlideBean;
import com.brinorix.mi.data.StoryboardBean;
import com.brinorix.mi.manager.StoryboardManager;
import com.brinorix.mi.util.SlideComponentObject;
import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;
import com.brinorix.report.ReportContextSessionImpl;
import com.brinorix.util.DBAction;

import org.apache.log4j.Category;

/**
 * Loads storyboards to be shown.
 */
public class StoryboardProcess
{
	private static Category log = Category.getInstance(StoryboardProcess.class.getName());

	/**
	 * Only the static method is meant to be used, so no instance is made.
	 */
	private StoryboardProcess()
	{
	}

	/**
	 * Loads a storyboard of the user's organisation with its slides and their components, and
	 * runs the report of each slide that shows one, for the user.
	 *
	 * @param action - DBAction object
	 * @param storyboardId - the storyboard
	 * @param session - the user's session
	 * @param remoteHost - the host the user asks from, for the log
	 * @return the storyboard, null when the organisation has no such storyboard
	 * @throws Exception when it cannot be read, or a slide's report cannot be loaded
	 */
	public static StoryboardObject loadStoryboard(DBAction action, Integer storyboardId, SessionBean session, String remoteHost)
			throws Exception
	{
		StoryboardManager manager = new StoryboardManager();
		// The storyboard is looked up within the session's organisation, so an id from another
		// organisation gives null.
		StoryboardBean storyboardBean = manager.selectStoryboard(action, storyboardId, session.getOrgBean().getIpOrg());
		if (storyboardBean == null) {
			return null;
		}
		StoryboardObject storyboard = new StoryboardObject(storyboardBean);
		// Slides and components are both read by the storyboard's version id, not by its id.
		for (SlideBean slideBean : manager.selectSlides(action, storyboardBean.getVersionId())) {
			SlideObject slide = new SlideObject(slideBean);
			if (slideBean.getContentId() != null) {
				// The slide's content id is the report to load, and it runs as a report a user
				// views.
				ReportContextSessionImpl context = new ReportContextSessionImpl(MIReportProcess.loadReport(action, slideBean.getContentId()),
						remoteHost, ReportRunner.RunMode.Report, session);
				// The errors runReport returns are not looked at; a failed run stays on the
				// report's run error in the slide's context.
				new ReportRunner(context).runReport();
				slide.setReportContext(context);
			}
			storyboard.getSlides().add(slide);
		}
		// A component is added to every slide whose id matches; one whose slide is not among the
		// slides is dropped.
		for (SlideComponentObject component : manager.selectSlideComponents(action, storyboardBean.getVersionId())) {
			for (SlideObject slide : storyboard.getSlides()) {
				if (slide.getSlideId().equals(component.getSlideId())) {
					slide.getSlideComponentsAsList().add(component);
				}
			}
		}
		log.debug("Storyboard " + storyboardId + " loaded with " + storyboard.getSlides().size() + " slides");
		return storyboard;
	}
}
