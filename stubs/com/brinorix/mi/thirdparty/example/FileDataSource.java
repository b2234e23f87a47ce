/*
 * STAND-IN: for a third-party data source plug-in, the part a connector vendor writes for a
 * source whose connection method is THIRDPARTY. This example answers from a small data file
 * instead of a remote service; it filters and aggregates the rows itself when it says it can.
 */
package com.brinorix.mi.thirdparty.example;

import com.brinorix.mi.thirdparty.interfaces.AbstractDataSource;
import com.brinorix.mi.thirdparty.interfaces.AggregationType;
import com.brinorix.mi.thirdparty.interfaces.ColumnMetaData;
import com.brinorix.mi.thirdparty.interfaces.DataType;
import com.brinorix.mi.thirdparty.interfaces.FieldType;
import com.brinorix.mi.thirdparty.interfaces.FilterData;
import com.brinorix.mi.thirdparty.interfaces.FilterMetaData;
import com.brinorix.mi.thirdparty.interfaces.FilterOperator;
import com.brinorix.mi.thirdparty.interfaces.ThirdPartyException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Example data source over a data file (source parameter DATAFILE, a file path, or a class path
 * resource as classpath:path). The file holds datasets: a line [NAME] starts one, the next line
 * names its columns as NAME:TYPE (a DataType), the lines after it are rows of comma-separated
 * values; lines starting with # are comments. Text columns accept the filters EQUAL, NOTEQUAL and
 * INLIST. With the source parameter AGGREGATE false the source returns raw rows; otherwise it
 * aggregates. The file is read once and kept; autoRun reads it again.
 */
public class FileDataSource extends AbstractDataSource {

	private static final Logger LOG = Logger.getLogger(FileDataSource.class.getName());

	private static final FilterOperator[] TEXT_OPERATORS = { FilterOperator.EQUAL, FilterOperator.NOTEQUAL, FilterOperator.INLIST };
	private static final AggregationType[] METRIC_AGGREGATIONS = AggregationType.values();
	private static final AggregationType[] DIMENSION_AGGREGATIONS = { AggregationType.COUNT, AggregationType.COUNTDISTINCT };

	/** The datasets of each data file read, by file */
	private static final Map<String, Map<String, Dataset>> files = new ConcurrentHashMap<String, Map<String, Dataset>>();

	private Map<String, Dataset> datasets = null;

	private static class Dataset {
		final List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
		final List<Object[]> rows = new ArrayList<Object[]>();

