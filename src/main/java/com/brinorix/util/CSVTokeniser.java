/*
 * Splits CSV text into rows one call at a time. A single character is always read ahead into next,
 * so hasNext is a plain check and next() resumes exactly where the last row ended. Each call runs
 * a small state machine over the characters, switching between quoted and unquoted mode on double
 * quotes.
 */
package com.brinorix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Reads comma separated values from a stream, one row at a time. A cell may be quoted with double
 * quotes; a quoted cell may hold commas, line breaks and doubled quotes (""), which stand for one
 * quote. Rows end at LF, CR LF or CR outside quotes; an empty line gives a row of one empty cell,
 * and a line break at the very end adds no row. A byte order mark at the start is skipped.
 */
public class CSVTokeniser {

	private final BufferedReader reader;

	/** The next character, or -1 at the end; read ahead so hasNext can answer */
	private int next;

	/**
	 * @param in - the stream, read to its end and not closed here
	 * @param charset - the character set of the stream, e.g. UTF-8
	 */
	public CSVTokeniser(InputStream in, String charset) throws IOException {
		reader = new BufferedReader(new InputStreamReader(in, charset));
		// The first character is read at once so that an empty stream has no rows at all.
		next = reader.read();
		// Only a byte order mark in the very first position is skipped; one elsewhere stays in the
		// data.
		if (next == '\uFEFF') {
			next = reader.read();
		}
	}

	/**
	 * Tells whether another row follows.
	 */
	public boolean hasNext() {
		return next != -1;
	}

	/**
	 * Reads the next row.
	 *
	 * @return its cells, at least one
	 * @throws IOException when the stream cannot be read
	 * @throws NoSuchElementException when there is no row left
	 */
	public String[] next() throws IOException {
		if (next == -1) {
			throw new NoSuchElementException("No more rows");
		}
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;

		while (next != -1) {
			int c = next;
			// Advancing before the checks lets the quote and CR LF cases look at the character
			// after c.
			next = reader.read();
			if (quoted) {
				if (c != '"') {
					cell.append((char) c);
				} else if (next == '"') {
					cell.append('"');
					next = reader.read();
				} else {
					// The closing quote ends quoted mode but not the cell; text after it is
					// appended, so "a"b gives ab.
					quoted = false;
				}
			} else if (c == '"') {
				// A quote anywhere in an unquoted cell starts quoted mode, so x"y,z" gives one
				// cell xy,z.
				quoted = true;
			} else if (c == ',') {
				cells.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n') {
				break;
			} else if (c == '\r') {
				// CR LF is consumed as one break, so it does not leave an empty row behind.
				if (next == '\n') {
					next = reader.read();
				}
				break;
			} else {
				cell.append((char) c);
			}
		}
		// The last cell is added even when empty, so an empty line yields one empty cell, and a
		// row with no final line break is still returned.
		cells.add(cell.toString());
		return cells.toArray(new String[cells.size()]);
	}
}
