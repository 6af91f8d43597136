package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Sinonimo;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.SinonimoDAO;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Lazily created holder for the DAOs used to look up synonyms per certificate. The DAOs are static
 * fields set by the constructor.
 */
public class SynonymConfig {

  private static SynonymConfig instance;
  private static CertificadoAutorizacionDAO daoCertificado;
  private static SinonimoDAO daoSinonimo;

  /**
   * Devuelve o crea la instancia y carga la configuracion.
   *
   * @param request Petición HTTP.
   * @return SynonymConfig la instancia.
   * @throws ScspException Capturo cualquier tipo de error y lanzo una
   *             ScspException.
   */
  public static synchronized SynonymConfig getInstance(HttpServletRequest request)
      throws ScspException {
    // Once built, later calls ignore the request. If creation fails, the error is wrapped as 0502
    // and instance stays null, so the next call tries again.
    if (instance != null) return instance;
    try {
      instance = new SynonymConfig(request);
    } catch (Exception e) {
      String[] msg = { "Error al cargar la configuracion." };
      throw ScspException.getScspException(e,
          "0502", msg);
    }
    return instance;
  }

  /**
   * Devuelve la instancia.
   *
   * @return SynonymConfig la instancia o null.
   */
  public static synchronized SynonymConfig getInstance() {
    // Returns null until the overload that takes a request has succeeded once.
    return instance;
  }

  /**
   * Obtiene los DAO de certificados y de sinonimos.
   *
   * @param request Petición HTTP.
   * @throws FileNotFoundException No puede ser leido.
   * @throws IOException Error de IO.
   */
  private SynonymConfig(HttpServletRequest request)
      throws FileNotFoundException, IOException {
    daoCertificado = (CertificadoAutorizacionDAO)getApplicationContextBean(
            "dbCertificadoAutorizacion");
    daoSinonimo = (SinonimoDAO)getApplicationContextBean(
            "dbSinonimo");
  }

  public String getSynonym(String certificado, String name)
      throws ScspException {
	  String valor = null;

	  try {
		    CertificadoAutorizacion certAut = daoCertificado.getByCod(certificado);
		    Sinonimo sinonimo = daoSinonimo.getByCertificado(certAut, name);
		    // A missing synonym for this certificate and name gives null, not an error. DAO errors
		    // are wrapped as ScspException 0502.
		    if (sinonimo == null) {
		      return null;
		    }
		    valor = sinonimo.getValor();
		  } catch (ScspException e) {
			String[] msg = { "Error al cargar la configuracion asociada a los sinonimos." };
		      throw ScspException.getScspException(e,
		          "0502", msg);
		  } 

    return valor;
  }
  
  /**
   * Se obtiene el objeto requerido de la aplicación
   *
   * @param name Nombre del objeto a obtener.
   * @return Objeto solicitado.
   */
  private static Object getApplicationContextBean(String name) {
      ApplicationContext appCtx = ContextLoader.getCurrentWebApplicationContext();

      // Falls back to the static context when no web application context is current.
      if (appCtx == null) {
          appCtx = StaticContextSupport.getContextInstance();
      }

      return appCtx.getBean(name);
  }


}
