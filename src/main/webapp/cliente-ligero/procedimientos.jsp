<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Procedimientos</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<c:if test="${not empty ERROR}"><p id="error" style="color:red"><c:out value="${ERROR}"/></p></c:if>
<c:if test="${not empty errorProcedimiento}"><p id="errorProcedimiento" style="color:red"><c:out value="${errorProcedimiento}" escapeXml="false"/></p></c:if>
<c:choose>
<c:when test="${param.op == 'editProc'}">
  <h1><c:out value="${empty procedimiento ? 'Nuevo procedimiento' : 'Modificar procedimiento'}"/></h1>
  <%-- The ticked certificates are sent as idCerts, CERT1$CERT2 (NINGUNO when none). --%>
  <form method="post" action="gestorUsuarios"
        onsubmit="var c=[];var b=this.querySelectorAll('input.cert:checked');for(var i=0;i&lt;b.length;i++){c.push(b[i].value);}this.idCerts.value=c.length?c.join('$'):'NINGUNO';">
    <input type="hidden" name="op" value="saveProc"/>
    <input type="hidden" name="idCerts" value=""/>
    <c:choose>
      <c:when test="${empty procedimiento}">
        <input type="hidden" name="creacion" value="true"/>
        <p>C&oacute;digo <input name="codProcedimiento"/></p>
      </c:when>
      <c:otherwise>
        <input type="hidden" name="codProcedimiento" value="<c:out value='${procedimiento.codProcedimiento}'/>"/>
        <p>C&oacute;digo <c:out value="${procedimiento.codProcedimiento}"/></p>
      </c:otherwise>
    </c:choose>
    <p>Nombre <input name="nombreProcedimiento" value="<c:out value='${procedimiento.nombreProcedimiento}'/>"/></p>
    <fieldset><legend>Servicios</legend>
    <c:forEach var="s" items="${servicios}">
      <c:set var="marcado" value="${false}"/>
      <c:forEach var="ca" items="${procedimiento.certificadosAsociados}">
        <c:if test="${ca.codigoCertificado == s.certificado}"><c:set var="marcado" value="${true}"/></c:if>
      </c:forEach>
      <label><input type="checkbox" class="cert" value="<c:out value='${s.certificado}'/>"<c:if test="${marcado}"> checked="checked"</c:if>/> <c:out value="${s.certificado}"/> (<c:out value="${s.cifEmisor}"/>)</label><br/>
    </c:forEach>
    </fieldset>
    <input type="submit" value="Guardar"/>
  </form>
</c:when>
<c:otherwise>
  <h1>Procedimientos</h1>
  <p><a href="gestorUsuarios?op=crearProc">Nuevo procedimiento</a></p>
  <table id="procedimientos" border="1">
    <tr><th>C&oacute;digo</th><th>Nombre</th><th>Servicios</th><th>Usuarios autorizados</th><th></th></tr>
    <c:forEach var="p" items="${procedimientos}">
      <tr>
        <td><c:out value="${p.codProcedimiento}"/></td>
        <td><c:out value="${p.nombreProcedimiento}"/></td>
        <td><c:forEach var="ca" items="${p.certificadosAsociados}"><c:out value="${ca.codigoCertificado}"/> </c:forEach></td>
        <td><c:out value="${p.estaAsociado ? 'S&iacute;' : 'No'}" escapeXml="false"/></td>
        <td>
          <a href="gestorUsuarios?op=editProc&amp;codProcedimiento=<c:out value='${p.codProcedimiento}'/>">Modificar</a>
          <a href="gestorUsuarios?op=borrarProc&amp;codProcedimiento=<c:out value='${p.codProcedimiento}'/>">Eliminar</a>
        </td>
      </tr>
    </c:forEach>
  </table>
</c:otherwise>
</c:choose>
</body>
</html>
