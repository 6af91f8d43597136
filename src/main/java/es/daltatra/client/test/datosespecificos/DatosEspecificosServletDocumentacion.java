/*
 * Servlet that treats GET and POST the same way: it takes the response XML stored in the session
 * under "xmlResponse", loads it into the shared attachment helper, and streams the attachment
 * selected by the "certificado" and "version" request parameters.
 */
package es.daltatra.client.test.datosespecificos;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

@SuppressWarnings("serial")
public class DatosEspecificosServletDocumentacion extends HttpServlet {
	Document doc;
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		doPost(request, response);
	}
	
	/**
	 * Descarga el documento adjunto de la respuesta guardada en sesion
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String xml = (String) request.getSession().getAttribute("xmlResponse");
		

		// getInstance sets the certificate DAO the download reads, and the instance is shared.
		DatosEspecificosDocAdjunto getDoc = DatosEspecificosDocAdjunto.getInstance(request);
		 // When no XML is in the session, only the HTML error is written.
		 if(xml==null){
			 getDoc.mostrarError(response, "No encontrado en sesi\u00f3n el mensaje de respuesta");
			 return;
		 }
		 // Must come before descargarArchivo, because the download evaluates its XPath against the
		 // document set here.
		 getDoc.setXML(xml);
		 
		 // The parameters are passed on unchecked. A missing version makes the XPath step fail,
		 // and that ends in the helper's error output.
		 String certificado = request.getParameter("certificado");
		 String version = request.getParameter("version");
		 getDoc.descargarArchivo(certificado,version, response); 
	}

}
