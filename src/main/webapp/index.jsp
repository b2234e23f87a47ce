<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString" %>
<%-- The logon page (OrgCache.getLogonPage): posts the login and password to Logon.do, and shows
     why a logon was refused or lost. --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Log on</title>
</head>
<body>
<h1>Log on</h1>
<%= UtilString.getErrorsHtml(request) %>
<form method="post" action="<%= request.getContextPath() %>/Logon.do">
<p>Login: <input type="text" name="userid"></p>
<p>Password: <input type="password" name="password"></p>
<input type="submit" value="Log on">
</form>
</body>
</html>
