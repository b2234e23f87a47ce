/*
 * Builds a fixed table of made-up values for a report and wraps it as the kind of DataSet the
 * report's source would give. Fields are chosen the same way OlapStandardReportResult chooses
 * them, so the columns line up with a real OLAP result. Each value is derived from the row number
 * according to the field's converted type.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.olap.OlapStandardReportResult;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.DummyOlapDataSet;
import com.brinorix.mi.util.DummyResultSetDataSet;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Made-up data for a report that is being edited, so its layout can be seen without running it.
 */
public class DummyDataSetProcess
{
	/** The number of made-up rows */
	private static final int ROWS = 10;

	/**
	 * Ten rows with a value for each field of the report (but fields appended from sub-queries),
	 * made up by the field's converted data type: NUMERIC and INTEGER numbers, DATE and TIMESTAMP
	 * consecutive days from 2000-01-01, BOOLEAN alternating, anything else the field's name and
	 * the row number. For a report on an OLAP source the rows are an OLAP result.
	 */
	public static DataSet createDummyDataset(ReportWrapperBean report)
	{
		List<Integer> fieldIds = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		for (ReportFieldBean field : report.getFields().values()) {
			// Skipping appended fields keeps the column count equal to that of real results.
			if (report.getAppendChildFieldId(field.getFieldId()) != null) continue;
			ReportFieldTemplateBean template = report.getTemplateForField(field.getFieldId());
			fieldIds.add(field.getFieldId());
			// A field with no template gets a null label and type. It therefore falls to the text
			// branch, and its cells read "null 1", "null 2" and so on.
			labels.add((template == null) ? null : template.getShortDescription());
			types.add((template == null) ? null : template.getConvertedDataType());
		}

		Object[][] data = new Object[ROWS][fieldIds.size()];
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < fieldIds.size(); col++) {
				String type = types.get(col);
				// 86400000 ms is one day, so row n is n days after the start day. row is widened
				// to long before the multiplication.
				long day = java.sql.Date.valueOf("2000-01-01").getTime() + row * 86400000L;
				// BigDecimal.valueOf with scale 1 gives 12.5 for row 0, 25.0 for row 1 and 125.0
				// for row 9. INTEGER gives 1 to 10, and BOOLEAN gives true on even rows, starting
				// with true.
				if ("NUMERIC".equals(type)) data[row][col] = BigDecimal.valueOf((row + 1) * 125L, 1);
				else if ("INTEGER".equals(type)) data[row][col] = Long.valueOf(row + 1);
				else if ("DATE".equals(type)) data[row][col] = new java.sql.Date(day);
				else if ("TIMESTAMP".equals(type)) data[row][col] = new Timestamp(day);
				else if ("BOOLEAN".equals(type)) data[row][col] = Boolean.valueOf(row % 2 == 0);
				else data[row][col] = labels.get(col) + " " + (row + 1);
			}
		}
		// Only a source whose connection method is XMLAOLAP gets the OLAP wrapper. A null source
		// gets the result-set form.
		if (report.getSource() != null && "XMLAOLAP".equals(report.getSource().getConnectionMethodCode()))
			return new DummyOlapDataSet(new OlapStandardReportResult(fieldIds.toArray(new Integer[0]), data));
		// The result-set form also carries the labels, one per column, in field order.
		return new DummyResultSetDataSet(data, labels.toArray(new String[0]), fieldIds.toArray(new Integer[0]));
	}
}
