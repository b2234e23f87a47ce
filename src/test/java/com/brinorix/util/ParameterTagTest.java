/*
 * Runs ParameterTag outside a container, against a TagPage whose request scope holds a
 * DataSourceForm. A stub UserInputParameters holds one parameter for each data type and display
 * type combination under test. setUp builds fresh inputs, a fresh form and a fresh page before
 * every test. The write helper configures a tag for one key, runs its start and end, and returns
 * only the HTML that call added. Tests set form values first, then compare the markup the tag
 * wrote, including the element ids built from the tag's index, and the JspException messages for a
 * missing input or parameter.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.junit.Before;
import org.junit.Test;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.interfaces.UserInputParameters;
import com.brinorix.web.form.DataSourceForm;

/**
 * ParameterTag: the input it writes for a parameter by its data type and display type, bound to
 * the mapped property value(Inputs|KEY) of a DataSourceForm.
 */
public class ParameterTagTest {

	/** Parameters of every kind; REGION has parameters that depend on it. */
	static class Inputs implements UserInputParameters {
		/**
		 * Keyed by parameter key; the tag reaches parameters only through getParameter.
		 */
		final Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();

		void add(String key, int dataType, int displayType, List<Object[]> options) {
			// The key is passed as both of the first two constructor arguments, and the fifth is
			// always null.
			parameters.put(key, new Parameter(key, key, dataType, displayType, null, options));
		}

		public List<Parameter> getParameters() {
			return null;
		}

		public Parameter getParameter(String key) {
			return parameters.get(key);
		}

		public boolean hasDependentParameters(String key) {
			// Only REGION answers true, which is why its select alone gets a refresh onchange.
			return "REGION".equals(key);
		}
	}

	/**
	 * Every input name is this prefix, then the key, then a closing parenthesis, which binds it to
	 * the form's mapped value property.
	 */
	private static final String PREFIX = "value(" + Inputs.class.getName() + "|";
	/**
	 * Each option is a {value, label} pair.
	 */
	private static final List<Object[]> REGIONS = Arrays.asList(new Object[] { "N", "North" }, new Object[] { "S", "South" });

	private final Inputs inputs = new Inputs();
	private final DataSourceForm form = new DataSourceForm();
	private TagPage page;

	@Before
	public void setUp() {
		for (int display = 1; display <= 5; display++) {
			inputs.add("TEXT" + display, 1, display, null);
		}
		// Data type 16 with display type 3 gives a password input of medium width.
		inputs.add("SECRET", 16, 3, null);
		inputs.add("REGION", 1, 6, REGIONS);
		inputs.add("SIZE", 1, 7, REGIONS);
		inputs.add("DAY", 1, 8, null);
		inputs.add("TIME", 1, 9, null);
		inputs.add("STAMP", 1, 10, null);
		// Data types 100 and 101 take their options from the page attributes named by setFields
		// and setGiscachefields, so no option list is given here.
		inputs.add("FIELD", 100, 6, null);
		inputs.add("CACHED", 101, 6, null);
		page = new TagPage();
		// The tag finds the form by the name passed to setForm, in request scope.
		page.pageContext.setAttribute("DataSourceForm", form, PageContext.REQUEST_SCOPE);
	}

	private String write(String key, Object value, String onchange) throws Exception {
		ParameterTag tag = new ParameterTag();
		tag.setPageContext(page.pageContext);
		tag.setInput(inputs);
		tag.setKey(key);
		tag.setValue(value);
		tag.setForm("DataSourceForm");
		tag.setFormkey("value");
		// Index 4 shows up in the generated ids, such as uiprad-4-0, uipdate-4-d and uipcal-4.
		tag.setIndex(4);
		tag.setOnchange(onchange);
		tag.setFields("fields");
		tag.setFieldProperty("fieldId");
		tag.setFieldLabelProperty("columnHeading");
		tag.setGiscachefields("cached");
		tag.setAddSelect(true);
		// The page output builds up across writes, so only the text after this length belongs to
		// this tag.
		int start = page.output().length();
		assertEquals(ParameterTag.SKIP_BODY, tag.doStartTag());
		assertEquals(ParameterTag.EVAL_PAGE, tag.doEndTag());
		return page.output().substring(start);
	}

	@Test
	public void writesTextFieldsOfEachWidthAndAPasswordField() throws Exception {
		// The form value is keyed by the Inputs class name, a bar and the key; that is where the
		// tag reads the current value, so only TEXT3 shows abc.
		form.setValue(Inputs.class.getName() + "|TEXT3", "abc");
		String[] classes = { "i4tinybox", "i4shortbox", "i4medbox", "i4med2box", "i4longbox" };
		for (int display = 1; display <= 5; display++) {
			String out = write("TEXT" + display, null, null);
			assertTrue(out, out.contains("<input type=\"text\" name=\"" + PREFIX + "TEXT" + display + ")\" value=\""
				+ (display == 3 ? "abc" : "") + "\" class=\"" + classes[display - 1] + "\">"));
		}
		String out = write("SECRET", null, null);
		assertTrue(out, out.contains("<input type=\"password\" name=\"" + PREFIX + "SECRET)\" value=\"\" class=\"i4medbox\">"));
	}

