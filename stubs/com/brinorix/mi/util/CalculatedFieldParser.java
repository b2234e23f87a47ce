/*
 * STAND-IN: for the calculated-field expression engine (an expression language of its own, with
 * functions, conditions and SQL conversion). This stand-in evaluates plain arithmetic over the
 * tokens of MIReportGeneratorProcess.CALC_FIELD_PATTERN: FIELD and FIELDID values of the row,
 * CONST numbers, SET operators + - * / and parentheses; an AGGREGATE token is passed over, as the
 * row already holds aggregated values. SQL conversion is not supported.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.process.MIReportGeneratorProcess;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Stand-in for the calculated-field engine: the value of an arithmetic expression over one row.
 */
public class CalculatedFieldParser {

	private final List<String[]> tokens = new ArrayList<String[]>();
	private final Object[] row;
	private final Integer[] fieldIds;
	private int position = 0;

	/**
	 * @param expression - the expression (tokens TYPE[text])
	 * @param callback - the report's callback (not needed here)
	 * @param sourceId - the report's source (not needed here)
	 * @param row - the row's values
	 * @param fieldIds - the id (report field or field template) of each value of the row
	 */
	public CalculatedFieldParser(String expression, CalculatedFieldCallback callback, Integer sourceId, Object[] row, Integer[] fieldIds) {
		this.row = row;
		this.fieldIds = fieldIds;
		Matcher matcher = MIReportGeneratorProcess.CALC_FIELD_PATTERN.matcher(expression);
		while (matcher.find()) {
			if (!"AGGREGATE".equals(matcher.group(1)))
				tokens.add(new String[] { matcher.group(1), matcher.group(2).replace("\\]", "]").replace("\\\\", "\\").trim() });
		}
	}

	/** SQL conversion is not supported: the value is always computed here */
	public void setSqlConversionEnabled(boolean enabled) {
	}

	/**
	 * The value, null when a value it needs is null or not a number, or on division by zero
	 *
	 * @throws Exception when the expression is not well formed
	 */
	public Object parseValue() throws Exception {
		BigDecimal value = sum();
		if (position != tokens.size()) throw new Exception("Unexpected " + tokens.get(position)[1] + " in expression");
		return value;
	}

	private boolean nextIs(String operator) {
		if (position < tokens.size() && "SET".equals(tokens.get(position)[0]) && operator.equals(tokens.get(position)[1])) {
			position++;
			return true;
		}
		return false;
	}

	private BigDecimal sum() throws Exception {
		BigDecimal value = product();
		while (true) {
			if (nextIs("+")) { BigDecimal other = product(); value = (value == null || other == null) ? null : value.add(other); }
			else if (nextIs("-")) { BigDecimal other = product(); value = (value == null || other == null) ? null : value.subtract(other); }
			else return value;
		}
	}

	private BigDecimal product() throws Exception {
		BigDecimal value = operand();
		while (true) {
			if (nextIs("*")) { BigDecimal other = operand(); value = (value == null || other == null) ? null : value.multiply(other); }
			else if (nextIs("/")) {
				BigDecimal other = operand();
				value = (value == null || other == null || other.signum() == 0) ? null : value.divide(other, MathContext.DECIMAL64);
			}
			else return value;
		}
	}

	private BigDecimal operand() throws Exception {
		if (nextIs("(")) {
			BigDecimal value = sum();
			if (!nextIs(")")) throw new Exception("Missing ) in expression");
			return value;
		}
		if (nextIs("-")) {
			BigDecimal value = operand();
			return (value == null) ? null : value.negate();
		}
		if (position >= tokens.size()) throw new Exception("Expression ends too early");
		String[] token = tokens.get(position++);
		if ("CONST".equals(token[0])) return new BigDecimal(token[1]);
		if ("FIELD".equals(token[0]) || "FIELDID".equals(token[0])) {
			Integer id = Integer.valueOf(token[1]);
			for (int i = 0; i < fieldIds.length && i < row.length; i++) {
				if (id.equals(fieldIds[i])) {
					Object value = row[i];
					return (value instanceof Number) ? new BigDecimal(value.toString()) : null;
				}
			}
			return null;
		}
		throw new Exception("Unexpected " + token[1] + " in expression");
	}
}
