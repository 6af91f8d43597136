package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.Version;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.test.gestusers.db.VersionDAO;
import es.daltatra.client.thin.dto.TransmisionDto;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.dao.TipoMensajeDao;
import es.daltatra.common.dao.TokenDao;
import es.daltatra.common.dao.TransmisionDao;
import es.daltatra.common.domain.EmisorCertificado;
import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.domain.TipoMensaje;
import es.daltatra.common.domain.Token;
import es.daltatra.common.domain.Transmision;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.MessageRecover;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.OMElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.exception.SQLGrammarException;
import org.xml.sax.InputSource;

/**
 * This servlet recovers and formats the info for the listing of requests made and the option to download their
 * response.
 */
public class PeticionesServlet extends ClienteLigeroServlet {

	// multiple responses file name
	private static final String ARCHIVO_ZIP_XML_TRANSMISIONES = "Transmisiones_XML.zip";
	private static final String ARCHIVO_ZIP_XML_RESPUESTAS = "Respuestas_XML.zip";

	/**
	 * Serial version.
	 */
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(PeticionesServlet.class);

	// DAO
	private VersionDAO versionDao;
	private UsuarioDAO usuarioDao;
	private TransmisionDao transmisionDao;
	private EmisorCertificadoDao emisorCertificadoDao;
	private TokenDao tokenDao;
	private PeticionRespuestaDao peticionRespuestaDao;
	private ServiceManager serviceManager;
	private MessageRecover messageRecover;
	private TipoMensajeDao tipoMensajeDao;

	private final int NUM_RESULTS_PER_PAGE = 10;

	/**
	 * Oracle too much elements in the "IN" expression.
	 */
	private static final int ERROR_ORA_TOO_MUCH_IN_LIST = 1795;

