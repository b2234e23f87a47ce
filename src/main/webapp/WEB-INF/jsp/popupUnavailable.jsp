<%@ page contentType="text/html; charset=UTF-8" %>
<%-- PopupUnavailableAction "success": why the popup cannot be shown (request attribute REASON). --%>
<%
	String reason = (String) request.getAttribute("REASON");
	String text = "This window is not available.";
	if ("TIMEOUT".equals(reason)) text = "Your session has expired. Please log on again.";
	else if ("FUNCTION".equals(reason)) text = "You do not have access to this function.";
	else if ("LICENCE".equals(reason)) text = "This function is not covered by the licence.";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Not available</title></head>
<body>
<p id="reason"><%= text %></p>
<input type="button" value="Close" onclick="window.close()">
</body>
</html>
