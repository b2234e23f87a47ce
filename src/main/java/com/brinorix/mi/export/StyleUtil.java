/*
 * Joins property and value pairs into the text of a style attribute, in the map's iteration order.
 */
package com.brinorix.mi.export;

import java.util.Map;

/**
 * Writes the declarations of a style attribute.
 */
public final class StyleUtil {

	private StyleUtil() {
	}

	/**
	 * @param styleMap - property to value, in order
	 * @param important - true to mark every declaration !important
	 * @return "name: value; name: value;", empty for no declarations
	 */
	public static String serialiseStyleMap(Map<String, String> styleMap, boolean important) {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, String> entry : styleMap.entrySet()) {
			// The space goes only between declarations: {color=red, width=2px} gives "color: red;
			// width: 2px;", and with important "color: red !important; width: 2px !important;".
			buf.append(buf.length() == 0 ? "" : " ").append(entry.getKey()).append(": ").append(entry.getValue());
			buf.append(important ? " !important;" : ";");
		}
		return buf.toString();
	}
}
