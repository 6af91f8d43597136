<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Peticiones realizadas</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Peticiones realizadas</h1>
<form method="get" action="peticiones">
  <p>Petici&oacute;n <input name="idpeticion" value="<c:out value='${idpeticion}'/>"/>
     Transmisi&oacute;n <input name="idtransmision" value="<c:out value='${idtransmision}'/>"/>
     Servicio <select name="certificado"><option value="">Todos</option>
       <c:forEach var="s" items="${certificados}">
         <option value="<c:out value='${s.certificado}'/>"<c:if test="${s.certificado == certificado}"> selected="selected"</c:if>><c:out value="${s.certificado}"/></option>
       </c:forEach></select></p>
  <p>Documento del titular <input name="nifTitular" value="<c:out value='${titular}'/>"/>
     Desde <input name="from" value="<c:out value='${from}'/>" placeholder="dd-mm-aaaa"/>
     Hasta <input name="to" value="<c:out value='${to}'/>" placeholder="dd-mm-aaaa"/>
     <input type="submit" value="Buscar"/></p>
</form>
<c:if test="${errorListado == 'true'}"><p id="errorListado" style="color:red">La b&uacute;squeda devuelve demasiadas peticiones: a&ntilde;ada un filtro.</p></c:if>
<c:if test="${not init}">
<%-- The ticked rows go as idstransmision: idpeticion###idtransmision joined by $$$ (petition ids for xmlResponse). --%>
<form method="post" action="peticiones" id="seleccion"
      onsubmit="var op=this.op.value;var v=[];var b=this.querySelectorAll('input.sel:checked');for(var i=0;i&lt;b.length;i++){if(op!='xmlResponse'){v.push(b[i].value);}else if(b[i].getAttribute('data-xml')=='true'){v.push(b[i].getAttribute('data-peticion'));}}this.idstransmision.value=v.join('$$$');">
  <input type="hidden" name="idstransmision" value=""/>
  <table id="transmisiones" border="1">
    <tr><th></th><th>Petici&oacute;n</th><th>Transmisi&oacute;n</th><th>Servicio</th><th>Emisor</th><th>Documento</th><th>Fecha</th></tr>
    <c:forEach var="t" items="${transmisiones}">
      <tr>
        <td><input type="checkbox" class="sel" value="<c:out value='${t.idpeticion}###${t.idtransmision}'/>" data-peticion="<c:out value='${t.idpeticion}'/>" data-xml="${t.isrecuperableXMLResponse}"/></td>
        <td><c:out value="${t.idpeticion}"/></td>
        <td><c:out value="${t.idtransmision}"/></td>
        <td><c:out value="${t.certificado} - ${t.descCertificado}"/></td>
        <td><c:out value="${t.emisorNombre} (${t.emisorCif})"/></td>
        <td><c:out value="${t.documentacion}"/></td>
        <td><c:out value="${t.fecha}"/></td>
      </tr>
    </c:forEach>
  </table>
  <select name="op">
    <option value="pdf">Justificantes (PDF)</option>
    <option value="xmlTransmision">XML de las transmisiones</option>
    <option value="xmlResponse">XML de las respuestas</option>
  </select>
  <input type="submit" value="Descargar"/>
</form>
<p id="paginas">
  <c:forEach begin="1" end="${pages}" var="n">
    <c:choose>
      <c:when test="${n - 1 == page}"><strong>${n}</strong></c:when>
      <c:otherwise><a href="peticiones?page=${n - 1}&amp;idpeticion=<c:out value='${idpeticion}'/>&amp;idtransmision=<c:out value='${idtransmision}'/>&amp;certificado=<c:out value='${certificado}'/>&amp;nifTitular=<c:out value='${titular}'/>&amp;from=<c:out value='${from}'/>&amp;to=<c:out value='${to}'/>">${n}</a></c:otherwise>
    </c:choose>
  </c:forEach>
</p>
</c:if>
</body>
</html>
