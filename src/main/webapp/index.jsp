<%-- The application's home: the list of services. --%>
<% response.sendRedirect("cliente-ligero/clientes"); %>
