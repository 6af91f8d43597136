<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Usuarios</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<c:if test="${not empty ERROR}"><p id="error" style="color:red"><c:out value="${ERROR}"/></p></c:if>
<c:choose>
<c:when test="${param.op == 'crear' or param.op == 'edit'}">
  <h1><c:out value="${param.op == 'crear' ? 'Alta de usuario' : 'Modificar usuario'}"/></h1>
  <form method="post" action="gestorUsuarios">
    <input type="hidden" name="op" value="save"/>
    <input type="hidden" name="isCreacion" value="${param.op == 'crear'}"/>
    <input type="hidden" name="isBloqueado" value="<c:out value='${usuarioForm.bloqueado}'/>"/>
    <%-- The user's authorisations are kept: saving sends them again. --%>
    <c:forEach var="pc" items="${usuarioForm.procedimientosAsociados}">
      <input type="hidden" name="cb___<c:out value='${pc.codProcedimiento}'/>___<c:out value='${pc.codigoCertificado}'/>" value="on"/>
    </c:forEach>
    <table>
      <tr><td>NIF</td><td><c:choose>
        <c:when test="${param.op == 'crear'}"><input name="nif"/></c:when>
        <c:otherwise><input type="hidden" name="nif" value="<c:out value='${usuarioForm.nif}'/>"/><c:out value="${usuarioForm.nif}"/></c:otherwise>
      </c:choose></td></tr>
      <tr><td>Nombre</td><td><input name="nombre" value="<c:out value='${usuarioForm.nombre}'/>"/></td></tr>
      <tr><td>Primer apellido</td><td><input name="apellido1" value="<c:out value='${usuarioForm.apellido1}'/>"/></td></tr>
      <tr><td>Segundo apellido</td><td><input name="apellido2" value="<c:out value='${usuarioForm.apellido2}'/>"/></td></tr>
      <tr><td>Tel&eacute;fono</td><td><input name="telefono" value="<c:out value='${usuarioForm.telefono}'/>"/></td></tr>
      <tr><td>Correo electr&oacute;nico</td><td><input name="email" value="<c:out value='${usuarioForm.email}'/>"/></td></tr>
      <tr><td>Unidad tramitadora</td><td><input name="unidadTramitadora" value="<c:out value='${usuarioForm.unidadTramitadora}'/>"/></td></tr>
      <tr><td>Fecha de alta</td><td><input name="fechaAlta" value="<c:out value='${usuarioForm.fechaAlta}'/>"/></td></tr>
      <tr><td>Rol</td><td><select name="rol">
        <option value="USUARIO">Usuario</option>
        <option value="administrador"<c:if test="${usuarioForm.rol.nombre == 'administrador'}"> selected="selected"</c:if>>Administrador</option>
      </select></td></tr>
    </table>
    <input type="submit" value="Guardar"/>
  </form>
</c:when>
<c:when test="${param.op == 'aut' or param.op == 'autProc'}">
  <h1>Autorizaciones de <c:out value="${usuarioForm.nif}"/></h1>
  <p><a href="gestorUsuarios?op=aut&amp;nif=<c:out value='${usuarioForm.nif}'/>">Por servicio</a> |
     <a href="gestorUsuarios?op=autProc&amp;nif=<c:out value='${usuarioForm.nif}'/>">Por procedimiento</a></p>
  <iframe src="datosUsuario?op=<c:out value='${param.op}'/>&amp;nifUsuario=<c:out value='${usuarioForm.nif}'/>" width="100%" height="600"></iframe>
</c:when>
<c:otherwise>
  <h1>Usuarios</h1>
  <p><a href="gestorUsuarios?op=crear">Nuevo usuario</a></p>
  <table id="usuarios" border="1">
    <tr><th>NIF</th><th>Nombre</th><th>Unidad tramitadora</th><th>Rol</th><th>Alta</th><th>Bloqueado</th><th></th></tr>
    <c:forEach var="u" items="${listadoUsers}">
      <tr>
        <td><c:out value="${u.nif}"/></td>
        <td><c:out value="${u.nombre} ${u.apellido1} ${u.apellido2}"/></td>
        <td><c:out value="${u.unidadTramitadora}"/></td>
        <td><c:out value="${u.rol.nombre}"/></td>
        <td><c:out value="${u.fechaAltaTxt}"/></td>
        <td><c:out value="${u.bloqueado == '1' ? 'S&iacute;' : 'No'}" escapeXml="false"/></td>
        <td>
          <a href="gestorUsuarios?op=edit&amp;nif=<c:out value='${u.nif}'/>">Modificar</a>
          <a href="gestorUsuarios?op=aut&amp;nif=<c:out value='${u.nif}'/>">Autorizar</a>
          <a href="gestorUsuarios?op=bloquear&amp;nif=<c:out value='${u.nif}'/>"><c:out value="${u.bloqueado == '1' ? 'Desbloquear' : 'Bloquear'}"/></a>
          <a href="gestorUsuarios?op=borrar&amp;nif=<c:out value='${u.nif}'/>">Dar de baja</a>
        </td>
      </tr>
    </c:forEach>
  </table>
</c:otherwise>
</c:choose>
</body>
</html>
