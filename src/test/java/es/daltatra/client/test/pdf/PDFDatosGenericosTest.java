/*
 * Checks the PDF receipt that ClienteUnico builds for a synchronous request made through
 * TestContext, and that PDFUtilities.createImagen still returns an image when the file is missing.
 */
package es.daltatra.client.test.pdf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.ClienteUnico;
import es.daltatra.client.test.TestContext;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class PDFDatosGenericosTest {

	@Test
	public void theReceiptShowsTheWholePurposeOfAV2Request() throws Exception {
		TestContext.usuarioAutorizado("V0000001V", "PV2", "AEAT101");
		Respuesta respuesta = (Respuesta) TestContext.peticionSincrona("V0000001V", "AEAT101", "PV2", "12345678Z",
				"<DatosEspecificos xmlns=\"http://www.map.es/scsp/esquemas/datosespecificos\"><Consulta><Ejercicio>2015</Ejercicio></Consulta></DatosEspecificos>")
				.getAttribute("respuesta");
		TransmisionDatos td = respuesta.getTransmisiones().getTransmisionDatos().get(0);
		// The purpose in the generic data ends with a part after the #::# separator; the text of
		// page 1 of the receipt must include that part, Prueba.
		assertTrue(td.getDatosGenericos().getSolicitante().getFinalidad().endsWith("#::#Prueba"));

		byte[] pdf = ClienteUnico.getInstance().generaJustificanteTransmision(td, respuesta.getAtributos().getIdPeticion()).toByteArray();
		String texto = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		assertTrue(texto, texto.contains("Prueba"));
	}

	@Test
	public void aMissingImageGivesThePlaceholder() throws Exception {
		// The path names no existing file, yet a non-null image must come back.
		assertNotNull(PDFUtilities.createImagen("src/main/webapp/cliente-ligero/images/no-existe.png"));
	}
}
