/*
 * Tests the request-history servlets against eleven synchronous requests made once by one
 * authorised user. They are kept in order in a static list, so id(i) gives the request id of the
 * i-th. Requests are built by pedir, which initialises the servlet and sets the session user
 * without calling service, so callers can change the session first. PeticionesServlet is driven
 * for search, paging and XML zip downloads, PDFJustificanteMaker for receipts, and zip unpacks
 * responses. A transmission is named by request id and transmission id joined by ###, and several
 * are joined by $$$.
 */
package es.daltatra.client.thin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.test.pdf.PDFJustificanteMaker;
import es.daltatra.client.thin.dto.TransmisionDto;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class PeticionesServletTest {

	private static final String NIF = "H0000001H";
	private static final String DATOS = "<DatosEspecificos xmlns=\"http://intermediacion.redsara.es/scsp/esquemas/datosespecificos\">"
			+ "<Solicitud><ProvinciaSolicitud>28</ProvinciaSolicitud></Solicitud></DatosEspecificos>";
	/**
	 * Filled once before all tests and only read afterwards, so indexes 0 to 10 keep their meaning
	 * in every test.
	 */
	private static final List<Respuesta> respuestas = new ArrayList<Respuesta>();

	/** Eleven requests of one user: ten of VDRSFWS02 about DOCA, the last of SVDCDYGWS01 about DOCB. */
	@BeforeClass
	public static void peticiones() {
		TestContext.usuarioAutorizado(NIF, "PH", "VDRSFWS02", "SVDCDYGWS01");
		for (int i = 0; i < 11; i++) {
			respuestas.add((Respuesta) TestContext.peticionSincrona(NIF, i < 10 ? "VDRSFWS02" : "SVDCDYGWS01", "PH",
					i < 10 ? "DOCA" : "DOCB", DATOS).getAttribute("respuesta"));
		}
	}

	private static String id(int i) {
		// The matching transmission id is this id followed by -1, as the tests build it.
		return respuestas.get(i).getAtributos().getIdPeticion();
	}

	private static MockHttpServletRequest pedir(HttpServlet servlet, String... campos) throws Exception {
		servlet.init(new MockServletConfig(TestContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "POST", "/cliente-ligero/peticiones");
		for (int i = 0; i < campos.length; i += 2) {
			request.addParameter(campos[i], campos[i + 1]);
		}
		// The session user owns all eleven requests; tests about another user overwrite it after
		// this returns.
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif(NIF));
		return request;
	}

	@SuppressWarnings("unchecked")
	private static List<TransmisionDto> buscar(String... filtros) throws Exception {
		PeticionesServlet servlet = new PeticionesServlet();
		MockHttpServletRequest request = pedir(servlet, filtros);
		servlet.service(request, new MockHttpServletResponse());
		return (List<TransmisionDto>) request.getAttribute("transmisiones");
	}

	@Test
	public void searchesByEachFilterAndPagesByTen() throws Exception {
		// Eleven requests at ten per page: the unfiltered first page holds ten, and page 1 (pages
		// count from 0) holds the eleventh.
		assertEquals(10, buscar().size());
		assertEquals(1, buscar("page", "1").size());
		// The filter value docb, in lower case, still matches the one DOCB request.
		assertEquals(1, buscar("nifTitular", "docb").size());
		assertEquals(1, buscar("certificado", "SVDCDYGWS01").size());
		assertEquals(id(3), buscar("idpeticion", id(3)).get(0).getIdpeticion());
		assertEquals(1, buscar("idtransmision", id(4) + "-1").size());
		String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// Dates use dd-MM-yyyy; today-to-today plus the DOCB filter leaves the single SVDCDYGWS01
		// request made in peticiones.
		assertEquals(1, buscar("from", hoy, "to", hoy, "nifTitular", "DOCB").size());
		assertEquals(0, buscar("from", "01-01-2999").size());
		assertEquals(0, buscar("to", "01-01-2000").size());

		PeticionesServlet servlet = new PeticionesServlet();
		MockHttpServletRequest request = pedir(servlet);
		servlet.service(request, new MockHttpServletResponse());
		// pages is the page count: eleven rows at ten per page round up to 2.
		assertEquals(2, request.getAttribute("pages"));
	}

	@Test
	public void anotherUsersRequestsAreNotGiven() throws Exception {
		// The second user is authorised for PH with no certificates and owns none of the requests.
		TestContext.usuarioAutorizado("H0000002H", "PH");
		String par = id(0) + "###" + id(0) + "-1";
		PeticionesServlet servlet = new PeticionesServlet();
		MockHttpServletRequest request = pedir(servlet, "op", "xmlTransmision", "idstransmision", par);
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif("H0000002H"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Asking for another user's transmission still returns a zip, but its one entry holds a
		// message where the XML would be.
		assertTrue(zip(response.getContentAsByteArray()).values().iterator().next().startsWith("No se ha podido recuperar"));

		request = pedir(servlet, "op", "xmlResponse", "idstransmision", id(1));
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif("H0000002H"));
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		// For the answer download, another user gets a zip with no entries at all.
		assertEquals(0, zip(response.getContentAsByteArray()).size());

		PDFJustificanteMaker pdf = new PDFJustificanteMaker();
		request = pedir(pdf, "idstransmision", par);
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif("H0000002H"));
		response = new MockHttpServletResponse();
		pdf.service(request, response);
		assertTrue(response.getForwardedUrl().startsWith("./error.jsp"));
	}

	private static Map<String, String> zip(byte[] bytes) throws Exception {
		Map<String, String> entradas = new LinkedHashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of each entry, which ends the copy; the outer loop then
			// moves to the next entry.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			// Entries are kept in archive order under their names, with content decoded as UTF-8.
			entradas.put(e.getName(), new String(out.toByteArray(), "UTF-8"));
		}
		return entradas;
	}

	@Test
	public void downloadsTheStoredTransmissionsAndAnswersAsXmlZips() throws Exception {
		PeticionesServlet servlet = new PeticionesServlet();
		MockHttpServletRequest request = pedir(servlet, "op", "xmlTransmision", "idstransmision",
				id(0) + "###" + id(0) + "-1$$$" + id(10) + "###" + id(10) + "-1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals("application/zip", response.getContentType());
		Map<String, String> xml = zip(response.getContentAsByteArray());
		assertEquals(2, xml.size());
		// Entries are named request id, dash, transmission id, then .xml; here that is
		// id(10)-id(10)-1.xml.
		String transmision = xml.get(id(10) + "-" + id(10) + "-1.xml");
		assertTrue(transmision.startsWith("<TransmisionDatos"));
		assertTrue(transmision.contains("<IdTransmision>" + id(10) + "-1</IdTransmision>"));
		assertTrue(transmision.contains("<Documentacion>DOCB</Documentacion>"));

		servlet = new PeticionesServlet();
		request = pedir(servlet, "op", "xmlResponse", "idstransmision", id(1));
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		// An answer is fetched by request id alone and its entry is named after it.
		String respuesta = zip(response.getContentAsByteArray()).get(id(1) + ".xml");
		assertTrue(respuesta.startsWith("<Respuesta"));
		assertTrue(respuesta.contains("<CodigoEstado>0003</CodigoEstado>"));
	}

	@Test
	public void makesOneReceiptFromTheSessionAnswerAndAZipOfTwoFromTheHistory() throws Exception {
		PDFJustificanteMaker pdf = new PDFJustificanteMaker();
		MockHttpServletRequest request = pedir(pdf);
		// With no idstransmision, the receipt is made from the answer stored in the session under
		// respuesta.
		request.getSession().setAttribute("respuesta", respuestas.get(2));
		MockHttpServletResponse response = new MockHttpServletResponse();
		pdf.service(request, response);
		assertEquals("application/pdf", response.getContentType());
		// ISO-8859-1 maps each byte to one char, so the first five bytes compare exactly with the
		// PDF header.
		assertTrue(new String(response.getContentAsByteArray(), 0, 5, "ISO-8859-1").equals("%PDF-"));

		pdf = new PDFJustificanteMaker();
		request = pedir(pdf, "idstransmision", id(0) + "###" + id(0) + "-1$$$" + id(10) + "###" + id(10) + "-1");
		response = new MockHttpServletResponse();
		pdf.service(request, response);
		Map<String, String> pdfs = zip(response.getContentAsByteArray());
		assertEquals(2, pdfs.size());
		// Several transmissions give a zip of PDFs named like the XML entries. Only the ASCII
		// header is checked, and it survives the UTF-8 decoding done in zip.
		assertTrue(pdfs.get(id(0) + "-" + id(0) + "-1.pdf").startsWith("%PDF-"));
	}

	@Test
	public void anUnknownTransmissionHasNoReceipt() throws Exception {
		PDFJustificanteMaker pdf = new PDFJustificanteMaker();
		MockHttpServletRequest request = pedir(pdf, "idstransmision", "NOEXISTE###NOEXISTE-1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		pdf.service(request, response);
		// A transmission id with nothing stored sends the user to the error page instead of
		// producing a file.
		assertTrue(response.getForwardedUrl().startsWith("./error.jsp"));
	}
}
