package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.Version;
import es.daltatra.client.test.gestusers.db.ParametroConfiguracionDAO;
import es.daltatra.client.test.gestusers.db.VersionDAO;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.ParametroConfiguracion;
import es.daltatra.common.exceptions.ScspException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;

/**
 * Filtro encargado de cargar los datos comunes a todo el ámbito del solicitante
 * 
 * @see Filter
 *
 */
public final class NonAuthenticationFilter implements Filter {

    private static final Log log = LogFactory
            .getLog(NonAuthenticationFilter.class);

    private FilterConfig filterConfig = null;


    /**
     * Prepara el filtro para ser usado
     *
     * @param filterConfig Configuración del filtro
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * Elimina a referencia al objeto de configuración de este filtro
     */
    public void destroy() {
        this.filterConfig = null;
    }

    /**
     * Graba un registro de log por filtro ejecutado y se desvía el flujo hacia
     * el siguiente filtro de la cadena
     *
     * @param request the servlet request to process
     * @param response the servlet response to create
     * @param chain The filter chain we are part of
     * @exception IOException if an input/output error
     * @exception ServletException if a new error occurrs
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        log.debug("Entrando a región nosegura");
        // Common data is loaded before passing down the chain. If loading throws, the chain is not
        // called.
        this.cargaDatosRequirente(request);
        request.setAttribute("nonSecure", "true");
        chain.doFilter(request, response);

    }
    
    
    /**
     * Carga los datos comunes a todo el solicitante y están cargados en base de
     * datos
     *
     * @param request HttpServletRequest
     * @throws ScspException Se ha detectado un error
     */
    private void cargaDatosRequirente(ServletRequest request)
            throws ScspException {

        // Beans are looked up on every request from the current web application context.
        ParametroConfiguracionDAO dao = (ParametroConfiguracionDAO)ContextLoader
        .getCurrentWebApplicationContext().getBean("dbParamCL");
        ParametroConfiguracionDao daoParamSCSP = (ParametroConfiguracionDao)ContextLoader
        .getCurrentWebApplicationContext().getBean("parametroConfiguracionDao");

        // A missing "nombre.solicitante" parameter gives an empty name rather than null.
        ParametroConfiguracion nombreSolicitanteParam = daoParamSCSP.select("nombre.solicitante");
        String name = nombreSolicitanteParam == null ? "" : nombreSolicitanteParam.getValor();
        
        ((HttpServletRequest) request).getSession().setAttribute("nombre.solicitante",name);

        // The logo comes from a different DAO ("dbParamCL") than the applicant name. If the
        // parameter or its value is absent, "logo.jpg" is used.
        es.daltatra.client.test.gestusers.ParametroConfiguracion logoParam = dao
        .select("imagen.logo");
        String logo = logoParam == null ? null : logoParam.getValor();
        if (logo == null)
            logo = "logo.jpg";
        ((HttpServletRequest) request).getSession().setAttribute(
                "imagen.logo", logo);

        VersionDAO versionDao = (VersionDAO) ContextLoader
                .getCurrentWebApplicationContext().getBean("dbVersion");

        Version version = versionDao.selectVersionActual();
        String versionado = "";
        if (version != null) {
            versionado = version.getVersion();
        }

        // Stored on the request, not the session. With no current version this is just "v"; a
        // version "1.2" gives "v1.2".
        request.setAttribute("versionCL", "v" + versionado);

    }
}
