/*
 * Integration tests of request handling through the shared Spring context and in-memory database.
 * Each test builds a form with TestContext.formulario for one user, who is authorised once per
 * class, and runs a processor's procesar. It then reads the outcome from request attributes,
 * respuesta or confirmacion, and checks the stored rows with JdbcTemplate. Refusals are checked by
 * their ScspException code. The asynchronous test passes the confirmation's request id into a
 * polling request, and the attachment test feeds a stored answer to the download servlet.
 */
package es.daltatra.client.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.test.datosespecificos.DatosEspecificosServletDocumentacion;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.exceptions.ScspException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Element;

public class PeticionesDatosTest {

	private static final String NIF = "D0000001D";
	/**
	 * Datos especificos with two fields, province and municipality, which the synchronous test
	 * expects back both in the answer and in a stored token.
	 */
	private static final String DOS_DATOS = "<DatosEspecificos xmlns=\"http://intermediacion.redsara.es/scsp/esquemas/datosespecificos\">"
			+ "<Solicitud><ProvinciaSolicitud>28</ProvinciaSolicitud><MunicipioSolicitud>079</MunicipioSolicitud></Solicitud></DatosEspecificos>";

	private final JdbcTemplate jdbc = TestContext.jdbc();

	@BeforeClass
	public static void usuarioAutorizado() {
		// Authorises the user for procedure PD only, with two certificates, so a form naming any
		// other procedure is refused with 0904.
		TestContext.usuarioAutorizado(NIF, "PD", "VDRSFWS02", "SVDCDYGWS01");
	}

	private static MockHttpServletRequest formulario(String certificado, String procedimiento, String datosEspecificos) {
		return TestContext.formulario(NIF, certificado, procedimiento, "11111111h", datosEspecificos);
	}

	private static JspTestProcessorSync sincrono() {
		return TestContext.sincrono();
	}

	@Test
	public void aSynchronousRequestIsAnsweredWithItsDatosEspecificosAndStored() throws Exception {
		MockHttpServletRequest request = formulario("VDRSFWS02", "PD", DOS_DATOS);
		sincrono().procesar(request, new MockHttpServletResponse());

		// The synchronous processor leaves its Respuesta in request attribute respuesta, and the
		// test expects status 0003 there.
		Respuesta respuesta = (Respuesta) request.getAttribute("respuesta");
		assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
		TransmisionDatos td = respuesta.getTransmisiones().getTransmisionDatos().get(0);
		String id = respuesta.getAtributos().getIdPeticion();
		// Transmission ids are the request id plus a one-based suffix, so the first transmission
		// of request P1 is P1-1.
		assertEquals(id + "-1", td.getDatosGenericos().getTransmision().getIdTransmision());
		// The form sent the document as 11111111h in lower case; the answer carries it in upper
		// case.
		assertEquals("11111111H", td.getDatosGenericos().getTitular().getDocumentacion());
		// Datos especificos come back as a DOM element and are searched with the wildcard
		// namespace, so the element prefix does not matter.
		Element de = (Element) td.getDatosEspecificos();
		assertEquals("28", de.getElementsByTagNameNS("*", "ProvinciaSolicitud").item(0).getTextContent());
		assertEquals("079", de.getElementsByTagNameNS("*", "MunicipioSolicitud").item(0).getTextContent());

		// The stored request is flagged as synchronous and the transmission row records the user's
		// NIF. Two token rows exist for the request, and the one of message type 3 contains the
		// municipality that was sent.
		assertEquals(1, jdbc.queryForInt("select transmision_sincrona from peticion_respuesta where id_peticion = ?", id));
		assertEquals(NIF, jdbc.queryForObject("select nif_funcionario from transmision where id_peticion = ?", String.class, id));
		assertEquals(2, jdbc.queryForInt("select count(*) from token where id_peticion = ?", id));
		assertTrue(jdbc.queryForObject("select datos from token where id_peticion = ? and tipo_mensaje = 3", String.class, id)
				.contains("<MunicipioSolicitud>079</MunicipioSolicitud>"));
	}

	@Test
	public void aProcedureTheUserIsNotAuthorisedForIsRefused() throws Exception {
		try {
			sincrono().procesar(formulario("VDRSFWS02", "OTRO", DOS_DATOS), new MockHttpServletResponse());
			fail();
		} catch (ScspException e) {
			assertEquals("0904", e.getScspCode());
		}
	}

	@Test
	public void theXmlTemplatePathIsTheServicesXmlTemplate() throws Exception {
		// getInstance(null) gives the config singleton; the template path is the certificate code
		// under /cliente-ligero/xml/ with an .xml extension.
		assertEquals("/cliente-ligero/xml/VDRSFWS02.xml", JspTestConfig.getInstance(null).getPathXmlTemplate("VDRSFWS02"));
	}

