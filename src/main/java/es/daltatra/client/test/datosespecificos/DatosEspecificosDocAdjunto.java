/*
 * Pulls a base64 attachment out of a stored response XML and streams it, decoded, to the HTTP
 * client. A per-certificate configuration record, read through a DAO bean from the Spring context,
 * supplies the XPath expression that locates the attachment element and the MIME type to send.
 * Callers share one static instance. getInstance must run first because it sets the static DAO,
 * and setXML must run before poseeAdjunto or descargarArchivo because lookups evaluate against the
 * document it stores. Errors go to the client as an escaped HTML fragment through mostrarError.
 */
package es.daltatra.client.test.datosespecificos;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.utils.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Obtiene de los datos especificos de una respuesta el documento adjunto,
 * incluido como texto en base64, y permite descargarlo.
 */
public class DatosEspecificosDocAdjunto {
	
	/**
	 * Document from the most recent setXML call; every XPath lookup runs against it, so all
	 * holders of the shared instance see whichever XML was set last.
	 */
	Document doc;
	private static DatosEspecificosDocAdjunto instance;
	private static final Log log = LogFactory.getLog(DatosEspecificosDocAdjunto.class);
	private XPath xpath;

	/**
	 * Prepended to every XML string so the parser decodes the bytes as ISO-8859-1, the same
	 * charset parse uses to encode them.
	 */
	private static String ENCODING ="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
	private static CertificadoAutorizacionDAO daoCertificado;
	
	/**
	 * Fetches the DAO bean on every call, not only the first, so the static DAO is set even when
	 * the instance already exists. A construction failure is wrapped as code "0502".
	 */
	public static DatosEspecificosDocAdjunto getInstance(HttpServletRequest request) throws ScspException {
		daoCertificado = (CertificadoAutorizacionDAO)getApplicationContextBean("dbCertificadoAutorizacion");

		if (instance != null) {
			return instance;
		}
		else {
			try {
				instance = new DatosEspecificosDocAdjunto(request);
				return instance;
			} catch (Exception e) {
				String[] msg = new String[] {
						"Error al cargar la configuracion asociada a la documentacion adjunta de repsuestas."
				};
				throw ScspException.getScspException(e, "0502", msg);
			}
		}
	}
	
	public DatosEspecificosDocAdjunto(HttpServletRequest request) throws FileNotFoundException, IOException {
		XPathFactory factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
	}
	
	/**
	 * The declaration is always prepended, so parse's null or empty check never fires from here. A
	 * null argument becomes the literal text "null" after the declaration and is rejected by the
	 * parser as error "0239".
	 */
	public void setXML(String xml) throws ScspException {
		this.doc=parse(ENCODING + xml);
	}
	
