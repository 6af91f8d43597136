<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Se necesita un certificado de cliente</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Se necesita un certificado de cliente</h1>
<p>Acceda a la aplicaci&oacute;n con un certificado electr&oacute;nico de cliente.</p>
</body>
</html>
