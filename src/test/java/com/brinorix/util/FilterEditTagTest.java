/*
 * Drives FilterEditTag directly on a TagPage whose request scope holds a ReportFilterForm with one
 * INLIST filter with the elements North and South. tag builds a fresh tag bound to filters[0] of
 * that form. write runs doStartTag and then doEndTag, and returns only the output added since it
 * started, so several writes can share one page. The form and filter are instance fields, so each
 * test starts with its own pair.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.junit.Before;
import org.junit.Test;

import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportViewRltshpBean;
import com.brinorix.web.form.ReportFilterForm;

/**
 * FilterEditTag: the branches the report filter page does not show (its web test shows the
 * others): one element of a list, the add link, join filters, bean-less use and normalised values.
 */
public class FilterEditTagTest {

	private final ReportFilterForm form = new ReportFilterForm();
	private final ReportFilterBean filter = new ReportFilterBean(1500, 1);
	/**
	 * Set up anew by setUp before each test, so output from one test never reaches the next.
	 */
	private TagPage page;

	@Before
	public void setUp() {
		filter.setColumnOperator("INLIST");
		filter.setListElements(new ArrayList<String>(Arrays.asList("North", "South")));
		form.setFilters(Arrays.asList(filter));
		page = new TagPage();
		page.pageContext.setAttribute("ReportFilterForm", form, PageContext.REQUEST_SCOPE);
	}

	private FilterEditTag tag() {
		FilterEditTag tag = new FilterEditTag();
		tag.setPageContext(page.pageContext);
		tag.setForm("ReportFilterForm");
		tag.setFilterProperty("filters[0]");
		tag.setRfb(filter);
		return tag;
	}

	private String write(FilterEditTag tag) throws Exception {
		int start = page.output().length();
		// The tag writes everything itself, so it skips any body and lets the rest of the page
		// run.
		assertEquals(FilterEditTag.SKIP_BODY, tag.doStartTag());
		assertEquals(FilterEditTag.EVAL_PAGE, tag.doEndTag());
		return page.output().substring(start);
	}

	@Test
	public void writesOneListElementOrTheListWithItsAddLink() throws Exception {
		FilterEditTag tag = tag();
		tag.setIndex("3");
		// listindex 1 selects the second element, South. The index "3" and the delete function
		// name go into the delete link's javascript call.
		tag.setListindex(1);
		tag.setListdeletefn("dropItem");
		String out = write(tag);
		assertTrue(out, out.contains("<a href=\"javascript:dropItem('3', 1);\">"));
		assertTrue(out, out.contains("<input type=\"text\" name=\"filters[0].listElement[1]\" value=\"South\" class=\"i4medbox\">"));

		tag = tag();
		// Without a listindex the whole list is written as inputs named list-N that carry the
		// style class and style. The delete link passes the empty index, and showAdd adds the
		// add-filter link.
		tag.setIndex("");
		tag.setShowAdd(true);
		tag.setStyleClass("wide");
		tag.setStyle("color:red");
		out = write(tag);
		assertTrue(out, out.contains("<input type=\"text\" name=\"list-1\" class=\"wide\" style=\"color:red\" value=\"South\" />"));
		assertTrue(out, out.contains("<a href=\"javascript:deleteList('', 2);\">"));
		assertTrue(out, out.contains("<div id=\"addFilterDiv\"><a href=\"javascript:on_submit('addFilter');\" title=\"Add\">"));
	}

	@Test
	public void writesTheSecondValueOfAJoinFilter() throws Exception {
		ReportViewRltshpBean join = new ReportViewRltshpBean();
		join.setColumnOperator("BETWEEN");
		join.setValueTwo("20");
		// The join form is a map keyed "join", so the filter property "join" resolves to the bean.
		// value "two" makes the tag write valueTwo.
		page.pageContext.setAttribute("JoinForm", Collections.singletonMap("join", join), PageContext.REQUEST_SCOPE);
		FilterEditTag tag = new FilterEditTag();
		tag.setPageContext(page.pageContext);
		tag.setForm("JoinForm");
		tag.setFilterProperty("join");
		tag.setRvrb(join);
		tag.setValue("two");
		String out = write(tag);
		assertTrue(out, out.contains("<input type=\"text\" name=\"join.valueTwo\" value=\"20\" class=\"i4medbox\">"));
	}

	@Test
	public void normalisesABooleanAndCompareColumnsWithoutColumnsHaveNoOptions() throws Exception {
		filter.setColumnOperator("EQUAL");
		// "yes" is not taken as true: with native type BOOLEAN the tag rewrites the filter's value
		// to "false" and checks the No radio.
		filter.setValueDataOne("yes");
		FilterEditTag tag = tag();
		tag.setNativeType("BOOLEAN");
		String out = write(tag);
		assertEquals("false", filter.getValueDataOne());
		assertTrue(out, out.contains("value=\"false\" checked=\"checked\" id=\"filterRadFalse\"> <label for=\"filterRadFalse\">No</label>"));

		filter.setColumnOperator("LESSEQUALCOLUMN");
		out = write(tag());
		// A compare-column operator with no columns to offer writes an empty select.
		assertTrue(out, out.contains("<select name=\"filters[0].compareFieldId\" class=\"i4medbox\"></select>"));
		filter.setColumnOperator("ISEMPTYSTRING");
		// ISEMPTYSTRING needs no value, so the tag writes no markup at all.
		assertFalse(write(tag()).contains("<"));
	}

	@Test
	public void refusesATagWithoutAFilter() throws Exception {
		FilterEditTag tag = tag();
		// With neither rfb nor rvrb set, doStartTag throws a JspException before writing anything.
		tag.setRfb(null);
		try {
			tag.doStartTag();
			fail();
		} catch (JspException e) {
			assertEquals("rfb or rvrb must be specified", e.getMessage());
		}
	}
}
