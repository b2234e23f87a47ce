package com.brinorix.sources;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.models.source.CreateSimpleSourceModel;
import com.brinorix.mi.models.source.SourcePlatformInputModel;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Default behaviour for source platforms. Concrete platforms override the display, permission and
 * validation methods they need.
 */
public abstract class BaseSourcePlatform implements SourcePlatform {

	private static final Logger log = Logger.getLogger(BaseSourcePlatform.class.getName());
	private List<String[]> testConnectionResults = null;

	private String sourceName = null;
	private String sourceDescription = null;

	/**
	 * returns the source name
	 * @return
	 */
	public String getSourceName() {
		return sourceName;
	}
	
	/**
	 * Gets the source connection method. This default implementation returns THIRDPARTY.
	 * @return
	 */
	public String getSourceConnectionMethodCode() {
		return "THIRDPARTY";
	}
	
	/**
	 * Gets the database type code for the source. The default implementation returns GENERICJDBC.
	 * This can be overridden in a concrete implementation of the source platform.
	 */
	public String getDatabaseTypeCode() {
		return "GENERICJDBC";
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public void setSourceDescription(String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}

	/**
	 * This method creates an ReportViewSourceBean based on the inputs provided on the createSourceModel object
	 * 
	 * Values not provided as inputs are filled with default values; the source name and description are taken
	 * from the input model.
	 * 
	 */
	public ReportViewSourceBean createReportViewSourceBean(CreateSimpleSourceModel createSourceModel, SessionBean sb) throws Exception {
		
		// Null name or description becomes an empty string. Connection method and database type
		// are copied as given.
		ReportViewSourceBean sourceBean = new ReportViewSourceBean();
		
		// Set the source name and description
		sourceBean.setSourceName(createSourceModel.getSourceName() == null ? "" : createSourceModel.getSourceName());
		sourceBean.setSourceDescription(createSourceModel.getSourceDescription() == null ? "" : createSourceModel.getSourceDescription());
		
		// Set the connection method and database type
		sourceBean.setConnectionMethodCode(createSourceModel.getConnectionMethodCode());
		sourceBean.setDatabaseTypeCode(createSourceModel.getDatabaseTypeCode());
		
		List<ReportViewSourceParameterBean> otherParameters = new ArrayList<ReportViewSourceParameterBean>();
		
		// Go through the collection of custom paramaters creating the appropriate parameters
		if (createSourceModel.getCustomParameters() != null) {
			for (SourcePlatformInputModel inputModel : createSourceModel.getCustomParameters()) {
				String paramKey = inputModel.getUniqueKey();
				
				String stringValue = null;
				
				// Values that are neither String nor Boolean, including null, leave stringValue
				// null. Such parameters are still stored, with a null value.
				if (inputModel.getValue() instanceof String) {
					stringValue = inputModel.getValue() == null ? "" : (String)inputModel.getValue();
				}
				else if (inputModel.getValue() instanceof Boolean) {
					stringValue = inputModel.getValue().toString();
				}
				
				// some of these parameters (such as password) need to be handled differently as they have their own column in the source table
				if ("USERNAME".equals(paramKey)) {
					sourceBean.setUserName(stringValue);
				}
				else if ("PASSWORD".equals(paramKey)) {
					// A null password is encrypted as an empty string. If encryption fails, the
					// error is logged, the password is left unset and the remaining parameters are
					// still processed.
					try {
						String password = stringValue == null ? "" : stringValue;
						
						stringValue = DBConnectionManager.encryptPassword(password);
						
						sourceBean.setPassword(stringValue);
					} catch (Exception e) {
						log.error("Error: " + e, e);
					}
				}
				else if ("SCHEMA".equals(paramKey)) {
					sourceBean.setDatabasePath(stringValue);
				}
				else if ("CONNECTIONDRIVER".equals(paramKey)) {
					sourceBean.setConnectionDriver(stringValue);
				}
				else if ("DATABASEPATH".equals(paramKey)) {
					sourceBean.setDatabasePath(stringValue);
				}
				else if ("DATABASEURL".equals(paramKey)) {
					sourceBean.setDatabaseURL(stringValue);
				}
				else {
					// Every other key is stored as a TEXT parameter. A repeated key is added
					// again, not merged.
					ReportViewSourceParameterBean parameterBean = new ReportViewSourceParameterBean();
					parameterBean.setParameterTypeCode("TEXT");
					parameterBean.setParameterKey(paramKey);
					parameterBean.setParameterValue(stringValue);
					otherParameters.add(parameterBean);
				}
			}
			// The parameter list is replaced only when custom parameters were supplied.
			sourceBean.setParameterList(otherParameters);
		}
		
		// Fixed defaults for every created source: a pool of 1 to 5 connections, refresh time 3
		// and time-out 180. A max row count of 0 is passed as given.
		sourceBean.setMinConnections(1);
		sourceBean.setMaxConnections(5);
		sourceBean.setConnectionRefreshTime(3);
		sourceBean.setConnectionTimeOut(180);
		sourceBean.setAccessCode("UNSECURE");
		sourceBean.setAuthenticateTypeCode("SYSTEM");
		sourceBean.setCloseSessionCode("ENDOFSESSION");
		sourceBean.setConnectionTypeCode("GENERICUSER");
		sourceBean.setMaxRowCount(0);
		sourceBean.setPermitted(1, true);
		sourceBean.setPermitted(2, true);
		// The time zone and owning org come from the current session, not from the input model.
		sourceBean.setLocalTimezoneCode(sb.getUserLocalTimeZoneCode());
		sourceBean.setIpOrg(sb.getPersonSearchIpOrg());
				
		return sourceBean;
	}

	/**
	 * Called with the name of the button that was pressed on the input model.
	 * The default implementation returns null.
	 */
	public String buttonPressed(String buttonName, Map<String, Object> buttonsPressed) throws Exception {

		return null;
	}

	/**
	 * This method returns the result of the validation/structure extract.
	 * The implementation of the source platform may choose to override this.
	 */
	public List<String[]> getTestConnectionResults() {
		// Null until setTestConnectionResults has been called.
		return testConnectionResults;
	}
	
	/**
	 * This method sets the test connection results
	 */
	public void setTestConnectionResults(List<String[]> results) {
		testConnectionResults = results;
	}

	/**
	 * Source platforms can be disabled by the implementation of this method. By default this returns true;
	 * implementations that should not be made available can return false.
	 */
	public Boolean isSourcePlatformAllowed(SessionBean sessionBean) {
		
		return true;
	}
	
	/**
	 * Returns the type of this source platform.
	 */
	public SourcePlatformTypes getSourcePlatformType() {
		
		return SourcePlatformTypes.CUSTOMPLATFORM;
	}

	/**
	 * Platform specific values can be set in the platform specific override of this method.
	 */
	public void setPlatformSpecificValues(CreateSimpleSourceModel createSourceModel) {
		
		// By default the platform does not do anything.
		
	}
	
	/**
	 * Returns the standard header that is shown for the validation message
	 * @return
	 */
	public static String getStandardValidationMessageHeader() {
		
		StringBuilder htmlString = new StringBuilder();
		
		// The result is HTML: the localised text followed by a horizontal ruler. The footer
		// mirrors it with the ruler first.
		htmlString.append(UtilString.getResourceString("mi.text.correctfields")).append("\n<hr class=\"i4ruler\" />\n");
		
		return htmlString.toString();
	}
	
	/**
	 * returns the standard footer for a validation message box
	 */
	public static String getStandardValidationMessageFooter() {
		
		StringBuilder htmlString = new StringBuilder();
		
		htmlString.append("<hr class=\"i4ruler\" />\n").append(UtilString.getResourceString("mi.text.correctfields2"));
		
		return htmlString.toString();
	}

	/**
	 * This method provides the ability to validate a source
	 */
	@Override
	public Map<String, String> validateConnection(CreateSimpleSourceModel createSourceModel) {
		
		// An empty map means the connection raised no errors.
		return new HashMap<String, String>();
	}

	/**
	 * This method provides the ability to validate a source
	 */
	@Override
	public Map<String, String> validateParameters(CreateSimpleSourceModel createSourceModel) {
	
		// Keys are field codes and values are localised messages. An empty map means the
		// parameters are valid. Only the source name is checked here.
		Map<String, String> illegalValues = new HashMap<String, String>();
		
		if (UtilString.isNullOrEmpty(createSourceModel.getSourceName())) {
			illegalValues.put("SOURCENAME", UtilString.getResourceString("error.field.empty"));
		}

		return illegalValues;
	}
	
	/**
	 * By default this method returns null
	 */
	public ArrayList<Map<String, String>> getPredefinedContents() {
		
		// By default the method does not provide any predefined contents
		
		return null;
	}
	
	/**
	 * Implementations can override this to check that their parameters are valid.
	 */
	public void ensureParametersAreValid() {
		
		// By default this method does not do anything.
		
	}
	
}