	/**
	 * Namespace awareness is needed because evaluateXPathAsElement resolves prefixed expressions
	 * through a namespace context. Any failure, whether from the encoding, the factory features or
	 * the parse itself, is rethrown as ScspException "0239".
	 */
	public Document parse(String xml) throws ScspException {
		if ((xml == null) || xml.equals("")) {
			return null;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("ISO-8859-1"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setNamespaceAware(true);
			// No se resuelven entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder parser = factory.newDocumentBuilder();

			return parser.parse(in);
		}
		catch (Exception e) {
			String[] msg = new String[] {
					"El valor de datos especificos no tiene una estructura XML correcta."
			};
			throw ScspException.getScspException(e, "0239", msg);
		}
	}
	
	/**
	 * Returns true only when the certificate has a configured XPath and that XPath matches exactly
	 * one element in the current document. A DAO error, a missing XPath, no match or several
	 * matches all give false.
	 */
	public boolean poseeAdjunto(String certificado,String version){
		CertificadoAutorizacion certificadoAut=null;
		String nodo = null;
		try{
			 certificadoAut = daoCertificado.getByCod(certificado);
		}catch(ScspException e){
			log.error(e);
			return false; 
		}
		
		nodo = certificadoAut.getXpathAdjunto();
		if(nodo==null){
			log.debug("El certificado no posee configuracion de posibles datos adjuntos a la respuesta");
			return false;
		}
		Element element = getNodoDocument(nodo, certificado, version);
		if(element!=null)
			return true;
		else
			return false;
	}
	/**
	 * Devuelve el elemento indicado por la expresion xpath
	 * @param nodo expresion xpath del nodo
	 * @return Elemento encontrado o null si no lo encuentra
	 */
	private Element getNodoDocument(String nodo, String certificado, String version){
		Element element=null;
		try {
			element = evaluateXPathAsElement(nodo,version);
		}
		catch (ScspException e) {
			// Any evaluation failure, including zero or several matches, is logged here and turned
			// into null. Callers read null as "no attachment".
			log.info("WARN:La respuesta obtenida del servicio " + certificado + " no posee documento adjunto.");
		}
		return element;
	}
	
	/**
	 * Closes the output stream after writing, so nothing more can be written to this response.
	 */
	public void mostrarError(HttpServletResponse response, String msg) throws IOException{
		ServletOutputStream outputStream = response.getOutputStream();
		
		outputStream.println("<div class=\"errorDescarga\" id=\"errorDescarga\">");
		outputStream.println("<h3>"+StringEscapeUtils.escapeHtml(msg)+"</h3>");
		outputStream.println("</div>");
		
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * The steps run in order: configuration lookup, element lookup, base64 decode, then content
	 * type and bytes. Any failure along the way, including no element being found, ends in
	 * mostrarError.
	 */
	public void descargarArchivo(String certificado,String version, HttpServletResponse response)throws IOException{
		
		try{
			CertificadoAutorizacion certificadoAut = daoCertificado.getByCod(certificado);
			Element nodo = getNodoDocument(certificadoAut.getXpathAdjunto(), certificado, version);
			
			String content = nodo.getTextContent();
			byte[] decodificado = null;
			
			ServletOutputStream outputStream = response.getOutputStream();

			try{
				// When the text is not valid base64, a specific error is shown and the method
				// returns before any content type is set.
				decodificado = Base64.decode(content.getBytes());
			}catch(Exception e){
				log.error("El archivo no estaba en el formato Base64");
				e.printStackTrace();
				mostrarError(response, "Error Descargando archivo. Este no se encontraba en base64");
				return;
			}
			// The MIME type is set only after a successful decode, so the error paths keep the
			// response's default type.
			response.setContentType(certificadoAut.getMimeTypeAdjunto());
			outputStream.write(decodificado);
			
			outputStream.flush();
			outputStream.close();
		
		}catch(Exception e){
			mostrarError(response, "Error Descargando archivo:" + e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * Version "V2", compared case-insensitively, selects the V2 namespace context, and any other
	 * value selects V3. The context is reset on the shared xpath on every call. Exactly one match
	 * is required: 0 or 2 matches fail a Validate check, and that exception, like a null version
	 * or a bad expression, is wrapped as "0502".
	 */
	protected Element evaluateXPathAsElement(String exp, String version) throws ScspException {
		try {
			if (version.compareToIgnoreCase("V2")==0) {
				this.xpath.setNamespaceContext(new NameSpaceContextV2());
			}
			else {
				this.xpath.setNamespaceContext(new NameSpaceContextV3());
			}
			XPathExpression expr = this.xpath.compile(exp);
			NodeList nodes = (NodeList) expr.evaluate(this.doc, XPathConstants.NODESET);

			Validate.isTrue(nodes.getLength() < 2, "Error: varios nodos de configuracion " + exp);
			Validate.isTrue(nodes.getLength() > 0, "Error: no se encuentra el nodo de configuracion " + exp);

			return (Element)nodes.item(0);
		}
		catch (Exception e) {
			String[] msg = new String[] {
					"Se produjo un error al evaluar la expresion de configuracion '" +
							exp + "'."
			};
			throw ScspException.getScspException(e, "0502", msg);
		}
	}
	
	/**
	 * Prefers the web application context and falls back to the static context when no web context
	 * is available.
	 */
	private static Object getApplicationContextBean (String beanName) {
	    ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
	    if (context == null){
	    	context = StaticContextSupport.getContextInstance();
	    }
	
	    return context.getBean(beanName);
	}
}
