<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>brinorix</title>
</head>
<body>
<p>The application is running.</p>
</body>
</html>
