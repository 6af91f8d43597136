<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Autorizaciones</title></head>
<body>
<%-- Each procedure/certificate pair is a checkbox cb___<procedure>___<certificate>, ticked when the user holds it. --%>
<form method="post" action="gestorUsuarios" target="_top">
  <input type="hidden" name="op" value="saveAut"/>
  <input type="hidden" name="nif" value="<c:out value='${usuario.nif}'/>"/>
  <c:forEach var="clave" items="${codsServicios}">
    <fieldset>
      <legend><c:out value="${clave} - ${mapDescCerts[clave]}"/></legend>
      <c:forEach var="pa" items="${datosProcedimientos[clave]}">
        <label><input type="checkbox" name="cb___<c:out value='${pa.codigoProcedimiento}'/>___<c:out value='${pa.codigoCertificado}'/>"<c:if test="${pa.activo}"> checked="checked"</c:if>/> <c:out value="${pa.codigoProcedimiento} - ${pa.nombreProcedimiento}"/></label><br/>
      </c:forEach>
    </fieldset>
  </c:forEach>
  <input type="submit" value="Guardar autorizaciones"/>
</form>
</body>
</html>
