<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.mi.web.form.MIForm" %>
<%-- EditViewAction "success": the view being edited, and its popups. --%>
<%
	MIForm miForm = (MIForm) session.getAttribute("MIForm");
	String popup = request.getContextPath() + "/RefCodesEdit.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>View</title></head>
<body>
<h1><%= UtilString.makeHtmlSafe(miForm.getRvb().getViewDescription()) %></h1>
<p>Category: <%= UtilString.makeHtmlSafe(miForm.getRvb().getCategoryCode()) %></p>
<p><a href="<%= popup %>" onclick="window.open('<%= popup %>', 'fieldCategories', 'width=500,height=500'); return false;">Field categories</a></p>
<p><a href="<%= request.getContextPath() %>/Timeout.do">Log off</a></p>
</body>
</html>
