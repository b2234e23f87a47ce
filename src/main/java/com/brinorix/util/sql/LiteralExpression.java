/*
 * Holds SQL text and hands it back unchanged as its own getSql.
 */
package com.brinorix.util.sql;

/**
 * SQL text used as given, e.g. a quoted literal "'2014-03-31'" or the keyword "null".
 */
public class LiteralExpression extends Expression {

	private final String sql;

	public LiteralExpression(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		// The text is not quoted or escaped here; the caller must supply valid SQL.
		return sql;
	}

	public Expression convertToExpression() {
		return this;
	}
}
