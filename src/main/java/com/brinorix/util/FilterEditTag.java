/*
 * Renders the HTML entry controls for one value of a report filter criterion as a JSP tag, working
 * on either a normal filter bean (rfb) or a join filter bean (rvrb), with rfb winning when both
 * are set. doStartTag reads the bean's column operator and picks one writer: list fields, a column
 * select, or a field chosen by nativeType. Most writers bind a hidden Struts field to the bean
 * property built by propertyPath() and add plain inputs whose onclick/onkeyup JavaScript copies
 * their contents into that hidden field. All attributes must be set before doStartTag runs,
 * because each writer reads them directly.
 */
package com.brinorix.util;

import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportViewRltshpBean;

import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.OptionsTag;
import org.apache.struts.taglib.html.RadioTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.html.TextTag;
import org.apache.struts.util.ResponseUtils;

/**
 * Output data entry fields for a filter criterion.
 */
public class FilterEditTag extends TagSupport {
	private static final String rcsId = "$Id: FilterEditTag.java,v 1.12 2012/08/27 01:43:02 devuser Exp $";
	static private Category log = Category.getInstance(FilterEditTag.class);
	private String form = null; // Name of formBean, if the tag "name" attribute was used.
	private ReportFilterBean rfb = null; // For normal filter
	private ReportViewRltshpBean rvrb = null; // For join filter
	/**
	 * filterProperty is the form-bean path of the filter bean and prefixes every generated
	 * property, while index separates several filters on one page in generated field names and
	 * JavaScript arguments.
	 */
	private String filterProperty = null, index = null; // The ReportFilterBean or ReportViewRltshpBean
	private String nativeType = null; // The database datatype of the column.
	/**
	 * Only "two", compared case-insensitively, selects the second value slot; null or any other
	 * string selects slot one.
	 */
	private String value = null; // "one" or "two".
	private String columns = null; // The name of the collection of available columns. Present for joins.
	private boolean showAdd = false; // To indicate whether to show the "add" buttons or not.
	/**
	 * With a list operator, a value of 0 or more renders just that one list element, while the
	 * default -1 renders the whole list editor.
	 */
	private int listindex = -1; // For list filters.
	// listelement is in the filter bean.
	private String listdeletefn = null; // For list filters.
	private String styleClass = null;
	private String style = null;

	/**
	 * Reads the selected slot from rfb if it is set, otherwise from rvrb; at least one bean must
	 * be non-null, which doStartTag checks before any writer calls this.
	 */
	private String currentValue() {
		boolean two = "two".equalsIgnoreCase(value);
		return (rfb != null ? (two ? rfb.getValueDataTwo() : rfb.getValueDataOne()) : (two ? rvrb.getValueTwo() : rvrb.getValueOne()));
	} // currentValue

	/**
	 * Writes the same slot that currentValue() reads, so a value passed through both lands back
	 * where it came from.
	 */
	private void setCurrentValue(String newvalue) {
		boolean two = "two".equalsIgnoreCase(value);
		if (rfb != null) {
			if (two)
				rfb.setValueDataTwo(newvalue);
			else
				rfb.setValueDataOne(newvalue);
		} else {
			if (two)
				rvrb.setValueTwo(newvalue);
			else
				rvrb.setValueOne(newvalue);
		}
	} // setCurrentValue

	/**
	 * The two bean types name their value properties differently; e.g. filterProperty "filters[2]"
	 * with value "two" gives "filters[2].valueDataTwo" on rfb but "filters[2].valueTwo" on rvrb.
	 */
	private String propertyPath() {
		String result = filterProperty;
		boolean two = "two".equalsIgnoreCase(value);
		result += (rfb != null ? (two ? ".valueDataTwo" : ".valueDataOne") : (two ? ".valueTwo" : ".valueOne"));
		return result;
	} // propertyPath

