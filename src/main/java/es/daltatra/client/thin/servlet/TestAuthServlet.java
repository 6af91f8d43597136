package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class TestAuthServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String nif=req.getParameter("nif");

		UsuarioDAO dao = (UsuarioDAO) getApplicationContextBean("dbUsuario");
		
		Usuario usuario = dao.getByNif(nif);
		
		req.getSession().setAttribute("X509_CIF", nif);
		req.getSession().setAttribute("USUARIO", usuario);
		
		resp.getOutputStream().println("<html><body>");
		resp.getOutputStream().println("Emulando usuario nif: " + escapeHtml(nif));
		resp.getOutputStream().println("</html></body>");
		
	}

	/**
	 * Escapes the HTML special characters of a text.
	 * 
	 * @param text the text, may be null.
	 * @return the escaped text.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
	
	/**
	 * Retrieves the bean from the context. This makes possible to get the beans either from the web or from test case.
	 * 
	 * @param name the object to retrieve.
	 * @return beans the object to retrieve.
	 */
	private Object getApplicationContextBean(String name) {
		ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
		
		// Outside a web context, fall back to the static context
		if (context == null) {
			context = StaticContextSupport.getContextInstance();
		}
		return context.getBean(name);
	}
}
