<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.web.form.ErrorForm, java.util.Map" %>
<%-- ErrorAction "success": the captured error, and the form that sends it as a report. --%>
<%
	ErrorForm errorForm = (ErrorForm) session.getAttribute("ErrorForm");
	Map attributes = (errorForm == null) ? new java.util.HashMap() : errorForm.getRequestAttributes();
	String result = (errorForm == null) ? null : errorForm.getEmailResult();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<h1>An error has occurred</h1>
<table>
<tr><td>Status:</td><td><%= UtilString.makeHtmlSafe(String.valueOf(attributes.get("javax.servlet.error.status_code"))) %></td></tr>
<tr><td>URI:</td><td><%= UtilString.makeHtmlSafe(String.valueOf(attributes.get("javax.servlet.error.request_uri"))) %></td></tr>
<tr><td>Message:</td><td><%= UtilString.makeHtmlSafe(String.valueOf(attributes.get("javax.servlet.error.message"))) %></td></tr>
<tr><td>Exception:</td><td><%= UtilString.makeHtmlSafe(String.valueOf(attributes.get("javax.servlet.error.exception"))) %></td></tr>
</table>
<% if ("OK".equals(result)) { %>
<p id="emailResult">The error report has been sent.</p>
<% } else if ("FAIL".equals(result)) { %>
<p id="emailResult">The error report could not be sent.</p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/Error.do">
<input type="hidden" name="action" value="sendEmail">
<input type="submit" value="Send error report">
</form>
</body>
</html>
