/*
 * Orders reference code beans for display with nulls last at every level: a null bean after any
 * bean, then ascending getSortOrder, then getValue3 text, then getValue2 text, with compareText
 * handling each text step.
 */
package com.brinorix.util;

import com.brinorix.data.RefCodeUtilBean;

import java.util.Comparator;

/**
 * Display order of reference codes: by sort order, then by description (ignoring case), then by
 * code. Null beans, descriptions and codes come last.
 */
public class RefComparator implements Comparator<RefCodeUtilBean> {

	public int compare(RefCodeUtilBean a, RefCodeUtilBean b) {
		// The same reference, including two nulls, is equal, so the checks below only ever meet
		// one null side.
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return 1;
		}
		if (b == null) {
			return -1;
		}
		int result = Integer.compare(a.getSortOrder(), b.getSortOrder());
		if (result == 0) {
			result = compareText(a.getValue3(), b.getValue3());
		}
		if (result == 0) {
			result = compareText(a.getValue2(), b.getValue2());
		}
		return result;
	}

	private static int compareText(String a, String b) {
		if (a == null) {
			return (b == null) ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		int result = a.compareToIgnoreCase(b);
		// Case is ignored first and then used as a tie-break, so "ABC" and "abc" still get a fixed
		// order, with "ABC" first.
		return (result != 0) ? result : a.compareTo(b);
	}
}
