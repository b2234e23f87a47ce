/*
 * Base type of the SQL building blocks: subclasses return their text from getSql.
 */
package com.brinorix.util.sql;

/**
 * A piece of SQL text that can be placed in a statement; toString() gives the SQL.
 */
public abstract class Expression {

	/**
	 * The SQL text of the expression.
	 */
	public abstract String getSql();

	/**
	 * Delegating here lets an expression be concatenated straight into SQL text.
	 */
	@Override
	public String toString() {
		return getSql();
	}
}
