/*
 * Prepares the request form for the logged-in user and the certificate code in the certificado
 * parameter. doGet re-reads the session user by NIF and builds the official's full name. It
 * fetches the authorization and service for the certificate and the user's procedures for it, and
 * puts these on the request with requester data read from configuration. It then forwards to the
 * page given by getJspName, which subclasses override to reuse the same data. Any exception is
 * wrapped in a RuntimeException.
 */
package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.DatosEspecificosPruebas;
import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.ParametroConfiguracion;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;

import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeticionSincronaServlet extends ClienteLigeroServlet {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(PeticionSincronaServlet.class);

	private CertificadoAutorizacionDAO certificadoAutorizacionDao;
	private ServicioDao servicioDao;
	private UsuarioDAO usuarioDao;
	private ParametroConfiguracionDao coreConfigDao;

	public PeticionSincronaServlet() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() throws ServletException {
		super.init();

		log.debug("Invoked init()");

		coreConfigDao = (ParametroConfiguracionDao) getBean("parametroConfiguracionDao");
		certificadoAutorizacionDao = (CertificadoAutorizacionDAO) getBean("dbCertificadoAutorizacion");
		servicioDao = (ServicioDao) getBean("servicioDao");
		usuarioDao = (UsuarioDAO) getBean("dbUsuario");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		String nombreFuncionario;
		String cifFuncionario;

		String codigoCertificado;

		try {
			log.debug("Invoked doGet().");

			// The session user supplies only the NIF; the user is re-read through the DAO, and
			// that copy is used from here on.
			Usuario usuario = (Usuario) request.getSession().getAttribute("USUARIO");
			nombreFuncionario = "";
			cifFuncionario = null;
			if (usuario == null) {
				String msg = "No se encuentra el usuario en la sesi\u00f3n";
				String[] arg = { msg };
				throw ScspException.getScspException("0502", arg);
			} else {
				usuario = usuarioDao.getByNif(usuario.getNif());
				// nombre funcionario
				nombreFuncionario += usuario.getNombre() == null ? "" : usuario.getNombre();
				// A surname gets a leading space only when present, so "Ana", "Ruiz", null gives
				// "Ana Ruiz"; a null name followed by surnames leaves a leading space.
				nombreFuncionario += usuario.getApellido1() == null ? "" : " " + usuario.getApellido1();
				nombreFuncionario += usuario.getApellido2() == null ? "" : " " + usuario.getApellido2();
				// cif funcionario
				cifFuncionario = usuario.getNif();
			}

			codigoCertificado = request.getParameter("certificado");
			CertificadoAutorizacion certAut = certificadoAutorizacionDao.select(codigoCertificado);
			Servicio service = servicioDao.select(codigoCertificado);

			Set<Procedimiento> procedimientos = usuario.getProcedimientosAsociados(codigoCertificado);

			String strDatosEspecificos = new DatosEspecificosPruebas().getXmlDatosEspecificos(request);

			// Requester name and CIF come from configuration keys and are null when a key has no
			// stored parameter.
			request.setAttribute("nombreSolicitante", getParamValue("nombre.solicitante"));
			request.setAttribute("cifSolicitante", getParamValue("cif.solicitante"));
			request.setAttribute("codigoCertificado", codigoCertificado);
			request.setAttribute("certificadoAutorizacino", certAut);
			request.setAttribute("descripcion", certAut.getDescripcion());
			request.setAttribute("coreDescripcion", service.getDescripcion());
			request.setAttribute("servicio", service);
			// A schema version containing "V3" gives V3 and anything else gives V2, while isV2
			// checks for "V2" separately, so a version containing neither gives V2 with isV2
			// false.
			request.setAttribute("version", service.getVersionEsquema().indexOf("V3") > -1 ? "V3" : "V2");
			request.setAttribute("isV2", service.getVersionEsquema().indexOf("V2") > -1);

			request.setAttribute("defaultFinalidad", "");

			request.setAttribute("nombreFuncionario", nombreFuncionario);

			request.setAttribute("cifFuncionario", cifFuncionario);
			request.setAttribute("procedimientos", procedimientos);
			request.setAttribute("procedimientosCount", procedimientos.size());
			request.setAttribute("usuario", usuario);
			request.setAttribute("strDatosEspecificos", strDatosEspecificos);

			RequestDispatcher rd = getServletContext().getRequestDispatcher(getJspName());
			rd.forward(request, response);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * doGet forwards here; subclasses override it to show another page with the same request
	 * attributes.
	 */
	protected String getJspName() {
		return "/cliente-ligero/peticionSincrona.jsp";
	}

	/**
	 * Returns the stored value for the key, or null when no configuration parameter exists for it.
	 */
	private String getParamValue(String configKey) {
		ParametroConfiguracion pc = coreConfigDao.select(configKey);
		if (pc == null) {
			return null;
		}
		return pc.getValor();
	}
}