	// For "INLIST" or "NOTINLIST" operators. Assumes we are not within a table element.
	private void writeListFields() throws Exception {
		// The submitted list value travels in the hidden field bound to the value property, while
		// the visible inputs are plain HTML named "list-<index>-<i>", which Struts does not bind.
		String prop = propertyPath();

		// Set the hidden field.
		HiddenTag ht = new HiddenTag();
		if (form != null)
			ht.setName(form);
		ht.setProperty(prop);
		ht.setPageContext(pageContext);
		ht.setParent(this);
		ht.doStartTag();
		ht.doEndTag();

		// Display a field for each value in the list. Three fields at least.
		JspWriter out = pageContext.getOut();
		out.write("<table border=\"0\" cellpadding=\"2\" cellspacing=\"1\">\n");
		out.write("<tr>\n");
		out.write("<td class=\"i4bodytext\">\n");
		ArrayList<String> listelements = null;
		listelements = (rfb == null ? rvrb.getListElements() : rfb.getListElements());

		// Runs max(size, 3) times, so there are always at least three inputs: one stored element
		// gives inputs 0 to 2 with only input 0 filled, and five elements give five inputs.
		for (int i = 0; i < listelements.size() || i < 3; i++) {
			out.write("<a href=\"javascript:");
			// The delete link calls listdeletefn if it was given, otherwise deleteList, passing
			// the filter index (or an empty string) and the element position.
			out.write(listdeletefn == null ? "deleteList" : listdeletefn);
			out.write("('");
			if (index != null)
				out.write(index);
			out.write("', ");
			out.write(String.valueOf(i));
			out.write(");\"><img src=\"images/Icon_delete.gif\" title=\"");
			out.write(UtilString.getResourceString("mi.text.delete"));
			out.write("\" border=\"0\" align=\"absmiddle\" /></a>\n");

			out.write("<input type=\"text\" name=\"list-");
			if (index != null) {
				out.write(index);
				out.write("-");
			}
			out.write(String.valueOf(i));
			out.write("\" class=\"");
			out.write(styleClass == null ? "i4medbox" : styleClass);
			out.write("\"");
			if (style != null) {
				out.write(" style=\"");
				out.write(style);
				out.write("\"");
			}
			out.write(" value=\"");
			// Inputs past the stored elements stay empty; stored text is trimmed and HTML-escaped
			// by ResponseUtils.filter so quotes cannot end the value attribute.
			if (i < listelements.size())
				out.write(ResponseUtils.filter(UtilString.nullToSpace(listelements.get(i)).trim()));
			out.write("\" /><br />\n");
		}

		// Add another list item
		out.write("<a href=\"javascript:addList('");
		// addList receives only the filter index, so the script adds one more row to this filter's
		// list.
		if (index != null)
			out.write(index);
		out.write("');\"><img name=\"add\" border=\"0\" src=\"images/rpt_add.gif\" /> ");
		out.write(UtilString.getResourceString("mi.text.additem"));
		out.write("</a>\n");

		out.write("</td>\n");
		out.write("<td class=\"i4bodytext\">\n");

		// Output the add link (a.k.a. submit button)
		if (showAdd) {
			out.write("<div id=\"addFilterDiv\">");
			out.write("<a href=\"javascript:on_submit('addFilter');\" title=\"");
			out.write(UtilString.getResourceString("mi.text.add"));
			out.write("\"><img name=\"add\" border=\"0\" src=\"images/rpt_add.gif\" /></a>\n");
			out.write("<a href=\"javascript:on_submit('addFilter');\">");
			out.write(UtilString.getResourceString("mi.text.add"));
			out.write("</a>\n");
			out.write("</div>");
		}

		out.write("</td>\n");
		out.write("</tr>\n");
		out.write("</table>\n");
	} // writeListFields

