<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Petici&oacute;n asincrona</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<c:set var="accion" value="respuestaAsincrona.jsp"/>
<%@ include file="formularioPeticion.jspf" %>
</body>
</html>
