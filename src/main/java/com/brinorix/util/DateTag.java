/*
 * Renders a date as three text inputs for day, month and year, separated by " / ". It can add a
 * calendar image whose onclick passes the three field names and ifformat to showCalendar. The tag
 * ignores its body, and the only prefill comes from the value attribute, split on "-".
 */
package com.brinorix.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the entry fields of a date: day, month and year text fields named by dfield, mfield and
 * yfield, filled from value (yyyy-mm-dd; anything else leaves them empty). onkeyup is the script
 * each field runs as it is typed in. With calendar (the default), a calendar button with the id
 * calid follows; clicking it calls the page's showCalendar with the three field names and the date
 * format ifformat. The fields are not bound to a form property: the page's scripts copy them into
 * one.
 */
public class DateTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String form = null;
	private String dfield = null;
	private String mfield = null;
	private String yfield = null;
	private String calid = null;
	private String value = null;
	private String onkeyup = null;
	private boolean calendar = true;
	/**
	 * Passed unchanged to showCalendar as its last argument.
	 */
	private String ifformat = "%d %m %Y";

	public int doStartTag() throws JspException {
		String day = "";
		String month = "";
		String year = "";
		// Only the shapes yyyy-m-d to yyyy-mm-dd fill the fields. For example, "2021-3-5" gives
		// day "5", month "3" and year "2021", while "05/03/2021" or a value with a time leaves all
		// three empty.
		if (value != null && value.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] parts = value.split("-");
			year = parts[0];
			month = parts[1];
			day = parts[2];
		}
		try {
			JspWriter out = pageContext.getOut();
			// size also serves as maxlength, so day and month accept at most two characters and
			// the year four.
			writeField(out, dfield, day, 2, "i4tinybox");
			out.write(" / ");
			writeField(out, mfield, month, 2, "i4tinybox");
			out.write(" / ");
			writeField(out, yfield, year, 4, "i4shortbox");
			if (calendar) {
				out.write(" <img src=\"images/calendar.gif\" id=\"");
				// A null calid writes an empty id attribute rather than leaving the attribute out.
				out.write(calid == null ? "" : calid);
				out.write("\" alt=\"\" onclick=\"showCalendar('");
				out.write(dfield + "', '" + mfield + "', '" + yfield + "', '" + ifformat);
				out.write("');\" />");
			}
			out.write("\n");
		} catch (IOException e) {
			throw new JspException("Error writing date fields: " + e, e);
		}
		// SKIP_BODY means any body content of the tag is not evaluated.
		return SKIP_BODY;
	}

	private void writeField(JspWriter out, String name, String fieldValue, int size, String styleClass) throws IOException {
		out.write("<input type=\"text\" name=\"");
		out.write(name);
		out.write("\" size=\"" + size + "\" maxlength=\"" + size + "\" value=\"");
		out.write(fieldValue);
		out.write("\" class=\"" + styleClass + "\"");
		// The same onkeyup script is attached to all three inputs.
		if (onkeyup != null) {
			out.write(" onkeyup=\"");
			out.write(onkeyup);
			out.write("\"");
		}
		out.write(" />");
	}

	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the page render after the tag.
		return EVAL_PAGE;
	}

	/**
	 * @param form - the name of the form bean the fields belong to
	 */
	public void setForm(String form) {
		this.form = form;
	}

	public void setDfield(String dfield) {
		this.dfield = dfield;
	}

	public void setMfield(String mfield) {
		this.mfield = mfield;
	}

	public void setYfield(String yfield) {
		this.yfield = yfield;
	}

	public void setCalid(String calid) {
		this.calid = calid;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public void setCalendar(boolean calendar) {
		this.calendar = calendar;
	}

	public void setIfformat(String ifformat) {
		this.ifformat = ifformat;
	}
}
