<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.mi.data.ReportFilterBean, com.brinorix.mi.data.ReportFieldBean, com.brinorix.web.form.ReportFilterForm, java.util.HashMap, java.util.List, java.util.Map" %>
<%@ taglib uri="/WEB-INF/brinorix.tld" prefix="app" %>
<%-- ReportFiltersAction "success": each filter of the report with its field, its operator and
     the value entry the filterEdit tag writes for it (a between filter has two). --%>
<%!
	private static String safe(Object value) {
		return (value == null) ? "" : UtilString.makeHtmlSafe(value.toString());
	}
%>
<%
	ReportFilterForm rf = (ReportFilterForm) request.getAttribute("ReportFilterForm");
	Map<Integer, ReportFieldBean> fields = new HashMap<Integer, ReportFieldBean>();
	for (ReportFieldBean field : rf.getFields()) {
		fields.put(field.getFieldId(), field);
	}
	List<ReportFilterBean> filters = rf.getFilters();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Report filters</title></head>
<body>
<h1>Filters of report <%= safe(rf.getReportId()) %></h1>
<%= UtilString.getErrorsHtml(request) %>
<form name="MIForm" method="post" action="<%= request.getContextPath() %>/ReportFilters.do">
<table>
<tr><th>Field</th><th>Operator</th><th>Value</th></tr>
<%
	for (int i = 0; i < filters.size(); i++) {
		ReportFilterBean filter = filters.get(i);
		ReportFieldBean field = fields.get(filter.getFieldId());
		String nativeType = (field == null) ? null : field.getConvertedDataType();
		String property = "filters[" + i + "]";
%>
<tr id="filter<%= filter.getFilterId() %>">
<td><%= safe(field == null ? null : field.getColumnHeading()) %></td>
<td><%= safe(filter.getColumnOperator()) %></td>
<td><app:filterEdit rfb="<%= filter %>" filterProperty="<%= property %>" index="<%= String.valueOf(i) %>" nativeType="<%= nativeType %>" value="one" form="ReportFilterForm" columns="reportFields"/>
<% if (filter.isBetween()) { %>
and <app:filterEdit rfb="<%= filter %>" filterProperty="<%= property %>" index="<%= String.valueOf(i) %>" nativeType="<%= nativeType %>" value="two" form="ReportFilterForm" columns="reportFields"/>
<% } %>
</td>
</tr>
<% } %>
</table>
</form>
<p><a href="<%= request.getContextPath() %>/Timeout.do">Log off</a></p>
</body>
</html>
