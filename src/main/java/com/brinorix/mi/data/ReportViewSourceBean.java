/*
 * Holds one data source row with its connection settings, parameter list and permission bits. The
 * long constructor sets the nineteen connection columns directly; later columns and every change
 * go through setters that pass the old and new value to the inherited fieldChanged.
 * isRelationalSource classifies the connection method, and setPermitted and getPermittedFlags pack
 * permissions into one int. duplicate gives an editable copy that shares no list with the
 * original.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;
import java.util.ArrayList;
import java.util.List;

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
	/**
	 * This bean neither encrypts nor decrypts: it stores and returns whatever string it is given.
	 */
	private String password;
	/**
	 * Nothing here checks that minConnections is at most maxConnections or that either is
	 * positive.
	 */
	private Integer minConnections;
	private Integer maxConnections;
	private Integer connectionRefreshTime;
	private Integer connectionTimeOut;
	private String connectionTypeCode;
	private String databaseTypeCode;
	private String platformTypeCode;
	/**
	 * Ids only; the production and secondary sources are not loaded into this bean.
	 */
	private Integer productionSourceId;
	private Integer secondarySourceId;
	private String localTimezoneCode;
	private Integer maxRowCount;
	/**
	 * Null until setParameterList is given a list, which it copies; a null list stays null.
	 */
	private ArrayList<ReportViewSourceParameterBean> parameterList;
	private String sourceDescription;
	private String authenticateTypeCode;
	private String closeSessionCode;
	private String jdbcLogFile;
	private String loggingLevelCode;
	/** Bit n-1 set: permission n given (1 broadcast, 2 subscribe) */
	private int permittedFlags;

	/**
	 * A new data source, filled in by its setters.
	 */
	public ReportViewSourceBean() {
	}

	/**
	 * Sets the first nineteen columns in declaration order. The time zone, row limit, description,
	 * authentication, session, logging and permission fields stay null or 0, and the parameter
	 * list stays null. Many neighbouring arguments share a type, so a swap compiles without error.
	 */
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
		// Exact, case-sensitive matches with the constant first, so a null method gives false
		// instead of throwing; e.g. "jdbc" or "OLAP" gives false.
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

	/**
	 * Returns the bean's own list, so edits through it reach this bean without any fieldChanged
	 * call.
	 */
	public ArrayList<ReportViewSourceParameterBean> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<ReportViewSourceParameterBean> parameterList) {
		// Copies into a new ArrayList so later changes to the caller's list don't reach the bean;
		// the parameter beans themselves are shared. Unlike the other setters it makes no
		// fieldChanged call.
		this.parameterList = (parameterList == null) ? null : new ArrayList<ReportViewSourceParameterBean>(parameterList);
	}

	public Object getPrimaryKey() {
		return sourceId;
	}

	/**
	 * Returns a copy of this bean, with a copy of its parameter list, so the copy can be changed
	 * without changing a cached bean.
	 */
	public ReportViewSourceBean duplicate() {
		// Passes the nineteen constructor columns, and the lines below copy the rest; a column
		// added to the bean must be copied in one of the two places, or duplicates lose it.
		ReportViewSourceBean copy = new ReportViewSourceBean(sourceId, sourceName, ipOrg,
				accessCode, connectionMethodCode, connectionDriver, databaseURL, databasePath,
				userName, password, minConnections, maxConnections, connectionRefreshTime,
				connectionTimeOut, connectionTypeCode, databaseTypeCode, platformTypeCode,
				productionSourceId, secondarySourceId);
		copy.localTimezoneCode = localTimezoneCode;
		copy.maxRowCount = maxRowCount;
		copy.sourceDescription = sourceDescription;
		copy.authenticateTypeCode = authenticateTypeCode;
		copy.closeSessionCode = closeSessionCode;
		copy.jdbcLogFile = jdbcLogFile;
		copy.loggingLevelCode = loggingLevelCode;
		copy.permittedFlags = permittedFlags;
		if (parameterList != null) {
			// A new list of the same parameter beans: adding or removing parameters on the copy
			// leaves the original's list alone, but editing a shared parameter bean affects both.
			copy.parameterList = new ArrayList<ReportViewSourceParameterBean>(parameterList);
		}
		// Done last so the copy carries the original's change state rather than the one the
		// constructor leaves.
		copy.setEBChangeStat(getEBChangeStat());
		return copy;
	}
	// Setters and the columns a new source is written with (sources.BaseSourcePlatform,
	// standalone.CreateDataSource)

	public void setSourceId(Integer sourceId) {
		fieldChanged(this.sourceId, sourceId);
		this.sourceId = sourceId;
	}

	public void setSourceName(String sourceName) {
		fieldChanged(this.sourceName, sourceName);
		this.sourceName = sourceName;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setSourceDescription(String sourceDescription) {
		fieldChanged(this.sourceDescription, sourceDescription);
		this.sourceDescription = sourceDescription;
	}

	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public void setAccessCode(String accessCode) {
		fieldChanged(this.accessCode, accessCode);
		this.accessCode = accessCode;
	}

	public void setConnectionMethodCode(String connectionMethodCode) {
		fieldChanged(this.connectionMethodCode, connectionMethodCode);
		this.connectionMethodCode = connectionMethodCode;
	}

	public void setConnectionDriver(String connectionDriver) {
		fieldChanged(this.connectionDriver, connectionDriver);
		this.connectionDriver = connectionDriver;
	}

	public void setDatabaseURL(String databaseURL) {
		fieldChanged(this.databaseURL, databaseURL);
		this.databaseURL = databaseURL;
	}

	public void setDatabasePath(String databasePath) {
		fieldChanged(this.databasePath, databasePath);
		this.databasePath = databasePath;
	}

	public void setUserName(String userName) {
		fieldChanged(this.userName, userName);
		this.userName = userName;
	}

	public void setMinConnections(Integer minConnections) {
		fieldChanged(this.minConnections, minConnections);
		this.minConnections = minConnections;
	}

	public void setMaxConnections(Integer maxConnections) {
		fieldChanged(this.maxConnections, maxConnections);
		this.maxConnections = maxConnections;
	}

	public void setConnectionRefreshTime(Integer connectionRefreshTime) {
		fieldChanged(this.connectionRefreshTime, connectionRefreshTime);
		this.connectionRefreshTime = connectionRefreshTime;
	}

	public void setConnectionTimeOut(Integer connectionTimeOut) {
		fieldChanged(this.connectionTimeOut, connectionTimeOut);
		this.connectionTimeOut = connectionTimeOut;
	}

	public void setConnectionTypeCode(String connectionTypeCode) {
		fieldChanged(this.connectionTypeCode, connectionTypeCode);
		this.connectionTypeCode = connectionTypeCode;
	}

	public void setDatabaseTypeCode(String databaseTypeCode) {
		fieldChanged(this.databaseTypeCode, databaseTypeCode);
		this.databaseTypeCode = databaseTypeCode;
	}

	public void setPlatformTypeCode(String platformTypeCode) {
		fieldChanged(this.platformTypeCode, platformTypeCode);
		this.platformTypeCode = platformTypeCode;
	}

	public Integer getSecondarySourceId() {
		return secondarySourceId;
	}

	public String getAuthenticateTypeCode() {
		return authenticateTypeCode;
	}

	public void setAuthenticateTypeCode(String authenticateTypeCode) {
		fieldChanged(this.authenticateTypeCode, authenticateTypeCode);
		this.authenticateTypeCode = authenticateTypeCode;
	}

	public String getCloseSessionCode() {
		return closeSessionCode;
	}

	public void setCloseSessionCode(String closeSessionCode) {
		fieldChanged(this.closeSessionCode, closeSessionCode);
		this.closeSessionCode = closeSessionCode;
	}

	public String getJDBCLogFile() {
		return jdbcLogFile;
	}

	public void setJDBCLogFile(String jdbcLogFile) {
		fieldChanged(this.jdbcLogFile, jdbcLogFile);
		this.jdbcLogFile = jdbcLogFile;
	}

	/**
	 * @return 0 none, 1 errors, 2 warnings, 3 information
	 */
	public String getLoggingLevelCode() {
		return loggingLevelCode;
	}

	public void setLoggingLevelCode(String loggingLevelCode) {
		fieldChanged(this.loggingLevelCode, loggingLevelCode);
		this.loggingLevelCode = loggingLevelCode;
	}

	/**
	 * Gives or takes a permission on the source's reports: 1 broadcast, 2 subscribe. A null
	 * permitted takes it.
	 */
	public void setPermitted(int permission, Boolean permitted) {
		// Works on a local copy so fieldChanged gets the old and new flags before the field is
		// replaced. E.g. setPermitted(2, TRUE) on flags 1 gives 1 | 2 = 3, and setPermitted(1,
		// FALSE) then gives 3 & ~1 = 2.
		int flags = permittedFlags;
		// Boolean.TRUE.equals makes a null permitted act like false instead of throwing on
		// unboxing.
		if (Boolean.TRUE.equals(permitted)) {
			// Permission must be 1 to 32, since an int shift uses only the low five bits of its
			// distance: 33 would reach bit 0 again, and 0 would shift by -1, which sets the sign
			// bit.
			flags |= 1 << (permission - 1);
		} else {
			flags &= ~(1 << (permission - 1));
		}
		// Called even when the bit was already as asked, then with equal old and new values.
		fieldChanged(Integer.valueOf(permittedFlags), Integer.valueOf(flags));
		permittedFlags = flags;
	}

	/**
	 * @return the permissions as bits, as the PermittedFlags column holds them
	 */
	public int getPermittedFlags() {
		// E.g. 3 means broadcast and subscribe, 2 subscribe alone, 0 neither.
		return permittedFlags;
	}
}
