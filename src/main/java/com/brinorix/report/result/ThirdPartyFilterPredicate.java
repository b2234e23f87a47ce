/*
 * Filters rows of third-party data in memory, one predicate per set of report filters. The
 * constructor turns each applicable filter into a Condition: its operator, the row index of its
 * column, and either a second column index or constant values already converted to the column's
 * kind. test then requires every Condition to pass, and passes unwraps ReportDataValue cells
 * before it compares. The conditions are fixed at construction and only read after, so a predicate
 * is built once and then applied to any number of rows.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.thirdparty.interfaces.ColumnMetaData;
import com.brinorix.mi.thirdparty.interfaces.DataType;
import com.brinorix.mi.util.ReportFilterUtils;
import com.brinorix.mi.util.ReportLevelFilterContext;
import com.brinorix.report.ReportContext;
import com.brinorix.util.UtilString;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Accepts the rows of third-party data that pass the report filters the source could not apply.
 * A filter's values (text) are read as the values of its column hold: numbers, dates and times
 * (see ReportFilterUtils.getDateTimeValue), booleans, else text. Values compare as
 * SimpleValueComparator and SimpleValueMatcher do; a null value passes only ISNULL.
 */
public class ThirdPartyFilterPredicate implements Predicate<Object[]> {

	/**
	 * One filter ready to apply: otherColumn stays -1 unless the operator compares against another
	 * column. values holds the converted constants: the list elements for INLIST, and the low then
	 * the high bound for BETWEEN.
	 */
	private static class Condition {
		String operator;
		int column;
		int otherColumn = -1;
		List<Object> values = new ArrayList<Object>();
	}

	/**
	 * Filled only by the constructor; test applies them in this order and stops at the first that
	 * fails.
	 */
	private final List<Condition> conditions = new ArrayList<Condition>();
	private final SimpleValueComparator comparator = new SimpleValueComparator();
	private final ValueMatcher matcher = new SimpleValueMatcher();

	/**
	 * @param context - the context of the run
	 * @param data - the rows the predicate will test
	 * @param filterColumns - the column of each filter by FilterId
	 * @param compareColumns - the column of each compared field template (operators ending in
	 *        COLUMN) by FieldTemplateId
	 * @param afterAggregation - null for every filter, FALSE for the filters of raw values, TRUE for
	 *        the filters of aggregated values (those with a GroupDescription)
	 * @param datasetColumns - the dataset's columns by name
	 */
	public ThirdPartyFilterPredicate(ReportContext context, Object[][] data, Map<Integer, Integer> filterColumns,
			Map<Integer, Integer> compareColumns, Boolean afterAggregation, Map<String, ColumnMetaData> datasetColumns) {
		// The level context decides whether a filter is a user prompt and whether its prompt is
		// still incomplete.
		ReportWrapperBean report = context.getReport();
		ReportLevelFilterContext levelContext = new ReportLevelFilterContext(report);
		for (Map.Entry<Integer, Integer> entry : filterColumns.entrySet()) {
			ReportFilterBean filter = report.getFilter(entry.getKey());
			if (filter == null) continue;
			// A LINKFILTER is replaced by the last filter of its link chain, and a prompt by the
			// report's prompt filter with the same id, so the values applied are the ones in
			// effect for this run.
			if ("LINKFILTER".equals(filter.getColumnOperator())) filter = ReportFilterUtils.getFinalLinkedFilter(context, filter);
			else if (filter.isUserPrompt(levelContext)) filter = report.getPromptFilter(filter.getFilterId());
			// A filter whose prompt is not complete adds no condition, so it lets every row
			// through.
			if (filter.isPromptIncomplete(levelContext)) continue;
			// Keeps a filter only when its stage matches: with TRUE, a filter with an empty group
			// description is skipped (raw value), with FALSE one with a description is skipped;
			// null keeps both.
			if (afterAggregation != null && afterAggregation.booleanValue() == UtilString.isNullOrEmpty(filter.getGroupDescription())) continue;

			Condition condition = new Condition();
			condition.operator = filter.getColumnOperator();
			condition.column = entry.getValue();
			// Column operators such as GREATERCOLUMN carry no values; passes strips the suffix and
			// reads the other column of the same row.
			if (condition.operator.endsWith("COLUMN")) {
				Integer other = compareColumns.get(filter.getCompareTemplateId());
				if (other == null) throw new IllegalStateException("No column to compare for filter " + filter.getFilterId());
				condition.otherColumn = other;
			}
			else {
				ReportFieldTemplateBean template = report.getTemplateForFilter(entry.getKey());
				ColumnMetaData column = (template == null) ? null : datasetColumns.get(template.getColumnName());
				// The kind is worked out from the data before conversion, so "10" becomes
				// BigDecimal 10 for a numeric column and stays the text "10" for a text column.
				String kind = kindOf(data, condition.column, (column == null) ? null : column.getColumnType());
				List<String> texts = new ArrayList<String>();
				if (filter.isInList()) texts.addAll(filter.getListElements());
				else if (filter.getValueDataOne() != null) texts.add(filter.getValueDataOne());
				// The second BETWEEN value goes at index 1, which passes reads as the upper bound.
				if (filter.isBetween()) texts.add(filter.getValueDataTwo());
				for (int i = 0; i < texts.size(); i++) {
					// start is false only for the BETWEEN upper bound and is passed on to the date
					// conversion; every other value is converted with start true.
					condition.values.add(convert(context, kind, texts.get(i), filter.getValueUnitCode(), !(filter.isBetween() && i == 1)));
				}
			}
			conditions.add(condition);
		}
	}

