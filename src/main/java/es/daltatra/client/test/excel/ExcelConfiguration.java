/*
 * Lazily created singleton that looks up, by certificate code, the Excel processor class names and
 * template names stored in the certificate authorization records. It holds one DAO fetched from
 * the Spring context at construction. Each getter queries that DAO by code, returns null when no
 * record exists, and rethrows lookup failures as RuntimeException.
 */
package es.daltatra.client.test.excel;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Clase singleton que accede a la información de "certificados_autorizacion" y obtiene unos parámetros de cada uno de ellos en función del certificado
 * a la hora de valorar los procesadores de Excel (alta de solicitudes y procesado de solicitudes).
 *
 */
public class ExcelConfiguration {
	
	/**
	 * Set by the first successful getInstance call and shared afterwards. The synchronized getter
	 * keeps two threads from creating it twice.
	 */
	private static ExcelConfiguration instance = null;
	private CertificadoAutorizacionDAO daoCertificado;
	
	/**
	 * A construction failure, such as the DAO bean being absent, is wrapped in RuntimeException.
	 * instance stays null in that case, so a later call tries again.
	 */
	public static synchronized ExcelConfiguration getInstance(HttpServletRequest request){
		if(instance!=null) return instance;
		else{
			try{
				instance = new ExcelConfiguration(request);
			}catch(Exception e){
				String msg = "Error al obtener el fichero de configuración de los procesadores de Excel para cada tipo de servicio.";
				throw new RuntimeException(msg, e);
			}
		}
		return instance;
	}
	
	private ExcelConfiguration(HttpServletRequest request) throws FileNotFoundException, IOException {
		daoCertificado = (CertificadoAutorizacionDAO)getApplicationContextBean("dbCertificadoAutorizacion");
	}
	
	/**
	 * Returns the request-side processor class name, or null when the certificate has no
	 * authorization record.
	 */
	public String getExcelProcessorClassname(String cif, String certificado) {
		CertificadoAutorizacion certAut = null;
		try {
			certAut = daoCertificado.getByCod(certificado);
			
			if (certAut == null) {
				return null;
			}
		} catch(ScspException e) {
			String msg = "Error al obtener el certificado :" + certificado + " buscando la configuracion de procesadores de archivos excel";
			throw new RuntimeException(msg, e);
		}

		return certAut.getClassExcelProcesador();
	}
	
	/**
	 * Same lookup as above, returning the request-side template name.
	 */
	public String getExcelTemplate(String cif, String certificado) {
		CertificadoAutorizacion certAut = null;
		try {
			certAut = daoCertificado.getByCod(certificado);
			
			if (certAut == null) {
				return null;
			}
		} catch(ScspException e) {
			String msg = "Error al obtener el certificado :" + certificado + " buscando la configuracion de plantillas de archivos excel";
			throw new RuntimeException(msg, e);
		}

		return certAut.getExcelTemplate();
	}
	
	/**
	 * Response-side counterpart of the lookup, returning the response processor class name.
	 */
	public String getExcelRespuestaProcessorClassname(String certificado) {
		CertificadoAutorizacion certAut = null;
		try {
			certAut = daoCertificado.getByCod(certificado);
			
			if (certAut == null) {
				return null;
				
			}
		} catch(ScspException e) {
			String msg = "Error al obtener el certificado :" + certificado + " buscando la configuracion de procesadores de archivos excel";
			throw new RuntimeException(msg, e);
		}

		return certAut.getClassExcelRespuestaProcesador();
	}
	
	public String getExcelRespuestaTemplate(String certificado) {

		CertificadoAutorizacion certAut = null;
		try {
			certAut = daoCertificado.getByCod(certificado);
			
			if (certAut == null) {
				return null;
				
			}
		} catch(ScspException e) {
			String msg = "Error al obtener el certificado :" + certificado + " buscando la configuracion de plantillas de archivos excel";
			throw new RuntimeException(msg, e);
		}
		
		return certAut.getExcelRespuestaTemplate();
	}
	
	
	/**
	 * Prefers the context bound to the running web application and falls back to the static
	 * context holder when no web application context is current.
	 */
	private Object getApplicationContextBean(String name) {
		ApplicationContext currentWebApplicationContext = ContextLoader.getCurrentWebApplicationContext();
		if (currentWebApplicationContext == null) {
			currentWebApplicationContext = StaticContextSupport.getContextInstance();
        }
        return currentWebApplicationContext.getBean(name);
	}
	
}