	/**
	 * Renders a single list element at listindex, bound by a Struts TextTag to the bean's
	 * listElement[listindex], so the form bean fills in its value.
	 */
	private void writeListElement() throws Exception {
		StringBuffer script = new StringBuffer(); // Javascript

		if (rfb == null)
			rvrb.getListElements();
		else
			rfb.getListElements();

		// Remove list element:
		script.append("<a href=\"javascript:");
		// Same delete call as in writeListFields, but with listindex as the position.
		script.append(listdeletefn == null ? "deleteList" : listdeletefn);
		script.append("('");
		if (index != null)
			script.append(index);
		script.append("', ");
		script.append(String.valueOf(listindex));
		script.append(");\"><img src=\"images/Icon_delete.gif\" ");
		script.append("title=\"").append(UtilString.getResourceString("mi.text.delete")).append("\" ");
		script.append("border=\"0\" align=\"absmiddle\" /></a>\n");
		pageContext.getOut().write(script.toString());

		// Generate field. List element to set.
		TextTag tt = new TextTag();
		if (form != null)
			tt.setName(form);
		// E.g. filterProperty "filter" and listindex 2 bind to "filter.listElement[2]".
		tt.setProperty(filterProperty + ".listElement[" + String.valueOf(listindex) + "]");
		tt.setStyleClass(styleClass == null ? "i4medbox" : styleClass);
		if (style != null)
			tt.setStyle(style);
		tt.setPageContext(pageContext);
		tt.setParent(this);
		tt.doStartTag();
		tt.doEndTag();
	} // writeListElement()

	// Assumes we are not within a table element.
	private void writeBooleanField() throws Exception {
		String prop = propertyPath();
		// new Boolean(String) yields true only for a case-insensitive "true", so null or any other
		// text becomes "false"; writing this back into the bean before the radios render means
		// exactly one of them matches and is checked.
		setCurrentValue(new Boolean(currentValue()).toString());

		RadioTag rrt = new RadioTag();
		if (form != null)
			rrt.setName(form);
		rrt.setProperty(prop);
		// The styleId must match the label's for attribute below; with index "3" it is
		// "filterRad3True".
		rrt.setStyleId("filterRad" + (index == null ? "" : index) + "True");
		rrt.setValue("true");
		rrt.setPageContext(pageContext);
		rrt.setParent(this);
		rrt.doStartTag();
		rrt.doEndTag();
		JspWriter out = pageContext.getOut();
		out.write(" <label for=\"filterRad");
		if (index != null)
			out.write(index);
		out.write("True\">");
		out.write(UtilString.getResourceString("mi.text.yes"));
		out.write("</label>\n");

		RadioTag rrf = new RadioTag();
		if (form != null)
			rrf.setName(form);
		rrf.setProperty(prop);
		rrf.setStyleId("filterRad" + (index == null ? "" : index) + "False");
		rrf.setValue("false");
		rrf.setPageContext(pageContext);
		rrf.setParent(this);
		rrf.doStartTag();
		rrf.doEndTag();
		out.write(" <label for=\"filterRad");
		if (index != null)
			out.write(index);
		out.write("False\">");
		out.write(UtilString.getResourceString("mi.text.no"));
		out.write("</label>\n");
	} // writeBooleanField

