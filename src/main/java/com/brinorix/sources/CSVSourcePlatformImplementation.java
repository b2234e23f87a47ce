package com.brinorix.sources;

import com.brinorix.data.SessionBean;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;

import org.apache.log4j.Logger;

public class CSVSourcePlatformImplementation extends JDBCSourcePlatformImplementation {

	private static final Logger log = Logger.getLogger(CSVSourcePlatformImplementation.class.getName());
	
	/**
	 * Gets the source connection method. For CSV files , this will be the CSV method code
	 * @return
	 */
	public String getSourceConnectionMethodCode() {
		return "CSV";
	}
	
	/**
	 * Returns the type of this source platform.
	 */
	public SourcePlatformTypes getSourcePlatformType() {
		
		return SourcePlatformTypes.DATASOURCE;
	}

	/**
	 * The CSV source platform is restricted based on CRUD permissions.
	 */
	public Boolean isSourcePlatformAllowed(SessionBean sessionBean) {

		// The platform is offered only when all three checks pass. Any exception while reading
		// role, session or org data hides the platform instead of failing.
		try {
			
			// Create permission on either DATASOURCE or DATASOURCEADMIN is enough.
			boolean datasourceCRUD = sessionBean.getCurrRole().isCRUD("DATASOURCE", "C") 
									|| sessionBean.getCurrRole().isCRUD("DATASOURCEADMIN", "C");

			if (!datasourceCRUD) {
				return false;
			}
			
			if (!sessionBean.hasFunction("EXCELREPORTS")) {
				return false;
			}
			
			OrgCache orgCache = OrgCache.getInstance();
			// parseBoolean is true only for "true" in any case. A missing or other value leaves
			// the CSV platform allowed.
			boolean isJDBCOnly = Boolean.parseBoolean(orgCache.getOrgParm(sessionBean.getOrgBean().getIpOrg(), "JDBCONLY"));

			if (isJDBCOnly) {
				return false;
			}
			
		} catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the source display name for this source.
	 */
	public String getConnectionDisplayName() {
		
		return UtilString.getResourceString("mi.text.excel");
	}
	
	/**
	 * This method obtains the icon which should represent the source.
	 */
	public String getConnectionDisplayIcon() {
		
		return "connection_type_csv";
	}

	/**
	 * Gets the short description of the source.
	 */
	public String getConnectionShortDisplayDescription() {
		
		return null;
	}
	
	public String getConnectionLongDisplayDescription() {
		
		
		return UtilString.getResourceString("mi.text.csv.data.source.create");
	}

	/**
	 * The display order is the position of this source in the UI list.
	 */
	public Integer getConnectionDisplayOrder() {
		// Position 3 in the UI list of source types.
		return 3;
	}

	/**
	 * Returns the class name of this class
	 * @return
	 */
	public String getSourceClassName() {
		
		return this.getClass().getName();
	}

}