	@Test
	public void anEmptyHolderDocumentIsRefusedWithCode0502() throws Exception {
		MockHttpServletRequest request = formulario("VDRSFWS02", "PD", DOS_DATOS);
		// Overwrites the document that formulario set with an empty string; the expected refusal
		// is 0502.
		request.setParameter("documentacion", "");
		try {
			sincrono().procesar(request, new MockHttpServletResponse());
			fail();
		} catch (ScspException e) {
			assertEquals("0502", e.getScspCode());
		}
	}

	@Test
	public void badXmlIsRefused() throws Exception {
		try {
			// Malformed datos especificos must surface as 0239, the same code that parse throws in
			// JspTestProcessorTest.
			sincrono().procesar(formulario("VDRSFWS02", "PD", "<DatosEspecificos><a>"), new MockHttpServletResponse());
			fail();
		} catch (ScspException e) {
			assertEquals("0239", e.getScspCode());
		}
	}

	@Test
	public void anAsynchronousRequestIsConfirmedAndAnsweredWhenPolled() throws Exception {
		MockHttpServletRequest request = formulario("VDRSFWS02", "PD", DOS_DATOS);
		new JspTestProcessorAsync((EmisorCertificadoDao) TestContext.bean("emisorCertificadoDao"),
				(ServiceManager) TestContext.bean("serviceManager"), (ParametroConfiguracionDao) TestContext.bean("parametroConfiguracionDao"))
				.procesar(request, new MockHttpServletResponse());
		ConfirmacionPeticion confirmacion = (ConfirmacionPeticion) request.getAttribute("confirmacion");
		String id = confirmacion.getAtributos().getIdPeticion();
		// At first an asynchronous request is only confirmed: the status is 0002 and no
		// transmission row exists yet.
		assertEquals("0002", confirmacion.getAtributos().getEstado().getCodigoEstado());
		assertEquals(0, jdbc.queryForInt("select count(*) from transmision where id_peticion = ?", id));

		// The polling request names the request id from the confirmation and the same cif as the
		// form.
		MockHttpServletRequest polling = new MockHttpServletRequest(TestContext.servletContext(), "POST", "/cliente-ligero/respuestaPolling.jsp");
		polling.addParameter("idpeticion", id);
		polling.addParameter("cif", "Q2826004J");
		new JspTestProcessorPolling((EmisorCertificadoDao) TestContext.bean("emisorCertificadoDao"),
				(ServiceManager) TestContext.bean("serviceManager"), (ParametroConfiguracionDao) TestContext.bean("parametroConfiguracionDao"))
				.procesar(polling, new MockHttpServletResponse());
		Respuesta respuesta = (Respuesta) polling.getAttribute("respuesta");
		assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
		assertEquals(id + "-1", respuesta.getTransmisiones().getTransmisionDatos().get(0).getDatosGenericos().getTransmision().getIdTransmision());
		// Once the request is polled, its stored estado becomes 0003 and exactly one transmission
		// row exists.
		assertEquals("0003", jdbc.queryForObject("select estado from peticion_respuesta where id_peticion = ?", String.class, id));
		assertEquals(1, jdbc.queryForInt("select count(*) from transmision where id_peticion = ?", id));
	}

	@Test
	public void theAttachmentOfAnAnswerIsDownloaded() throws Exception {
		// The Documento element holds the attachment's bytes Base64-encoded; the download must
		// give them back decoded as plain text.
		String documento = "<DatosEspecificos xmlns=\"http://intermediacion.redsara.es/scsp/esquemas/datosespecificos\">"
				+ "<Documento>" + org.apache.xml.security.utils.Base64.encode("adjunto".getBytes()) + "</Documento></DatosEspecificos>";
		MockHttpServletRequest request = formulario("SVDCDYGWS01", "PD", documento);
		sincrono().procesar(request, new MockHttpServletResponse());
		String id = ((Respuesta) request.getAttribute("respuesta")).getAtributos().getIdPeticion();

		MockHttpServletRequest descarga = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/documentacion");
		// The download servlet reads the answer XML from session attribute xmlResponse. The test
		// fills that attribute with the stored token of message type 3 for the request.
		descarga.getSession().setAttribute("xmlResponse",
				jdbc.queryForObject("select datos from token where id_peticion = ? and tipo_mensaje = 3", String.class, id));
		descarga.addParameter("certificado", "SVDCDYGWS01");
		descarga.addParameter("version", "V3");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new DatosEspecificosServletDocumentacion().service(descarga, response);
		assertEquals("text/plain", response.getContentType());
		assertEquals("adjunto", response.getContentAsString());
	}
}
