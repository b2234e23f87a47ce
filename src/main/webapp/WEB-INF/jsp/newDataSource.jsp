<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.sources.SourcePlatform, com.brinorix.mi.interfaces.UserInputParameters, com.brinorix.mi.data.ReportViewSourceBean, com.brinorix.web.form.DataSourceForm, java.util.List" %>
<%@ taglib uri="/WEB-INF/brinorix.tld" prefix="app" %>
<%-- NewDataSourceAction "success": the source platforms the user may use, the parameters of the
     chosen one (written by the parameter tag) and the source just saved. --%>
<%!
	private static String safe(Object value) {
		return (value == null) ? "" : UtilString.makeHtmlSafe(value.toString());
	}
%>
<%
	List platforms = (List) request.getAttribute("platforms");
	SourcePlatform platform = (SourcePlatform) request.getAttribute("platform");
	ReportViewSourceBean saved = (ReportViewSourceBean) request.getAttribute("savedSource");
	DataSourceForm df = (DataSourceForm) request.getAttribute("DataSourceForm");
	String base = request.getContextPath() + "/NewDataSource.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>New data source</title></head>
<body>
<h1>New data source</h1>
<%= UtilString.getErrorsHtml(request) %>
<% if (saved != null) { %>
<p id="saved">Data source saved: <%= safe(saved.getSourceName()) %> (id <%= saved.getSourceId() %>, <%= safe(saved.getConnectionMethodCode()) %>)</p>
<% } %>
<ul id="platforms">
<% for (Object o : platforms) { SourcePlatform p = (SourcePlatform) o; %>
<li class="<%= safe(p.getConnectionDisplayIcon()) %>"><a href="<%= base %>?platform=<%= safe(p.getSourceClassName()) %>"><%= safe(p.getConnectionDisplayName()) %></a>
<%= safe(p.getConnectionShortDisplayDescription()) %> <%= safe(p.getConnectionLongDisplayDescription()) %></li>
<% } %>
</ul>
<% if (platform != null) { %>
<h2><%= safe(platform.getConnectionDisplayName()) %></h2>
<form method="post" action="<%= base %>">
<input type="hidden" name="platform" value="<%= safe(platform.getSourceClassName()) %>">
<p>Name: <input type="text" name="sourceName" value="<%= safe(df.getSourceName()) %>"></p>
<p>Description: <input type="text" name="sourceDescription" value="<%= safe(df.getSourceDescription()) %>"></p>
<%
	if (platform instanceof UserInputParameters) {
		UserInputParameters input = (UserInputParameters) platform;
		int index = 0;
		for (UserInputParameters.Parameter p : input.getParameters()) {
%>
<p><%= safe(p.getName()) %>: <app:parameter input="<%= input %>" key="<%= p.getUniqueKey() %>" form="DataSourceForm" formkey="value" index="<%= index++ %>"/></p>
<%
		}
	}
%>
<button type="submit" name="action" value="save">Save</button>
</form>
<% } %>
<p><a href="<%= request.getContextPath() %>/Timeout.do">Log off</a></p>
</body>
</html>