	@Test
	public void writesSelectsAndRadiosOfTheOptionsAndRefreshesOnDependentParameters() throws Exception {
		form.setValue(Inputs.class.getName() + "|REGION", "S");
		String out = write("REGION", null, null);
		assertTrue(out, out.contains("<select name=\"" + PREFIX + "REGION)\" onchange=\"on_submit('refresh');\" class=\"i4longbox\">"));
		assertTrue(out, out.contains("<option value=\"S\" selected=\"selected\">South</option>"));
		// An onchange script given to the tag replaces the default refresh call.
		assertTrue(write("REGION", null, "go();").contains("onchange=\"go();\""));

		out = write("SIZE", null, "go();");
		// SIZE is not a parameter others depend on, so even a given onchange is not written for
		// it.
		assertFalse("only a parameter others depend on refreshes", out.contains("go();"));
		// Radio ids are uiprad, the index and the option's position, and each label points at its
		// radio.
		assertTrue(out, out.contains("<input type=\"radio\" name=\"" + PREFIX + "SIZE)\" value=\"N\" id=\"uiprad-4-0\"> <label for=\"uiprad-4-0\">North</label>"));
		assertTrue(out, out.contains("id=\"uiprad-4-1\"> <label for=\"uiprad-4-1\">South</label>"));
	}

	@Test
	public void writesSelectsOfFieldsAndOfCachedFields() throws Exception {
		// The second constructor argument, 7, is what appears as the option value; the column
		// heading becomes the label.
		ReportFieldBean field = new ReportFieldBean(1, 7, 1507, "NUMERIC", null);
		field.setColumnHeading("Cost");
		page.pageContext.setAttribute("fields", Arrays.asList(field));
		page.pageContext.setAttribute("cached", Arrays.asList(new KeyValuePair<String>("G1", "Postcodes")));

		String out = write("FIELD", null, null);
		// setAddSelect(true) puts a placeholder with value -1 before the field options.
		assertTrue(out, out.contains("<option value=\"-1\">- - Select - -</option>"));
		assertTrue(out, out.contains("<option value=\"7\">Cost</option>"));
		out = write("CACHED", null, null);
		// The cached-field select gets no placeholder: its first option follows the select tag
		// directly.
		assertTrue(out, out.contains("<select name=\"" + PREFIX + "CACHED)\" class=\"i4longbox\"><option value=\"G1\">Postcodes</option>"));
	}

	@Test
	public void writesDateTimeAndTimestampEntry() throws Exception {
		String out = write("DAY", "2024-03-09", null);
		// The hidden input carries the bound form value, which is empty here. The value argument
		// fills the separate day, month and year boxes instead, and the day keeps its leading
		// zero.
		assertTrue(out, out.contains("<input type=\"hidden\" name=\"" + PREFIX + "DAY)\" value=\"\">"));
		assertTrue(out, out.contains("name=\"uipdate-4-d\" size=\"2\" maxlength=\"2\" value=\"09\""));
		assertTrue(out, out.contains("name=\"uipdate-4-y\" size=\"4\" maxlength=\"4\" value=\"2024\""));
		assertTrue(out, out.contains("id=\"uipcal-4\""));

		out = write("TIME", "9:05:03", null);
		// Unlike the day box, the hour and minute boxes hold 9 and 5 without leading zeros.
		assertTrue(out, out.contains("name=\"uiptime-4-h\" size=\"2\" maxlength=\"2\" value=\"9\""));
		assertTrue(out, out.contains("name=\"uiptime-4-m\" size=\"2\" maxlength=\"2\" value=\"5\""));
		assertTrue(out, out.contains("(HH:MM:SS)"));
		// A value that does not parse as a time leaves the boxes empty instead of throwing.
		assertTrue(write("TIME", "late", null).contains("name=\"uiptime-4-s\" size=\"2\" maxlength=\"2\" value=\"\""));

		out = write("STAMP", null, null);
		// A timestamp is a single long text box followed by a format hint.
		assertTrue(out, out.contains("<input type=\"text\" name=\"" + PREFIX + "STAMP)\" value=\"\" class=\"i4longbox\"><br />(YYYY-MM-DD HH:MM:SS)"));
	}

	@Test
	public void refusesAMissingInputOrParameter() throws Exception {
		ParameterTag tag = new ParameterTag();
		tag.setPageContext(page.pageContext);
		try {
			// No input has been set, so the tag refuses before it looks up any key.
			tag.doStartTag();
			fail();
		} catch (JspException e) {
			assertEquals("input is null", e.getMessage());
		}
		tag.setInput(inputs);
		// With inputs set, a key that getParameter does not know is refused.
		tag.setKey("NONE");
		try {
			tag.doStartTag();
			fail();
		} catch (JspException e) {
			assertEquals("Parameter not found", e.getMessage());
		}
	}
}
