/*
 * Tests of the spreadsheet entry mode and of writing answers to spreadsheets. hoja fills a shipped
 * request template with rows given as pipe-separated strings. subida wraps the workbook and form
 * fields in a hand-built multipart POST, and sincrona runs the synchronous processor and returns
 * its answer. Other tests call the excel adapters directly on sheets and rows, or drive
 * ExcelServletWriter with an answer in the session and read its output back with POI. Refusals are
 * checked by ScspException code and message.
 */
package es.daltatra.client.test.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.client.test.JspTestProcessorAsync;
import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.exceptions.ScspException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExcelTest {

	private static final String NIF = "X0000001X";
	/**
	 * The templates live in the webapp source tree and are read relative to the working directory.
	 */
	private static final String PLANTILLAS = "src/main/webapp/cliente-ligero/excel/";
	/**
	 * One request row of eleven cells. The holder's document fills cell 6, cell 9 is empty, and
	 * cell 10 is E followed by the number, so formatting with 3 gives E3.
	 */
	private static final String FILA = "Control|Si|PX|Procedimiento PX|Unidad|NIF|%s|Ana|Ruiz||E%s";

	@BeforeClass
	public static void usuario() {
		// Authorises the user for procedure PX with every certificate these tests send.
		TestContext.usuarioAutorizado(NIF, "PX", "SVDTUWS01", "VDRSFWS02", "AEAT101", "Q2827003ATGSS001", "AEATIR01");
	}

	/** The template with the rows (cells separated by |) from the fourth row on. */
	private static byte[] hoja(String plantilla, String... filas) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(PLANTILLAS + "peticion/" + plantilla));
		Sheet sheet = wb.getSheet("PETICIONES");
		for (int i = 0; i < filas.length; i++) {
			Row row = sheet.createRow(3 + i);
			// The limit -1 keeps trailing empty strings, so each piece stays in its column. Empty
			// pieces get no cell at all: a||b creates cells 0 and 2 only.
			String[] celdas = filas[i].split("\\|", -1);
			for (int c = 0; c < celdas.length; c++) {
				if (celdas[c].length() > 0) {
					row.createCell(c).setCellValue(celdas[c]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** The request page's multipart form in excel mode, with the spreadsheet. */
	private static MockHttpServletRequest subida(String certificado, byte[] xls, String... campos) throws Exception {
		// Each name and value pair becomes a form-data part, the common ones first and then the
		// extra ones. The workbook follows as file part ficheroExcel, and the closing boundary
		// ends with two dashes.
		String limite = "----limite";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] comunes = { "certificado", certificado, "cif", "Q2826004J", "modoEntrada", "excel", "consentimiento", "Si",
				"codigoProcedimiento", "PX" };
		for (String[] lista : new String[][] { comunes, campos }) {
			for (int i = 0; i < lista.length; i += 2) {
				body.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + lista[i] + "\"\r\n\r\n" + lista[i + 1] + "\r\n").getBytes("UTF-8"));
			}
		}
		body.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"ficheroExcel\"; filename=\"p.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
		body.write(xls);
		body.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "POST", "/cliente-ligero/respuestaSincrona.jsp");
		request.setContentType("multipart/form-data; boundary=" + limite);
		request.setContent(body.toByteArray());
		// The authorised user goes in the session, as in TestContext.formulario.
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif(NIF));
		return request;
	}

	private static Respuesta sincrona(MockHttpServletRequest request) {
		TestContext.sincrono().procesar(request, new MockHttpServletResponse());
		return (Respuesta) request.getAttribute("respuesta");
	}

	@Test
	public void threeRowsOfTheCommonTemplateAreThreeTransmissions() throws Exception {
		// The second document has only eight characters; the answer shows it left-padded with a
		// zero to nine.
		Respuesta respuesta = sincrona(subida("SVDTUWS01", hoja("comun.xls", String.format(FILA, "11111111H", 1),
				String.format(FILA, "2222222J", 2), String.format(FILA, "33333333P", 3))));
		assertEquals(3, respuesta.getTransmisiones().getTransmisionDatos().size());
		assertEquals("02222222J", respuesta.getTransmisiones().getTransmisionDatos().get(1).getDatosGenericos().getTitular().getDocumentacion());
		// The expediente of each row becomes the idExpediente of its transmission.
		assertEquals("E3", respuesta.getTransmisiones().getTransmisionDatos().get(2).getDatosGenericos().getSolicitante().getIdExpediente());
	}

	@Test
	public void threeRowsOfTheResidenceTemplateAreSentAsynchronously() throws Exception {
		// Six more cells are appended after the expediente, from index 11, and the date sits in
		// cell 14.
		String residencia = "|S|Madrid|Madrid|19800101|Madrid|Madrid";
		MockHttpServletRequest request = subida("VDRSFWS02", hoja("VDRSFWS02.xls", String.format(FILA, "11111111H", 1) + residencia,
				String.format(FILA, "22222222J", 2) + residencia, String.format(FILA, "33333333P", 3) + residencia));
		new JspTestProcessorAsync((EmisorCertificadoDao) TestContext.bean("emisorCertificadoDao"),
				(ServiceManager) TestContext.bean("serviceManager"), (ParametroConfiguracionDao) TestContext.bean("parametroConfiguracionDao"))
				.procesar(request, new MockHttpServletResponse());
		ConfirmacionPeticion confirmacion = (ConfirmacionPeticion) request.getAttribute("confirmacion");
		// The confirmation counts three elements, and the request attribute parameterRequestMap
		// holds the date from the rows.
		assertEquals("3", confirmacion.getAtributos().getNumElementos());
		assertEquals("19800101", ((java.util.Map<?, ?>) request.getAttribute("parameterRequestMap")).get("fechaNacimiento"));
	}

	@Test
	public void aRowWithMissingFieldsIsRefusedNamingThemAll() throws Exception {
		try {
			// The row leaves the procedure name, the document and the holder's names empty. The
			// message must name every missing field, not just the first.
			sincrona(subida("AEAT101", hoja("comun.xls", "Control|Si|PX||Unidad|NIF||||||E1"), "finalidad", "Control"));
			fail();
		} catch (ScspException e) {
			assertEquals("0502", e.getScspCode());
			assertTrue(e.getMessage(), e.getMessage().contains("Documentacion"));
			assertTrue(e.getMessage(), e.getMessage().contains("Datos Usuario (Nombre y apellidos)"));
			assertTrue(e.getMessage(), e.getMessage().contains("Nombre de Procedimiento"));
		}
	}

	@Test
	public void moreRowsThanASynchronousRequestTakesAreRefused() throws Exception {
		// Six rows, each with its own document and expediente number taken from i, must be refused
		// with 0225, while three rows pass in the first test.
		String[] filas = new String[6];
		for (int i = 0; i < filas.length; i++) {
			filas[i] = String.format(FILA, "1111111" + i + "H", i);
		}
		try {
			sincrona(subida("SVDTUWS01", hoja("comun.xls", filas)));
			fail();
		} catch (ScspException e) {
			assertEquals("0225", e.getScspCode());
		}
	}

	@Test
	public void theTwoRowHeadersOfTheCadastralTemplatesValidate() throws Exception {
		Sheet titularidad = new HSSFWorkbook(new FileInputStream(PLANTILLAS + "peticion/SVDCTITWS01.xls")).getSheet("PETICIONES");
		assertTrue(new ExcelAdapterTitularidadCatastral().validateTemplate(titularidad));
		Sheet bienes = new HSSFWorkbook(new FileInputStream(PLANTILLAS + "peticion/SVDCBIWS01.xls")).getSheet("PETICIONES");
		// Removes cell 10 of the second header row of the property template; the test expects
		// validation still to pass without it.
		bienes.getRow(1).removeCell(bienes.getRow(1).getCell(10));
		assertTrue(new ExcelAdapterBienesInmuebles().validateTemplate(bienes));
	}

	@Test
	public void aBlankOrNumericDateOrYearCellIsRefusedWithCode0502() throws Exception {
		// An empty row, which each of the three adapters must refuse with 0502 when reading its
		// custom values.
		Row fila = new HSSFWorkbook().createSheet().createRow(3);
		ExcelBasicAdapter[] adaptadores = { new ExcelAdapterImportesPeriodos(), new ExcelAdapterTGSS(), new ExcelAdapterRenta() };
		for (ExcelBasicAdapter adaptador : adaptadores) {
			try {
				adaptador.addCustomValues(new java.util.HashMap<String, String>(), fila);
				fail();
			} catch (ScspException e) {
				assertEquals("0502", e.getScspCode());
			}
		}
		// A text period in cell 11 and a number in cell 12; the message must mention the format.
		fila.createCell(11).setCellValue("01/2020");
		fila.createCell(12).setCellValue(122020);
		try {
			new ExcelAdapterImportesPeriodos().addCustomValues(new java.util.HashMap<String, String>(), fila);
			fail();
		} catch (ScspException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("formato"));
		}
	}

	@Test
	public void anEmptyBoxListGoesToTheErrorPageWithoutAWorkbook() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/excel");
		request.addParameter("action", "dr");
		// A box list with only separators and no box number.
		request.addParameter("casillas", "$$$");
		request.getSession().setAttribute("respuesta", TestContext.peticionSincrona(NIF, "AEATIR01", "PX", "55555555K", null).getAttribute("respuesta"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExcelServletWriter().service(request, response);
		// The writer forwards to the error page and writes no workbook bytes.
		assertTrue(response.getForwardedUrl().startsWith("./error.jsp"));
		assertEquals(0, response.getContentAsByteArray().length);
	}

	/**
	 * Runs the writer's dr action with the answer in session attribute respuesta plus any extra
	 * name and value pairs, then reads sheet PETICIONES of the workbook it writes.
	 */
	private static Sheet respuestaExcel(Respuesta respuesta, String... campos) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/excel");
		request.addParameter("action", "dr");
		for (int i = 0; i < campos.length; i += 2) {
			request.addParameter(campos[i], campos[i + 1]);
		}
		request.getSession().setAttribute("respuesta", respuesta);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExcelServletWriter().service(request, response);
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("PETICIONES");
	}

	/**
	 * Reads any cell as text through Cell.toString; a missing row or cell throws
	 * NullPointerException.
	 */
	private static String celda(Sheet sheet, int fila, int columna) {
		return sheet.getRow(fila).getCell(columna).toString();
	}

	@Test
	public void theSocialSecurityAnswerIsWrittenCellByCell() throws Exception {
		Respuesta respuesta = (Respuesta) TestContext.peticionSincrona(NIF, "Q2827003ATGSS001", "PX", "44444444A",
				"<DatosEspecificos xmlns=\"urn:tgss\"><Codigo>0</Codigo><Resultado>POSITIVO</Resultado><Descripcion>Al corriente</Descripcion></DatosEspecificos>")
				.getAttribute("respuesta");
		Sheet sheet = respuestaExcel(respuesta);
		// The first answer row is index 4. Its columns hold the transmission id, document, code,
		// result, description and procedure.
		assertEquals(respuesta.getAtributos().getIdPeticion() + "-1", celda(sheet, 4, 1));
		assertEquals("44444444A", celda(sheet, 4, 7));
		assertEquals("0", celda(sheet, 4, 8));
		assertEquals("POSITIVO", celda(sheet, 4, 9));
		assertEquals("Al corriente", celda(sheet, 4, 10));
		assertEquals("PX", celda(sheet, 4, 14));

		MockHttpServletRequest form = TestContext.formulario(NIF, "Q2827003ATGSS001", "PX", "44444444A", null);
		// A purpose sent with the separator #::# must still put the transmission id in the sheet.
		form.setParameter("finalidad", "Control#::#Anual");
		TestContext.sincrono().procesar(form, new MockHttpServletResponse());
		respuesta = (Respuesta) form.getAttribute("respuesta");
		assertEquals(respuesta.getAtributos().getIdPeticion() + "-1", celda(respuestaExcel(respuesta), 4, 1));
	}

	@Test
	public void theIncomeTaxAnswerKeepsTheChosenBoxesWithTheirDecimals() throws Exception {
		// Box 1 is negative, with integer part 00012 and decimals 05; box 12 is 300 with decimals
		// 50. Only box 1 is asked for.
		String datos = "<DatosEspecificos xmlns=\"urn:aeat\"><Respuesta><CodRet>1000</CodRet><TipoRespuesta>IR</TipoRespuesta><CabeceraRenta><NifSolicitante>55555555K</NifSolicitante></CabeceraRenta>"
				+ "<irpf><DatosEconomicos><DECasilla>1</DECasilla><DESigno>-</DESigno><DEEnteros>00012</DEEnteros><DEDecimales>05</DEDecimales></DatosEconomicos>"
				+ "<DatosEconomicos><DECasilla>12</DECasilla><DESigno></DESigno><DEEnteros>300</DEEnteros><DEDecimales>50</DEDecimales></DatosEconomicos></irpf>"
				+ "</Respuesta></DatosEspecificos>";
		Respuesta respuesta = (Respuesta) TestContext.peticionSincrona(NIF, "AEATIR01", "PX", "55555555K", datos).getAttribute("respuesta");
		// casillas names box 1, and anio gives a year.
		Sheet sheet = respuestaExcel(respuesta, "casillas", "1", "anio", "2015");
		assertEquals("1000", celda(sheet, 4, 8));
		assertEquals("55555555K", celda(sheet, 4, 12));
		assertEquals("1", celda(sheet, 4, 22));
		String texto = "";
		for (Row row : sheet) {
			for (org.apache.poi.ss.usermodel.Cell c : row) {
				texto += c.toString() + "|";
			}
		}
		// Box 1 is written as -12.05 next to its label, built from the sign, the integer part
		// without leading zeros and the decimals. Box 12 was not asked for and must not appear as
		// 300.5.
		assertTrue(texto, texto.contains("Rendimientos del trabajo|-12.05|"));
		assertTrue(texto, !texto.contains("300.5"));
	}

	@Test
	public void theTemplateOfAServiceAndTheGeneralWorkbookAreDownloaded() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/excel");
		// The template action with a certificate gives that service's template file byte for byte.
		request.addParameter("action", "template");
		request.addParameter("certificado", "VDRSFWS02");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExcelServletWriter().service(request, response);
		assertArrayEquals(Files.readAllBytes(new File(PLANTILLAS + "peticion/VDRSFWS02.xls").toPath()), response.getContentAsByteArray());

		response = new MockHttpServletResponse();
		// With no action, the writer gives a general workbook whose second row holds the column
		// headers.
		new ExcelServletWriter().service(new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/excel"), response);
		Row cabecera = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("PETICIONES").getRow(1);
		assertEquals("DOCUMENTACION", cabecera.getCell(2).toString());
		assertEquals("NOMBRE", cabecera.getCell(3).toString());
		assertEquals("APELLIDO2", cabecera.getCell(5).toString());
	}
}
