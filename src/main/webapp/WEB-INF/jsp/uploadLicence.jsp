<%@ page contentType="text/html; charset=UTF-8" import="com.brinorix.util.UtilString, com.brinorix.web.form.LicenceUploadForm" %>
<%-- UploadLicenceAction "success": choose a licence file (or a .jar holding license.lic), upload it,
     then confirm it once its expiry is shown. --%>
<%
	LicenceUploadForm uploadForm = (LicenceUploadForm) session.getAttribute("LicenceUploadForm");
	String token = (String) session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Upload licence</title></head>
<body>
<h1>Upload licence</h1>
<%= UtilString.getErrorsHtml(request) %>
<form method="post" action="<%= request.getContextPath() %>/UploadLicence.do" enctype="multipart/form-data">
<input type="hidden" name="<%= org.apache.struts.taglib.html.Constants.TOKEN_KEY %>" value="<%= token == null ? "" : token %>">
<input type="file" name="licenceFile">
<button type="submit" name="action" value="upload">Upload</button>
<button type="submit" name="action" value="clearFile">Clear</button>
<button type="submit" name="action" value="cancel">Cancel</button>
<% if (uploadForm != null && uploadForm.getExpiration() != null) { %>
<p>The licence expires on <%= uploadForm.getExpiration() %>.
<button type="submit" name="action" value="confirm">Confirm</button></p>
<% } %>
</form>
</body>
</html>
