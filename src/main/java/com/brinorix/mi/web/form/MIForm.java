/*
 * Holds what the report module pages share across the requests of one session. That covers the
 * inputs a reference code request sends, the edit lists and beans the pages render, and the
 * contexts of the opened reports. Getters hand back the stored objects themselves, so an action
 * that adds to a returned list or changes a returned bean changes what the next request sees.
 */
package com.brinorix.mi.web.form;

import com.brinorix.data.OrgReferenceCodeComboBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.report.ReportContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * Form bean of the report module pages, kept in the session under "MIForm". This part holds the
 * reference code editing: the code (type, name, version, sort order) an AJAX request works on and
 * its JSON, the edit lists of an organisation's codes (plain, multi-language for the edited
 * language, every language, and ad hoc entries new to that language), the code being edited and
 * a new one, and the data sources and views the view-field pickers list. The lists and the map
 * are created empty on first use; setting null makes the next get create a new one.
 */
public class MIForm extends ActionForm
{
	/**
	 * ActionForm is Serializable, and the fixed id keeps a serialized session form readable after
	 * recompiles that leave the fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** What the request asks for (load, save, autosave, delete ...) */
	private String action = null;

	/** The organisation whose codes are edited */
	private Integer ipOrg = null;

	/** The JSON sent by the reference code pages */
	private String jsonRefCodes = null;

	/** The code an AJAX request works on: its type, code, version and sort order */
	private String refCodeType = null;
	private String refCodeName = null;
	private String refCodeVersion = null;
	private Integer refCodeScreenSortOrder = null;

	/** The descriptions of that code, one per language */
	private List<OrgReferenceCodeDescBean> refCodeNames = null;

	/** The type whose codes the edit lists hold, and the language being edited */
	private String editRefCode = null;
	private String language = null;

	private List<OrgReferenceCodeComboBean> codes = null;
	private List<OrgReferenceCodeComboBean> mlCodes = null;
	private List<OrgReferenceCodeComboBean> allMlCodes = null;
	private List<OrgReferenceCodeComboBean> adhocMlCodes = null;

	/** The code being edited, and a new code being added */
	private OrgReferenceCodeComboBean orcub = null;
	private OrgReferenceCodeComboBean tempOrcub = null;

	/** The data sources by id, and the views, the pickers list */
	private Map<Integer, ReportViewSourceBean> dataSourceList = null;
	private List<ReportViewBean> reportViewList = null;

	/** The view being edited */
	private ReportViewBean rvb = null;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public Integer getIpOrg()
	{
		return ipOrg;
	}

	public void setIpOrg(Integer ipOrg)
	{
		this.ipOrg = ipOrg;
	}

	public String getJsonRefCodes()
	{
		return jsonRefCodes;
	}

	public void setJsonRefCodes(String jsonRefCodes)
	{
		this.jsonRefCodes = jsonRefCodes;
	}

	public String getRefCodeType()
	{
		return refCodeType;
	}

	public void setRefCodeType(String refCodeType)
	{
		this.refCodeType = refCodeType;
	}

	public String getRefCodeName()
	{
		return refCodeName;
	}

	public void setRefCodeName(String refCodeName)
	{
		this.refCodeName = refCodeName;
	}

	public String getRefCodeVersion()
	{
		return refCodeVersion;
	}

	public void setRefCodeVersion(String refCodeVersion)
	{
		this.refCodeVersion = refCodeVersion;
	}

	public Integer getRefCodeScreenSortOrder()
	{
		return refCodeScreenSortOrder;
	}

	public void setRefCodeScreenSortOrder(Integer refCodeScreenSortOrder)
	{
		this.refCodeScreenSortOrder = refCodeScreenSortOrder;
	}

	/**
	 * Returns the stored list itself, not a copy, so an action that fills it through this getter
	 * fills the form. Every collection getter below behaves the same way.
	 */
	public List<OrgReferenceCodeDescBean> getRefCodeNames()
	{
		if (refCodeNames == null)
		{
			refCodeNames = new ArrayList<OrgReferenceCodeDescBean>();
		}
		return refCodeNames;
	}

	/**
	 * The list is kept as given, not copied, so from here on the form and the caller share one
	 * list. The other collection setters do the same.
	 */
	public void setRefCodeNames(List<OrgReferenceCodeDescBean> refCodeNames)
	{
		this.refCodeNames = refCodeNames;
	}

	public String getEditRefCode()
	{
		return editRefCode;
	}

