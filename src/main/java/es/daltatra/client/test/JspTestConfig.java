/*
 * Gives the demo JSPs per-certificate settings read from the database: template path,
 * specific-data class, direct flag, description and the class names of the pre- and
 * postprocessors. A lazily created singleton looks up its DAOs in the Spring context once. Each
 * query resolves the certificate code through getCertificado, which throws ScspException when the
 * code is unknown.
 */
package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Postprocesador;
import es.daltatra.client.test.gestusers.Preprocesador;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ParametroConfiguracionDAO;
import es.daltatra.client.test.gestusers.db.PostprocesadorDAO;
import es.daltatra.client.test.gestusers.db.PreprocesadorDAO;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;

public class JspTestConfig {

    /**
     * Set by the first successful getInstance; later calls return it and ignore their request.
     */
    private static JspTestConfig instance;
    
    private static CertificadoAutorizacionDAO daoCertificado;
    
    private static PreprocesadorDAO daoPreprocesador;
    
    private static PostprocesadorDAO daoPostprocesador;
    
    private static ParametroConfiguracionDAO daoParam;

    /**
     * Synchronized, so concurrent first calls build a single instance. A failure leaves instance
     * null, so the next call tries again, and the error is wrapped in a ScspException with code
     * "0502".
     */
    public static synchronized JspTestConfig getInstance(HttpServletRequest request) throws ScspException {
        if (instance != null) {
            return instance;
        }
        try {
            instance = new JspTestConfig(request);
        } catch (Exception e) {
            String msg = "Error al cargar la configuracion asociada a las JSPs de demostracion";
            String[] args = {msg};
            throw ScspException.getScspException(e, "0502", args);
        }
        return instance;
    }

    /**
     * Fills the static DAO fields from beans of the shared application context. A missing bean
     * throws, and getInstance wraps the error.
     */
    private JspTestConfig(HttpServletRequest request) throws FileNotFoundException, IOException {
        
    	ApplicationContext ctx = StaticContextSupport.getContextInstance();
        daoCertificado = (CertificadoAutorizacionDAO) ctx.getBean("dbCertificadoAutorizacion");
        daoPreprocesador = (PreprocesadorDAO) ctx.getBean("dbPreprocesador");
        daoPostprocesador = (PostprocesadorDAO) ctx.getBean("dbPostprocesador");
        daoParam = (ParametroConfiguracionDAO) ctx.getBean("dbParamCL");
    }

    public String getPathXmlTemplate(String certificado) throws ScspException {
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	return certAut.getXmlTemplate();
    }

    private CertificadoAutorizacion getCertificado(String cert) throws ScspException {
    	CertificadoAutorizacion certAut = daoCertificado.getByCod(cert);
        if(certAut == null) {
        	String msg = "No se encontro el certificado " + cert + " en la base de datos.";
            String[] args = {msg};
            // Code "0234" carries a message that names the certificate not found.
            throw ScspException.getScspException("0234", args);
        }
        return certAut;
    }
    
    public String getClassDatosEspecificos(String certificado) throws ScspException {
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	return certAut.getClassDatosEspecificos();
    }
    
    public boolean isDirecto(String certificado) throws ScspException {
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	return certAut.getDirecto();
    }

    public List<String> getPreprocessorDatosEspecificos(String certificado) throws ScspException {
    	List<String> listaPreprocesadores = new ArrayList<>();
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	// Keeps the order in which the DAO returns the rows; if no rows are found, the result is
    	// an empty list.
    	List<Preprocesador> preprocesadores = daoPreprocesador.getByCertificado(certAut);
    	for(Preprocesador pre : preprocesadores) {
    		listaPreprocesadores.add(pre.getClazz());
    	}
    	return listaPreprocesadores;
    }
    
    public List<String> getPostprocessorDatosEspecificos(String certificado) throws ScspException {
    	List<String> listaPostprocesadores = new ArrayList<>();
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	List<Postprocesador> postprocesadores =  daoPostprocesador.getByCertificado(certAut);
    	for(Postprocesador pre : postprocesadores) {
    		listaPostprocesadores.add(pre.getClazz());
    	}
    	return listaPostprocesadores;
    }

    public int getMaxNumPeticionSincronas() {
    	try {
    		// Any failure, such as a missing MAX_PETICIONES_SINCRONA row or a non-numeric value,
    		// returns the default 10. A stored value of "25" returns 25.
    		return Integer.parseInt(daoParam.select("MAX_PETICIONES_SINCRONA").getValor());
    	} catch(Exception e) {
    		return 10;
    	}
    }

    public String getDescripcionServicio(String certificado) throws ScspException {
    	CertificadoAutorizacion certAut = getCertificado(certificado);
    	return certAut.getDescripcion();
    }
    
}
