/*
 * Provides a mutable, serializable carrier for reference codes and relationships, with no change
 * tracking. Its constructors chain, each adding fields to a smaller one: three values, then sort
 * order, then low and high bounds; or five values, then sort order, bounds and colour. duplicate
 * gives a separate copy for callers that must change a cached entry.
 */
package com.brinorix.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A general list entry of up to five text values, used for reference codes, code relationships
 * and organisation lists in the caches and in pick lists. For a reference code Value1 is the type,
 * Value2 the code and Value3 the description; for a relationship Value1 to Value5 are the
 * relationship type, parent type, parent code, child type and child code. Entries sort by their
 * sort order.
 */
public class RefCodeUtilBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	/**
	 * An int, so an entry built by a constructor without a sort order has 0, the same as every
	 * other entry built that way.
	 */
	private int sortOrder;
	private BigDecimal lowVal;
	private BigDecimal highVal;
	private String languageCode;
	private String colour;
	/**
	 * No constructor sets languageCode or weighting; they are set only through their setters or
	 * copied by duplicate.
	 */
	private BigDecimal weighting;

	public RefCodeUtilBean() {
	}

	public RefCodeUtilBean(String value1, String value2, String value3) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public RefCodeUtilBean(String value1, String value2, String value3, int sortOrder) {
		this(value1, value2, value3);
		this.sortOrder = sortOrder;
	}

	public RefCodeUtilBean(String value1, String value2, String value3, int sortOrder,
			BigDecimal lowVal, BigDecimal highVal) {
		this(value1, value2, value3, sortOrder);
		this.lowVal = lowVal;
		this.highVal = highVal;
	}

	/**
	 * Sets values 4 and 5, but the sort order stays 0, and lowVal, highVal, colour and the rest
	 * stay null.
	 */
	public RefCodeUtilBean(String value1, String value2, String value3, String value4,
			String value5) {
		this(value1, value2, value3);
		this.value4 = value4;
		this.value5 = value5;
	}

	public RefCodeUtilBean(String value1, String value2, String value3, String value4,
			String value5, int sortOrder, BigDecimal lowVal, BigDecimal highVal, String colour) {
		this(value1, value2, value3, value4, value5);
		this.sortOrder = sortOrder;
		this.lowVal = lowVal;
		this.highVal = highVal;
		this.colour = colour;
	}

	/**
	 * Returns a new bean holding the same values, so a cached entry can be changed for one use
	 * without changing the cache.
	 */
	public RefCodeUtilBean duplicate() {
		// Strings and BigDecimals are immutable, so sharing their references is enough. For
		// example, setting sortOrder 5 or a new colour on the copy leaves the cached entry's sort
		// order of 3 and its colour unchanged.
		RefCodeUtilBean copy = new RefCodeUtilBean(value1, value2, value3, value4, value5);
		copy.sortOrder = sortOrder;
		copy.lowVal = lowVal;
		copy.highVal = highVal;
		copy.languageCode = languageCode;
		copy.colour = colour;
		copy.weighting = weighting;
		return copy;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setHighVal(BigDecimal highVal) {
		this.highVal = highVal;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public BigDecimal getWeighting() {
		return weighting;
	}

	public void setWeighting(BigDecimal weighting) {
		this.weighting = weighting;
	}
}