	/**
	 * What a column holds: the class of its first value, else its dataset type
	 */
	private static String kindOf(Object[][] data, int column, DataType type) {
		// The first non-null cell decides; a column with only nulls falls back to the dataset
		// type.
		for (Object[] row : data) {
			Object value = row[column];
			if (value instanceof ReportDataValue) value = ((ReportDataValue) value).getRawValue();
			if (value instanceof Number) return "NUMERIC";
			// Timestamp is tested before Date because a Timestamp is also a java.util.Date and
			// would otherwise be read as DATE.
			if (value instanceof Timestamp) return "TIMESTAMP";
			if (value instanceof java.util.Date) return "DATE";
			if (value instanceof Boolean) return "BOOLEAN";
			if (value != null) return "TEXT";
		}
		// INTEGER and SHORT both become NUMERIC; any other dataset type is used by its enum name,
		// and a missing type gives TEXT.
		return (type == DataType.INTEGER || type == DataType.SHORT) ? "NUMERIC" : (type == null) ? "TEXT" : type.name();
	}

	private static Object convert(ReportContext context, String kind, String text, String unitCode, boolean start) {
		if (text == null) return null;
		// The text is trimmed first, so " 12.5 " gives 12.5; text that is not a number makes
		// BigDecimal throw NumberFormatException and construction fails.
		if ("NUMERIC".equals(kind)) return new BigDecimal(text.trim());
		if ("DATE".equals(kind) || "TIMESTAMP".equals(kind)) return ReportFilterUtils.getDateTimeValue(context, kind, text, unitCode, start);
		// Boolean.valueOf is true only for "true" in any case; every other text becomes false.
		if ("BOOLEAN".equals(kind)) return Boolean.valueOf(text.trim());
		return text;
	}

	/** Whether there is a filter to apply */
	public boolean hasFilters() {
		return !conditions.isEmpty();
	}

	/**
	 * All conditions must pass; with no conditions every row passes, which hasFilters lets callers
	 * detect.
	 */
	public boolean test(Object[] row) {
		for (Condition condition : conditions) {
			if (!passes(condition, row)) return false;
		}
		return true;
	}

	private boolean passes(Condition condition, Object[] row) {
		Object value = row[condition.column];
		if (value instanceof ReportDataValue) value = ((ReportDataValue) value).getRawValue();
		String operator = condition.operator;
		// ISNULL is tested before the null guard; every other operator fails on a null cell,
		// including NOTEQUAL and NOTINLIST.
		if ("ISNULL".equals(operator)) return value == null;
		if (value == null) return false;
		if ("ISNOTNULL".equals(operator)) return true;

		Object one;
		if (condition.otherColumn >= 0) {
			// Turns e.g. LESSEQUALCOLUMN into LESSEQUAL so the checks below serve both forms.
			operator = operator.substring(0, operator.length() - "COLUMN".length());
			one = row[condition.otherColumn];
			if (one instanceof ReportDataValue) one = ((ReportDataValue) one).getRawValue();
			// A null in the compared column fails the row whatever the operator.
			if (one == null) return false;
		}
		else {
			one = condition.values.isEmpty() ? null : condition.values.get(0);
		}

		if ("EQUAL".equals(operator)) return matcher.isEqual(value, one, 0);
		if ("NOTEQUAL".equals(operator)) return !matcher.isEqual(value, one, 0);
		if ("GREATER".equals(operator)) return comparator.compare(value, one) > 0;
		if ("GREATEREQUAL".equals(operator)) return comparator.compare(value, one) >= 0;
		if ("LESS".equals(operator)) return comparator.compare(value, one) < 0;
		if ("LESSEQUAL".equals(operator)) return comparator.compare(value, one) <= 0;
		if ("BETWEEN".equals(operator) || "NOTBETWEEN".equals(operator)) {
			// Both bounds are inclusive: with bounds 1 and 5, the value 5 counts as between, so
			// BETWEEN passes and NOTBETWEEN fails.
			boolean between = comparator.compare(value, one) >= 0 && comparator.compare(value, condition.values.get(1)) <= 0;
			return between == "BETWEEN".equals(operator);
		}
		if ("INLIST".equals(operator) || "NOTINLIST".equals(operator)) {
			boolean found = false;
			// Checks every element without stopping early; found is true if any one matches.
			for (Object item : condition.values) found |= matcher.isEqual(value, item, 0);
			return found == "INLIST".equals(operator);
		}
		// The text tests work on toString of the cell and the value, so they also apply to numbers
		// and dates.
		if ("CONTAINS".equals(operator)) return value.toString().contains(String.valueOf(one));
		if ("NOTCONTAINS".equals(operator)) return !value.toString().contains(String.valueOf(one));
		if ("STARTSWITH".equals(operator)) return value.toString().startsWith(String.valueOf(one));
		// The message names the operator as stored, with any COLUMN suffix.
		throw new IllegalStateException("Unknown filter operator " + condition.operator);
	}
}
