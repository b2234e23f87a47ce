/*
 * Defines what a third-party connector implements. The application sets the context, calls
 * connect, reads metadata through getColumns, getFilters and the two capability flags, runs
 * execute with columns and filters built from that metadata, and then calls disconnect. A subclass
 * must write the name, connect, the metadata methods, the flags and execute; disconnect and
 * autoRun do nothing unless overridden.
 */
package com.brinorix.mi.thirdparty.interfaces;

import java.util.List;

/**
 * A third-party data source: the plug-in a connector writes for a source whose connection method
 * is THIRDPARTY. The source's ConnectionDriver names the class, which has a public constructor
 * without arguments; the application creates one object per use, hands it its context, connects
 * it, asks it for its datasets' columns and filters and runs queries on it, then disconnects it.
 * A dataset is what a report view reads (the view's name).
 */
public abstract class AbstractDataSource {

	/**
	 * Null until setDataSourceContext is called after construction, so a subclass's constructor
	 * cannot read it, while connect and later calls can.
	 */
	private AbstractDataSourceContext dataSourceContext = null;

	public AbstractDataSourceContext getDataSourceContext() {
		return dataSourceContext;
	}

	/**
	 * Replaces any earlier context; the object keeps a reference to the one given.
	 */
	public void setDataSourceContext(AbstractDataSourceContext dataSourceContext) {
		this.dataSourceContext = dataSourceContext;
	}

	/**
	 * The name of the data source, e.g. for the log
	 */
	public abstract String getDatasourceName();

	/**
	 * Opens the connection to the data behind the source.
	 *
	 * @throws ThirdPartyException when the data cannot be reached
	 */
	public abstract void connect() throws ThirdPartyException;

	/**
	 * Closes the connection; by default there is nothing to close.
	 */
	public void disconnect() {
	}

	/**
	 * The columns of a dataset, in their order
	 */
	public abstract List<ColumnMetaData> getColumns(String dataset) throws ThirdPartyException;

	/**
	 * The predefined filters and parameters of a dataset (filters on columns are described by the
	 * columns' filter operators)
	 */
	public abstract List<FilterMetaData> getFilters(String dataset) throws ThirdPartyException;

	/**
	 * Whether a query may ask for the same column more than once
	 */
	public abstract boolean getAllowsDuplicateColumns(String dataset);

	/**
	 * Whether the source aggregates: when true, a query's columns carry their selected aggregation
	 * and the source groups the rows by the columns without one; when false, the source returns
	 * raw rows and the application aggregates them.
	 */
	public abstract boolean getAllowsAggregateColumns(String dataset);

	/**
	 * Runs a query on a dataset.
	 *
	 * @param dataset - the dataset
	 * @param columns - the columns asked for, in the order of the values of each row
	 * @param filters - the filters every row must pass
	 * @param maxRows - the most rows to return, 0 for no limit
	 * @return the rows, values typed as DataType says
	 */
	public abstract Object[][] execute(String dataset, List<ColumnMetaData> columns, List<FilterData> filters, int maxRows) throws ThirdPartyException;

	/**
	 * The source's scheduled work (a SOURCEAUTORUN schedule), e.g. refreshing data it keeps; by
	 * default there is none.
	 */
	public void autoRun() throws ThirdPartyException {
	}
}
