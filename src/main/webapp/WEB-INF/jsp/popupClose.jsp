<%@ page contentType="text/html; charset=UTF-8" %>
<%-- "submit" and "cancel" of the popups: refresh the opener and close. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Closed</title></head>
<body>
<p>Done. You may close this window.</p>
<script>
if (window.opener && !window.opener.closed) window.opener.location.reload();
window.close();
</script>
</body>
</html>
