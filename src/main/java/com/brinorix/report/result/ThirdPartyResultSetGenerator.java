/*
 * Runs a report against a third-party connector and turns the returned rows into a
 * ReportResultSet. generateResultSet first looks for a snapshot and then a cached data set, and
 * opens a connection through connectToSource only when neither is found; connectToSource stores
 * the connection in the sourceAction field. executeThirdPartyQuery uses that connection to build
 * connector filters from access, dashboard and report filters and to assemble the column list.
 * After running the dataset it remaps columns, converts types, applies application-level filtering
 * and re-aggregation, computes calculated fields and trims each row to the requested output
 * columns. The connection is closed in generateResultSet's finally block, and sourceAction is
 * never cleared, so each instance serves exactly one run.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.DummyDataSetProcess;
import com.brinorix.mi.process.MIReportGeneratorProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.thirdparty.interfaces.AggregationType;
import com.brinorix.mi.thirdparty.interfaces.ColumnMetaData;
import com.brinorix.mi.thirdparty.interfaces.DataType;
import com.brinorix.mi.thirdparty.interfaces.FilterData;
import com.brinorix.mi.thirdparty.interfaces.FilterMetaData;
import com.brinorix.mi.thirdparty.interfaces.FilterOperator;
import com.brinorix.mi.thirdparty.interfaces.ThirdPartyException;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.mi.util.CacheDataSet;
import com.brinorix.mi.util.CalculatedFieldCallback;
import com.brinorix.mi.util.CalculatedFieldParser;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.DummyResultSetDataSet;
import com.brinorix.mi.util.ReportFilterUtils;
import com.brinorix.mi.util.ReportLevelFilterContext;
import com.brinorix.mi.util.ResultSetDataSet;
import com.brinorix.mi.util.ThirdPartyDataSet;
import com.brinorix.mi.util.XmlDocDataSet;
import com.brinorix.report.ReportContext;
import com.brinorix.util.DBAction;
import com.brinorix.util.ExecutionQueueUtil;
import com.brinorix.util.OrgCache;
import com.brinorix.util.ThirdPartyAction;
import com.brinorix.util.UtilString;
import com.brinorix.util.YFLogger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Per-run state lives in the inherited context field, which generateResultSet assigns, and in
 * sourceAction, which connectToSource sets; every private helper below reads both, so the helpers
 * only work inside a generateResultSet call.
 */
public class ThirdPartyResultSetGenerator extends AbstractResultSetGenerator implements ReportResultSetGenerator {
	private static final YFLogger logger = YFLogger.getLogger(ThirdPartyResultSetGenerator.class.getName());
	
	/**
	 * Connector session opened by connectToSource and used by executeThirdPartyQuery for dataset
	 * metadata and execution. A non-null value marks the instance as already used.
	 */
	private ThirdPartyAction sourceAction = null;
	
	/**
	 * Returns the built result set, or null when the connection fails or any error other than
	 * ThirdPartyException is caught. In those cases a run error is left on the report. A
	 * ThirdPartyException is logged and rethrown.
	 */
	public ReportResultSet generateResultSet(ReportContext pass_context) {
		ReportResultSet nullResults = null;
		
		// Refuses a second run on the same instance, because sourceAction from the earlier run
		// would still be set.
		if (sourceAction!=null)
      throw new RuntimeException("Error: source connection is already open. Do not re-use ThirdPartyResultSetGenerator objects.");

		// Must be assigned before anything else, since the query string, the connection and
		// executeThirdPartyQuery all read the report and the run mode from context.
		context = pass_context;
    DataSet data_set = null;
    ReportWrapperBean reportWrapperBean = context.getReport();
    // Built before the try block because it serves as the cache lookup input, is passed down for
    // execution and is stored on the report and the result set.
    String queryString = generateThirdPartyQueryString(context);

    List<ReportFieldBean> fields = new ArrayList<ReportFieldBean>(reportWrapperBean.getFields().values());

    try {
      // Clears the filter string and exception left by an earlier run, so a failure here is not
      // confused with an older one.
      reportWrapperBean.setLastQueryFilterString(null);
      reportWrapperBean.setLastException(null);

      if (!context.isForceRefresh()) {                // snapshot must always be refreshed if forceRefresh is set
	      // A snapshot for this run instance takes priority over both the cache and a live query.
	      data_set = MIReportGeneratorProcess.getSnapShotDataSet(reportWrapperBean, context.getRunInstance(), fields);
      }

      // The cache is checked only when no snapshot was found, and is skipped entirely on a forced
      // refresh. The lookup is given the source id and the query string.
      if (data_set==null && !context.isForceRefresh()) {
        // check for a cached data set
        data_set = MIReportGeneratorProcess.getCachedDataSet(reportWrapperBean, context.getRunInstance(), fields, reportWrapperBean.getSource().getSourceId(), queryString);
      }

      // Execute Query
      if (data_set==null) {
        // If the connection is not successful, return null (run error is set on the report)
        if (!connectToSource())
          return null;

      	// The connection is opened before this check, so a connection failure returns null even in
      	// dummy-data edit mode.
      	if (context.getReportRunMode()==ReportRunner.RunMode.EditReportDummyData) {
      		data_set = DummyDataSetProcess.createDummyDataset(reportWrapperBean);
          // Only a DummyResultSetDataSet exposes a row array; for such a set the absolute row
          // count equals the number of dummy rows generated.
          if (data_set instanceof DummyResultSetDataSet)
            // use the dummy row count as absolute row count
            reportWrapperBean.setAbsoluteRows(((DummyResultSetDataSet) data_set).getData().length);
      	}
      	else {
          // Live path. executeThirdPartyQuery may return null when a dashboard range prompt is
          // half filled; that null is stored on the report below.
          data_set = executeThirdPartyQuery(queryString);
        }
      }
      
      // Data set, query and run instance are recorded on the report whichever path produced the
      // data: snapshot, cache, dummy or live.
      reportWrapperBean.setDataSet(data_set);
      reportWrapperBean.setLastSQLQuery(queryString);
      reportWrapperBean.setLastRunInstance(context.getRunInstance());

      // Create ReportResultSet
      ReportResultSet results = new ReportResultSet();
      // Report id and query are always set, even when no row data can be extracted below.
      results.setReportId(reportWrapperBean.getReportId());
      results.setQuery(queryString);
    
      // Field ids, raw rows, filter text and sections are filled only if a ResultSetDataSet is
      // found beneath the wrapper chain. Otherwise the result keeps just the report id and the
      // query.
      ResultSetDataSet rsds=unwrapResultSet(data_set);
      if (rsds!=null) {
	      results.setFieldIds(rsds.getFieldIds());
	      results.setRawData(rsds.getData());
  
	      // The context maps report ids to their source filters; all of them are flattened into
	      // one list so the filter text covers every report in the context.
	      List<ReportSourceFilterBean> allSourceFilters = new ArrayList<ReportSourceFilterBean>();
	      for (List<ReportSourceFilterBean> filters : context.getSourceFilters().values()) {
	      	allSourceFilters.addAll(filters);
	      }
	      // Produces the human-readable description of the filters applied to this run.
	      results.setFilterText(MIReportGeneratorProcess.generateFilterString(
		      context.getIpPrimaryOrg(), context.getClientReferenceId(), context.getIpPerson(), reportWrapperBean, allSourceFilters, context.getLanguageInfo()));
	    
	      splitSections(results);
      }

      // Set only after every step succeeds, so both catch paths return null (or rethrow) without a
      // partial result.
      nullResults = results;
    } catch (ThirdPartyException e) {
      // Clears any result set held on the report, logs the connector and report names when known,
      // then rethrows. The finally block still disconnects.
      StringBuilder sb = new StringBuilder("Error running Third Party report:");
      reportWrapperBean.setResultSet(nullResults);
      if (sourceAction!=null)
        sb.append("\n\tConnector: \t" + sourceAction.getSourceMetadata().getDatasourceName());
      if (context.getReport().getReportHeader()!=null)
        sb.append("\n\tReport: \t" + context.getReport().getReportHeader().getReportName());
      logger.error(sb,e);
      throw e;
    } catch (Exception e) {
      // Any other error is logged and swallowed, and the method returns null.
      StringBuilder sb = new StringBuilder("Error running Third Party report:");
      if (sourceAction!=null)
        sb.append("\n\tConnector: \t" + sourceAction.getSourceMetadata().getDatasourceName());
      if (context.getReport().getReportHeader()!=null)
        sb.append("\n\tReport: \t" + context.getReport().getReportHeader().getReportName());
      logger.error(sb,e);

      // Keeps a more specific error that was already set, for example
      // RUN_THIRDPARTY_DIFF_AGGREGATION set just before an exception is thrown; only a missing or
      // empty message key falls back to RUN_SQLERROR.
      if (reportWrapperBean.getRunError()==null || UtilString.isNullOrEmpty(reportWrapperBean.getRunError().getMsgKey()))
        reportWrapperBean.setRunError(ReportWrapperBean.RunError.RUN_SQLERROR);
    } finally {
      // Runs on every exit, including the early return after a failed connection. Disconnect
      // errors are only logged, so they never replace the result or the original exception.
      try {
        if (sourceAction!=null)
          sourceAction.disconnect();
      } catch (Exception e) { logger.error("Error: "+e,e); }
    }

    return nullResults;
	}