	public void setEditRefCode(String editRefCode)
	{
		this.editRefCode = editRefCode;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public List<OrgReferenceCodeComboBean> getCodes()
	{
		if (codes == null)
		{
			codes = new ArrayList<OrgReferenceCodeComboBean>();
		}
		return codes;
	}

	public void setCodes(List<OrgReferenceCodeComboBean> codes)
	{
		this.codes = codes;
	}

	public List<OrgReferenceCodeComboBean> getMlCodes()
	{
		if (mlCodes == null)
		{
			mlCodes = new ArrayList<OrgReferenceCodeComboBean>();
		}
		return mlCodes;
	}

	public void setMlCodes(List<OrgReferenceCodeComboBean> mlCodes)
	{
		this.mlCodes = mlCodes;
	}

	public List<OrgReferenceCodeComboBean> getAllMlCodes()
	{
		if (allMlCodes == null)
		{
			allMlCodes = new ArrayList<OrgReferenceCodeComboBean>();
		}
		return allMlCodes;
	}

	public void setAllMlCodes(List<OrgReferenceCodeComboBean> allMlCodes)
	{
		this.allMlCodes = allMlCodes;
	}

	public List<OrgReferenceCodeComboBean> getAdhocMlCodes()
	{
		if (adhocMlCodes == null)
		{
			adhocMlCodes = new ArrayList<OrgReferenceCodeComboBean>();
		}
		return adhocMlCodes;
	}

	public void setAdhocMlCodes(List<OrgReferenceCodeComboBean> adhocMlCodes)
	{
		this.adhocMlCodes = adhocMlCodes;
	}

	/**
	 * Unlike the collections, the edited code and the new code are never created here. They stay
	 * null until set, so callers must check before using them.
	 */
	public OrgReferenceCodeComboBean getOrcub()
	{
		return orcub;
	}

	public void setOrcub(OrgReferenceCodeComboBean orcub)
	{
		this.orcub = orcub;
	}

	public OrgReferenceCodeComboBean getTempOrcub()
	{
		return tempOrcub;
	}

	public void setTempOrcub(OrgReferenceCodeComboBean tempOrcub)
	{
		this.tempOrcub = tempOrcub;
	}

	public Map<Integer, ReportViewSourceBean> getDataSourceList()
	{
		if (dataSourceList == null)
		{
			// A LinkedHashMap iterates in the order entries were put in. For example, ids put as 7
			// then 3 come back 7, 3, not sorted by id.
			dataSourceList = new LinkedHashMap<Integer, ReportViewSourceBean>();
		}
		return dataSourceList;
	}

	public void setDataSourceList(Map<Integer, ReportViewSourceBean> dataSourceList)
	{
		this.dataSourceList = dataSourceList;
	}

	public List<ReportViewBean> getReportViewList()
	{
		if (reportViewList == null)
		{
			reportViewList = new ArrayList<ReportViewBean>();
		}
		return reportViewList;
	}

	public void setReportViewList(List<ReportViewBean> reportViewList)
	{
		this.reportViewList = reportViewList;
	}

	/**
	 * Like orcub, the edited view is never created on demand and stays null until set.
	 */
	public ReportViewBean getRvb()
	{
		return rvb;
	}

	public void setRvb(ReportViewBean rvb)
	{
		this.rvb = rvb;
	}

	/** The contexts of the reports opened, by ReportId as text; the report displayed, and the one opened last */
	private Map<String, ReportContext> reportContextMap = null;
	private Integer displayReportId = null;
	private ReportWrapperBean currentRwb = null;

	public Map<String, ReportContext> getReportContextMap()
	{
		if (reportContextMap == null)
		{
			// The map is keyed by text, so the context of report 17 is stored and found under
			// "17". A lookup with the Integer 17 compiles but always misses. Iteration follows the
			// order the contexts were added in.
			reportContextMap = new LinkedHashMap<String, ReportContext>();
		}
		return reportContextMap;
	}

	public void setReportContextMap(Map<String, ReportContext> reportContextMap)
	{
		this.reportContextMap = reportContextMap;
	}

	/** The report displayed, which report commands and requests for a context go to */
	public Integer getDisplayReportId()
	{
		return displayReportId;
	}

	public void setDisplayReportId(Integer displayReportId)
	{
		this.displayReportId = displayReportId;
	}

	/** The report opened last, whose root holds the related reports loaded for it */
	public ReportWrapperBean getCurrentRwb()
	{
		return currentRwb;
	}

	public void setCurrentRwb(ReportWrapperBean currentRwb)
	{
		this.currentRwb = currentRwb;
	}
}
