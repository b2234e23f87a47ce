<%@ page contentType="text/html; charset=UTF-8" %>
<%-- UploadLicenceAction "done". --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Licence updated</title></head>
<body>
<p>The licence has been updated.</p>
<a href="<%= request.getContextPath() %>/">Continue</a>
</body>
</html>