	/**
	 * Delegates to the report generator process; the result is used as both cache lookup input and
	 * the recorded query text.
	 */
	public String generateThirdPartyQueryString(ReportContext pass_context) {
		String result = null;
		result = MIReportGeneratorProcess.generateThirdPartySql(pass_context.getReport());
		return result;
	}
	
  /**
   * Gives the data type each column's values will have once the connector applies the selected
   * aggregation. COUNT and COUNTDISTINCT always give INTEGER. AVG over an INTEGER or SHORT column
   * gives NUMERIC, because the average of 1 and 2 is 1.5. Every other case keeps the column's own
   * type.
   */
  private DataType[] resolveColumnTypes(ColumnMetaData[] columnsMetaData) {
    int columnCount = columnsMetaData.length;
    DataType[] columnTypes = new DataType[columnCount];
    for (int i = 0; i < columnCount; i++) {
      ColumnMetaData columnMetaData = columnsMetaData[i];
      AggregationType aggregationType = columnMetaData.getSelectedAggregation();
      if (aggregationType == null) {
        columnTypes[i] = columnMetaData.getColumnType();
      } else if (aggregationType == AggregationType.COUNT || aggregationType == AggregationType.COUNTDISTINCT) {
        columnTypes[i] = DataType.INTEGER;
      } else if (aggregationType == AggregationType.AVG && (columnMetaData.getColumnType() == DataType.INTEGER || columnMetaData.getColumnType() == DataType.SHORT)) {
        columnTypes[i] = DataType.NUMERIC;
      } else {
        columnTypes[i] = columnMetaData.getColumnType();
      }
    }
    return columnTypes;
  }

  /**
   * Create a connection to the data source
   *
   * @return true if a connection can be established, false otherwise.
   */
  private boolean connectToSource() throws Exception {
    // The DBAction is used only to look up a client-specific source and to build the
    // ThirdPartyAction. It is disconnected in finally whether or not the connector connects.
    DBAction action = null;

    try {
      action = new DBAction();

      ReportWrapperBean reportWrapperBean = context.getReport();
      ReportHeaderBean reportHeader = reportWrapperBean.getReportHeader();
      Integer source_id = reportHeader.getSourceId();
      ThirdPartyAction connection = null;
      
      ReportViewSourceBean client_rvsb = null;

      //Check if a custom source exists for this source
      if (!context.getIpPrimaryOrg().equals(context.getIpClientOrg())) {
        // When the client org differs from the primary org and a client-specific source exists for
        // the report's source, that source's id replaces the one from the report header.
        client_rvsb = MIReportGeneratorProcess.getClientSource(context.getIpClientOrg(), source_id, action);
        if (client_rvsb!=null)
        	source_id = client_rvsb.getSourceId();
      }

      // Add optional connection pool retry logic if cfg parameters present.
      OrgCache oc = OrgCache.getInstance();
      // Boolean.parseBoolean returns true only for "true", ignoring case; a missing or other value
      // turns retries off.
      boolean hasConnectionRetry = Boolean.parseBoolean(oc.getOrgParm(context.getIpPrimaryOrg(), "RETRYDATABASE"));

      int maxRetries = (context.getReportRunMode() == ReportRunner.RunMode.Broadcast || context.getReportRunMode() == ReportRunner.RunMode.Background) ? 1 : 0;
      if (hasConnectionRetry) {

        // Defaults to 10 attempts. Integer.parseInt throws on a null or non-numeric value, so a
        // missing parameter logs an error and keeps the default.
        int maxRetriesParm = 10;
        try {
          maxRetriesParm = Integer.parseInt(oc.getOrgParm(context.getIpPrimaryOrg(), "RETRYDATABASECOUNT"));
        } catch (Exception ex) {
          logger.error("Could not parse integer for database connection retry.");
        }
        // Defaults to a 5000 ms spacing between attempts, with the same fallback behaviour as the
        // count.
        long maxRetryWaitMillis = 5000l;
        try {
          maxRetryWaitMillis = Long.parseLong(oc.getOrgParm(context.getIpPrimaryOrg(), "RETRYDATABASEWAIT"));
        } catch (Exception ex) {
          logger.error("Could not parse long for database connection retry wait period.");
        }
        maxRetries = maxRetriesParm;
        boolean connected = false;
        // retryAttempt counts failures, and the loop ends once it reaches maxRetries. With the
        // default of 10, at most 10 connection attempts are made. With a count of 1 or less, the
        // first failure returns false.
        int retryAttempt = 0;
        while (!connected) {
          long beginTime = System.currentTimeMillis();
          try {
            connection = new ThirdPartyAction(action, source_id, "ReportRunner source connection for report "+reportHeader.getReportId(), null);
            connected = true;
          } catch (Exception e) {
            e.printStackTrace();
            if (connection!=null)
              connection.disconnect();
            
            retryAttempt++;
            if (retryAttempt >= maxRetries) {
              reportWrapperBean.setRunError(ReportWrapperBean.RunError.RUN_CONNECTIONERROR);
              return false; // if retry attempts are exhausted, report an error
            }

            // The time already spent on the failed attempt is subtracted, so attempts start
            // roughly maxRetryWaitMillis apart. For example, a 5000 ms wait after a 1200 ms
            // failure sleeps 3800 ms.
            long processingTime = System.currentTimeMillis() - beginTime;
            logger.warn("**** Waiting for database to become available ****");
            logger.warn(" Waiting on attempt " + retryAttempt + " of " + maxRetries + ", for " + (maxRetryWaitMillis - processingTime) + " milliseconds.");

            waitBeforeRetry(maxRetryWaitMillis - processingTime);
          }
        }
      } else {
        // Single attempt without retry; any failure sets RUN_CONNECTIONERROR and returns false.
        try {
          // If hasConnectionRetry is not set in the org parms, connect once without retrying
          connection = new ThirdPartyAction(action, source_id, "ReportRunner source connection for report "+reportHeader.getReportId(), null);
        } catch (Exception e) {
          reportWrapperBean.setRunError(ReportWrapperBean.RunError.RUN_CONNECTIONERROR);
          return false; // if the connection fails, report an error
        }
      }
      // Stored only on success. The connector session stays open after the DBAction used to create
      // it is closed in finally.
      sourceAction = connection;
    } finally {
      try {
        if (action!=null)
          action.disconnect();
      } catch (Exception e) { logger.error("Error: "+e,e); }
    }
    
    return true;
  }
  
  /**
   * A negative pause means the failed attempt alone used up the wait, so the next attempt starts
   * at once.
   */
  private void waitBeforeRetry(long pauseTime) throws Exception {
    if (pauseTime < 0)
      // if pause time was exhausted, will go right to next attempt
      return;
    Thread.sleep(pauseTime);
  }

  /**
   * Follows getOriginal through XmlDocDataSet and CacheDataSet wrappers until a ResultSetDataSet
   * is reached. For example, a cache wrapping an XML set that wraps a result set yields the
   * innermost object. Any other type, or null, ends the walk.
   */
  private ResultSetDataSet unwrapResultSet(DataSet pass_data_set) {
  	DataSet data_set = pass_data_set;
  	
  	if (data_set==null)
  		return null;
  	
  	do {
  		if (data_set instanceof ResultSetDataSet) return (ResultSetDataSet)data_set;
  		else if (data_set instanceof XmlDocDataSet) { data_set = ((XmlDocDataSet)data_set).getOriginal(); }
  		else if (data_set instanceof CacheDataSet) { data_set = ((CacheDataSet)data_set).getOriginal(); }
  		else data_set = null;
  	} while (data_set!=null);
  	
  	// Reached only after the walk has ended with data_set null, so this returns null.
  	return (ResultSetDataSet)data_set;
  }

