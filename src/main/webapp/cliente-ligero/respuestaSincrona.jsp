<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="es.daltatra.client.test.JspTestProcessorSync, es.daltatra.common.core.ServiceManager" %>
<%@ page import="org.springframework.web.context.support.WebApplicationContextUtils, org.springframework.context.ApplicationContext" %>
<%
  ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(application);
  try {
    new JspTestProcessorSync((es.daltatra.common.dao.EmisorCertificadoDao) ctx.getBean("emisorCertificadoDao"),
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
<%@ include file="respuesta.jspf" %>
</body>
</html>
