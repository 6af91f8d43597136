<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Usuario no autorizado</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Usuario no autorizado</h1>
<p>El usuario del certificado no est&aacute; dado de alta, est&aacute; bloqueado o ha sido dado de baja.</p>
</body>
</html>