  /**
   * One column requested from the connector. It plays one of four roles: a report output field
   * (reportField set), an application-level filter (filter set), the other side of a column
   * comparison (compareTemplateId set), or an input to a calculated field (calcChild).
   */
  private class ResultColumn implements FieldInformationContainer{
    String columnName;
    AggregationType aggregationType;
    ReportFieldBean reportField;          //non-aggregation field
    ReportFieldTemplateBean fieldTemplate;
    ReportFilterBean filter;              //application level filter
    Integer compareTemplateId;            //filter level compareTemplateId
    boolean calcChild = false;            //is this column a child of calc field
    
    /**
     * Identity used for de-duplication: the column name plus the aggregation name. For example,
     * "AMOUNT|SUM" and "AMOUNT|" count as different columns.
     */
    String columnKey() { return columnName+"|"+((aggregationType==null)?"":aggregationType.name()); }
    
    public ReportFieldBean getRfb() {
    	return reportField;
    }

    public ReportFieldTemplateBean getRftb() {
    	return fieldTemplate;
    }

    /**
     * A column that exists only to evaluate an application-level filter, or holds the column a
     * filter compares with.
     */
    public boolean isFilterOnly() { return reportField==null && (filter!=null || compareTemplateId!=null); }	
    /**
     * Calculated-field inputs are fetched so the calculation can read them, but they are never
     * emitted as output columns.
     */
    public boolean isCalcChild() { return calcChild; }
  }
  
  /**
   * Returns 0 only when both rows are null, or have the same length and every position passes
   * valuesEqual. Null rows are placed after non-null rows, and rows of different length are
   * ordered by length.
   */
  private class RowComparator implements Comparator<Object[]> {
    @Override
    public int compare(Object[] o1, Object[] o2) {
      if (o1==null && o2==null) return 0;
      if (o1==null) return 1;
      if (o2==null) return -1;
      if (o1.length!=o2.length) return o1.length-o2.length;
      for (int i=0; i<o1.length; i++) {
        if (!valuesEqual(o1[i],o2[i]))
          return 1;
      }
      return 0;
    }
  }
  
  /**
   * Numbers of any type are compared through BigDecimal parsed from toString, so Integer 5, Long 5
   * and BigDecimal 5.00 are all equal. Non-numbers use equals.
   */
  private boolean valuesEqual(Object obj1, Object obj2) {
    if (obj1==null && obj2==null) return true;
    if (obj1==null || obj2==null) return false;
    if (obj1 instanceof Number && obj2 instanceof Number) {
      return new BigDecimal(obj1.toString()).compareTo(new BigDecimal(obj2.toString()))==0;
    }
    return obj1.equals(obj2);
  }

  /**
   * Converts a report or dashboard filter into connector FilterData; a null filter gives null. The
   * value is an unmodifiable list for in-list filters, a two-element [lower, upper] list for
   * between filters, or a single value otherwise. Date and timestamp strings are resolved through
   * ReportFilterUtils.
   */
  private FilterData buildFilterData(ReportFilterBean filter, ReportFieldTemplateBean template, FilterMetaData filterMetaData) {
    FilterData filterData = null;
    if (filter!=null) {
      Object value = null;
      FilterOperator operator = FilterOperator.EQUAL;
      AggregationType aggregationType = null;
      if (filter.isInList()) {
        value = Collections.unmodifiableList(filter.getListElements());
        operator = FilterOperator.INLIST;
      } else if (filter.isBetween()) {
        List<Object> list = new ArrayList<Object>();
        if ("DATE".equals(template.getDataTypeCode()) || "TIMESTAMP".equals(template.getDataTypeCode())) {
          // A value starting with "PREDEF" is a predefined range. Both bounds come from value one,
          // with the start flag true for the lower bound and false for the upper one, so one
          // stored value yields a complete range.
          if (filter.getValueDataOne()!=null && filter.getValueDataOne().startsWith("PREDEF")) {
            list.add(ReportFilterUtils.getDateTimeValue(context, template.getDataTypeCode(), filter.getValueDataOne(), filter.getValueUnitCode(), true));
            list.add(ReportFilterUtils.getDateTimeValue(context, template.getDataTypeCode(), filter.getValueDataOne(), filter.getValueUnitCode(), false));
          } else {
            // Explicit date range: value one gives the lower bound and value two gives the upper
            // bound.
            list.add(ReportFilterUtils.getDateTimeValue(context, template.getDataTypeCode(), filter.getValueDataOne(), filter.getValueUnitCode(), true));
            list.add(ReportFilterUtils.getDateTimeValue(context, template.getDataTypeCode(), filter.getValueDataTwo(), filter.getValueUnitCode(), false));
          }
        } else {
          // Non-date ranges pass both raw strings to the connector unconverted.
          list.add(filter.getValueDataOne());
          list.add(filter.getValueDataTwo());
        }
        value = Collections.unmodifiableList(list);
      } else {
        // Single-value operators send value one. Only date and timestamp templates convert it, and
        // a null value is sent as null.
        value = filter.getValueDataOne();
        // convert string expressions for date/time values
        if (value!=null && ("DATE".equals(template.getDataTypeCode()) || "TIMESTAMP".equals(template.getDataTypeCode())))
          value = ReportFilterUtils.getDateTimeValue(context, template.getDataTypeCode(), value, filter.getValueUnitCode(), true);
      }
      // The filter's column operator must match a FilterOperator constant name exactly;
      // Enum.valueOf throws on an unknown or null name.
      FilterOperator resolvedOperator = FilterOperator.valueOf(filter.getColumnOperator());
      if (resolvedOperator==null)
        resolvedOperator=FilterOperator.EQUAL;
      // A group description makes the connector apply the filter to the aggregated value; the name
      // must match an AggregationType constant.
      if (filter.getGroupDescription()!=null)
        aggregationType = AggregationType.valueOf(filter.getGroupDescription());
      filterData = new FilterData(filterMetaData, value, resolvedOperator, aggregationType);
    }
    return filterData;
  }
  
