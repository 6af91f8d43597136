<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Petici&oacute;n sincrona</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<c:set var="accion" value="respuestaSincrona.jsp"/>
<%@ include file="formularioPeticion.jspf" %>
</body>
</html>