	@Override
	public void init() throws ServletException {
		super.init();
		log.debug("Invoked init()");

		usuarioDao = (UsuarioDAO) getBean("dbUsuario");
		transmisionDao = (TransmisionDao) getBean("transmisionDao");
		versionDao = (VersionDAO) getBean("dbVersion");
		serviceManager = (ServiceManager) getBean("serviceManager");
		emisorCertificadoDao = (EmisorCertificadoDao) getBean("emisorCertificadoDao");
		peticionRespuestaDao = (PeticionRespuestaDao) getBean("peticionRespuestaDao");
		messageRecover = (MessageRecover) getBean("messageRecover");
		tokenDao = (TokenDao) getBean("tokenDao");
		servicioDao = (ServicioDao) getBean("servicioDao");
		tipoMensajeDao = (TipoMensajeDao) getBean("tipoMensajeDao");

	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			log.debug("Invoked doGet().");
			// ---------- Buscamos el usuario autenticado

			Usuario user = null;

			request.setAttribute("botonActivo", "#ConPetRea");

			if (request.getSession().getAttribute("USUARIO") == null) {
				String cif = (String) request.getSession().getAttribute("X509_CIF");
				user = usuarioDao.getByNif(cif);
				request.getSession().setAttribute("USUARIO", user);
				if (user == null) {
					RequestDispatcher rd = getServletContext()
							.getRequestDispatcher("/cliente-ligero/userClientNotAuthorized.jsp");
					rd.forward(request, response);
					return;
				}
				
			} else {
				String nif = ((Usuario) request.getSession().getAttribute("USUARIO")).getNif();

				user = usuarioDao.getByNif(nif);
				if (user == null) {
					RequestDispatcher rd = getServletContext()
							.getRequestDispatcher("/cliente-ligero/userClientNotAuthorized.jsp");
					rd.forward(request, response);
					return;
				}
			}
			log.debug("Obteniendo transmisiones disponibles para usuario " + user.getNif());

			
			String op = request.getParameter("op");

			if (op == null || "".equals(op)) {
				search(request, response, user, false);
			}

			if ("init".equals(op)) {
				search(request, response, user, true);
			}

			if ("pdf".equals(op)) {
				generarPDF(request, response);
			}

			if ("xmlResponse".equals(op)) {
				generarXMLResponse(request, response);
			}

			if ("xmlTransmision".equals(op)) {
				generarXMLTransmision(request, response);
			}
		} catch (Exception ex) {
			log.error(ex);
			// redirigir a la página de error
			RequestDispatcher rd = getServletContext().getRequestDispatcher(
					"/cliente-ligero/error.jsp?error=Error recuperando transmisiones: " + ex.getMessage());
			try {
				rd.forward(request, response);
			} catch (ServletException e) {
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Generates a preview of the request responses.
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             servlet exception
	 * @throws IOException
	 *             exception
	 */
	private void generarPDF(HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		request.getSession().setAttribute("respuesta", null);

		request.getRequestDispatcher("pdf").forward(request, response);
	}

	/**
	 * Retrieve the original XML for a set of requests.
	 * 
	 * @param request
	 *            the request.
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             servlet exception
	 * @throws IOException
	 *             exception.
	 */
	private void generarXMLTransmision(HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		String idtransmisiones = request.getParameter("idstransmision");

		if (idtransmisiones == null) {
			redirectError(response, request, "No se han podido recuperar las transmisiones para recuperar el XML");
			return;
		}

		StringTokenizer st = new StringTokenizer(idtransmisiones, "$$$");

		if (!st.hasMoreTokens()) {
			redirectError(response, request,
					"No se han podido recuperar las transmisiones  para recuperar el XML");
			return;
		}

		File tempDir = createTempDirectory();

		while (st.hasMoreTokens()) {
			String par = st.nextToken();

			StringTokenizer st2 = new StringTokenizer(par, "###");

			if (!st2.hasMoreTokens()) {
				redirectError(response, request,
						"No se han podido recuperar las transmisiones  para recuperar el XML");
				return;
			}

			String id = st2.nextToken();
			if (!st2.hasMoreTokens()) {
				redirectError(response, request,
						"No se han podido recuperar las transmisiones  para recuperar el XML");
				return;
			}
			String idtrans = st2.nextToken();
			OMElement transmision = isTransmisionDelUsuario(request, id, idtrans)
					? messageRecover.recoverTransmisionDatos(id, idtrans) : null;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			if (transmision != null) {

				InputSource is = new InputSource(new StringReader(transmision.toString()));
				String encoding = is.getEncoding();
				if (encoding != null) {
					bout.write(transmision.toString().getBytes(encoding));
				} else {
					bout.write(transmision.toString().getBytes());
				}

			} else {
				bout.write(("No se ha podido recuperar del XML de respuesta " + id
						+ ", una transmision con identificador " + idtrans).getBytes());
			}

			File fichero = new File(tempDir, id + "-" + idtrans + ".xml");
			if (!fichero.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
				redirectError(response, request,
						"No se han podido recuperar las transmisiones  para recuperar el XML");
				return;
			}
			FileOutputStream out = new FileOutputStream(fichero);
			bout.writeTo(out);
			out.flush();
			out.close();

		}

		enviar(response, request, tempDir, ARCHIVO_ZIP_XML_TRANSMISIONES);

	}

	/**
	 * Retrieves the response for some requests.
	 * 
	 * @param request
	 *            the request.
	 * @param response
	 *            the response.
	 * @throws ServletException
	 *             servlet exception.
	 * @throws IOException
	 *             exception
	 */
	private void generarXMLResponse(HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		String idtransmisiones = request.getParameter("idstransmision");

		if (idtransmisiones == null) {
			redirectError(response, request,
					"No se han podido recuperar las transmisiones para generar los justificantes");
			return;
		}

		StringTokenizer st = new StringTokenizer(idtransmisiones, "$$$");

		if (!st.hasMoreTokens()) {
			redirectError(response, request,
					"No se han podido recuperar las transmisiones para generar los justificantes");
			return;
		}

		List<String> idspeticiones = new ArrayList<String>();
		while (st.hasMoreTokens()) {

			String id = st.nextToken();

			idspeticiones.add(id);

		}

		File tempDir = createTempDirectory();

		// ------- tipo mensaje RESPONSE
		TipoMensaje tipoMensaje = tipoMensajeDao.select(3);
		for (String id : idspeticiones) {

			// Obtenemos el mensaje de respuesta
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PeticionRespuesta peticion = peticionRespuestaDao.select(id);
			if (peticion == null || !isTransmisionDelUsuario(request, id, null)) {
				log.error("Ha habido un error, no se ha encontrado la petición con id " + id);
				continue;
			}
			Token token = tokenDao.select(tipoMensaje, peticion);

			if (token == null) {
				log.error("Ha habido un error, no el XML de respuesta asociado al " + id);
				continue;
			}

			bout.write(token.getDatos().getBytes());
			FileOutputStream out = new FileOutputStream(new File(tempDir, id + ".xml"));
			bout.writeTo(out);
			out.flush();
			out.close();
		}

		enviar(response, request, tempDir, ARCHIVO_ZIP_XML_RESPUESTAS);

	}

	/**
	 * Sends the response to the navigator (as a zip).
	 * 
	 * @param response
	 *            the response
	 * @param request
	 *            the request.
	 * @param tempDir
	 *            the temp directory holding the files to pack
	 * @param nameFile
	 *            the zip name.
	 * @throws IOException
	 *             an exception
	 * @throws ServletException
	 *             an exception.
	 */
	private void enviar(HttpServletResponse response, HttpServletRequest request, File tempDir, String nameFile)
			throws IOException, ServletException {
		byte[] zip = empaquetarZip(response, request, tempDir);
		if (zip == null) {
			return;
		}

		ServletOutputStream sos = response.getOutputStream();

		response.setContentType("application/zip");
		response.setHeader("Expires", "0");
		response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma", "public");
		// the content disposition header- thats the key to show the download
		// dialog.
		response.setHeader("Content-Disposition", "attachment;filename=\"" + nameFile + "\"");

		sos.write(zip);

		sos.flush();
	}

	/**
	 * Reads the search filters from the request, retrieves the matching transmissions (unless only the search form
	 * has to be shown) and forwards to the listing page.
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @param user
	 *            the user
	 * @param init
	 *            if you just want to show the search.
	 * @throws ServletException
	 *             an exception
	 * @throws IOException
	 *             an exception
	 */
	private void search(final HttpServletRequest request, HttpServletResponse response, Usuario user, boolean init)
			throws ServletException, IOException {

		Version version = versionDao.selectVersionActual();
		String versionado = "";
		if (version != null) {
			versionado = version.getVersion();
		}
		request.getSession().setAttribute("versionCL", "v" + versionado);
		String nif = user.getNif();
		request.setAttribute("nifUser", nif);

		String pageStr = request.getParameter("page") == null ? "" : request.getParameter("page");

		int page = pageStr.equals("") ? 0 : Integer.parseInt(pageStr);

		String idpeticion = request.getParameter("idpeticion") == null ? "" : request.getParameter("idpeticion").trim();

		String idtransmision = request.getParameter("idtransmision") == null ? "" : request.getParameter("idtransmision").trim();

		String certificado = request.getParameter("certificado") == null ? "" : request.getParameter("certificado").trim();

		String titular = request.getParameter("nifTitular") == null ? "" : request.getParameter("nifTitular").toUpperCase()
				.trim();
		String from = request.getParameter("from") == null ? "" : request.getParameter("from").trim();

		String to = request.getParameter("to") == null ? "" : request.getParameter("to").trim();

		List<TransmisionDto> transmisiones;

		if (init) {
			transmisiones = new ArrayList<TransmisionDto>();
		} else {
			transmisiones = getPeticionesRealizadas(request, page, nif, idpeticion, idtransmision, certificado,
					titular, from, to);
		}

		if (transmisiones == null) {
			request.setAttribute("errorListado", "true");
		}

		// Se manda peticiones a la JSP
		request.setAttribute("transmisiones", transmisiones);
		Integer numeroResultados = (Integer) request.getAttribute("numeroResultados");
		request.setAttribute("pages", numeroResultados == null ? 0 : (int) Math.ceil(numeroResultados / (float) NUM_RESULTS_PER_PAGE));
		request.setAttribute("page", page);
		request.setAttribute("certificados", getServicios(user));

		request.setAttribute("init", init);
		request.setAttribute("idpeticion", idpeticion);
		request.setAttribute("idtransmision", idtransmision);
		request.setAttribute("certificado", certificado);
		request.setAttribute("titular", titular);
		request.setAttribute("from", from);
		request.setAttribute("to", to);

		redirigir(request, response, "/cliente-ligero/transmisiones.jsp");

	}

	/**
	 * Returns the series of requests satisfying the specified conditions of the functionary with a certain number of
	 * results per page.
	 * 
	 * @param request
	 *            the request
	 * @param page
	 *            the actually page number
	 * @param docFuncionario
	 *            the NIF of the functionary.
	 * @param idpeticionSearch
	 *            the search.
	 * @param idtransmisionSearch
	 *            the transmission id searched.
	 * @param certificado
	 *            the certificate.
	 * @param titular
	 *            the owner for the transmission responnse.
	 * @param from
	 *            date from
	 * @param to
	 *            date to
	 * @return transmisiones transmisions, or null if the query has too many elements in the "IN" list.
	 * @throws ScspException
	 *             an exception
	 */
	private List<TransmisionDto> getPeticionesRealizadas(HttpServletRequest request, int page, String docFuncionario,
			String idpeticionSearch, String idtransmisionSearch, String certificado,
			String titular, String from, String to) throws ScspException {
		Servicio servicio;
		List<Transmision> transmisiones;

		List<PeticionRespuesta> peticionesSearch = null;

		if ((idpeticionSearch != null && !"".equals(idpeticionSearch))
				|| (certificado != null && !"".equals(certificado))) {
			servicio = null;
			if (certificado != null && !"".equals(certificado)) {
				servicio = serviceManager.selectServicio(certificado);
			}

			peticionesSearch = peticionRespuestaDao.selectlike(idpeticionSearch, servicio);
		}else{//Se puede haber buscado por idTransmision por tanto hay que filtrar adicionalmente por petición
			peticionesSearch = peticionRespuestaDao.selectlike(null, null);
			
		}

		if (peticionesSearch != null && peticionesSearch.size() == 0) {
			return new ArrayList<TransmisionDto>();
		}
		try {
			transmisiones = transmisionDao.selectByFuncionario(docFuncionario,
					page * NUM_RESULTS_PER_PAGE, NUM_RESULTS_PER_PAGE, peticionesSearch, idtransmisionSearch, titular, from, to);

		} catch (SQLGrammarException sqle) {
			SQLException sqlex = sqle.getSQLException();
			if (sqlex != null) {
				if (ERROR_ORA_TOO_MUCH_IN_LIST == sqlex.getErrorCode()) {
					return null;
				} else {
					throw sqle;
				}
			} else {
				throw sqle;
			}
		}

		request.setAttribute("numeroResultados", transmisionDao.countTransmisionesFuncionario(docFuncionario, peticionesSearch, idtransmisionSearch, titular, from, to));

		List<TransmisionDto> transDtos = new ArrayList<TransmisionDto>();
		
		TipoMensaje tipoMensaje = tipoMensajeDao.select(3);

		for (Transmision transmision : transmisiones) {
			TransmisionDto transDto = new TransmisionDto();
			PeticionRespuesta peticion = peticionRespuestaDao.select(transmision.getPeticion().getIdPeticion());
			String codCertificado = peticion.getServicio().getCodCertificado();
			servicio = serviceManager.selectServicio(codCertificado);
			String idpeticion = transmision.getPeticion().getIdPeticion();
			String idtransmision = transmision.getIdTransmision();

			if (servicio != null) {
				// Obtenemos el emisor a partir de su cif
				EmisorCertificado emisor = emisorCertificadoDao.selectByCif(servicio.getEmisor().getCif());
				String descCertificado = servicio.getDescripcion();

				if (emisor != null) {
					
					// Se descartan peticiones aun no procesadas totalmente 
					Token token = tokenDao.select(tipoMensaje, peticion);
					
					
					if (token != null && (idtransmision != null && !"".equals(idtransmision))) {
						transDto.setCertificado(codCertificado);
						transDto.setDescCertificado(descCertificado);
						transDto.setDocumentacion(transmision.getDocTitular());
						transDto.setEmisorCif(servicio.getEmisor().getCif());
						transDto.setEmisorNombre(emisor.getNombre());

						SimpleDateFormat formateador = new SimpleDateFormat("dd-MM-yyyy");

						if (transmision.getFechaGeneracion() != null) {
							transDto.setFecha(formateador.format(transmision.getFechaGeneracion()));
						} else {
							transDto.setFecha("");
						}

						transDto.setIdtransmision(idtransmision);
						transDto.setIdpeticion(idpeticion);

						transDto.setIsrecuperableXMLResponse(isRecuperableXMLResponse(peticion, token));

						transDtos.add(transDto);

					}

				} else {
					log.error("No se ha encontrado en  BBDD información asociada al emisor "
							+ servicio.getEmisor().getCif());
				}
			} else {
				log.error("No se ha encontrado en  BBDD información asociada al servicio " + codCertificado);
			}

		}

		return transDtos;
	}

	/**
	 * Given a request checks if the response can be retrieved with the dual cypher.
	 * 
	 * @param peticion
	 *            the request
	 * @param token
	 *            the response token
	 * @return if the answer is recoverable with the dual cypher.
	 * @throws ScspException
	 *             an exception
	 */
	private boolean isRecuperableXMLResponse(PeticionRespuesta peticion, Token token) throws ScspException {
		/*
		 * La respuesta se puede recuperar si el campo algoritmo (para saber si se ha cifrado o no la respuesta) no
		 * tiene contenido. Si el servicio es asíncrono, además debe tener una única transmisión.
		 */
		boolean isrecuperableXML = false;

		if (peticion.getTransmisionSincrona() == 1) {
			if (token.getAlgoritmoEncriptacion() != null && !"".equals(token.getAlgoritmoEncriptacion())) {
				isrecuperableXML = false;
			} else {
				isrecuperableXML = true;

			}
		} else {
			List<Transmision> trans = transmisionDao.select(peticion);
			if (trans == null) {
				isrecuperableXML = false;
			} else if (trans.size() == 1) {
				if (token.getAlgoritmoEncriptacion() != null && !"".equals(token.getAlgoritmoEncriptacion())) {
					isrecuperableXML = false;
				} else {
					isrecuperableXML = true;
				}
			}
		}
		return isrecuperableXML;
	}

	/**
	 * Forwards to the given url.
	 * 
	 * @param request
	 *            the request.
	 * @param response
	 *            the response
	 * @param url
	 *            the url
	 * @throws ServletException
	 *             an exception
	 * @throws IOException
	 *             an exception
	 */
	private void redirigir(HttpServletRequest request, HttpServletResponse response, String url)
			throws ServletException, IOException {
		try {
			request.getRequestDispatcher("/" + url).forward(request, response);
			return;
		} catch (IOException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		} catch (ServletException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		}
	}

}