  /**
   * Runs the dataset on the open connector and returns a ThirdPartyDataSet holding only the
   * requested output columns. Returns null when a dashboard range prompt has only its second
   * value. Throws when a mandatory filter is empty or when two aggregations of one column cannot
   * be pushed to the connector.
   */
  private DataSet executeThirdPartyQuery(String pass_queryString) throws Exception {
    long start = System.currentTimeMillis();
    ReportWrapperBean reportWrapperBean = context.getReport();
    List<FilterData> filters = new ArrayList<FilterData>();

    // The report view name identifies the connector dataset in every call below.
    String dataset = reportWrapperBean.getReportView().getViewName();
    HashMap<String, FilterMetaData> datasetFiltersMap = sourceAction.getDatasetFiltersMap(dataset);
    Map<String, ColumnMetaData> datasetColumnsMap = sourceAction.getDatasetColumnsMap(dataset);
    Map<Integer,ReportFieldTemplateBean> fieldTemplates = reportWrapperBean.getReportFieldTemplates();
    // True if any dataset column accepts at least one filter operator. When false, only PARAMETER
    // and OPTIONALFILTER report filters are sent to the connector.
    boolean hasColumnFilterOperators = false;
    for (ColumnMetaData dataFilter : datasetColumnsMap.values()) {
      if (dataFilter.getAvailableFilterOperators() != null && dataFilter.getAvailableFilterOperators().length > 0) {
        hasColumnFilterOperators = true;
        break;
      }
    }

    // Access filters
    List<ReportSourceFilterBean> sourceFilters = context.getSourceFilters().get(reportWrapperBean.getReportHeader().getReportId());
    // Keyed by access filter code, so several source filters sharing one code merge into a single
    // FilterData instead of being sent as separate conditions.
    Map<String, FilterData> dataFilterMap = new HashMap<String, FilterData>();
    
    // Source filters registered for this report; null means no access restrictions apply.
    if (sourceFilters!=null) {
      // source filters
      for (ReportFieldTemplateBean rftb : fieldTemplates.values())
        if (rftb.getAccessFilterCode()!=null && rftb.getAccessFilterCode().trim().length()>0)
          for (ReportSourceFilterBean srcFilt : sourceFilters)
            if (rftb.getAccessFilterCode().equals(srcFilt.getInternalRefType())) {
              // A predefined dataset filter named after the template's column is preferred.
              // Otherwise column metadata is used, with the template's converted data type and the
              // column's operators.
              FilterMetaData md = datasetFiltersMap.get(rftb.getColumnName());
              if (md==null) {
	              ColumnMetaData temp = datasetColumnsMap.get(rftb.getColumnName());
	              if(temp != null)
		            	md = new FilterMetaData(rftb.getColumnName(), DataType.valueOf(rftb.getConvertedDataType()), false, temp.getAvailableFilterOperators());
	            }
              
              // A source filter whose metadata offers no operators is not sent to the connector.
              if (md!=null && md.getAvailableOperators()!=null && md.getAvailableOperators().length!=0) {
								// Merge example for two source filters with code X and ids 7 then
								// 9. The first creates EQUAL 7. The second converts it to an
								// in-list of 7 and 9 if the connector offers INLIST; otherwise it
								// overwrites the value with 9, so the last id wins. A third id is
								// appended to an existing in-list.
								FilterData dft = dataFilterMap.get(rftb.getAccessFilterCode());
								if (dft!=null) {
	                if (dft.getFilterOperator()==FilterOperator.INLIST) {
	                	((List) dft.getFilterValue()).add(srcFilt.getInternalRefId());
	                }
	                else if (dft.getFilterOperator()==FilterOperator.EQUAL) {
	                  List<FilterOperator> fo=Arrays.asList(md.getAvailableOperators());
	                  if (fo.contains(FilterOperator.INLIST))
	                  	dft.convertEqualToInList(srcFilt.getInternalRefId());
	                  else
	                  	dft.setFilterValue(srcFilt.getInternalRefId());
	                }
	                
	              } else {
	                dft = new FilterData(md, srcFilt.getInternalRefId());
	                filters.add(dft);
	                dataFilterMap.put(rftb.getAccessFilterCode(), dft);
	              }
          	}
          }
    }
    ExecutionQueueUtil.checkThreadInterrupted();

    // dash filters
    for (ReportFilterBean filter : (Collection<ReportFilterBean>)(Collection)reportWrapperBean.getDashFilters().values()) {
      // Dashboard values are positional: index 0 is value one, 1 is value two and 2 is the unit
      // code. A missing entry clears all three, so values from an earlier run do not carry over.
      String[] filterValues = reportWrapperBean.getDashFilterValues().get(filter.getFilterId());
      if (filterValues==null) {
        filter.setValueDataOne(null);
        filter.setValueDataTwo(null);
        filter.setValueUnitCode(null);
      } else {
        filter.setValueDataOne(filterValues[0]);
        filter.setValueDataTwo(filterValues[1]);
        filter.setValueUnitCode(filterValues[2]);
      }
      
      // prompt filter needs value
      if (filter.getValueDataOne()==null) {
        // return from query run with filters required only if value is empty
        if (!("BETWEEN".equals(filter.getColumnOperator()) || "NOTBETWEEN".equals(filter.getColumnOperator())) || filter.getValueDataTwo()==null || filter.getValueDataTwo().trim().length()<=0)
          continue;

        // Reached only when value one is empty, the operator is BETWEEN or NOTBETWEEN, and value
        // two is not blank. The half-filled range stops the run with RUN_PROMPTFILTERS, while
        // other empty dashboard filters are simply skipped.
        logger.debug("This Report requires User Input -> exiting report data set generation.");
        reportWrapperBean.setRunError(ReportWrapperBean.RunError.RUN_PROMPTFILTERS);
        return null;
      }

      // Calculated-field templates have no connector column to filter on, so their dashboard
      // filters are skipped.
      ReportFieldTemplateBean template = reportWrapperBean.getTemplateForFilter(filter.getFilterId());
      if (template!=null && "CALCFIELDSIMPLE".equals(template.getRefRltshpTypeCode()))
      	continue;

      // Check for pre-defined and column Filters
      FilterMetaData filterMetaData = findFilterMetaData(datasetFiltersMap, datasetColumnsMap, template);
      // Without predefined or column metadata the dashboard filter cannot be sent, so it is
      // dropped.
      if (filterMetaData == null)
        continue;
      
      // Validate column filter operation
      boolean validOperator =false;
      // Operators are matched by their string form. An unsupported operator is only logged, and
      // the filter is still sent.
      FilterOperator[] operators = filterMetaData.getAvailableOperators();
      for (FilterOperator operator : operators) {
        if (operator.toString().equals(filter.getColumnOperator())) {
          validOperator = true;
          break;
        }
      }
      if (!validOperator)
        logger.error("Error: The operator "+filter.getColumnOperator()+" is not a valid option for the filter "+filterMetaData.getFilterName()+". Results may be incorrect.");
      
      FilterData filterData = buildFilterData(filter, template, filterMetaData);
      if(filterData!=null)
        filters.add(filterData);
    }

    // Shared by both prompt checks below to decide whether a filter is a user prompt and whether
    // its prompt is complete.
    ReportLevelFilterContext rlfc = new ReportLevelFilterContext(reportWrapperBean);
    
    // Report-level filters pushed to the connector. Any not pushed here may still be applied in
    // the application further down.
    for (ReportFilterBean filter : (Collection<ReportFilterBean>)(Collection)reportWrapperBean.getFilters().values()) {
    	ReportFilterBean final_filter = filter;
      ReportFieldTemplateBean template = reportWrapperBean.getTemplateForFilter(filter.getFilterId());
      
      // Without column filter support only parameter and optional filters are passed to the data source
      if (!hasColumnFilterOperators && !("PARAMETER".equals(template.getRefRltshpTypeCode()) || "OPTIONALFILTER".equals(template.getRefRltshpTypeCode())))
      	continue;

      // Check for pre-defined and column Filters
      FilterMetaData filterMetaData = findFilterMetaData(datasetFiltersMap, datasetColumnsMap, template);
      // Same metadata lookup as for dashboard filters; a report filter without metadata is not
      // sent to the connector.
      if (filterMetaData == null)
        continue;
      
      // Validate column filter operation
      boolean validOperator =false;
      // An unsupported operator is logged but the filter is still built and sent.
      FilterOperator[] operators = filterMetaData.getAvailableOperators();
      for (FilterOperator operator : operators) {
        if (operator.toString().equals(final_filter.getColumnOperator())) {
        	validOperator = true;
        	break;
        }
      }
      if (!validOperator)
        logger.error("Error: The operator "+final_filter.getColumnOperator()+" is not a valid option for the filter "+filterMetaData.getFilterName()+". Results may be incorrect.");
      
      //Check if filter is Prompt
      if (final_filter.isUserPrompt(rlfc) || "LINKFILTER".equals(final_filter.getColumnOperator())) {
        // A link filter is replaced by its final linked filter, and a prompt by the prompt filter
        // holding the user's answer. The value sent comes from the replacement, while the metadata
        // and template stay those of the original filter.
        if ("LINKFILTER".equals(final_filter.getColumnOperator())) {
        	final_filter = ReportFilterUtils.getFinalLinkedFilter(context, final_filter);
        } else
        	final_filter = reportWrapperBean.getPromptFilter(final_filter.getFilterId());
        
        // Check for Mandatory Filters
        boolean promptValueEmpty = final_filter.isPromptIncomplete(rlfc);
        // The exception reaches generateResultSet, which logs it, sets RUN_SQLERROR unless a
        // specific error is already set, and returns null.
        if (filterMetaData.isMandatory() && promptValueEmpty)
          throw new Exception("Error: Filter "+filterMetaData.getFilterName()+" is mandatory and cannot be empty.");
          
        // skip prompts without a value
        if (promptValueEmpty) {
          continue;
        }
      }

      // Built from the resolved filter, so prompts and link filters send the user's or linked
      // value.
      FilterData filterData = buildFilterData(final_filter, template, filterMetaData);
	    if(filterData!=null)
	      filters.add(filterData);
    }
    
    // Dataset capabilities
    boolean allowsDuplicateColumns = sourceAction.allowsDuplicateColumns(dataset);
    // These two capabilities decide whether aggregation is pushed to the connector or done in the
    // application, and whether one column may appear several times in the request.
    boolean allowsAggregateColumns = sourceAction.allowsAggregateColumns(dataset);

    // Assemble a list of columns for the query that includes all requested data (including columns
    // that do not appear in the final result set output, such as those used for filtering.)
    Map<Integer,ReportFieldBean> fields=reportWrapperBean.getFields();
    // Ordered list of requested columns. After remapping, position i in each data row holds
    // columns.get(i).
    List<ResultColumn> columns=new ArrayList<ResultColumn>();
    // Set when any aggregation or aggregated filter must be computed here because the connector
    // cannot aggregate.
    boolean hasAppAggregation=false;                            //aggregation done at application level

    //Collection of GeoPack IDs to substitute
    List<Integer> geoPackIndexes = new ArrayList<Integer>();
    // calcFieldBase maps a template id to the calculated-field column in insertion order, and that
    // order fixes the order of appended calculated values. calcFieldMap holds each calculated
    // field's expanded input columns. Of geoPackIndexes, only its emptiness is read later.
    LinkedHashMap<Integer, ResultColumn> calcFieldBase = new LinkedHashMap<Integer, ResultColumn>();
    HashMap<Integer, Collection<ResultColumn>> calcFieldMap = new HashMap<Integer, Collection<ResultColumn>>();
    
    for (ReportFieldBean field : fields.values()) {
    	// Fields attached as append children of another field are not requested as columns of
    	// their own.
    	if (reportWrapperBean.getAppendChildFieldId(field.getFieldId())!=null)
    		continue;
    	
      Integer fieldId = field.getFieldId();
      ReportFieldTemplateBean fieldTemplate = reportWrapperBean.getTemplateForField(fieldId);
      ResultColumn col = new ResultColumn();

      col.columnName = fieldTemplate.getColumnName();
      col.reportField = field;
      col.fieldTemplate = fieldTemplate;

      // The group function code names the aggregation; it must match an AggregationType constant.
      if (!UtilString.isNullOrEmpty(field.getGroupFunctionCode())) {
        col.aggregationType = AggregationType.valueOf(field.getGroupFunctionCode());
        if (!allowsAggregateColumns)
          hasAppAggregation=true;
      }

      // Check GeoPack fields
      if ((col.reportField.getGeoPackDemographicUUID()!=null || col.reportField.getGeoPackAliasUUID()!=null ))
      	geoPackIndexes.add(columns.size());
	
			// A calculated field is replaced by the leaf columns it reads, and each leaf's
			// aggregation can also require application aggregation. The calculated value itself is
			// computed after filtering and aggregation.
			if ("CALCFIELDSIMPLE".equals(fieldTemplate.getRefRltshpTypeCode())) {
				calcFieldMap.put(field.getFieldId(), expandCalcField(fieldTemplates, col, calcFieldBase));
				
				for (ResultColumn cfm : calcFieldMap.get(field.getFieldId())){
					columns.add(cfm);
					if (!allowsAggregateColumns && cfm.aggregationType!=null)
						hasAppAggregation=true;
				}
			} else
				columns.add(col);
    }
    ExecutionQueueUtil.checkThreadInterrupted();
    
    // Build map of report filter fields (application level)
    boolean hasAppFilters = false;
    // Collects filters the connector cannot evaluate, so they become extra columns filtered here
    // after execution.
    for (ReportFilterBean filter : (List<ReportFilterBean>)(List) reportWrapperBean.getAllFilters(false)) {
    	// Analytical function parameter prompts are not row filters and are skipped.
    	if (reportWrapperBean.isAnalyticalFuncParameterPrompt(filter.getFilterId()))
    		continue;
    	
      ReportFieldTemplateBean filterTemplate = reportWrapperBean.getTemplateForFilter(filter.getFilterId());
      boolean userPromptIncomplete = false;

      // Parameters and optional filters are only sent to the connector, never applied in the
      // application.
      if ("PARAMETER".equals(filterTemplate.getRefRltshpTypeCode()) || "OPTIONALFILTER".equals(filterTemplate.getRefRltshpTypeCode()))
      	continue;

      ColumnMetaData datasetColumn = datasetColumnsMap.get(filterTemplate.getColumnName());
      // Application-level filtering applies only when the dataset lacks the column or the column
      // has no filter operators.
      if (datasetColumn == null || datasetColumn.getAvailableFilterOperators() == null) {
          //Check if filter is Prompt
        if (filter.isUserPrompt(rlfc) || "LINKFILTER".equals(filter.getColumnOperator())) {
          if ("LINKFILTER".equals(filter.getColumnOperator())) {
          	filter = ReportFilterUtils.getFinalLinkedFilter(context, filter);
          } else {
            filter = reportWrapperBean.getPromptFilter(filter.getFilterId());
          }

          // skip prompts without a value
          if (filter.isPromptIncomplete(rlfc))
            userPromptIncomplete = true;
        }

        // A prompt left incomplete adds no column and filters nothing.
        if (!userPromptIncomplete) {
        	hasAppFilters = true;
        	
          ResultColumn col = new ResultColumn();
          col.columnName = filterTemplate.getColumnName();
          col.filter = filter;
          col.fieldTemplate = filterTemplate;
          // An aggregated filter needs the aggregated value, which forces application aggregation
          // when the connector cannot aggregate.
          if (!UtilString.isNullOrEmpty(filter.getGroupDescription())) {
            col.aggregationType = AggregationType.valueOf(filter.getGroupDescription());
            if (!allowsAggregateColumns)
              hasAppAggregation=true;
          }
          columns.add(col);
          // Operators ending in COLUMN compare with another template's column. That column is
          // fetched too, tagged with compareTemplateId, so both values are present in each row.
          if (filter.getColumnOperator()!=null && filter.getColumnOperator().endsWith("COLUMN")) {
            ReportFieldTemplateBean filterTemplate2 = reportWrapperBean.getReportFieldTemplates().get(filter.getCompareTemplateId());
            if (filterTemplate2!=null) {
              col = new ResultColumn();
              col.columnName = filterTemplate2.getColumnName();
              col.compareTemplateId = filter.getCompareTemplateId();
              col.fieldTemplate = filterTemplate2;
              columns.add(col);
              logger.debug("Application level filter found: " + filterTemplate2.getColumnName());
            }
          }
        }
      }
    }

    //remove duplicates from filter ResultColumns
    Set<String> mainColumnNames = new HashSet<String>();
    // Keys of columns that are real report fields; filter or calculated-input columns with the
    // same key can read those values instead of fetching them again.
    for (int i=0; i<columns.size(); i++) {
      ResultColumn rc = columns.get(i);
      if (!rc.isFilterOnly() && !rc.isCalcChild())
        mainColumnNames.add(rc.columnKey());
    }
    List<ResultColumn> duplicateFieldRCs = new ArrayList<ResultColumn>();
    // Runs backwards so removing an entry does not shift positions still to be visited. For
    // example, a report field AMOUNT|SUM followed by a filter on AMOUNT with SUM drops the filter
    // column, which is kept in duplicateFieldRCs to be pointed back at the field's index.
    for (int i=columns.size()-1; i>=0; i--) {
      ResultColumn rc = columns.get(i);
      if (rc.isFilterOnly() || rc.isCalcChild()) {
        if (mainColumnNames.contains(rc.columnKey())) {
          columns.remove(i);
          duplicateFieldRCs.add(rc);
        }else {
          mainColumnNames.add(rc.columnKey());
        }
      }
    }
    
    // Setup duplicates list (only used if duplicates are not allowed)
    List<ResultColumn> distinctColumns;
    // When duplicates are allowed, every column is requested as is. Otherwise each connector
    // column name is requested at most once.
    if (allowsDuplicateColumns) {
      distinctColumns = new ArrayList<ResultColumn>(columns);
    } else {
    	distinctColumns = new ArrayList<ResultColumn>();
      Set<String> distinctColumnKeys = new HashSet<String>();
      Set<String> distinctDbColumns = new HashSet<String>();

      for (int i=0; i<columns.size(); i++) {
        ResultColumn column = columns.get(i);
        String dbColumn = column.columnName;

        // Same key seen before: silently skipped. Same name with a different aggregation, for
        // example AMOUNT|SUM after AMOUNT|AVG: an error when the connector aggregates, since one
        // request column cannot carry two aggregations; otherwise skipped, because the raw values
        // can feed both.
        if (!distinctColumnKeys.contains(column.columnKey())) {
          if (distinctDbColumns.contains(dbColumn)) {
            if (allowsAggregateColumns) {
            	reportWrapperBean.setRunError(ReportWrapperBean.RunError.RUN_THIRDPARTY_DIFF_AGGREGATION);
            	throw new Exception("Error: This dataset doesn't allow different aggregation in the same column.");
            }
          } else {
            distinctColumnKeys.add(column.columnKey());
            distinctDbColumns.add(dbColumn);
            distinctColumns.add(column);
          }
        }
      }
    }

    // Build the column list for the query
    List<ColumnMetaData> dataColumns = new ArrayList<ColumnMetaData>();
    // Each request column is a copy of the dataset metadata. The selected aggregation is set only
    // when the connector aggregates; otherwise raw rows come back for aggregation here.
    for (int i=0; i<distinctColumns.size(); i++) {
      ResultColumn column = distinctColumns.get(i);
      ColumnMetaData datasetColumn = datasetColumnsMap.get(column.columnName);
      if (datasetColumn==null) 
      	logger.error("Not Found: "+column.columnName); 
      
      ColumnMetaData copy = new ColumnMetaData(datasetColumn.getColumnName(), datasetColumn.getColumnType(), datasetColumn.getFieldType(), datasetColumn.getAvailableAggregations());
      if (allowsAggregateColumns)
        copy.setSelectedAggregation(column.aggregationType);
      dataColumns.add(copy);
    }

    Object[][] data = null;
    
    long execStart = System.currentTimeMillis();
    // The row limit comes from the report and run mode.
    data = sourceAction.executeDataset(dataset, dataColumns, filters, MIReportGeneratorProcess.getMaxReportRows(reportWrapperBean, context.getReportRunMode()));
    long execTime = System.currentTimeMillis()-execStart;
    int execColumnCount = dataColumns.size();

    // A null result becomes an empty array, so the loops below run zero times instead of failing.
    if (data==null)
    	data = new Object[0][0];
    int execRowCount = data.length;
    
    long expandTime = -1;
    // Duplicates were dropped from the request, so each requested column must be mapped back to a
    // returned column. Matching is by name. For example, columns [A|, B|, A|SUM] requested as [A|,
    // B|] give the mapping [0, 1, 0].
    if (distinctColumns.size()!=columns.size()) {
      Map<String,Integer> colIndex = new HashMap<String, Integer>();
      for (int i=0; i<distinctColumns.size(); i++) {
        colIndex.put(distinctColumns.get(i).columnName, i);
      }
      int[] columnMapping = new int[columns.size()];
      for (int i=0; i<columns.size(); i++) {
        columnMapping[i] = colIndex.get(columns.get(i).columnName);
      }

      long start2 = System.currentTimeMillis();
      ResultUtil.remapColumns(data, columnMapping);
      expandTime = System.currentTimeMillis()-start2;
    }
    ExecutionQueueUtil.checkThreadInterrupted();
    
    // Target types follow the connector's aggregation: COUNT and COUNTDISTINCT become INTEGER, and
    // AVG over INTEGER or SHORT becomes NUMERIC. Aggregation done here starts from raw values, so
    // those columns keep their base type.
    int resultColumnCount = columns.size();
    DataType[] resultColumnTypes = new DataType[resultColumnCount];
    for (int i=0; i<resultColumnCount; i++) {
      ResultColumn column = columns.get(i);
      ColumnMetaData columnMetaData = datasetColumnsMap.get(column.columnName);
      resultColumnTypes[i] = columnMetaData.getColumnType();
      if (allowsAggregateColumns && column.aggregationType!=null) {
        switch (column.aggregationType) {
          case COUNT:
          case COUNTDISTINCT:
            resultColumnTypes[i] = DataType.INTEGER;
            break;
          case AVG:
            if (resultColumnTypes[i] == DataType.INTEGER || resultColumnTypes[i] == DataType.SHORT) {
              resultColumnTypes[i] = DataType.NUMERIC;
            }
            break;
        }
      }
    }
    
    long typeConvStart = System.currentTimeMillis();
    int execDataLen1 = data.length;
    // Converts every cell in place by its column's target type.
    for (int row=0; row<execDataLen1; row++) {
      int rowLen = resultColumnCount;
      for (int col=0; col<rowLen; col++) {
        ResultColumn column = columns.get(col);
        data[row][col] = convertValue(data[row][col], resultColumnTypes[col], row, col);
      }
    }
    long typeConvTime = System.currentTimeMillis()-typeConvStart;
    
    ResultColumn column=null;
    long filterTime=-1;
    long aggregationTime=-1;
    // Application-level work is done only when the connector could not filter or aggregate
    // something itself.
    if (hasAppAggregation || hasAppFilters) {
      Map<Integer,Integer> filterIds = new HashMap<Integer, Integer>();
      Map<Integer,Integer> keyIds = new HashMap<Integer, Integer>();
      List<Integer> groupIds = new ArrayList<Integer>();
      List<Integer> aggregateIds = new ArrayList<Integer>();
      Map<Integer, ResultColumn> aggregateResultColumns = new HashMap<Integer, ResultColumn>();
      // Index tables for the predicate and re-aggregation: filter id to column, compare template
      // id to column, the non-aggregated report fields used as grouping keys, and the aggregated
      // columns.
      for (int i=0; i<columns.size(); i++) {
        column = columns.get(i);
        if (column.filter!=null) 
        	filterIds.put(column.filter.getFilterId(), i);
        if (column.compareTemplateId!=null) 
        	keyIds.put(column.compareTemplateId, i);
        if (column.aggregationType==null) {
        	if (column.reportField!=null) 
        		groupIds.add(i);
        } else {
          aggregateIds.add(i);
          aggregateResultColumns.put(i, column);
        }
      }

      // Also setup loopback indexes for duplicate columns
      if (!duplicateFieldRCs.isEmpty()) {
        Map<String, Integer> mainFieldIndexes = new HashMap<String, Integer>();
        for (int i=0; i<columns.size(); i++) {
          mainFieldIndexes.put(columns.get(i).columnKey(), i);
        }
        for (int i=0; i<duplicateFieldRCs.size(); i++) {
          ResultColumn rc = duplicateFieldRCs.get(i);
          int lookupIndex = mainFieldIndexes.get(rc.columnKey());
          if (rc.filter != null)               filterIds.put(rc.filter.getFilterId(), lookupIndex);
          if (rc.compareTemplateId != null)    keyIds.put(rc.compareTemplateId, lookupIndex);
        }
      }

      // Maps each aggregated column to the calculator's aggregation type by enum name. Calculated
      // totals are rejected with UnsupportedOperationException.
      AggregationTotalCalculator calculatedTotalCalculator = new AggregationTotalCalculator() {
        public AggregationTotalCalculator.AggregationType getAggregationType(int columnIndex) {
          ResultColumn rc = aggregateResultColumns.get(columnIndex);
          return rc.aggregationType == null ? null : AggregationTotalCalculator.AggregationType.valueOf(rc.aggregationType.name());
        }

        public Object calculateCalculatedTotal(Object[][] detailRecords, int columnIndex) {
          throw new UnsupportedOperationException("Calculated totals not supported for third-party data sources");
        }
      };
      SimpleValueMatcher valueMatcher = new SimpleValueMatcher();

      // With both kinds of work, rows are filtered before re-aggregation and again afterwards. The
      // Boolean flag passed to ThirdPartyFilterPredicate tells the two passes apart.
      if (hasAppAggregation && hasAppFilters) {
        // application--filter--aggregate
        ThirdPartyFilterPredicate filter = new ThirdPartyFilterPredicate(context, data, filterIds, keyIds, Boolean.FALSE, datasetColumnsMap);
        if (filter.hasFilters()) {
          long start2 = System.currentTimeMillis();
          data = ResultUtil.filterData(data, filter);
          filterTime = System.currentTimeMillis()-start2;
        }
        
        if (!aggregateIds.isEmpty()) {
          long start2 = System.currentTimeMillis();
          data = ResultUtil.reaggregate(data, groupIds, aggregateIds, calculatedTotalCalculator, valueMatcher);
          aggregationTime = System.currentTimeMillis()-start2;
        }

        // filter again after aggregation
        filter = new ThirdPartyFilterPredicate(context, data, filterIds, keyIds, Boolean.TRUE, datasetColumnsMap);
        if (filter.hasFilters()) {
          long start3 = System.currentTimeMillis();
          data = ResultUtil.filterData(data, filter);
          long time3 = System.currentTimeMillis() - start3;
          // filterTime stays -1 if the first pass was skipped; otherwise both pass durations are
          // added together.
          filterTime = ((filterTime < 0) ? 0 : filterTime) + time3;
        }
      } else if (hasAppAggregation) {
        // application-aggregate
        if (!aggregateIds.isEmpty()) {
          long start2 = System.currentTimeMillis();
          data = ResultUtil.reaggregate(data, groupIds, aggregateIds, calculatedTotalCalculator, valueMatcher);
          aggregationTime = System.currentTimeMillis()-start2;
        }
      } else {
        // application-filter
        ThirdPartyFilterPredicate filter = new ThirdPartyFilterPredicate(context, data, filterIds, keyIds, null, datasetColumnsMap);
        if (filter.hasFilters()) {
          long start2 = System.currentTimeMillis();
          data = ResultUtil.filterData(data, filter);
          filterTime = System.currentTimeMillis()-start2;
        }
      }
    }

    long calcFieldTime = -1;
    // Calculated fields are evaluated per row after filtering and aggregation, and their values
    // are appended after the existing columns. Nothing is computed when there are no rows.
    if (calcFieldBase.size() > 0 && data != null && data.length > 0) {
    	long calStart = System.currentTimeMillis();
    	logger.debug("Generating the calculated fields.");
    	
      List<Object[]> datacalc = new ArrayList<Object[]>();
      Object[] row = null;
      Object[] drow = null;
      Integer[] fieldIds = new Integer[data[0].length + calcFieldBase.size()];
      int fieldIdIdx = 0;
      CalculatedFieldParser cfp = null;
      ReportFieldTemplateBean rftb = null;

      // Gives the parser an id for each cell: calculated inputs and filter-only columns are
      // identified by template id, report fields by field id.
      for (int i = 0; i < columns.size(); i++) {
      	if (columns.get(i).isCalcChild() || columns.get(i).isFilterOnly()) {
          fieldIds[i] = columns.get(i).fieldTemplate.getFieldTemplateId();
      	} else {
        	fieldIds[i] = columns.get(i).reportField.getFieldId();
      	}
        fieldIdIdx++;
      }
      
      // Appended calculated values take the report field id when the calculated field is bound to
      // a field, and the template id when it is nested.
      for (ResultColumn fieldIdTemplate : calcFieldBase.values()) {
      	if (fieldIdTemplate.getRfb()!=null)
          fieldIds[fieldIdIdx++] = fieldIdTemplate.getRfb().getFieldId();
      	else
          fieldIds[fieldIdIdx++] = fieldIdTemplate.getRftb().getFieldTemplateId();
      }
      
      int initialColumnCount = columns.size();
      int calcColumnCount = fieldIds.length;
      CalculatedFieldCallback callback = CalculatedFieldCallback.standardCallback(reportWrapperBean);

      // For each row, existing values are copied into a wider row and the calculated fields are
      // evaluated in calcFieldBase order. expandCalcField stores inner calculated fields before
      // their parents, so inner values are already in drow when an outer one is parsed.
      for (int i = 0; i < data.length; i++) {
	      row = data[i];
				drow = new Object[calcColumnCount];
	      System.arraycopy(row, 0, drow, 0, initialColumnCount);
	
	      Set<Integer> keySet = calcFieldBase.keySet();
	      int keyIdx = 0;
	      for (Integer key : keySet) {
	      	rftb = fieldTemplates.get(key);
	      	// Columns are extended once, on the first row, so column positions keep matching the
	      	// widened rows.
	      	if(i==0)
	      		columns.add(calcFieldBase.get(key));
	      	
	        try {
	          cfp = new CalculatedFieldParser(rftb.getValidationFunctionName(), callback, reportWrapperBean.getSource().getSourceId(), drow, fieldIds);
	          cfp.setSqlConversionEnabled(false);
	
	          drow[initialColumnCount + keyIdx] = cfp.parseValue();
	        } catch (Exception e) {
	          logger.warn("Error getting calculated field value: "+e);
	          drow[initialColumnCount + keyIdx] = null;
	        }
	        keyIdx++;
	      }
	
	      datacalc.add(drow);
      }
      data = new Object[datacalc.size()][];
      datacalc.toArray(data);
      calcFieldTime = System.currentTimeMillis() - calStart;
    }

		// build output column data even if no data was found
    List<ResultColumn> outputColumns=new ArrayList<ResultColumn>();
		Map<Integer,Integer> colMap = new HashMap<Integer,Integer>();
    int colIdx=0;
    for (int i=0; i<columns.size(); i++) {
    	// Exclude filters and columns not requested by the user from the result set
      column = columns.get(i);
      if (!column.isFilterOnly() && !column.isCalcChild() && fields.containsKey(column.reportField.getFieldId())) {
        colMap.put(colIdx++, i);
        outputColumns.add(column);
      }
    }

    int rowCount = data.length;
    int columnCount = outputColumns.size();
    Integer[] fieldIds = new Integer[columnCount];
    String[] finalColumnNames = new String[columnCount];
    ColumnMetaData[] outputColumnMetaData = new ColumnMetaData[columnCount];
    int[] columnIndexMap = new int[columnCount];

    for (int i=0; i<columnCount; i++){
      column = outputColumns.get(i);
      fieldIds[i] = column.reportField.getFieldId();
      finalColumnNames[i] = column.columnName;
      outputColumnMetaData[i] = datasetColumnsMap.get(column.columnName);
      columnIndexMap[i] = colMap.get(i);
    }
    
    // Remove extra columns
    long removeTime=-1;
    long start2 = System.currentTimeMillis();
    // Rows are cut down to the output columns using the index map built above.
    ResultUtil.remapColumns(data, columnIndexMap);
    removeTime = System.currentTimeMillis()-start2;
    
    // Substitute GeoPack Values
    long gpEnd3 = -1;
    // geoPackIndexes refers to the pre-de-duplication column list, so the positions are recomputed
    // against the output columns before substitution.
    if (!geoPackIndexes.isEmpty()) {
      long gpStart3 = System.currentTimeMillis();
      List<Integer> outputGeoPackIndexes = new ArrayList<Integer>();
      for (int i=0; i<columnCount; i++) {
        ReportFieldBean gpField = outputColumns.get(i).reportField;
        if (gpField.getGeoPackDemographicUUID()!=null || gpField.getGeoPackAliasUUID()!=null)
          outputGeoPackIndexes.add(i);
      }
    	ResultColumn rcArray[] = new ResultColumn[outputColumns.size()];
    	outputColumns.toArray(rcArray);
      MIReportGeneratorProcess.substitutePackData(reportWrapperBean, outputGeoPackIndexes, rcArray, data);
      gpEnd3 = System.currentTimeMillis() - gpStart3;
    }

    // The query string is carried with the data only as its recorded query.
    ThirdPartyDataSet dataSet= new ThirdPartyDataSet(data, finalColumnNames, fieldIds, pass_queryString);

    // Timings of -1 mean the stage did not run.
    long execTimeTotal = System.currentTimeMillis()-start;
    logger.debug("        allowsDuplicateColumns: "+allowsDuplicateColumns);
    logger.debug("        allowsAggregateColumns: "+allowsAggregateColumns);
    logger.debug("    hasApplicationLevelFilters: "+hasAppFilters);
    logger.debug("hasApplicationLevelAggregation: "+hasAppAggregation);
    logger.debug("                     execution: "+execTime+"ms ("+execColumnCount+" columns, "+execRowCount+" rows)");
    logger.debug("                        expand: "+expandTime+"ms");
    logger.debug("               data conversion: "+typeConvTime+"ms");
    logger.debug("   application-level filtering: "+filterTime+"ms");
    logger.debug(" application-level aggregation: "+aggregationTime+"ms");
    logger.debug("        removing extra columns: "+removeTime+"ms");
    logger.debug("     geopack substitution time: "+gpEnd3+"ms");
    logger.debug("   calc fields generation time: "+calcFieldTime+"ms");
    logger.debug("                    total time: "+execTimeTotal+"ms ("+columnCount+" columns, "+rowCount+" rows)");
    ExecutionQueueUtil.checkThreadInterrupted();

    // End generation
    return dataSet;
  }

