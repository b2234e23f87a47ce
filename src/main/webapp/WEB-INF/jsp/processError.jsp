<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString" %>
<%-- "failure" of the popups and of the licence upload: the errors the action saved. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<%= UtilString.getErrorsHtml(request) %>
<a href="javascript:history.back()">Back</a> <a href="javascript:window.close()">Close</a>
</body>
</html>