	// Assumes we are not within a table element.
	private void writeDateField() throws Exception {
		// The stored value is either a date string for UtilString.dateValueOf or "SYSDATE"
		// followed by a sign and a day count; e.g. "SYSDATE-7" gives adding false and sysdays "7".
		String curval = currentValue();
		String prop = propertyPath();
		boolean two = "two".equalsIgnoreCase(value);

		// Keeps field names unique per filter and slot; index "3" with value "two" gives "3-b", so
		// the day field is "date-3-b-d", and without an index it is "date-b-d".
		String dynamic = (index == null ? "" : index + "-");
		dynamic += (two ? "b" : "a");
		Date date = null;
		boolean adding = true;
		String sysdays = "";
		boolean sysdate = curval != null && curval.startsWith("SYSDATE");

		if (sysdate) {
		    adding = "+".equals(curval.substring(7, 8));
		    sysdays = curval.substring(8);
		} else {
			// If the value cannot be parsed, date stays null and the date controls render empty.
			try {
				date = UtilString.dateValueOf(curval);
			} catch (Exception e) {
				// No date
			}
		}
		// For a specific date sysdays is still "", so this also sets the offset box to "0"; a
		// non-numeric offset such as "SYSDATE+x" becomes "0" too.
		try {
			Integer.parseInt(sysdays);
		} catch (Exception e) {
			sysdays = "0";
		}

		// Prepare javascript - will be repeated for each field.
		String dayfield = "date-" + dynamic + "-d";
		String monthfield = "date-" + dynamic + "-m";
		String yearfield = "date-" + dynamic + "-y";
		String sysradfield = "date-" + dynamic + "-sysrad";
		String sysopfield = "date-" + dynamic + "-sysop";
		String sysdaysfield = "date-" + dynamic + "-sysdays";

		// Each control repeats the same updateDateField call, passing the form, the hidden
		// property and every field name, so any change rebuilds the hidden value from all the
		// controls.
		StringBuffer script = new StringBuffer();
		script.append("updateDateField(document.MIForm, '");
		script.append(prop).append("', '");
		script.append(sysradfield).append("', '");
		script.append(dayfield).append("', '");
		script.append(monthfield).append("', '");
		script.append(yearfield).append("', '");
		script.append(sysopfield).append("', '");
		script.append(sysdaysfield).append("');");

		// The hidden field carries the value that is submitted; the visible controls only feed it
		// through the script.
		HiddenTag ht = new HiddenTag();
		if (form != null)
			ht.setName(form);
		ht.setProperty(prop);
		ht.setPageContext(pageContext);
		ht.setParent(this);
		ht.doStartTag();
		ht.doEndTag();
		JspWriter out = pageContext.getOut();

		// Date selection radio button.
		out.write("<input type=\"radio\" name=\"");
		out.write(sysradfield);
		out.write("\" value=\"false\" ");
		if (!sysdate)
			out.write("checked=\"checked\" ");
		out.write("onclick=\"");
		out.write(script.toString());
		out.write("\" />\n");

		DateTag dt = new DateTag();
		dt.setDfield(dayfield);
		dt.setMfield(monthfield);
		dt.setYfield(yearfield);
		// Typing into the day, month or year selects the specific-date radio first, so the update
		// script reads the right mode.
		dt.setOnkeyup("setRadioButtonValue(document.MIForm.elements['" + sysradfield + "'], 'false'); " + script.toString());
		dt.setCalendar(false);
		dt.setIfformat("%d %m %Y");
		// java.sql.Date.toString() yields yyyy-mm-dd, which is handed to DateTag as its initial
		// value.
		if (date != null)
			dt.setValue(date.toString());
		dt.setPageContext(pageContext);
		dt.setParent(this);
		dt.doStartTag();
		dt.doEndTag();
		out.write("<br />\n");

		// "Current date" radio button.
		out.write("<input type=\"radio\" name=\"");
		out.write(sysradfield);
		out.write("\" id=\"");
		out.write(sysradfield);
		out.write("\" value=\"true\" ");
		if (sysdate)
			out.write("checked=\"checked\" ");
		out.write("onclick=\"");
		out.write(script.toString());
		out.write("\" />\n");
		out.write("<label for=\"");
		out.write(sysradfield);
		out.write("\">");
		out.write(UtilString.getResourceString("mi.text.currentdate")); // Current Date
		out.write("</label>\n");

		// Signed offset in days from the current date.
		out.write("<select name=\"");
		out.write(sysopfield);
		out.write("\" class=\"i4entryfield\" onchange=\"setRadioButtonValue(document.MIForm.elements['");
		out.write(sysradfield);
		out.write("'], 'true'); ");
		out.write(script.toString());
		out.write("\">\n");
		out.write("<option value=\"+\"");
		if (adding)
			out.write(" selected=\"selected\"");
		out.write(">+</option>\n");
		out.write("<option value=\"-\"");
		if (!adding)
			out.write(" selected=\"selected\"");
		out.write(">-</option>\n");
		out.write("</select>\n");

		out.write("<input type=\"text\" name=\"");
		out.write(sysdaysfield);
		out.write("\" class=\"i4shortbox\" value=\"");
		out.write(sysdays);
		out.write("\" onkeyup=\"setRadioButtonValue(document.MIForm.elements['");
		out.write(sysradfield);
		out.write("'], 'true'); ");
		out.write(script.toString());
		out.write("\" />\n");
		out.write(UtilString.getPeriod("DAYS")); // Label for the day unit.
	}// writeDateField

