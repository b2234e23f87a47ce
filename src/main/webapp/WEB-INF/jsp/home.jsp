<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.data.SessionBean" %>
<%-- LogonAction "success": the logged-on user's start page. --%>
<%
	SessionBean sb = (SessionBean) session.getAttribute("SessionData");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Home</title></head>
<body>
<p id="user">Logged on as <%= UtilString.makeHtmlSafe(sb.getPrsnBean().getFormattedFullName()) %> (<%= UtilString.makeHtmlSafe(sb.getCurrRole().getRoleCode()) %>)</p>
<form method="get" action="<%= request.getContextPath() %>/EditView.do">
<p>Edit view: <input type="text" name="viewId" value="100"> <input type="submit" value="Open"></p>
</form>
<p><a href="<%= request.getContextPath() %>/Timeout.do">Log off</a></p>
</body>
</html>
