package com.brinorix.report.result;

/**
 * Decides whether two report values are the same value, e.g. when rows are grouped or distinct
 * values are collected.
 */
public interface ValueMatcher {

	/**
	 * @param o1 - the first value
	 * @param o2 - the second value
	 * @param type - the kind of comparison the caller makes (an implementation may ignore it)
	 * @return true when both are the same value
	 */
	boolean isEqual(Object o1, Object o2, int type);
}