	// Assumes we are not within a table element.
	private void writeTimeField() throws Exception {
		// Time values have no SYSDATE form; a value that cannot be parsed leaves all three boxes
		// empty.
		String curval = currentValue();
		boolean two = "two".equalsIgnoreCase(value);
		String dynamic = (index == null ? "" : index + "-");
		dynamic += (two ? "b" : "a");
		String hh = "";
		String mi = "";
		String ss = "";
		try {
			Time t = UtilString.timeValueOf(curval);
			// The hour is unpadded while minutes and seconds have two digits; e.g. 09:05:00 shows
			// as "9", "05", "00".
			hh = new SimpleDateFormat("H").format(t);
			mi = new SimpleDateFormat("mm").format(t);
			ss = new SimpleDateFormat("ss").format(t);
		} catch (Exception e) {
			// Leave empty.
		}

		String prop = propertyPath();
		HiddenTag ht = new HiddenTag();
		if (form != null)
			ht.setName(form);
		ht.setProperty(prop);
		ht.setPageContext(pageContext);
		ht.setParent(this);
		ht.doStartTag();
		ht.doEndTag();

		// Prepare javascript - will be repeated for each field.
		String hhfield = "time-" + dynamic + "-h";
		String mifield = "time-" + dynamic + "-m";
		String ssfield = "time-" + dynamic + "-s";
		StringBuffer script = new StringBuffer();
		script.append("updateTimeField(document.MIForm, '");
		script.append(prop).append("', '");
		script.append(hhfield).append("', '");
		script.append(mifield).append("', '");
		script.append(ssfield).append("');");

		JspWriter out = pageContext.getOut();
		out.write("<input type=\"text\" name=\"");
		out.write(hhfield);
		out.write("\" class=\"i4tinybox\" value=\"");
		out.write(hh);
		out.write("\" onkeyup=\"");
		out.write(script.toString());
		out.write("\" />");
		out.write(" : ");
		out.write("<input type=\"text\" name=\"");
		out.write(mifield);
		out.write("\" class=\"i4tinybox\" value=\"");
		out.write(mi);
		out.write("\" onkeyup=\"");
		out.write(script.toString());
		out.write("\" />");
		out.write(" : ");
		out.write("<input type=\"text\" name=\"");
		out.write(ssfield);
		out.write("\" class=\"i4tinybox\" value=\"");
		out.write(ss);
		out.write("\" onkeyup=\"");
		out.write(script.toString());
		out.write("\" />\n");
	}// writeTimeField