	/**
	 * Parameter and optional-filter templates first look for a predefined dataset filter, which is
	 * returned if the template's field type is FILTER. Otherwise, a dataset column with filter
	 * operators gives column metadata. If neither applies, any predefined filter found is
	 * returned; failing that, null.
	 */
	private FilterMetaData findFilterMetaData(HashMap<String, FilterMetaData> datasetFiltersMap, Map<String, ColumnMetaData> datasetColumnsMap, ReportFieldTemplateBean template) {
	  FilterMetaData filterMetaData = null;

	  if ("PARAMETER".equals(template.getRefRltshpTypeCode()) || "OPTIONALFILTER".equals(template.getRefRltshpTypeCode())) {
	    filterMetaData = datasetFiltersMap.get(template.getColumnName());
	  }
	  
	  if (filterMetaData != null && "FILTER".equals(template.getFieldTypeCode())) {
			logger.debug("Thirdparty pre-defined filter found: " + filterMetaData.getFilterName());
		} else if (datasetColumnsMap.get(template.getColumnName()) != null && datasetColumnsMap.get(template.getColumnName()).getAvailableFilterOperators()!=null) {
			filterMetaData = new FilterMetaData(template.getColumnName(), DataType.valueOf(template.getConvertedDataType()), false, datasetColumnsMap.get(template.getColumnName()).getAvailableFilterOperators());
			logger.debug("Thirdparty column filter found: " + filterMetaData.getFilterName());
		}
	  return filterMetaData;
	}
	
