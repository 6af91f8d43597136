<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Error</h1>
<p id="error"><c:out value="${empty requestScope.error ? param.error : requestScope.error}"/></p>
<p><a href="${pageContext.request.contextPath}/cliente-ligero/clientes">Volver a los servicios</a></p>
</body>
</html>
