/*
 * Returns the XML template for the certificate named by the request's "certificado" parameter. It
 * looks up that certificate's CertificadoAutorizacion, resolves the template path against the web
 * application root and reads the file as text. Any failure yields an empty string.
 */
package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatosEspecificosPruebas {

	private final static Log log = LogFactory
			.getLog(DatosEspecificosPruebas.class);

	public String getXmlDatosEspecificos(HttpServletRequest request) {
		try {
			String certificado = request.getParameter("certificado");
			// A missing parameter returns "" without touching the database.
			if (certificado == null) {
				log.debug("No se encuentra el certificado.");
				return "";
			}
			CertificadoAutorizacionDAO dao = (CertificadoAutorizacionDAO) StaticContextSupport
					.getContextInstance().getBean("dbCertificadoAutorizacion");
			// An unknown code gives a null ca; the exception that follows is caught below and ""
			// is returned.
			CertificadoAutorizacion ca = dao.getByCod(certificado);
			String realPath = request.getSession().getServletContext().getRealPath(ca.getXmlTemplate());
			
			File file = new File(realPath);
			if (file.exists()) {
				log.debug("Devolviendo fichero XML template: " + realPath);
				BufferedReader reader = new BufferedReader(new FileReader(
						realPath));
				StringBuffer sb = new StringBuffer();
				boolean cond = true;
				while (cond) {
					String tmp = reader.readLine();
					if (tmp == null) {
						cond = false;
					} else {
						// Each line, the last one included, gets "\n" appended, so a file without
						// a final newline gains one.
						sb.append(tmp + "\n");
					}
				}
				reader.close();

				return sb.toString();
			} else {
				log.debug("No se encuentra el fichero XML template " + realPath);
				return "";
			}

		} catch (Exception e) {
			log.debug("No se encuentran datos especeficos por defecto.");
			return "";
		}

	}
}
