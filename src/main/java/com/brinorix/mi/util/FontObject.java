/*
 * Describes a PDF font in final fields and can be serialized; the file map is held as given, keyed
 * by file name with the server path as its value.
 */
package com.brinorix.mi.util;

import java.io.Serializable;
import java.util.Map;

/**
 * A font a PDF may be written in: its name, its files (file name to path on this server), whether
 * it is a CJK font (registered elsewhere) and whether it is a file font (referenced, not embedded).
 */
public class FontObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fontName;
	private final Map<String, String> fileSystemLocations;
	/**
	 * The two flags are independent, so a font can be both a CJK font and a file font.
	 */
	private final boolean cjkFont;
	private final boolean fileFont;

	public FontObject(String fontName, Map<String, String> fileSystemLocations, boolean cjkFont, boolean fileFont) {
		this.fontName = fontName;
		this.fileSystemLocations = fileSystemLocations;
		this.cjkFont = cjkFont;
		this.fileFont = fileFont;
	}

	public String getFontName() {
		return fontName;
	}

	public Map<String, String> getFileSystemLocations() {
		return fileSystemLocations;
	}

	public boolean isCjkFont() {
		return cjkFont;
	}

	public boolean isFileFont() {
		return fileFont;
	}
}
