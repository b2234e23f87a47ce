/*
 * Holds an AJAX answer's content and type unchanged and derives the HTTP content type from the
 * type, always with UTF-8.
 */
package com.brinorix.util;

/**
 * The answer of an AJAX action: its content and its type ("json", "html", ...).
 */
public class AjaxResult {

	private final String content;
	private final String type;

	private AjaxResult(String content, String type) {
		this.content = content;
		this.type = type;
	}

	public static AjaxResult createResult(String content, String type) {
		return new AjaxResult(content, type);
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	/** The HTTP content type of the answer: application/json for "json", else text/ and the type. */
	public String getContentType() {
		// "json" gives "application/json;charset=UTF-8" and "html" gives
		// "text/html;charset=UTF-8".
		return ("json".equals(type) ? "application/json" : "text/" + type) + ";charset=UTF-8";
	}
}