	/**
	 * Coerces one cell to the column type and returns null for a value of the wrong kind. INTEGER
	 * and SHORT become Long. NUMERIC becomes BigDecimal; a Double goes through new
	 * BigDecimal(double), which keeps the exact binary value, so 0.1 becomes
	 * 0.1000000000000000055511151231257827.... DATE and TIMESTAMP require the java.sql types. A
	 * BLOB becomes a BinaryObject named "row_col", for example "3_5". ARRAY and all other types
	 * become strings.
	 */
	private Object convertValue(Object value, DataType columnType, int row, int col) {
	  if (value == null) {
	    return value;
	  }
	  // coerce the value to the column's data type
	  switch(columnType) {
	    case INTEGER:
	    case SHORT:
	      if (value instanceof Number) {
	        if (!(value instanceof Long)) {
	          value = ((Number) value).longValue();
	        }
	      } else {
	        value = null;
	      }
	      break;
	    case NUMERIC:
	      if (value instanceof Number) {
	        if (value instanceof Integer) {
	          value = new BigDecimal(((Integer) value).intValue());
	        } else if (value instanceof Short) {
	          value = new BigDecimal(((Short) value).shortValue());
	        } else if (value instanceof Long) {
	          value = new BigDecimal(((Long) value).longValue());
	        } else if (value instanceof Double) {
	          value = new BigDecimal(((Double) value).doubleValue());
	        } else if (value instanceof Float) {
	          value = new BigDecimal(((Float) value).floatValue());
	        } else if (!(value instanceof BigDecimal)) {
	          value = new BigDecimal(((Number) value).doubleValue());
	        }
	      } else {
	        value = null;
	      }
	      break;
	    case BOOLEAN:
	      if (!(value instanceof Boolean)) {
	        value = null;
	      }
	      break;
	    case DATE:
	      if (!(value instanceof Date)) {
	        value = null;
	      }
	      break;
	    case TIMESTAMP:
	      if (!(value instanceof Timestamp)) {
	        value = null;
	      }
	      break;
	    case ARRAY:
	      value = value.toString();
	      break;
	    case BLOB:
	      if (value instanceof byte[]) {
	        BinaryObject bobj = new BinaryObject(row + "_" + col, (byte[]) value, "application/octet-stream");
	        value = bobj;
	      } else {
	        value = null;
	      }
	      break;
	    default:
	      value = value.toString();
	      break;
	      
	  }
	  return value;
	}
  
