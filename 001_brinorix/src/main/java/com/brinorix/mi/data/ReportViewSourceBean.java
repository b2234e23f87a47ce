package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;
import java.util.ArrayList;

/**
 * One row of the ReportViewSource table: a data source reports run against, with how to connect
 * to it (connection method, driver, URL, user, encrypted password, pool sizes and times). A JDBC-LOAD
 * source takes its connection parameters from its production source; a source may name a
 * secondary source. The parameter list holds its ReportViewSourceParameter rows once loaded.
 */
public class ReportViewSourceBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer sourceId;
	private String sourceName;
	private Integer ipOrg;
	private String accessCode;
	private String connectionMethodCode;
	private String connectionDriver;
	private String databaseURL;
	private String databasePath;
	private String userName;
	private String password;
	private Integer minConnections;
	private Integer maxConnections;
	private Integer connectionRefreshTime;
	private Integer connectionTimeOut;
	private String connectionTypeCode;
	private String databaseTypeCode;
	private String platformTypeCode;
	private Integer productionSourceId;
	private Integer secondarySourceId;
	private String localTimezoneCode;
	private Integer maxRowCount;
	private ArrayList<ReportViewSourceParameterBean> parameterList;

	public ReportViewSourceBean(Integer sourceId, String sourceName, Integer ipOrg,
			String accessCode, String connectionMethodCode, String connectionDriver,
			String databaseURL, String databasePath, String userName, String password,
			Integer minConnections, Integer maxConnections, Integer connectionRefreshTime,
			Integer connectionTimeOut, String connectionTypeCode, String databaseTypeCode,
			String platformTypeCode, Integer productionSourceId, Integer secondarySourceId) {
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.ipOrg = ipOrg;
		this.accessCode = accessCode;
		this.connectionMethodCode = connectionMethodCode;
		this.connectionDriver = connectionDriver;
		this.databaseURL = databaseURL;
		this.databasePath = databasePath;
		this.userName = userName;
		this.password = password;
		this.minConnections = minConnections;
		this.maxConnections = maxConnections;
		this.connectionRefreshTime = connectionRefreshTime;
		this.connectionTimeOut = connectionTimeOut;
		this.connectionTypeCode = connectionTypeCode;
		this.databaseTypeCode = databaseTypeCode;
		this.platformTypeCode = platformTypeCode;
		this.productionSourceId = productionSourceId;
		this.secondarySourceId = secondarySourceId;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public String getConnectionMethodCode() {
		return connectionMethodCode;
	}

	public String getConnectionDriver() {
		return connectionDriver;
	}

	public String getDatabaseURL() {
		return databaseURL;
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		fieldChanged(this.password, password);
		this.password = password;
	}

	public Integer getMinConnections() {
		return minConnections;
	}

	public Integer getMaxConnections() {
		return maxConnections;
	}

	public Integer getConnectionRefreshTime() {
		return connectionRefreshTime;
	}

	public Integer getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public String getConnectionTypeCode() {
		return connectionTypeCode;
	}

	public String getDatabaseTypeCode() {
		return databaseTypeCode;
	}

	public String getPlatformTypeCode() {
		return platformTypeCode;
	}

	public Integer getProductionSourceId() {
		return productionSourceId;
	}

	/**
	 * Time zone code of the source's data, e.g. for the schedules of tasks that read it.
	 */
	public String getLocalTimezoneCode() {
		return localTimezoneCode;
	}

	public void setLocalTimezoneCode(String localTimezoneCode) {
		fieldChanged(this.localTimezoneCode, localTimezoneCode);
		this.localTimezoneCode = localTimezoneCode;
	}

	/**
	 * True for a source reached through JDBC (JDBC, JDBC-LOAD, JNDI), which reports query with
	 * SQL; false for OLAP and third-party sources.
	 */
	public boolean isRelationalSource() {
		return "JDBC".equals(connectionMethodCode) || "JDBC-LOAD".equals(connectionMethodCode)
				|| "JNDI".equals(connectionMethodCode);
	}

	/** The most rows a report on the source returns when a user runs it, null or 0 for no limit */
	public Integer getMaxRowCount() {
		return maxRowCount;
	}

	public void setMaxRowCount(Integer maxRowCount) {
		fieldChanged(this.maxRowCount, maxRowCount);
		this.maxRowCount = maxRowCount;
	}

	public ArrayList<ReportViewSourceParameterBean> getParameterList() {
		return parameterList;
	}

	public void setParameterList(ArrayList<ReportViewSourceParameterBean> parameterList) {
		this.parameterList = parameterList;
	}

	public Object getPrimaryKey() {
		return sourceId;
	}

	/**
	 * Returns a copy of this bean, with a copy of its parameter list, so the copy can be changed
	 * without changing a cached bean.
	 */
	public ReportViewSourceBean duplicate() {
		ReportViewSourceBean copy = new ReportViewSourceBean(sourceId, sourceName, ipOrg,
				accessCode, connectionMethodCode, connectionDriver, databaseURL, databasePath,
				userName, password, minConnections, maxConnections, connectionRefreshTime,
				connectionTimeOut, connectionTypeCode, databaseTypeCode, platformTypeCode,
				productionSourceId, secondarySourceId);
		copy.localTimezoneCode = localTimezoneCode;
		copy.maxRowCount = maxRowCount;
		if (parameterList != null) {
			copy.parameterList = new ArrayList<ReportViewSourceParameterBean>(parameterList);
		}
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}
}
