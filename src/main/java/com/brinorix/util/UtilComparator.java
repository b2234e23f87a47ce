/*
 * Compares beans of any class by reading named properties through reflection. compare walks the
 * properties in order, fetching each side's value with value and read, ranking the pair with
 * compareValues, and stopping at the first difference. Descending properties flip the sign, so in
 * that direction null values sort last. The three constructor arrays are parallel: entry i of each
 * describes property i.
 */
package com.brinorix.util;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders beans by the values of their properties: by the first property, then by the next for
 * equal values, and so on. A property "X" is read through the bean's public getX() (or isX()).
 */
public class UtilComparator implements Comparator<Object> {

	/** Direction of a property: ascending. */
	public static final byte ASCENDING = 0;
	/** Direction of a property: descending. */
	public static final byte DESCENDING = 1;

	private final String[] properties;
	private final byte[] directions;
	/**
	 * When null, a null value stays null and sorts first; otherwise nullValues[i] replaces it for
	 * property i.
	 */
	private final String[] nullValues;

	/**
	 * @param properties - the property names, most significant first
	 * @param directions - per property, ASCENDING or DESCENDING
	 * @param nullValues - per property, the text a null value is compared as; null to order null
	 *        values before all others
	 */
	public UtilComparator(String[] properties, byte[] directions, String[] nullValues) {
		this.properties = properties;
		this.directions = directions;
		this.nullValues = nullValues;
	}

	/**
	 * Orders by one property, ascending, null values first.
	 */
	public UtilComparator(String property) {
		// Passing no nullValues array makes null values sort first.
		this(new String[] { property }, new byte[] { ASCENDING }, null);
	}

	public int compare(Object a, Object b) {
		for (int i = 0; i < properties.length; i++) {
			int result = compareValues(value(a, i), value(b, i));
			if (result != 0) {
				// Negating the result also reverses where null values land, so a descending
				// property puts them last.
				return (directions[i] == DESCENDING) ? -result : result;
			}
		}
		return 0;
	}

	/**
	 * A null bean is read as a null value, so it takes its property's null substitute or sorts
	 * first.
	 */
	private Object value(Object bean, int i) {
		Object value = null;
		if (bean != null) {
			value = read(bean, properties[i]);
		}
		// For example, with nullValues[i] set to "ZZZ", a bean with a null name sorts as "ZZZ",
		// after "Smith".
		return (value == null && nullValues != null) ? nullValues[i] : value;
	}

	/**
	 * Null values first; text ignoring case, then exactly; other Comparable values in their
	 * natural order; anything else by its text.
	 */
	@SuppressWarnings("unchecked")
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			// Null sorts before any value, and two nulls are equal.
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		if (a instanceof String && b instanceof String) {
			int result = ((String) a).compareToIgnoreCase((String) b);
			// Ignoring case puts "apple" before "Banana", where exact order would put "Banana"
			// first; the exact comparison only breaks ties such as "ABC" and "abc".
			return (result != 0) ? result : ((String) a).compareTo((String) b);
		}
		// b must be an instance of a's class, so Integer 10 and Long 9 fall through to text order,
		// where "10" comes before "9".
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable<Object>) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	private static Object read(Object bean, String property) {
		// "name" becomes "Name", giving getName or isName; an empty property name throws
		// StringIndexOutOfBoundsException here, outside the try.
		String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			Method getter;
			try {
				// getMethod finds only public methods that take no arguments, including inherited
				// ones.
				getter = bean.getClass().getMethod("get" + name);
			} catch (NoSuchMethodException e) {
				getter = bean.getClass().getMethod("is" + name);
			}
			return getter.invoke(bean);
		} catch (Exception e) {
			// A missing getter and any failure inside it both surface as IllegalArgumentException,
			// with the cause kept.
			throw new IllegalArgumentException("Property " + property + " not readable on " + bean.getClass().getName(), e);
		}
	}
}
