/*
 * Validates an X509 certificate through the @firma web service while the object is built, and
 * keeps both the raw XML response and the CIF read from it. The constructor resolves a Spring
 * ApplicationContext, preferring the current web application context and falling back to
 * StaticContextSupport. It takes the "afirmaValidator" bean, calls validarCertificado, and passes
 * the returned DOM Document to extractCifFromAfirmaResponse. The public extract methods all scan
 * that response's Campo elements through extractKeyValueFromAfirmaResponse, so they can be called
 * again on getAfirmaRawResponse() to read other fields. Every failure in the constructor surfaces
 * as an ScspException with code "0502".
 */
package es.daltatra.client.test.security;

import es.daltatra.common.afirma.AFirmaCertificateValidator;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CertificadoX509V3ArrobaFirma {

	private static final Log log = LogFactory
			.getLog(CertificadoX509V3ArrobaFirma.class);
	/**
	 * Keys of the response fields that hold the CIF. Matching ignores case, so an idCampo of
	 * "nif-cif" in the XML also matches.
	 */
	private static final String cifKeyMain = "NIF-CIF";
	private static final String cifKeyResponsable = "NIFResponsable";

	private String cif;
	private Document afirmaRawResponse;

	/**
	 * CertificadoX509V3ArrobaFirma constructor.
	 * <p>
	 * When the constructor is invoked, the <code>cif</code> field is retrieved
	 * using the @firma webservice.
	 * 
	 * @param certificado
	 *            X509 certificate recovered from the client request.
	 * @throws ScspException
	 *             if the Spring context, the @firma bean or the CIF cannot be
	 *             obtained.
	 */
	public CertificadoX509V3ArrobaFirma(X509Certificate certificado) throws ScspException {

		log.debug("Instanciando certificado @firma.");

		AFirmaCertificateValidator afirmaCertificateValidator = null;

		log.debug("Obteniendo cliente de los servicios de @firma del contexto del mensaje.");
		ApplicationContext ctx = null;

		try {
			ctx = ContextLoader.getCurrentWebApplicationContext();
			if (null == ctx) {
				//when no web context, getContextInstance
				ctx = StaticContextSupport.getContextInstance();
			}
			// The RuntimeException thrown here is caught by the catch below. A missing context
			// therefore also ends as an ScspException with code 0502 and the Spanish message, not
			// as a raw RuntimeException.
			if (null == ctx) {
				throw new RuntimeException(
						"No se puede recuperar el contexto de Spring.");
			}
		} catch (Exception e) {
			String msg = "No se ha podido obtener el ApplicationContext para recuperar el cliente de @firma.";
			throw ScspException.getScspException(e, "0502",new String[] {msg});
		}

		try {
			afirmaCertificateValidator = (AFirmaCertificateValidator) ctx
					.getBean("afirmaValidator");
			// A bean that resolves to null is rejected here. Both this path and an exception from
			// getBean are wrapped in the same ScspException.
			if (null == afirmaCertificateValidator) {
				throw new RuntimeException(
						"No se encuentra el bean del cliente de @firma.");
			}
		} catch (Exception e) {

			String msg = "No se ha podido recuperar el bean del cliente de @firma.";
			throw ScspException.getScspException(e, "0502",new String[] {msg});
		}

		log.debug("Recuperado el bean del cliente de los servicios web de @firma. Invocando el servicio.");
		// Llamada al servicio web.
		try {
			afirmaRawResponse = afirmaCertificateValidator
					.validarCertificado(certificado);
			log.debug("Obtenida respuesta de validacion de @firma.");
			
			cif = extractCifFromAfirmaResponse(afirmaRawResponse);			
		} catch (Exception e) {

			String msg = "Error al obtener el CIF utilizando la conexion con los servicios web de @firma. ";
			// The cause's message is appended so the ScspException text tells which step failed,
			// for example the missing-CIF RuntimeException from extractCifFromAfirmaResponse.
			msg = msg + e.getMessage();
			throw ScspException.getScspException(e, "0502",new String[] {msg});
		}
	}

	/**
	 * Tries NIFResponsable first and falls back to NIF-CIF, so a response carrying both yields the
	 * NIFResponsable value. With neither field present a RuntimeException is thrown, which the
	 * constructor wraps in an ScspException.
	 */
	public String extractCifFromAfirmaResponse(Document afirmaRawResponse)
			throws TransformerConfigurationException, TransformerException,
			ScspException {
		String result = extractKeyValueFromAfirmaResponse(cifKeyResponsable,
				afirmaRawResponse);
		if (result != null)
			return result;
		result = extractKeyValueFromAfirmaResponse(cifKeyMain, afirmaRawResponse);
		if (result != null)
			return result;
		throw new RuntimeException(
				"Error al obtener el CIF. No se encuentra el campo con clave "
						+ cifKeyMain + " de la respuesta de @firma.");
	}

	/**
	 * Reads the NombreApellidosResponsable field from a response such as getAfirmaRawResponse(). A
	 * missing field throws RuntimeException instead of returning null.
	 */
	public String extractNombreCompleto(Document afirmaRawResponse)
			throws TransformerConfigurationException, TransformerException,
			ScspException {

		String idcampo = "NombreApellidosResponsable";
		String result = extractKeyValueFromAfirmaResponse(idcampo,
				afirmaRawResponse);
		if (result != null)
			return result;
		throw new RuntimeException(
				"Error al obtener el nombre completo del responsable de la respuesta de @firma.");
	}

	/**
	 * Metodo para obtener información de la respuesta XML de @firma. Si no encuentra la clave devuelve null
	 * 
	 * @param clave
	 *            idCampo buscado, sin distinguir mayusculas.
	 * @return el valorCampo asociado, o null si no se encuentra.
	 * @throws ScspException
	 *             si falla el procesado de la respuesta.
	 */

	public String extractKeyValueFromAfirmaResponse(String clave,
			Document afirmaRawResponse) throws TransformerConfigurationException,
			TransformerException, ScspException {

		try {
			NodeList nodeList = afirmaRawResponse.getElementsByTagName("Campo");

			// getElementsByTagName searches all depths. The first matching Campo in document order
			// wins, and later duplicates are never read.
			for (int i = 0; i < nodeList.getLength(); i++) {
				// If a Campo lacks idCampo or valorCampo, item(0) is null and the calls below
				// throw. The inner catch skips only that Campo, and the scan continues with the
				// next one.
				try {
					Element campo = (Element) nodeList.item(i);
					Element idCampo = (Element) campo.getElementsByTagName(
							"idCampo").item(0);
					Element valorCampo = (Element) campo.getElementsByTagName(
							"valorCampo").item(0);

					// Example: clave "NIFResponsable" matches idCampo text "nifresponsable". The
					// text is compared as is, so surrounding whitespace in the XML prevents a
					// match.
					if (clave.equalsIgnoreCase(idCampo.getTextContent())) {
						return valorCampo.getTextContent();
					}
				} catch (Exception e) {
					// Silently ignored because we can't know before if the
					// element is the one we are looking for.
				}
			}
			return null;
		} catch (Exception e) {
			// Logs the received message when an error occurs during process.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			Source source = new DOMSource(afirmaRawResponse);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			Result result = new StreamResult(all);

			log.error("--------------- mensaje error al procesar la respuesta de @firma --------------");
			transformer = tf.newTransformer();
			transformer.transform(source, result);
			// The serialized bytes are turned back into text with the platform default charset.
			log.error(new String(all.toByteArray()));
			log.error("\n--------------- /mensaje error al procesar la respuesta de @firma -------------");

			String msg = "Error al procesar la respuesta de @firma";
			throw ScspException.getScspException(e, "0502", new String[] {msg});
		}
	}

	/**
	 * Holds the value picked by extractCifFromAfirmaResponse during construction. It is non-null
	 * once the constructor has returned.
	 */
	public String getCIF() {
		return cif;
	}

	public Document getAfirmaRawResponse() {
		return afirmaRawResponse;
	}

	/**
	 * Always throws RuntimeException; no issuer DN is kept by this class.
	 */
	public String getIssuerDN() {
		throw new RuntimeException("Metodo no soportado");
	}

	/**
	 * Always throws RuntimeException; the key is not stored.
	 */
	public void setClavePrivada(PrivateKey clave) {
		throw new RuntimeException("Metodo no soportado");
	}
}