		int indexOf(String column) {
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i).getColumnName().equals(column)) return i;
			}
			throw new ThirdPartyException("No column " + column);
		}
	}

	public String getDatasourceName() {
		return "Example data file " + getDataSourceContext().getParameter("DATAFILE");
	}

	public void connect() {
		String file = getDataSourceContext().getParameter("DATAFILE");
		datasets = files.get(String.valueOf(file));
		if (datasets == null) {
			datasets = read(file);
			files.put(file, datasets);
		}
	}

	public void autoRun() {
		String file = getDataSourceContext().getParameter("DATAFILE");
		Map<String, Dataset> read = read(file);
		files.put(file, read);
		int rows = 0;
		for (Dataset dataset : read.values()) rows += dataset.rows.size();
		LOG.info("Source " + getDataSourceContext().getSourceId() + ": " + read.size() + " datasets, " + rows + " rows read again from " + file);
	}

	private static Map<String, Dataset> read(String file) {
		if (file == null) throw new ThirdPartyException("The source has no DATAFILE parameter");
		Map<String, Dataset> read = new LinkedHashMap<String, Dataset>();
		try (InputStream in = file.startsWith("classpath:")
				? FileDataSource.class.getClassLoader().getResourceAsStream(file.substring("classpath:".length()))
				: new FileInputStream(file)) {
			if (in == null) throw new ThirdPartyException("Data file " + file + " not found");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Dataset dataset = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (line.startsWith("[")) {
					dataset = new Dataset();
					read.put(line.substring(1, line.length() - 1), dataset);
				}
				else if (dataset.columns.isEmpty()) {
					for (String column : line.split(",")) {
						String[] nameType = column.split(":");
						DataType type = DataType.valueOf(nameType[1].trim());
						boolean metric = type == DataType.NUMERIC || type == DataType.INTEGER;
						ColumnMetaData meta = new ColumnMetaData(nameType[0].trim(), type, metric ? FieldType.METRIC : FieldType.DIMENSION,
								metric ? METRIC_AGGREGATIONS : DIMENSION_AGGREGATIONS);
						if (type == DataType.TEXT) meta.setAvailableFilterOperators(TEXT_OPERATORS);
						dataset.columns.add(meta);
					}
				}
				else {
					String[] values = line.split(",", -1);
					Object[] row = new Object[dataset.columns.size()];
					for (int i = 0; i < row.length; i++) {
						String value = (i < values.length) ? values[i].trim() : "";
						row[i] = value.isEmpty() ? null : parse(dataset.columns.get(i).getColumnType(), value);
					}
					dataset.rows.add(row);
				}
			}
		}
		catch (ThirdPartyException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ThirdPartyException("Data file " + file + " cannot be read: " + e, e);
		}
		return read;
	}

	private static Object parse(DataType type, String value) {
		switch (type) {
			case INTEGER: return Long.valueOf(value);
			case NUMERIC: return new BigDecimal(value);
			case BOOLEAN: return Boolean.valueOf(value);
			case DATE: return java.sql.Date.valueOf(value);
			case TIMESTAMP: return java.sql.Timestamp.valueOf(value);
			default: return value;
		}
	}

	private Dataset dataset(String name) {
		Dataset dataset = datasets.get(name);
		if (dataset == null) throw new ThirdPartyException("No dataset " + name);
		return dataset;
	}

	public List<ColumnMetaData> getColumns(String dataset) {
		return dataset(dataset).columns;
	}

	/** The datasets have no predefined filters */
	public List<FilterMetaData> getFilters(String dataset) {
		return Collections.emptyList();
	}

	public boolean getAllowsDuplicateColumns(String dataset) {
		return false;
	}

	public boolean getAllowsAggregateColumns(String dataset) {
		return !"false".equalsIgnoreCase(getDataSourceContext().getParameter("AGGREGATE"));
	}

	public Object[][] execute(String name, List<ColumnMetaData> columns, List<FilterData> filters, int maxRows) {
		Dataset dataset = dataset(name);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : dataset.rows) {
			boolean passes = true;
			for (FilterData filter : filters) {
				passes &= passes(filter, row[dataset.indexOf(filter.getFilterMetaData().getFilterName())]);
			}
			if (!passes) continue;
			Object[] values = new Object[columns.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = row[dataset.indexOf(columns.get(i).getColumnName())];
			}
			rows.add(values);
		}

		boolean aggregated = false;
		for (ColumnMetaData column : columns) aggregated |= column.getSelectedAggregation() != null;
		if (aggregated) rows = aggregate(rows, columns);
		if (maxRows > 0 && rows.size() > maxRows) rows = rows.subList(0, maxRows);
		return rows.toArray(new Object[rows.size()][]);
	}

	private static boolean passes(FilterData filter, Object value) {
		if (filter.getAggregationType() != null) throw new ThirdPartyException("Filters on aggregated values are not supported");
		String text = (value == null) ? null : value.toString();
		Object wanted = filter.getFilterValue();
		switch (filter.getFilterOperator()) {
			case EQUAL: return text != null && text.equals(String.valueOf(wanted));
			case NOTEQUAL: return text != null && !text.equals(String.valueOf(wanted));
			case INLIST:
				for (Object item : (List<?>) wanted) {
					if (text != null && text.equals(String.valueOf(item))) return true;
				}
				return false;
			default: throw new ThirdPartyException("Filter operator " + filter.getFilterOperator() + " is not supported");
		}
	}

	/** Groups the rows by the columns without an aggregation and aggregates the others */
	private static List<Object[]> aggregate(List<Object[]> rows, List<ColumnMetaData> columns) {
		Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
		for (Object[] row : rows) {
			List<Object> key = new ArrayList<Object>();
			for (int i = 0; i < row.length; i++) {
				if (columns.get(i).getSelectedAggregation() == null) key.add(row[i]);
			}
			if (!groups.containsKey(key)) groups.put(key, new ArrayList<Object[]>());
			groups.get(key).add(row);
		}
		List<Object[]> result = new ArrayList<Object[]>();
		for (List<Object[]> group : groups.values()) {
			Object[] row = group.get(0).clone();
			for (int i = 0; i < row.length; i++) {
				AggregationType aggregation = columns.get(i).getSelectedAggregation();
				if (aggregation == null) continue;
				List<Object> values = new ArrayList<Object>();
				for (Object[] member : group) {
					if (member[i] != null) values.add(member[i]);
				}
				row[i] = aggregate(aggregation, values);
			}
			result.add(row);
		}
		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object aggregate(AggregationType aggregation, List<Object> values) {
		switch (aggregation) {
			case COUNT: return Long.valueOf(values.size());
			case COUNTDISTINCT: return Long.valueOf(new HashSet<Object>(values).size());
			case MIN: return values.isEmpty() ? null : Collections.min((List) values);
			case MAX: return values.isEmpty() ? null : Collections.max((List) values);
			default:
				if (values.isEmpty()) return null;
				BigDecimal sum = BigDecimal.ZERO;
				for (Object value : values) sum = sum.add(new BigDecimal(value.toString()));
				if (aggregation == AggregationType.AVG) return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
				return (values.get(0) instanceof Long) ? (Object) Long.valueOf(sum.longValue()) : sum;
		}
	}
}
