/*
 * Reuses the synchronous request servlet's page preparation unchanged and only overrides
 * getJspName, so the same data is forwarded to the asynchronous request JSP.
 */
package es.daltatra.client.thin.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeticionAsincronaServlet extends PeticionSincronaServlet {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(PeticionAsincronaServlet.class);

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		log.debug("Invoked doGet().");
		super.doGet(request, response);
	}

	@Override
	protected String getJspName() {
		return "/cliente-ligero/peticionAsincrona.jsp";
	}

}
