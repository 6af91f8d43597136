<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Volante de empadronamiento</title></head>
<body>
<c:choose>
  <c:when test="${param.cargado == 'true'}">
    <p id="cargado">Volante cargado.</p>
    <%-- The request page shows the volante's data once reloaded. --%>
    <script>if (window.opener) { window.opener.location.reload(); window.close(); }</script>
  </c:when>
  <c:otherwise>
    <h1>Volante de empadronamiento</h1>
    <form method="post" action="uploadCD" enctype="multipart/form-data">
      <p>Fichero XML del volante <input type="file" name="volante"/></p>
      <input type="submit" value="Cargar"/>
    </form>
  </c:otherwise>
</c:choose>
</body>
</html>
