/*
 * Builds the SQL text of a function call from a name and parameter expressions added in order.
 * getSql joins each parameter's getSql with commas inside parentheses.
 */
package com.brinorix.util.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call, NAME(param1, param2, ...).
 */
public class FunctionExpression extends Expression {

	private final String name;
	private final List<Expression> params = new ArrayList<Expression>();

	public FunctionExpression(String name) {
		this.name = name;
	}

	/**
	 * Appends the next parameter.
	 */
	public void addParam(Expression param) {
		params.add(param);
	}

	public String getSql() {
		// For example, name "UPPER" with one literal "'a'" gives "UPPER('a')", and with no
		// parameters gives "UPPER()".
		StringBuffer buf = new StringBuffer(name);
		buf.append("(");
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(params.get(i).getSql());
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * The call is already an expression, so it returns itself.
	 */
	public Expression convertToExpression() {
		return this;
	}
}
