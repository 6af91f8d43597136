<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="es.daltatra.client.test.JspTestProcessorAsync, es.daltatra.common.core.ServiceManager" %>
<%@ page import="org.springframework.web.context.support.WebApplicationContextUtils, org.springframework.context.ApplicationContext" %>
<%
  ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(application);
  try {
    new JspTestProcessorAsync((es.daltatra.common.dao.EmisorCertificadoDao) ctx.getBean("emisorCertificadoDao"),
        (ServiceManager) ctx.getBean("serviceManager"),
        (es.daltatra.common.dao.ParametroConfiguracionDao) ctx.getBean("parametroConfiguracionDao")).procesar(request, response);
  } catch (Exception e) {
    request.setAttribute("error", e.getMessage());
    pageContext.forward("error.jsp");
    return;
  }
%>
<!DOCTYPE html>
<html>
<head><title>Respuesta</title></head>
<body>
<%@ include file="cabecera.jspf" %>
<h1>Petici&oacute;n as&iacute;ncrona confirmada</h1>
<table id="confirmacion" border="1">
  <tr><th>Petici&oacute;n</th><td><c:out value="${confirmacion.atributos.idPeticion}"/></td></tr>
  <tr><th>Certificado</th><td><c:out value="${confirmacion.atributos.codigoCertificado}"/></td></tr>
  <tr><th>Transmisiones</th><td><c:out value="${confirmacion.atributos.numElementos}"/></td></tr>
  <tr><th>Estado</th><td><c:out value="${confirmacion.atributos.estado.codigoEstado} ${confirmacion.atributos.estado.literalError}"/></td></tr>
</table>
<form method="post" action="respuestaPolling.jsp">
  <input type="hidden" name="idpeticion" value="<c:out value='${confirmacion.atributos.idPeticion}'/>"/>
  <input type="hidden" name="cif" value="<c:out value='${parameterRequestMap.cif}'/>"/>
  <input type="submit" value="Solicitar la respuesta"/>
</form>
</body>
</html>