	/**
	 * Handles SYSDATE offsets like writeDateField, but the fixed date and time are edited as one
	 * text box holding Timestamp.toString(), in the form yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	private void writeTimestampField() throws Exception {
		String curval = currentValue();
		boolean two = "two".equalsIgnoreCase(value);

		String dynamic = (index == null ? "" : index + "-");
		dynamic += (two ? "b" : "a");
		String ts = "";
		boolean adding = true;
		String sysdays = "";
		boolean sysdate = curval != null && curval.startsWith("SYSDATE");

		if (sysdate) {
			adding = "+".equals(curval.substring(7, 8));
		    sysdays = curval.substring(8);
		} else {
			try {
				ts = UtilString.timestampValueOf(curval).toString();
			} catch (Exception e) {
				// No date
			}
		}
		try {
			Integer.parseInt(sysdays);
		} catch (Exception e) {
			sysdays = "0";
		}

		String prop = propertyPath();
		HiddenTag ht = new HiddenTag();
		// The hidden field is bound to the real property; the visible controls below only feed it
		// through updateTimestampField.
		if (form != null)
			ht.setName(form);
		ht.setProperty(prop);
		ht.setPageContext(pageContext);
		ht.setParent(this);
		ht.doStartTag();
		ht.doEndTag();

		// Prepare javascript - will be repeated for each field.
		String sysradfield = "timestamp-" + dynamic + "-sysrad";
		// The text box name has no suffix, unlike the radio, sign and day-count fields built from
		// the same prefix.
		String tsfield = "timestamp-" + dynamic;
		String sysopfield = "timestamp-" + dynamic + "-sysop";
		String sysdaysfield = "timestamp-" + dynamic + "-sysdays";
		StringBuffer script = new StringBuffer();
		script.append("updateTimestampField(document.MIForm, '");
		script.append(prop).append("', '");
		script.append(sysradfield).append("', '");
		script.append(tsfield).append("', '");
		script.append(sysopfield).append("', '");
		script.append(sysdaysfield).append("');");

		// Date selection radio button.
		JspWriter out = pageContext.getOut();
		out.write("<input type=\"radio\" name=\"");
		out.write(sysradfield);
		out.write("\" value=\"false\"");
		if (!sysdate)
			out.write(" checked=\"checked\"");
		out.write(" onclick=\"");
		out.write(script.toString());
		out.write("\" />\n");

		// Date text field
		out.write("<input type=\"text\" name=\"");
		out.write(tsfield);
		out.write("\" class=\"");
		out.write(styleClass == null ? "i4med2box" : styleClass);
		out.write("\"");
		if (style != null) {
			out.write(" style=\"");
			out.write(style);
			out.write("\"");
		}
		out.write(" value=\"");
		out.write(ts);
		// Typing a timestamp selects the specific-date radio before the update script runs.
		out.write("\" onkeyup=\"setRadioButtonValue(document.MIForm.elements['");
		out.write(sysradfield);
		out.write("'], 'false'); ");
		out.write(script.toString());
		out.write("\" />\n");

		out.write("<br />\n");

		// "Current date" radio button.
		out.write("<input type=\"radio\" name=\"");
		out.write(sysradfield);
		out.write("\" value=\"true\"");
		if (sysdate)
			out.write(" checked=\"checked\"");
		out.write(" onclick=\"");
		out.write(script.toString());
		out.write("\" />\n");
		out.write(UtilString.getResourceString("mi.text.currentdate"));
		out.write("\n");

		// Signed offset in days from the current date.
		out.write("<select name=\"");
		out.write(sysopfield);
		out.write("\" class=\"i4entryfield\" onchange=\"setRadioButtonValue(document.MIForm.elements['");
		out.write(sysradfield);
		out.write("'], 'true'); ");
		out.write(script.toString());
		out.write("\">\n");
		out.write("<option value=\"+\"");
		if (adding)
			out.write(" selected=\"selected\"");
		out.write(">+</option>\n");
		out.write("<option value=\"-\"");
		if (!adding)
			out.write(" selected=\"selected\"");
		out.write(">-</option>\n");
		out.write("</select>\n");

		out.write("<input type=\"text\" name=\"");
		out.write(sysdaysfield);
		out.write("\" class=\"i4shortbox\" value=\"");
		out.write(sysdays);
		out.write("\" onkeyup=\"setRadioButtonValue(document.MIForm.elements['");
		out.write(sysradfield);
		out.write("'], 'true'); ");
		out.write(script.toString());
		out.write("\" />\n");
	}// writeTimestampField

	// Assumes we are not within a table element.
	private void writeTextField() throws Exception {
		// Binds directly to the value property, so it needs no hidden field or script.
		TextTag tt = new TextTag();
		if (form != null)
			tt.setName(form);
		tt.setProperty(propertyPath());
		tt.setStyleClass(styleClass == null ? "i4medbox" : styleClass);
		if (style != null)
			tt.setStyle(style);
		tt.setPageContext(pageContext);
		tt.setParent(this);
		tt.doStartTag();
		tt.doEndTag();
	} // writeTextField

	// Assumes we are not within a table element.
	// In case of joins, the other column. Present for joins.
	private void writeSelectField() throws Exception {
		// Column comparisons bind the bean's compareFieldId rather than a value slot; options come
		// from the page collection named by columns, with fieldId as each value and columnHeading
		// as its label.
		SelectTag st = new SelectTag();
		if (form != null)
			st.setName(form);
		st.setProperty(filterProperty + ".compareFieldId");
		st.setStyleClass(styleClass == null ? "i4medbox" : styleClass);
		if (style != null)
			st.setStyle(style);
		st.setPageContext(pageContext);
		st.setParent(this);
		st.doStartTag();
		// Without a columns collection the select is rendered with no options.
		if (columns != null) {
			OptionsTag ot = new OptionsTag();
			ot.setCollection(columns);
			ot.setProperty("fieldId");
			ot.setLabelProperty("columnHeading");
			ot.setPageContext(pageContext);
			ot.setParent(st);
			ot.doStartTag();
			ot.doEndTag();
		}

		st.doEndTag();
	} // writeSelectField

	public int doStartTag() throws JspException {
		// A bean is required because every writer reads its value or list through rfb or rvrb.
		if (rfb == null && rvrb == null)
			throw new JspException("rfb or rvrb must be specified");

		String columnoperator = null;
		if (rfb != null)
			columnoperator = rfb.getColumnOperator();
		else
			columnoperator = rvrb.getColumnOperator();
		// An empty index is treated as absent, so generated names read "date-a" rather than
		// "date--a".
		if ("".equals(index))
			index = null;

		// Operators decide first: null and empty-string checks show nothing, list operators beat
		// column comparisons, and only the rest fall through to nativeType, with plain text as the
		// default.
		boolean valuenotneeded = "ISNULL".equals(columnoperator) || "ISNOTNULL".equals(columnoperator);
		boolean listfilter = "INLIST".equals(columnoperator) || "NOTINLIST".equals(columnoperator);
		boolean emptystring = "ISEMPTYSTRING".equals(columnoperator) || "ISNOTEMPTYSTRING".equals(columnoperator);
		boolean fromcolumn = "EQUALCOLUMN".equals(columnoperator) || "NOTEQUALCOLUMN".equals(columnoperator)
				|| "LESSCOLUMN".equals(columnoperator) || "GREATERCOLUMN".equals(columnoperator)
				|| "LESSEQUALCOLUMN".equals(columnoperator) || "GREATEREQUALCOLUMN".equals(columnoperator);

		try {
			pageContext.getOut();

			// No entry field is displayed for null or empty-string checks.
			if (!valuenotneeded && !emptystring) {
				if (listfilter) {
					if (listindex >= 0)
						writeListElement();
					else
						writeListFields();
				} else if (fromcolumn) {
					writeSelectField();
				} else if ("BOOLEAN".equals(nativeType))
					writeBooleanField();
				else if ("DATE".equals(nativeType))
					writeDateField();
				else if ("TIME".equals(nativeType))
					writeTimeField();
				else if ("TIMESTAMP".equals(nativeType))
					writeTimestampField();
				else
					writeTextField();
			}
		} catch (JspException e) {
			// JspExceptions pass through unchanged; any other failure is printed and wrapped so
			// the container sees a JspException.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspException(e);
		}
		// The tag's body is never evaluated; all output comes from the writers.
		return (SKIP_BODY);
	} // doStartTag

	@Override
	public int doEndTag() throws JspException {
		// The rest of the page is processed normally after this tag.
		return EVAL_PAGE;
	} // doEndTag

	public ReportFilterBean getRfb() {
		return rfb;
	}

	public void setRfb(ReportFilterBean rfb) {
		this.rfb = rfb;
	}

	public ReportViewRltshpBean getRvrb() {
		return rvrb;
	}

	public void setRvrb(ReportViewRltshpBean rvrb) {
		this.rvrb = rvrb;
	}

	public String getFilterProperty() {
		return filterProperty;
	}

	public void setFilterProperty(String property) {
		this.filterProperty = property;
	}

	public String getIndex() {
		return index;
	}

	/**
	 * An empty string is turned into null when doStartTag runs.
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	public String getNativeType() {
		return nativeType;
	}

	public void setNativeType(String nativeType) {
		this.nativeType = nativeType;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Use "one" or "two"; see the value field for how other strings are handled.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public int getListindex() {
		return listindex;
	}

	/**
	 * Set to 0 or more only for a list operator, to render a single list element.
	 */
	public void setListindex(int listindex) {
		this.listindex = listindex;
	}

	public String getListdeletefn() {
		return listdeletefn;
	}

	public void setListdeletefn(String listdeletefn) {
		this.listdeletefn = listdeletefn;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean getShowAdd() {
		return showAdd;
	}

	public void setShowAdd(boolean showAdd) {
		// Only writeListFields reads this flag.
		this.showAdd = showAdd;
	}
}
