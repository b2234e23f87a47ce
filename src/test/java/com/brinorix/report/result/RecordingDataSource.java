/*
 * Test plug-in built on the example file source. Each execute call clears two shared static lists
 * and refills them with text for the requested columns and filters, then returns whatever the
 * parent class returns. autoRun only counts its calls. Tests read the lists straight after a run,
 * so the lists describe only the latest query.
 */
package com.brinorix.report.result;

import java.util.ArrayList;
import java.util.List;

import com.brinorix.mi.thirdparty.example.FileDataSource;
import com.brinorix.mi.thirdparty.interfaces.ColumnMetaData;
import com.brinorix.mi.thirdparty.interfaces.FilterData;

/**
 * The example plug-in, noting what each query asked for (as COLUMN or COLUMN(AGGREGATION), and
 * COLUMN OPERATOR value) and how often it was auto-run.
 */
public class RecordingDataSource extends FileDataSource {

	static final List<String> columns = new ArrayList<String>();
	static final List<String> filters = new ArrayList<String>();
	public static int autoRuns = 0;

	@Override
	public Object[][] execute(String dataset, List<ColumnMetaData> asked, List<FilterData> given, int maxRows) {
		// The lists are cleared first so they never mix two queries, e.g. they read ["REGION",
		// "AMOUNT(SUM)", "QTY(COUNT)"] after one aggregating run.
		columns.clear();
		filters.clear();
		for (ColumnMetaData column : asked)
			columns.add(column.getColumnName() + (column.getSelectedAggregation() == null ? "" : "(" + column.getSelectedAggregation() + ")"));
		for (FilterData filter : given)
			filters.add(filter.getFilterMetaData().getFilterName() + " " + filter.getFilterOperator() + " " + filter.getFilterValue());
		return super.execute(dataset, asked, given, maxRows);
	}

	@Override
	public void autoRun() {
		autoRuns++;
	}
}
