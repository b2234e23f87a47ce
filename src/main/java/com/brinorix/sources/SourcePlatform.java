/*
 * Defines a kind of data source a user can create. Implementations supply fixed display details
 * and access rules, and work on a CreateSimpleSourceModel: platform values are set on it before
 * validation, parameters and connection are validated into maps of field code to message, and the
 * model is finally turned into an unsaved ReportViewSourceBean.
 */
package com.brinorix.sources;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.models.source.CreateSimpleSourceModel;

import java.util.Map;

/**
 * A kind of data source a user can create ("new data source"): how it is shown in the list of
 * platforms, who may use it, and how the user's inputs are checked and turned into a data source.
 * BaseSourcePlatform gives the defaults.
 */
public interface SourcePlatform {

	/**
	 * @return the ConnectionMethodCode of the sources this platform creates
	 */
	public String getSourceConnectionMethodCode();

	/**
	 * @return the DatabaseTypeCode of the sources this platform creates
	 */
	public String getDatabaseTypeCode();

	/**
	 * DATASOURCE or CUSTOMPLATFORM.
	 */
	public SourcePlatformTypes getSourcePlatformType();

	/**
	 * @return true when the session's user may create a source on this platform
	 */
	public Boolean isSourcePlatformAllowed(SessionBean sessionBean);

	/**
	 * The name shown for the platform in the list.
	 */
	public String getConnectionDisplayName();

	/**
	 * @return the name of the icon shown for the platform
	 */
	public String getConnectionDisplayIcon();

	/**
	 * @return a short description, null for none
	 */
	public String getConnectionShortDisplayDescription();

	/**
	 * The longer description shown for the platform.
	 */
	public String getConnectionLongDisplayDescription();

	/**
	 * @return the platform's position in the list of platforms
	 */
	public Integer getConnectionDisplayOrder();

	/**
	 * @return the name of the class that implements the platform, by which it is created
	 */
	public String getSourceClassName();

	/**
	 * Sets the values of the model that are particular to the platform, before it is validated.
	 */
	public void setPlatformSpecificValues(CreateSimpleSourceModel createSourceModel);

	/**
	 * @return the parameters in error (field code to message), empty when the inputs are valid
	 */
	public Map<String, String> validateParameters(CreateSimpleSourceModel createSourceModel);

	/**
	 * @return the connection errors (field code to message), empty when the source can be reached
	 */
	public Map<String, String> validateConnection(CreateSimpleSourceModel createSourceModel);

	/**
	 * @return the data source described by the model, not yet saved
	 */
	public ReportViewSourceBean createReportViewSourceBean(CreateSimpleSourceModel createSourceModel, SessionBean sb)
			throws Exception;
}
