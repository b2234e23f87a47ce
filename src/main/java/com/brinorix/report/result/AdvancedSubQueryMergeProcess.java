/*
 * Runs the advanced sub-query child reports of the context's report and merges their rows into the
 * parent's data, either as a join on the associated fields (APPEND, APPENDLEFT, APPENDINNER) or as
 * a union (UNION, UNIONALL). The constructor reads the view cache state and the source database
 * type once. mergeAdvancedSubQueries then walks the sub-query list, runs each advanced child
 * through ReportRunner, and folds its data into a running DataSet with combineChildData.
 * Afterwards addCalculatedFields appends calculated columns, and the result replaces the raw data
 * and field ids of the ReportResultSet. Private helpers read ResultSetDataSet and OlapDataSet
 * through one flat row-and-column view.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportAssociateFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.MIReportGeneratorProcess;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.process.MIViewProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.CacheDataSet;
import com.brinorix.mi.util.CalculatedFieldCallback;
import com.brinorix.mi.util.CalculatedFieldParser;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.DummyDataSet;
import com.brinorix.mi.util.OlapDataSet;
import com.brinorix.mi.util.ResultSetDataSet;
import com.brinorix.mi.util.TranslationCache;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.mi.util.XmlDocDataSet;
import com.brinorix.mi.util.background.BackgroundCancellationException;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.report.ReportContext;
import com.brinorix.report.ReportContextNonSessionImpl;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ExecutionQueueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;

public class AdvancedSubQueryMergeProcess {
	private static final Logger logger = Logger.getLogger(AdvancedSubQueryMergeProcess.class.getName());

	/**
	 * Starts true and is cleared only once at least one advanced sub-query has been merged, so
	 * isCanCacheResultSet gives its final answer only after mergeAdvancedSubQueries has run.
	 */
	private boolean canCacheResultSet = true;
	private ReportContext context = null;
	/**
	 * Set in initState only when the report is not built from another report; it stays false
	 * otherwise.
	 */
	private boolean columnarDb = false;
	private boolean viewCached = false;
	private boolean cachedViewPopulated = false;

	public AdvancedSubQueryMergeProcess(ReportContext context) throws Exception {
		this.context = context;

		initState();
	}

	private void initState() throws Exception {
		ReportWrapperBean report = context.getReport();
		ReportViewBean view = report.getReportView();
		// A null view or a composite view skips the cache lookup, so both cache flags stay false
		// for it.
		if (view != null && !"COMPOSITE".equals(view.getViewTypeCode())) {
			viewCached = ViewCache.getInstance().isViewCached(null, view.getViewId());
			cachedViewPopulated = MIViewProcess.isCacheViewPopulated(view.getViewId(), null);
		}

		if (!report.isReportFromReport()) {
			Integer sourceId = report.getReportHeader().getSourceId();

			// The cached view's source replaces the header's source only when the view is both
			// cached and populated.
			if (viewCached && cachedViewPopulated) {
				ReportViewBean cachedView = ViewCache.getInstance().getCachedView(null, view.getViewId());
				if (cachedView != null)
					sourceId = cachedView.getSourceId();
			}

			// Different sources can be involved in sharing between sub-ips
			if (!context.getIpPrimaryOrg().equals(context.getIpClientOrg())) {
				// The client's mapped source replaces the id when the client and primary orgs
				// differ; if no mapping exists, the previous id is kept.
				ReportViewSourceBean source = MIReportGeneratorProcess.getClientSource(context.getIpClientOrg(), sourceId, null);
				if (source != null)
					sourceId = source.getSourceId();
			}

			// Together with cachedViewPopulated, this decides whether addCalculatedFields also
			// recomputes simple calculated fields.
			columnarDb = DBConnectionManager.getInstance().getDbType(sourceId) == DBType.COLUMNAR;
		}
	}

	/**
	 * Returns the input unchanged when there is no data, no result set, or no advanced sub-query.
	 * Otherwise it returns the same ReportResultSet instance with its rows rebuilt. It returns
	 * null, or throws, when a child run fails.
	 */
	public ReportResultSet mergeAdvancedSubQueries(ReportResultSet reportResultSet) throws Exception {
		ReportWrapperBean report = context.getReport();
		DataSet data = report.getDataSet();

		if (data == null || reportResultSet == null) {
			return reportResultSet;
		}

		// XML and dummy data sets are returned as they are, before any child report is run.
		if (data instanceof XmlDocDataSet || data instanceof DummyDataSet)
			return reportResultSet;

		ArrayList<Integer> parentFieldIds = null;
		ArrayList<Integer> childFilterIds = null;

		boolean advancedSubQueries = false;

		// data is threaded through the loop: each merged result becomes the parent data for the
		// next association. The order of the sub-query list therefore decides the order in which
		// appended columns appear.
		for (ReportAssociateBean assoc : report.getSubQueryList()) {
			// Get child report info
			ReportWrapperBean childReport = report.getRelatedReports().get(assoc.getChildReportId());

			if (MIReportProcess.isAdvancedSubquery(null, report, assoc)) {

				advancedSubQueries = true;

				// Run child sub-query report
				ReportContextNonSessionImpl childRpContext = new ReportContextNonSessionImpl(context, childReport, ReportRunner.RunMode.Layer);
				// The child runs as a layer of this report, reusing existing results rather than
				// forcing a refresh.
				childRpContext.setForceRefresh(false);


				ReportRunner rpRunner = new ReportRunner(childRpContext);

				ActionErrors errors = rpRunner.runReport();

				// stop processing if there are errors
				if (childReport.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR) {
					// On a child failure, the parent's result and data are cleared and the child's
					// error code is copied, so no partial merge is left behind. A cancelled child
					// is rethrown as a cancellation. A null return happens only when the child
					// failed without reporting any ActionErrors.
					report.setResultSet(null);
					report.setDataSet(null);
					report.setRunError(childReport.getRunError());

					if (childReport.getRunError() == ReportWrapperBean.RunError.RUN_REPORT_CANCELLED) {
						throw new BackgroundCancellationException();
					}

					if (childReport.getRunError() == ReportWrapperBean.RunError.RUN_THIRDPARTY_CUSTOM_ERROR) {
						report.setLastException(childReport.getLastException());
					}

					if (errors == null) {
						return null;
					} else {
						// stop processing if there are errors
						throw new ActionErrorsException(errors);
					}
				}
				else if (errors != null) {
					// Errors reported alongside a no-error run code still abort the merge.
					throw new ActionErrorsException(errors);
				}

				// The merged data set replaces data for the rest of the loop.
				data = combineChildData(assoc, childReport, data);
			}
		}

		// Calculated fields are evaluated once, after all merges, so they can read the columns
		// appended from the child reports.
		if (advancedSubQueries) {
			DataSet processedData = addCalculatedFields(data);

			this.canCacheResultSet = false;

			// Rows and field ids are taken from the processed data, and splitSections then
			// recomputes the sections over the new rows.
			reportResultSet.setRawData(getRowData(processedData));
			reportResultSet.setFieldIds(getFieldIds2(processedData));

			report.setDataSet(processedData);

			ReportResultSetUtil.splitSections(context, reportResultSet);
		}

		return reportResultSet;
	}

	/**
	 * Peels off XmlDocDataSet and CacheDataSet wrappers, one at a time, until a data set of some
	 * other type is reached. A null input returns null.
	 */
	private DataSet unwrapOriginal(DataSet data) {
		if (data == null)
			return null;

		while (data != null) {
			if (data instanceof XmlDocDataSet)
				data = ((XmlDocDataSet)data).getOriginal();
			else if (data instanceof CacheDataSet)
				data = ((CacheDataSet)data).getOriginal();
			else
				break;
		}

		return data;
	}

	/**
	 * For the append codes, it joins each parent row with the child rows that match on the
	 * associated fields and appends selected child columns. For the union codes, it reshapes child
	 * rows into the parent's column layout and concatenates them, deduplicating unless the code is
	 * UNIONALL. Any other placement code leaves newData null.
	 */
	private DataSet combineChildData(ReportAssociateBean assoc, ReportWrapperBean childReport, DataSet data) throws Exception {
		ReportWrapperBean report = context.getReport();
		
		DataSet newData = null;

		if ("APPEND".equals(assoc.getPlacementCode())
				|| "APPENDLEFT".equals(assoc.getPlacementCode())
				|| "APPENDINNER".equals(assoc.getPlacementCode())) {

			// The parent's ids start the new field list. Labels are kept index-aligned with it,
			// padded with nulls when the parent is not a ResultSetDataSet.
			ArrayList<Integer> newFieldIds = new ArrayList<Integer>(Arrays.asList(getFieldIds2(data)));
			ArrayList<String> newFieldLabels = new ArrayList<String>();
			if (data instanceof ResultSetDataSet)
				newFieldLabels.addAll(Arrays.asList(((ResultSetDataSet)data).getColumnLabels()));
			else
				newFieldLabels.addAll(Arrays.asList(new String[newFieldIds.size()]));

			DataSet otherData = childReport.getDataSet();

			int[] matchingFieldIndexes = null;

			// Collect child fields that are to be used in the main query
			ArrayList<Integer> otherFieldIndexes = new ArrayList<Integer>();
			String originalDataQuery = null;
			
			// Each parent field whose append child is this report adds one output column. Its
			// child column index goes to otherFieldIndexes, and its id and label grow in step, so
			// all three lists stay aligned. Fields whose child column is not found are skipped
			// entirely.
			for (ReportFieldBean field : report.getFields().values()) {
				Integer childReportId = report.getAppendChildReportId(field.getFieldId());
				if (childReportId == null)
					continue;

				if (!childReportId.equals(childReport.getReportHeader().getReportId())) {
					// field is not from this child
					continue;
				}

				Integer childFieldId = report.getAppendChildFieldId(field.getFieldId());
				if (childFieldId == null) {
					continue;
				}

				int fieldIndex = findColumnIndex(otherData, childFieldId);
				if (fieldIndex < 0) {
					continue;
				}
				
				otherFieldIndexes.add(fieldIndex);

				newFieldIds.add(field.getFieldId());

				if (otherData instanceof ResultSetDataSet) {
					String label = ((ResultSetDataSet)otherData).getColumnLabels()[fieldIndex];
					newFieldLabels.add(label);
				} else {
					newFieldLabels.add(null);
				}
			}

			// Collect matching fields to be used in sub-query matching
			Map<Integer, Integer> matchFieldMap = new HashMap<Integer, Integer>();
			// Maps a parent column index to a child column index. It is used only to fill key
			// columns of unmatched child rows under APPEND. A repeated parent field keeps its last
			// mapping.
			for (ReportAssociateFieldBean assocField : assoc.getReportAssociateFields()) {
				int mainFieldIndex = findColumnIndex(data, assocField.getParentFieldId());
				int otherFieldIndex = findColumnIndex(otherData, assocField.getChildFilterId());

				if (mainFieldIndex < 0 || otherFieldIndex < 0) {
					// invalid field - skip
					continue;
				}

				matchFieldMap.put(mainFieldIndex, otherFieldIndex);
			}

			Object[][] mainRowData = getRowData(data);
			Object[][] otherRowData = getRowData(otherData);

			Object[][] newRowData = null;

			ArrayList<Object[]> rows = new ArrayList<Object[]>();

			Comparator<Object> sortComparator = null;
			
			ArrayList<Object[]> allMatchingChildRows = new ArrayList<Object[]>();
			
			// One predicate is reused for every parent row, so setParentRow must be called before
			// each filterData call.
			AppendJoinPredicate predicate = new AppendJoinPredicate(data, otherData, assoc.getReportAssociateFields());
			
			for (Object[] mainRow : mainRowData) {
				ExecutionQueueUtil.checkThreadInterrupted();
				// match on all fields associated in global for the child report
				
				predicate.setParentRow(mainRow);
				
				Object[][] matchingChildRows = ResultUtil.filterData(otherRowData, predicate);

				// Produces one output row per matching child row. For example, a four-column
				// parent row matching two child rows, with two appended fields, yields two
				// six-column rows whose columns 4 and 5 come from each child row.
				for (Object[] matchingChildRow : matchingChildRows) {
					Object[] row = new Object[mainRow.length + otherFieldIndexes.size()];
					System.arraycopy(mainRow, 0, row, 0, mainRow.length);
					for (int i = 0; i < otherFieldIndexes.size(); i++) {
						int otherFieldIndex = otherFieldIndexes.get(i);
						row[mainRow.length + i] = matchingChildRow[otherFieldIndex];
					}

					rows.add(row);
				}
				
				// APPEND and APPENDLEFT keep an unmatched parent row, with nulls in the appended
				// columns; APPENDINNER drops it.
				if (matchingChildRows.length == 0 && !"APPENDINNER".equals(assoc.getPlacementCode())) {
					// no child rows found, but must append empty values if it's an outer join
					Object[] row = new Object[mainRow.length + otherFieldIndexes.size()];
					System.arraycopy(mainRow, 0, row, 0, mainRow.length);
					rows.add(row);
				}

				allMatchingChildRows.addAll(Arrays.asList(matchingChildRows));
			}

			if ("APPEND".equals(assoc.getPlacementCode())) {
				// outer join - add rows of the child report that don't match any rows of the main report
				int mainFieldCount = getColumnCount(data);
				for (Object[] otherRow : otherRowData) {
					// Arrays do not override equals, so a child row counts as matched only if that
					// same array object was returned by filterData for some parent row.
					if (allMatchingChildRows.contains(otherRow)) {
						continue;
					}

					// In a child-only row, the parent columns are filled only at the mapped key
					// positions; every other parent column stays null.
					Object[] row = new Object[mainFieldCount + otherFieldIndexes.size()];

					ExecutionQueueUtil.checkThreadInterrupted();
					
					for (int mainFieldIndex = 0; mainFieldIndex < mainFieldCount; mainFieldIndex++) {
						if (matchFieldMap.containsKey(mainFieldIndex)) {
							int otherFieldIndex = matchFieldMap.get(mainFieldIndex);
							if (otherFieldIndex < 0)
								continue;
							row[mainFieldIndex] = otherRow[otherFieldIndex];
						}
					}

					for (int otherFieldIndex = 0; otherFieldIndex < otherFieldIndexes.size(); otherFieldIndex++) {
						row[mainFieldCount + otherFieldIndex] = otherRow[otherFieldIndexes.get(otherFieldIndex)];
					}

					rows.add(row);
				}
			}

			newRowData = new Object[rows.size()][];
			rows.toArray(newRowData);

			Integer[] fieldIdArray = new Integer[newFieldIds.size()];
			newFieldIds.toArray(fieldIdArray);

			String[] fieldLabelArray = new String[newFieldLabels.size()];
			newFieldLabels.toArray(fieldLabelArray);

			newData = new ResultSetDataSet(newRowData, fieldLabelArray, fieldIdArray, getSourceQuery(data));
			// Row count changes with joins and outer rows, so the report's absolute row total is
			// reset to the merged size.
			report.setAbsoluteRows(newRowData.length); // ensure absolute rows is correct after an append

			ExecutionQueueUtil.checkThreadInterrupted();
		} else if ("UNION".equals(assoc.getPlacementCode())
				|| "UNIONALL".equals(assoc.getPlacementCode())) {

			DataSet otherData = childReport.getDataSet();

			boolean unionAll = "UNIONALL".equals(assoc.getPlacementCode());

			// Unlike the append branch, this map is keyed by field ids rather than column indexes.
			Map<Integer, Integer> matchFieldMap = new HashMap<Integer, Integer>();
			for (ReportAssociateFieldBean assocField : assoc.getReportAssociateFields()) {
				matchFieldMap.put(assocField.getParentFieldId(), assocField.getChildFilterId());
			}

			int mainFieldCount = getColumnCount(data);
			Integer[] mainFields = getFieldIds2(data);

			int[] otherFieldIndexes = new int[mainFieldCount];

			// A negative index marks a parent column that has no matching child column, and such a
			// column stays null in the reshaped child rows.
			for (int fieldIndex = 0; fieldIndex < mainFieldCount; fieldIndex++) {
				otherFieldIndexes[fieldIndex] = findColumnIndex(otherData, matchFieldMap.get(mainFields[fieldIndex]));
			}

			List<Object[]> unionRows = new ArrayList<Object[]>();

			Comparator<Object> sortComparator = new SimpleValueComparator();
			
			// The set orders RowKeys with SimpleValueComparator and is shared by parent and child
			// rows. A plain UNION therefore also removes duplicates within the parent's own rows,
			// keeping the first occurrence.
			Set<RowKey> allRows = new TreeSet<RowKey>();
			
			if (unionAll) {
				// Optimisation - don't need to check rows if UNION ALL
				unionRows.addAll(Arrays.asList(getRowData(data)));
			}
			else {
				// Check rows for main query
				for (Object[] row : getRowData(data)) {
					if (allRows.add(new RowKey(row, sortComparator))) {
						unionRows.add(row);
					}
				}
			}

			// Check rows for sub query
			Object[] combinedRow;

			for (Object[] row : getRowData(otherData)) {
				ExecutionQueueUtil.checkThreadInterrupted();
				
				// A fresh array per child row puts the values in the parent's column order, so the
				// RowKeys stored in allRows never alias one another.
				combinedRow = new Object[mainFieldCount];

				for (int fieldIndex = 0; fieldIndex < mainFieldCount; fieldIndex++) {
					if (otherFieldIndexes[fieldIndex] >= 0)
						combinedRow[fieldIndex] = row[otherFieldIndexes[fieldIndex]];
				}

				if (unionAll) {
					// Optimisation - don't need to check rows if UNION ALL
					unionRows.add(combinedRow);
				}
				else if (allRows.add(new RowKey(combinedRow, sortComparator))) {
					unionRows.add(combinedRow);
				}
			}

			Object[][] rowData = new Object[unionRows.size()][];
			unionRows.toArray(rowData);

			// Labels and field ids of the union come only from the parent; the child contributes
			// values, not columns.
			String[] columnLabels = null;
			if (data instanceof ResultSetDataSet)
				columnLabels = ((ResultSetDataSet)data).getColumnLabels();

			newData = new ResultSetDataSet(rowData, columnLabels, mainFields, getSourceQuery(data));

			ExecutionQueueUtil.checkThreadInterrupted();
		}

		return newData;
	}

	/**
	 * Appends one column per selected field, computed row by row by CalculatedFieldParser from the
	 * row's existing values. It returns the input unchanged when no field qualifies.
	 */
	private DataSet addCalculatedFields(DataSet data) throws Exception {
		ReportWrapperBean report = context.getReport();
		
		ArrayList<ReportFieldBean> calcFields = new ArrayList<ReportFieldBean>();
		ReportFieldBean field = null;

		String reportPublishUuid = report.getReportHeader().getPublishUUID();
		String reportViewPublishUuid = report.getReportView().getPublishUUID();

		// Determine which calc fields are to be added - either those that use other sources,
		// or simple calc fields when the source is a columnar database and the cached view is populated.
		for (ReportFieldBean f : report.getFields().values()) {
			field = f;
			
			// A field is selected if its calculation uses other sources. Otherwise, a
			// CALCFIELDSIMPLE template qualifies only for a columnar source with a populated
			// cached view.
			if (report.calcFieldUsesOtherSources(field.getFieldId())) {
				calcFields.add(field);
			}
			else if (columnarDb && cachedViewPopulated) {
				ReportFieldTemplateBean frt = report.getReportFieldTemplates().get(field.getFieldTemplateId());
				if (frt != null && "CALCFIELDSIMPLE".equals(frt.getRefRltshpTypeCode())) {
					calcFields.add(field);
				}
			}
		}

		if (calcFields.size() == 0) {
			return data;
		}

		// Add calc fields to result set
		int mainFieldCount = getColumnCount(data);
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		
		Object[][] mainRowData = getRowData(data);
		Integer[] mainFields = getFieldIds2(data);

		ReportFieldTemplateBean frt;

		Object[] newRowData;
		int offset;
		
		CalculatedFieldCallback calculatedFieldCallback = CalculatedFieldCallback.standardCallback(report);
		
		for (int rowIndex = 0; rowIndex < mainRowData.length; rowIndex++) {
			Object[] mainRow = mainRowData[rowIndex];
			newRowData = new Object[mainFieldCount + calcFields.size()];
			// Each expression is parsed against the original mainRow and mainFields, so a
			// calculated field cannot read another calculated field added in the same pass.
			System.arraycopy(mainRow, 0, newRowData, 0, mainFieldCount);

			offset = mainFieldCount;

			for (int fieldIndex = 0; fieldIndex < calcFields.size(); fieldIndex++) {
				field = calcFields.get(fieldIndex);

				frt = report.getTemplateForField(field.getFieldId());

				try {
					CalculatedFieldParser parser = new CalculatedFieldParser(frt.getValidationFunctionName(), calculatedFieldCallback, report.getSource().getSourceId(), mainRow, mainFields);
					newRowData[offset + fieldIndex] = parser.parseValue();
				} catch (Exception e) {
					logger.warn("Error getting calculated field value: " + e);
					newRowData[offset + fieldIndex] = null;
				}
			}

			rows.add(newRowData);
		}

		mainRowData = new Object[rows.size()][];
		rows.toArray(mainRowData);
		
		Integer[] newFieldIds = new Integer[mainFieldCount + calcFields.size()];
		System.arraycopy(mainFields, 0, newFieldIds, 0, mainFieldCount);

		String[] newColumnLabels = new String[mainFieldCount + calcFields.size()];
		if (data instanceof ResultSetDataSet)
			System.arraycopy(((ResultSetDataSet)data).getColumnLabels(), 0, newColumnLabels, 0, mainFieldCount);

		// The new column labels are translated for the context's language; the existing columns
		// keep their labels.
		TranslationCache translationCache = TranslationCache.getInstance(context.getLanguageInfo());
		for (int fieldIndex = 0; fieldIndex < calcFields.size(); fieldIndex++) {
			field = calcFields.get(fieldIndex);
			frt = report.getTemplateForField(field.getFieldId());

			newFieldIds[mainFieldCount + fieldIndex] = field.getFieldId();

			newColumnLabels[mainFieldCount + fieldIndex] = translationCache.getReportFieldName(reportPublishUuid, field, frt, reportViewPublishUuid);
		}

		DataSet newData = new ResultSetDataSet(mainRowData, newColumnLabels, newFieldIds, getSourceQuery(data));

		return newData;
	}

	public boolean isCanCacheResultSet() {
		return canCacheResultSet;
	}

	/**
	 * Orders rows for deduplication in a TreeSet. A null array sorts after any non-null one, and a
	 * shorter array sorts before a longer one. Arrays of equal length compare element by element
	 * with the comparator; for example, [1, "a"] and [1, "b"] are decided at index 1.
	 */
	private class RowKey implements Comparable<RowKey> {
		private Object[] values;
		private Comparator<Object> comparator;

		private RowKey(Object[] values, Comparator<Object> comparator) {
			this.values = values;
			this.comparator = comparator;
		}

		@Override
		public int compareTo(RowKey other) {
			if (this.values == null && other.values == null)
				return 0;
			else if (this.values == null)
				return 1;
			else if (other.values == null)
				return -1;

			int r = this.values.length - other.values.length;
			if (r != 0)
				return r;

			for (int i = 0; i < this.values.length; i++) {
				r = comparator.compare(this.values[i], other.values[i]);
				if (r != 0)
					return r;
			}

			return 0;
		}

		@Override
		public boolean equals(Object other) {
			// Consistent with compareTo, so two rows with equal values in every position are
			// equal.
			return (other instanceof RowKey) && compareTo((RowKey)other) == 0;
		}
	}
	
	/**
	 * Uses ResultSetDataSet.findColumn directly. For OLAP data it scans the field ids and returns
	 * the first match. It returns -1 for other types, for a missing id, or for a null id on OLAP
	 * data.
	 */
	private int findColumnIndex(DataSet dataSet, Integer fieldId) {
		if (dataSet instanceof ResultSetDataSet) {
			return ((ResultSetDataSet)dataSet).findColumn(fieldId);
		}
		else if (dataSet instanceof OlapDataSet) {
			Integer[] fieldIds = ((OlapDataSet)dataSet).getResult().getFieldIds();
			if (fieldIds == null || fieldId == null) return -1;
			for (int i=0; i<fieldIds.length; i++) {
				if (fieldIds[i].equals(fieldId)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * For OLAP data, it concatenates the flat data sets in list order into one row array. Other
	 * data set types yield null.
	 */
	private Object[][] getRowData(DataSet dataSet) {
		if (dataSet instanceof ResultSetDataSet) {
			return ((ResultSetDataSet)dataSet).getData();
		}
		else if (dataSet instanceof OlapDataSet) {
			// merge the flat OLAP data sets into a single 2D array
			
			List<Object[][]> flatDataSets = ((OlapDataSet)dataSet).getResult().getFlatDataSets();
			
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object[][] flatDataSet : flatDataSets) {
				rows.addAll(Arrays.asList(flatDataSet));
			}
			
			Object[][] rowsArr = new Object[rows.size()][];
			rows.toArray(rowsArr);
			
			return rowsArr;
		}
		else return null;
	}
	
	private Integer[] getFieldIds2(DataSet dataSet) {
		if (dataSet instanceof ResultSetDataSet) {
			return ((ResultSetDataSet)dataSet).getFieldIds();
		}
		else if (dataSet instanceof OlapDataSet) {
			return ((OlapDataSet)dataSet).getResult().getFieldIds();
		}
		return null;
	}
	
	/**
	 * Returns -1 rather than 0 when the data set has no field ids.
	 */
	private int getColumnCount(DataSet dataSet) {
		Integer[] fieldIds = getFieldIds2(dataSet);
		return fieldIds == null ? -1 : fieldIds.length;
	}
	
	/**
	 * Carries the source SQL or MDX forward into each merged ResultSetDataSet; other types give
	 * null.
	 */
	private String getSourceQuery(DataSet dataSet) {
		if (dataSet instanceof ResultSetDataSet) {
			return ((ResultSetDataSet)dataSet).getSql();
		}
		else if (dataSet instanceof OlapDataSet) {
			return ((OlapDataSet)dataSet).getMdx();
		}
		return null;
	}
}
