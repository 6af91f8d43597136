<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Error al validar el certificado</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Error al validar el certificado</h1>
<p>No se ha podido verificar el certificado contra @firma.</p>
</body>
</html>
