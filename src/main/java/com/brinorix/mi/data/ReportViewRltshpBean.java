/*
 * Holds one join filter as a plain Serializable value, not an EntityBean: its setters assign
 * directly without change tracking, and it has no primary key.
 */
package com.brinorix.mi.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A join filter between the tables of a view: how the column is compared (ColumnOperator, as for
 * a report filter) and the values or list of values it is compared with.
 */
public class ReportViewRltshpBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnOperator;
	private String valueOne;
	private String valueTwo;
	/**
	 * Created empty with the bean and never replaced, as there is no setter; callers add values to
	 * the list getListElements returns, which is the bean's own list.
	 */
	private ArrayList<String> listElements = new ArrayList<String>();

	public String getColumnOperator() {
		return columnOperator;
	}

	public void setColumnOperator(String columnOperator) {
		this.columnOperator = columnOperator;
	}

	public String getValueOne() {
		return valueOne;
	}

	public void setValueOne(String valueOne) {
		this.valueOne = valueOne;
	}

	/**
	 * @return the upper bound of a between comparison
	 */
	public String getValueTwo() {
		return valueTwo;
	}

	public void setValueTwo(String valueTwo) {
		this.valueTwo = valueTwo;
	}

	/**
	 * @return the values of a list comparison
	 */
	public ArrayList<String> getListElements() {
		return listElements;
	}
}
