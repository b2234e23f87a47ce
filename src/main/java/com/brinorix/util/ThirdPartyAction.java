/*
 * Opens a third-party data source for a source id and passes dataset metadata and query calls
 * through to it. The constructor looks up the source's pool information, has ThirdPartySourceList
 * create the plug-in named by its driver class, and connects it. The other methods need that
 * connected source; disconnect releases it and clears the field, and the query methods must not be
 * called after that.
 */
package com.brinorix.util;

import com.brinorix.mi.thirdparty.interfaces.AbstractDataSource;
import com.brinorix.mi.thirdparty.interfaces.AbstractDataSourceContext;
import com.brinorix.mi.thirdparty.interfaces.ColumnMetaData;
import com.brinorix.mi.thirdparty.interfaces.FilterData;
import com.brinorix.mi.thirdparty.interfaces.FilterMetaData;
import com.brinorix.mi.util.ThirdPartySourceList;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.context.interfaces.ConnectionContext;
import com.brinorix.pool.jdbc.ThirdPartyInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A connection to a third-party source, as DBAction is one to a database: the data source plug-in
 * that the source's pool names, created with the source's parameters and connected, until
 * disconnect().
 */
public class ThirdPartyAction {

	/** Logging for this class */
	private static final Logger LOG = Logger.getLogger(ThirdPartyAction.class.getName());

	private AbstractDataSource dataSource = null;

	/**
	 * Connects to the source.
	 *
	 * @param action	The caller's connection to the application database (the source's pool reads
	 * 					the source with a connection of its own)
	 * @param sourceId	The third-party source
	 * @param purpose	What the connection is for, for the log
	 * @param context	The caller's connection context, may be null
	 * @throws Exception	If the source is not a third-party source, its data source class cannot be
	 * 						created or the data source cannot connect
	 */
	public ThirdPartyAction(DBAction action, Integer sourceId, String purpose, ConnectionContext context) throws Exception {
		// A null result means the id has no third-party pool, so the constructor fails.
		ThirdPartyInfo info = DBConnectionManager.getInstance().getThirdPartyInfo(sourceId);
		if (info == null) {
			throw new Exception("Source " + sourceId + " is not a third-party source");
		}
		// The plug-in is built with the source's organisation, its id, the caller's context and
		// the parameters from the pool information.
		AbstractDataSource created = ThirdPartySourceList.getInstance().getAbstractDataSource(info.getDriverClass(),
				new AbstractDataSourceContext(info.getIpOrg(), sourceId, context, info.getParameters()));
		if (created == null) {
			throw new Exception("No third-party data source " + info.getDriverClass() + " for source " + sourceId);
		}
		LOG.debug("Connecting to third-party source " + sourceId + " for " + purpose);
		// The field is set only after connect succeeds, so a failed connect throws out of the
		// constructor with no instance created.
		created.connect();
		dataSource = created;
	}

	/**
	 * The data source, which describes itself (getDatasourceName)
	 */
	public AbstractDataSource getSourceMetadata() {
		return dataSource;
	}

	/**
	 * The predefined filters of a dataset by name
	 */
	public HashMap<String, FilterMetaData> getDatasetFiltersMap(String dataset) {
		// The filters are looked up by name with no order kept; if two filters share a name, the
		// later one replaces the earlier.
		HashMap<String, FilterMetaData> filters = new HashMap<String, FilterMetaData>();
		for (FilterMetaData filter : dataSource.getFilters(dataset)) {
			filters.put(filter.getFilterName(), filter);
		}
		return filters;
	}

	/**
	 * The columns of a dataset by name, in their order
	 */
	public Map<String, ColumnMetaData> getDatasetColumnsMap(String dataset) {
		// LinkedHashMap keeps the order of getColumns; a repeated name keeps its first position
		// but takes the later column.
		Map<String, ColumnMetaData> columns = new LinkedHashMap<String, ColumnMetaData>();
		for (ColumnMetaData column : dataSource.getColumns(dataset)) {
			columns.put(column.getColumnName(), column);
		}
		return columns;
	}

	public boolean allowsDuplicateColumns(String dataset) {
		return dataSource.getAllowsDuplicateColumns(dataset);
	}

	public boolean allowsAggregateColumns(String dataset) {
		return dataSource.getAllowsAggregateColumns(dataset);
	}

	/**
	 * Runs a query on a dataset (see AbstractDataSource.execute)
	 */
	public Object[][] executeDataset(String dataset, List<ColumnMetaData> columns, List<FilterData> filters, int maxRows) {
		// maxRows is passed on unchanged, so what a limit of zero or less means is up to the
		// plug-in.
		return dataSource.execute(dataset, columns, filters, maxRows);
	}

	public void disconnect() {
		// The null check lets disconnect be called more than once; only the first call reaches the
		// plug-in.
		if (dataSource != null) {
			dataSource.disconnect();
			dataSource = null;
		}
	}
}
