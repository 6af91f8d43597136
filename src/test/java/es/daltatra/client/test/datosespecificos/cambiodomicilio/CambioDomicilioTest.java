/*
 * Tests of the change-of-address flow against the shared context. sesionConVolante posts a volante
 * XML file to UploadCDServlet as a hand-built multipart body and returns the session that the
 * servlet filled. The tests check the parsed volante, send a request naming chosen bodies and
 * inspect the answer, the stored solicitud rows and the receipt PDF. They also build the consent
 * PDF, run VolanteProcessor on an altered volante, and check that failed DAO saves are reported as
 * ScspException. PDFs are checked through their extracted text.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.EntidadDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEnt;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEntDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.TipoDocDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.common.exceptions.ScspException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class CambioDomicilioTest {

	private static final String NIF = "C0000009C";
	private final JdbcTemplate jdbc = TestContext.jdbc();

	@BeforeClass
	public static void usuario() {
		// Authorises the user for procedure PCD with the one certificate these tests send.
		TestContext.usuarioAutorizado(NIF, "PCD", "MAP01WS01");
	}

	/**
	 * The body has one part named volante, with boundary l, carrying the classpath resource's
	 * bytes. The servlet is expected to forward to uploadVolante.jsp?cargado=true, and the session
	 * it filled is returned for the next request.
	 */
	private static MockHttpSession sesionConVolante() throws Exception {
		InputStream in = CambioDomicilioTest.class.getResourceAsStream("/volante.xml");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--l\r\nContent-Disposition: form-data; name=\"volante\"; filename=\"volante.xml\"\r\nContent-Type: text/xml\r\n\r\n".getBytes("UTF-8"));
		// read gives -1 at the end of the stream, which ends the copy.
		for (int b; (b = in.read()) >= 0;) {
			body.write(b);
		}
		body.write("\r\n--l--\r\n".getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "POST", "/cliente-ligero/uploadCD");
		request.setContentType("multipart/form-data; boundary=l");
		request.setContent(body.toByteArray());
		// The authorised user is put in the session, as the form helpers do.
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif(NIF));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet().service(request, response);
		assertEquals("uploadVolante.jsp?cargado=true", response.getForwardedUrl());
		return (MockHttpSession) request.getSession();
	}

	private static UploadCDServlet servlet() throws Exception {
		// A new servlet per call, initialised with a config on the shared servlet context.
		UploadCDServlet servlet = new UploadCDServlet();
		servlet.init(new MockServletConfig(TestContext.servletContext()));
		return servlet;
	}

	@Test
	public void theUploadedVolanteFillsTheSession() throws Exception {
		MockHttpSession session = sesionConVolante();
		// The servlet leaves the parsed volante in session attribute volanteEmpadronamiento, with
		// coded fields such as municipalities, document type and nationality resolved to
		// descriptions.
		VolanteEmpadronamiento volante = (VolanteEmpadronamiento) session.getAttribute("volanteEmpadronamiento");
		assertEquals("MARIA", volante.getNombre());
		assertEquals("DE", volante.getParticulaApellido1());
		assertEquals("Madrid", volante.getMunicipioResidencia().getDescripcion());
		assertEquals("Sevilla", volante.getMunicipioNacimiento().getDescripcion());
		assertEquals("DNI", volante.getTipoDocumentacion().getSdesdoc());
		assertEquals("ESPAÑA", volante.getNacionalidad().getDescripcion());
		// Date.getYear counts from 1900, so a birth in 1985 reads as 85.
		assertEquals(1985 - 1900, volante.getDateFechaNacimiento().getYear());
		// The parsed XML stays in the session too, as a DOM Document under xmlVolante.
		assertTrue(session.getAttribute("xmlVolante") instanceof org.w3c.dom.Document);
	}

	@Test
	public void aRequestSendsTheChosenBodiesStoresTheSolicitudAndRecordsTheirState() throws Exception {
		// No datos especificos XML is given here. The session from the upload is swapped in,
		// createHtmlController is run on the form, and modoEntrada becomes formulario before the
		// bodies are ticked.
		MockHttpServletRequest form = TestContext.formulario(NIF, "MAP01WS01", "PCD", "12345678Z", null);
		form.setSession(sesionConVolante());
		new es.daltatra.client.test.datosespecificos.DatosEspecificosCD().createHtmlController(form);
		form.setParameter("modoEntrada", "formulario");
		// Two bodies are ticked by index, 0 and 2, and the answer must hold one Organismo element
		// for each.
		form.setParameter("entidad_0", "AEAT");
		form.setParameter("entidad_2", "DGT");
		TestContext.sincrono().procesar(form, new MockHttpServletResponse());

		Respuesta respuesta = (Respuesta) form.getAttribute("respuesta");
		String id = respuesta.getAtributos().getIdPeticion();
		Element datos = (Element) respuesta.getTransmisiones().getTransmisionDatos().get(0).getDatosEspecificos();
		assertEquals(2, datos.getElementsByTagNameNS("*", "Organismo").getLength());
		assertEquals("http://intermediacion.redsara.es/scsp/esquemas/datosespecificos", datos.getNamespaceURI());
		// The volante is embedded, in its own namespace, inside the datos especificos element.
		assertEquals(1, datos.getElementsByTagNameNS("http://www.red.es/padron", "VolanteEmpadronamiento").getLength());

		// The stored solicitud is found by request id and keeps the residence municipality. Each
		// ticked body gets a solicitud_ent row in state 0001, and getByIds reads that state for
		// entity 3.
		long solicitud = jdbc.queryForLong("select ncodsolicitud from solicitudes where idpeticion = ?", id);
		assertEquals("Madrid", jdbc.queryForObject("select descmunicipio from solicitudes where ncodsolicitud = ?", String.class, solicitud));
		assertEquals(2, jdbc.queryForInt("select count(*) from solicitud_ent where ncodsolicitud = ? and scodestado = '0001'", solicitud));
		assertEquals("0001", ((SolicitudEntDAO) TestContext.bean("dbSolicitudEnt")).getByIds((int) solicitud, 3).getScodestado());

		// The receipt is requested with op justificante and the request id, on the form's session.
		// It must name the municipality, the nationality and one ticked body.
		MockHttpServletRequest justificante = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/uploadCD");
		justificante.setSession(form.getSession());
		justificante.addParameter("op", "justificante");
		justificante.addParameter("idPeticion", id);
		String texto = pdf(justificante);
		assertTrue(texto, texto.contains("Madrid"));
		assertTrue(texto, texto.contains("ESPAÑA"));
		assertTrue(texto, texto.contains("Dirección General de Tráfico"));
	}

	@Test
	public void theConsentFormListsTheTickedBodies() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/uploadCD");
		MockHttpSession session = sesionConVolante();
		// The consent op is given the uploaded volante under a second key,
		// volanteEmpadronamientoCargado, as well.
		session.setAttribute("volanteEmpadronamientoCargado", session.getAttribute("volanteEmpadronamiento"));
		request.setSession(session);
		request.addParameter("op", "autorizacion");
		request.addParameter("organismo", "Ayuntamiento de Ejemplo");
		request.addParameter("unidad", "Registro");
		// Only entidad_1 is ticked, so the PDF must name that body and leave out one that was not
		// ticked.
		request.addParameter("entidad_1", "TGSS");
		String texto = pdf(request);
		assertTrue(texto, texto.contains("MARIA"));
		assertTrue(texto, texto.contains("Tesorería"));
		assertTrue(texto, !texto.contains("Tráfico"));
	}

	@Test
	public void aVolanteWhoseProvinceOfBirthIsUnknownLeavesItEmpty() throws Exception {
		// Reads the same volante from the source tree and changes an element value of 41 to 99.
		String xml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/volante.xml")), "UTF-8")
				.replace(">41<", ">99<");
		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Makes sure the shared context is started; VolanteProcessor is then built directly on the
		// parsed document with a null second argument.
		TestContext.get();
		VolanteEmpadronamiento volante = new VolanteProcessor(factory.newDocumentBuilder().parse(
				new org.xml.sax.InputSource(new java.io.StringReader(xml))), null).getVolante();
		// The province and country of birth are left null, while the other fields still fill.
		assertNull(volante.getProvinciaNacimiento());
		assertNull(volante.getPaisNacimiento());
		assertEquals("MARIA", volante.getNombre());
	}

	@Test
	public void aFailedSaveIsReported() throws Exception {
		// Each of the four saves below must throw ScspException with code 0502; three of the
		// objects carry a 1001-character string in one text field.
		char[] largo = new char[1001];
		java.util.Arrays.fill(largo, 'x');
		Tipodoc tipo = new Tipodoc();
		tipo.setNtipodoc(1L);
		Entidad entidad = new Entidad();
		entidad.setNcodentidad(99L);
		entidad.setSdesentidad(new String(largo));
		Solicitud sol = new Solicitud();
		sol.setLiteralError(new String(largo));
		SolicitudEnt estado = new SolicitudEnt();
		estado.setSliteralerror(new String(largo));
		// Wrapping each save in a Runnable lets one loop check all four. fail() throws
		// AssertionError, which the ScspException catch does not take, so a save that succeeds
		// fails the test.
		Runnable[] guardados = { () -> ((TipoDocDAO) TestContext.bean("dbTipoDoc")).save(tipo),
				() -> ((EntidadDAO) TestContext.bean("dbEntidad")).saveOrUpdate(entidad),
				() -> ((SolicitudDAO) TestContext.bean("dbSolicitud")).saveOrUpdate(sol),
				() -> ((SolicitudEntDAO) TestContext.bean("dbSolicitudEnt")).saveOrUpdate(estado) };
		for (Runnable guardar : guardados) {
			try {
				guardar.run();
				fail();
			} catch (ScspException e) {
				assertEquals("0502", e.getScspCode());
			}
		}
		// The entity with code 99 must not have been stored.
		assertEquals(0, jdbc.queryForInt("select count(*) from entidades where ncodentidad = 99"));
	}

	/**
	 * Runs the servlet on the request, requires a PDF, and joins the text of every page, which
	 * PdfReader numbers from 1.
	 */
	private static String pdf(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet().service(request, response);
		assertEquals("application/pdf", response.getContentType());
		PdfReader reader = new PdfReader(response.getContentAsByteArray());
		String texto = "";
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			texto += new PdfTextExtractor(reader).getTextFromPage(i);
		}
		return texto;
	}
}
