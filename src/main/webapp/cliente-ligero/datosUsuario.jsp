<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Datos del usuario</title></head>
<body>
<h2><c:out value="${usuario.nif} ${usuario.nombre} ${usuario.apellido1} ${usuario.apellido2}"/></h2>
<p>Rol: <c:out value="${usuario.rol.nombre}"/>. Unidad tramitadora: <c:out value="${usuario.unidadTramitadora}"/>.</p>
<p><a href="datosUsuario?op=aut&amp;nifUsuario=<c:out value='${usuario.nif}'/>">Autorizaciones por servicio</a> |
   <a href="datosUsuario?op=autProc&amp;nifUsuario=<c:out value='${usuario.nif}'/>">Autorizaciones por procedimiento</a></p>
</body>
</html>
