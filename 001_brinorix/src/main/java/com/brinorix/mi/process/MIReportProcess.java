package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.util.DBAction;

import org.apache.log4j.Category;

/**
 * Report processing steps. So far: loading the connection parameters of a report's data source.
 */
public class MIReportProcess
{
	private static Category log = Category.getInstance(MIReportProcess.class.getName());

	/**
	 * Loads the ReportViewSourceParameter rows of the source into its parameter list. With a null
	 * action a connection of its own is used and returned afterwards.
	 *
	 * @param action - DBAction object, or null
	 * @param sourceBean - the source; its parameter list is replaced
	 * @throws Exception
	 */
	public static void loadSourceParameterList(DBAction action, ReportViewSourceBean sourceBean) throws Exception
	{
		boolean ownAction = (action == null);
		try {
			if (ownAction) {
				action = new DBAction("MIReportProcess loading source parameters");
			}
			sourceBean.setParameterList(new ReportViewSourceParameterManager()
					.selectReportViewSourceParameters(action, sourceBean.getSourceId()));
		}
		catch (Exception e) {
			log.error("Error loading parameters of source " + sourceBean.getSourceId() + ": " + e);
			throw e;
		}
		finally {
			try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
	}
}