  /**
   * Returns the leaf input columns of a calculated field, recursing into nested calculated fields.
   * Each leaf's aggregation comes from the AGGREGATE sets in the formula.
   */
  private Collection<ResultColumn> expandCalcField(Map<Integer,ReportFieldTemplateBean> fieldTemplates, ResultColumn columnDef, LinkedHashMap<Integer, ResultColumn> calcFieldBase){
  	Collection<ResultColumn> calcFieldColumns = new ArrayList<ResultColumn>();
  	ArrayList<Integer> innerFields = null;
  	HashMap<Integer, String> fieldAggrMap = parseAggregateSets(columnDef.fieldTemplate);
  	ReportFieldTemplateBean rtbChild = null;

		// Returns the template ids referenced by the formula; ids without a known template are
		// skipped.
		innerFields = (ArrayList<Integer>) (ArrayList) MIReportGeneratorProcess.scanCalcField(columnDef.fieldTemplate);
		
		for (Integer intField : innerFields) {
			rtbChild = fieldTemplates.get(intField);
			
			if (rtbChild==null) continue;
			
			ResultColumn rc = new ResultColumn();

      rc.columnName = rtbChild.getColumnName();
			rc.fieldTemplate = rtbChild;
			rc.calcChild = true;
			// Looked up by the child's template id; a child outside any aggregate set is requested
			// unaggregated.
			String fieldAggregation = fieldAggrMap.get(rtbChild.getFieldTemplateId());
			if (fieldAggregation!= null)
				rc.aggregationType = AggregationType.valueOf(fieldAggregation);
			if ("CALCFIELDSIMPLE".equals(rtbChild.getRefRltshpTypeCode())) {
				Collection<ResultColumn> innerCFields = expandCalcField(fieldTemplates, rc, calcFieldBase);
				calcFieldColumns.addAll(innerCFields);
			} else {
				// Leaves copy the parent's reportField. Leaves of a top-level field carry that
				// field, while leaves of nested fields carry null, because nested columns are
				// created without one.
				rc.reportField = columnDef.reportField;
				calcFieldColumns.add(rc);
			}
		}		
		
		// A top-level field always replaces the entry for its template; a nested one is added only
		// if no entry exists yet. Since recursion finishes before the parent is stored, inner
		// fields enter the ordered map first.
		if (columnDef.reportField!=null || !calcFieldBase.containsKey(columnDef.fieldTemplate.getFieldTemplateId()))
    	calcFieldBase.put(columnDef.fieldTemplate.getFieldTemplateId(), columnDef);
		
		return calcFieldColumns;
  }
  /**
   * Maps each field template id inside an AGGREGATE set of the formula to that set's aggregation
   * name.
   */
  private HashMap<Integer, String> parseAggregateSets(ReportFieldTemplateBean fieldTemplate){
		Matcher matcher = MIReportGeneratorProcess.CALC_FIELD_PATTERN.matcher(fieldTemplate.getValidationFunctionName());
		HashMap<String, String> transforms = new HashMap<String, String>();
		transforms.put("\\\\\\]", "]" );
		transforms.put("\\\\\\\\", "\\\\");
		
		ArrayList<String[]> parsedToken = new ArrayList<String[]>();
		
		while (matcher.find()) {
			try {
				// Each match yields a (token type, token value) pair, with the value unescaped
				// through the transform table. A token that fails parsing is logged and skipped.
				parsedToken.add(new String [] {matcher.group(1), UtilString.parseText(matcher.group(2), transforms)});
			} catch (Exception e) {
				logger.error("Error: "+e, e);
			}
		}
		String[] token = null;
		boolean aggrFound = false;
		String fieldAggregation = null;		
		HashMap<Integer, String> fieldAggrMap = new HashMap<Integer, String>();
		int seqCount = 0;
		
		for (int i = 0; i < parsedToken.size(); i++) {
			token = parsedToken.get(i);

			// Simple state machine: an AGGREGATE token opens a region with its value as the
			// aggregation, SET "(" and ")" tokens track nesting depth, and every FIELD or FIELDID
			// token inside maps its id. For example, AGGREGATE SUM, SET (, FIELD 12, SET (, FIELD
			// 13, SET ), SET ) gives {12: SUM, 13: SUM}.
			if(aggrFound){
				if("SET".equals(token[0])){
					if("(".equals(token[1]))
						seqCount++;
					else if(")".equals(token[1]))
						seqCount--;
					// The region closes when the depth returns to zero. Fields after that point
					// get no aggregation until the next AGGREGATE token.
					if (seqCount==0){
						aggrFound = false;
						fieldAggregation = null;
					}
				}
				else if("FIELD".equals(token[0]) || "FIELDID".equals(token[0])){
					fieldAggrMap.put(new Integer(token[1]), fieldAggregation);
				}
			}
			else{
				if("AGGREGATE".equals(token[0])){
					aggrFound = true;
					fieldAggregation = token[1];
					seqCount = 0;
				}
			}
			
		}
		return fieldAggrMap;
  }
}
