/*
 * Thin wrappers over Collections.sort and Arrays.sort that sort lists and object arrays in place,
 * either in natural order or by a comparator, as UtilComparator provides.
 */
package com.brinorix.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting helpers for lists and arrays.
 */
public final class UtilArray {

	private UtilArray() {
	}

	/**
	 * Sorts the list in place (stable) in the comparator's order.
	 */
	public static <T> void sortList(List<T> list, Comparator<? super T> comparator) {
		// The list must be modifiable, and equal elements keep their relative order.
		Collections.sort(list, comparator);
	}

	/**
	 * Sorts the array in place in the natural order of its elements, which must all be
	 * Comparable to each other.
	 */
	public static void sortArray(Object[] array) {
		// Elements that cannot be compared with each other cause a ClassCastException.
		Arrays.sort(array);
	}

	/**
	 * Sorts the array in place (stable) in the comparator's order; the comparator must accept
	 * every element of the array.
	 */
	@SuppressWarnings("unchecked")
	public static void sortArray(Object[] array, Comparator comparator) {
		// The comparator is raw, so the call is unchecked; the warning is suppressed rather than
		// typed.
		Arrays.sort(array, comparator);
	}
}
