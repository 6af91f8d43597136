/*
 * Guards HTTP requests with TLS client certificates. For each request it first loads the requester
 * name and logo into the session, then lets /css/, /images/ and /js/ paths through, and forwards
 * requests that lack a certificate to an error JSP. On the first protected request of a session it
 * sends the leaf certificate to @firma through getCertificateInfo, caches the returned subject
 * name and CIF in the session, and checks the CIF against the user table with verificaAccesoUser.
 * Later requests reuse the cached values but still recheck the user, so a blocked or deregistered
 * user is refused on their next request.
 */
package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.ParametroConfiguracionDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.test.security.CertificadoX509V3ArrobaFirma;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.ParametroConfiguracion;
import es.daltatra.common.exceptions.ScspException;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;

public final class AuthenticationFilter implements Filter {

    private static final Log log = LogFactory.getLog(AuthenticationFilter.class);

    /**
     * Key used to store X509 Subject in the Session
     */
    public static final String KEY_X509_SUBJECT = "X509_SUBJECT";

    /**
     * Key used to store User CIF in the Session
     */
    public static final String KEY_X509_CIF = "X509_CIF";
    
    private FilterConfig filterConfig = null;

    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug("Iniciando filtro de autenticacion basado en certificados de cliente.");
        this.filterConfig = filterConfig;
    }

    public void destroy() {
        this.filterConfig = null;
    }

    /**
     * Matches static resources by substring anywhere in the path, after making the path start with
     * "/". For example, "css/site.css" becomes "/css/site.css" and passes, and "/app/js/x.js"
     * passes too. A null path returns false, so it goes through the certificate checks.
     */
    private boolean nonSecureContent(String url) {
        if (url == null) {
            return false;
        }
        String path = url.startsWith("/") ? url : "/" + url;
        if (path.contains("/css/") || path.contains("/images/") || path.contains("/js/")) {
            return true;
        }
        return false;
    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = null;
        // Only HTTP requests are checked; any other request goes straight down the chain.
        if (request instanceof HttpServletRequest) {
            httpRequest = (HttpServletRequest) request;
            
            // Runs before the static-content test, so every HTTP request, stylesheets and images
            // included, reads both parameters and writes them into the session, creating a session
            // if there is none.
            cargaDatosRequirente(request);

            if (nonSecureContent(httpRequest.getServletPath())) {
                chain.doFilter(request, response);
                return;
            }

            String jspRequired = "requiredClientCertificate.jsp";
            String jspUnauthorized = "userClientNotAuthorized.jsp";
            String jspAfirmaRequired = "afirmaErrorConfiguracion.jsp";

            log.debug("Check authentication [" + httpRequest.getRequestURI() + "].");

            X509Certificate[] certificateChain = null;
            // Servlet containers put the client certificate chain under this standard attribute
            // when TLS client authentication took place. A value of any other type is ignored and
            // treated as no certificate.
            Object certificateChainAtt = httpRequest.getAttribute("javax.servlet.request.X509Certificate");

            if (certificateChainAtt != null) {
                if (certificateChainAtt instanceof X509Certificate[]) {
                    certificateChain = (X509Certificate[]) certificateChainAtt;
                }
            }

            // A missing or empty chain forwards to the page that asks for a client certificate,
            // and the chain is not called.
            if ((certificateChain == null) || (certificateChain.length == 0)) {
                log.warn("La peticion HTTP carece de certificado de cliente. Redireccionando a pagina de error.");
                RequestDispatcher dispatcher = request.getRequestDispatcher(jspRequired);
                dispatcher.forward(request, response);
                return;
            } else {
                log.debug("Obtenido certificado de cliente " + certificateChain[0].getSubjectDN());
            }

            // The session is created here if absent, because the cached attributes below and
            // verificaAccesoUser both need one.
            HttpSession session = httpRequest.getSession(true);

            //If there is a X509 subject and CIF saved in the session, the process of 
            //search and get the associated X509 subject is not executed.
            String x509Subject = (String) session.getAttribute(KEY_X509_SUBJECT);
            String x509Cif = (String) session.getAttribute(KEY_X509_CIF);

            // If either attribute is missing, the session has not been through @firma yet, so the
            // lookup runs. With both present, the remote call is skipped.
            if ((x509Subject == null) || (x509Cif == null)) {

                Map<String, String> afirmaInfo = null;

                try {
                    // Only the first certificate of the chain is checked. Any exception forwards
                    // to the @firma configuration error page and stops the chain.
                    afirmaInfo = getCertificateInfo(certificateChain[0]);
                } catch (Exception e) {
                    log.error("Error en la comunicación con @firma: " + e.getMessage());
                    String msg = "Error durante el proceso de verificacion de los datos del certificado contra @firma: "
                            + e.getMessage();
                    if (e instanceof ScspException) {
                        // Error code "0380" extends the message with a hint to check the @firma
                        // bean configuration.
                        if (((ScspException) e).getScspCode().equals("0380")) {
                            msg += ". Verifique la configuracion de @Firma, el bean no ha sido encontrado";
                        }
                    }
                    String[] args = {msg};
                    RequestDispatcher dispatcher = request.getRequestDispatcher(jspAfirmaRequired);
                    dispatcher.forward(request, response);
                    return;
                }

                // These keys match the ones written by getCertificateInfo.
                x509Subject = afirmaInfo.get("nombre");
                x509Cif = afirmaInfo.get("cif");

                /*
                 * Store the X509 subject info in the session in order to avoid
                 * evaluating the certificate and looking for the CIF.
                 */
                log.debug("Creando session http para acceder al recurso.");
                // Subject and CIF are stored before the user check, so a refused user still gets
                // them cached. Their next request takes the else branch and is refused again by
                // the final check.
                session.setAttribute(KEY_X509_SUBJECT, x509Subject);
                session.setAttribute(KEY_X509_CIF, x509Cif);
                
                // On success the user is stored in the session and control falls through to the
                // final check, so the first request looks the user up twice.
                if(!verificaAccesoUser(x509Cif, request)) {
                    log.error("INTENTO DE ACCESO DE USUARIO NO PERMITIDO");
                    RequestDispatcher dispatcher = request.getRequestDispatcher(jspUnauthorized);
                    dispatcher.forward(request, response);
                    return;
                }
            } else {
                // Session already authenticated but without a user: send to the client selection
                Usuario usuario = (Usuario) session.getAttribute("USUARIO");
                // A session with a cached subject and CIF but no USUARIO is forwarded to
                // "clientes" instead of the requested resource, once the user is checked again;
                // a refused user falls through to the check below.
                if (usuario == null && verificaAccesoUser(x509Cif, request)) {
                    RequestDispatcher dispatcher = request.getRequestDispatcher("clientes");
                    dispatcher.forward(request, response);
                    return;
                }
                log.debug("Accediendo al recurso a traves de una session autorizada [" + x509Subject + "]");
            }
            // This check runs on every protected request, cached session or not, so a user who is
            // blocked or given a fechaBaja after login is refused on the next request. A refusal
            // leaves any existing USUARIO attribute in the session.
            if(!verificaAccesoUser(x509Cif, request)) {
                log.error("INTENTO DE ACCESO DE USUARIO NO PERMITIDO");
                RequestDispatcher dispatcher = request.getRequestDispatcher(jspUnauthorized);
                dispatcher.forward(request, response);
            } else {
                /*
                 * Forward request to final JSP
                 */
                chain.doFilter(request, response);
            }
            
        } else {
            /*
             * Forward request to final JSP
             */
            chain.doFilter(request, response);
        }

    }

    /**
     * Publishes two display values into the session. "nombre.solicitante" comes from the SCSP
     * parameter table and is empty when the row is missing. "imagen.logo" comes from the client's
     * own parameter table.
     */
    private void cargaDatosRequirente(ServletRequest request) throws ScspException {
        ParametroConfiguracionDAO dao = (ParametroConfiguracionDAO) ContextLoader.getCurrentWebApplicationContext().getBean("dbParamCL");
        ParametroConfiguracionDao daoParamSCSP = (ParametroConfiguracionDao) ContextLoader.getCurrentWebApplicationContext().getBean("parametroConfiguracionDao");
        ParametroConfiguracion nombreSolicitanteParam = daoParamSCSP.select("nombre.solicitante");
        String name = (nombreSolicitanteParam == null) ? "" : nombreSolicitanteParam.getValor();
        ((HttpServletRequest) request).getSession().setAttribute("nombre.solicitante", name);
        es.daltatra.client.test.gestusers.ParametroConfiguracion logoParam = dao.select("imagen.logo");
        String logo = (logoParam == null) ? null : logoParam.getValor();
        // Falls back to "logo.jpg" both when the row is missing and when its value is null.
        logo = (logo == null) ? "logo.jpg" : logo;
        ((HttpServletRequest) request).getSession().setAttribute("imagen.logo", logo);
        
    }

    /**
     * Grants access only when a user with this NIF exists, is not blocked with "1" and has no
     * fechaBaja; only then is the user stored as USUARIO in the session. Any other bloqueado
     * value, null included, counts as not blocked.
     */
    private boolean verificaAccesoUser(String cif, ServletRequest request) throws ScspException {
        // si no se encuentra el usuario se rechaza
        // verificamos si el usuario existe en la base de datos.
        UsuarioDAO dao = (UsuarioDAO) ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        Usuario user = dao.getByNif(cif);
        if (user == null) {
            return false;
        }
        // verificamos si el usuario esta bloqueado, en cuyo caso se rechaza
        if (user.getBloqueado() != null && user.getBloqueado().equals("1")) {
            return false;
        }
        // verificamos la fecha de baja, si esta rellena se rechaza
        if (user.getFechaBaja() != null) {
            return false;
        }
        ((HttpServletRequest) request).getSession().setAttribute("USUARIO", user);
        return true;
    }

    private Map<String, String> getCertificateInfo(X509Certificate x509) throws ScspException, TransformerConfigurationException, TransformerException {
        CertificadoX509V3ArrobaFirma caf = new CertificadoX509V3ArrobaFirma(x509);
        Document doc = caf.getAfirmaRawResponse();

        String cif = caf.extractCifFromAfirmaResponse(doc);
        String nombreCompleto = caf.extractNombreCompleto(doc);
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("cif", cif);
        map.put("nombre", nombreCompleto);

        return map;
    }
}
