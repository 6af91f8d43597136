<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Servicios</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<c:forEach var="grupo" items="directos,intermediados">
  <c:set var="lista" value="${requestScope[grupo]}"/>
  <h2><c:out value="${grupo == 'directos' ? 'Servicios directos' : 'Servicios intermediados'}"/> (<c:out value="${grupo == 'directos' ? directosCount : intermediadosCount}"/>)</h2>
  <table id="${grupo}" border="1">
    <tr><th>Certificado</th><th>Descripci&oacute;n</th><th>Emisor</th><th>Versi&oacute;n</th><th>Petici&oacute;n</th></tr>
    <c:forEach var="s" items="${lista}">
      <tr>
        <td><c:out value="${s.certificado}"/></td>
        <td><c:out value="${s.descripcion}"/></td>
        <td><c:out value="${s.emisor}"/></td>
        <td><c:out value="${s.version}"/></td>
        <td>
          <c:if test="${not empty s.urlSincrona}"><a href="peticionSincrona?certificado=<c:out value='${s.certificado}'/>">S&iacute;ncrona</a></c:if>
          <c:if test="${not empty s.urlAsincrona}"><a href="peticionAsincrona?certificado=<c:out value='${s.certificado}'/>">As&iacute;ncrona</a></c:if>
        </td>
      </tr>
    </c:forEach>
  </table>
</c:forEach>
</body>
</html>
