/*
 * Serves the light client's service list page. On the first visit doGet identifies the user by the
 * X509_CIF session attribute; on later visits it reloads the session user by NIF. Unknown users
 * are forwarded to userClientNotAuthorized.jsp. Otherwise the services from getServicios are split
 * into direct and intermediated ones by the directo flag of their certificate authorization. The
 * lists, their sizes and the current version label are stored in request and session attributes
 * before forwarding to clientes.jsp. init must run before doGet, because it fetches the user and
 * version DAOs.
 */
package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.Version;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.test.gestusers.db.VersionDAO;
import es.daltatra.client.thin.dto.ServicioDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientesServlet extends ClienteLigeroServlet {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(ClientesServlet.class);
    
    private UsuarioDAO usuarioDao;
    private VersionDAO versionDao;
    
    public ClientesServlet() {
        super();
    }

    @Override
    public void init() throws ServletException {
        super.init();
        log.debug("Invoked init()");
        // These DAOs are looked up once here, not on each request. The inherited DAO fields were
        // already set when the servlet was constructed.
        this.usuarioDao = (UsuarioDAO)getBean("dbUsuario");
        this.versionDao =  (VersionDAO)getBean("dbVersion");
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        try{       
            log.debug("Invoked doGet().");
            Usuario user = null;
            String cif="";
            request.setAttribute("botonActivo", "#servId");
            if (request.getSession().getAttribute("USUARIO") == null){
                cif = (String) request.getSession().getAttribute("X509_CIF");
                user = this.usuarioDao.getByNif(cif);
                // The lookup result is stored even when it is null. A later request with no user
                // therefore takes this branch again and is rejected again.
                request.getSession().setAttribute("USUARIO", user);
                if (user == null){
                    RequestDispatcher rd = getServletContext()
                            .getRequestDispatcher("/cliente-ligero/userClientNotAuthorized.jsp");
                    rd.forward(request, response);
                    return;
                }
            }else{
                String nif = ((Usuario)request.getSession().getAttribute("USUARIO")).getNif();
                // Reloading by NIF makes this request use the procedure associations as they are
                // now. The session keeps the earlier object.
                user = this.usuarioDao.getByNif(nif); //actualiza asociaciones
                if (user == null){
                    RequestDispatcher rd = getServletContext()
                            .getRequestDispatcher("/cliente-ligero/userClientNotAuthorized.jsp");
                    rd.forward(request, response);
                    return;
                }
            }
            log.debug("Obteniendo certificados disponibles para usuario " + user.getNif());
                       
            // The authorization table is read again so each returned service's row is available
            // below. getServicios already dropped services without a row.
            List<CertificadoAutorizacion> certAutList = this.certificadoAutorizacionDao.select();
            HashMap<String,CertificadoAutorizacion> certAutMap = new HashMap<String,CertificadoAutorizacion>();
            for (CertificadoAutorizacion ca:certAutList){
                certAutMap.put(ca.getCodigoCertificado(),  ca);
            }
            
    
            List<ServicioDto> serviciosDtos = getServicios(user);
            List<ServicioDto> directos = new ArrayList<ServicioDto>();
            List<ServicioDto> intermediados = new ArrayList<ServicioDto>();
            
            for (ServicioDto s:serviciosDtos){
                CertificadoAutorizacion certAut = certAutMap.get(s.getCertificado());
                if (certAut.getDirecto()) directos.add(s);
                else intermediados.add(s);
            }
                       
            Version version = this.versionDao.selectVersionActual();
            String versionado = "";            
            if (version != null){
            	versionado =  version.getVersion();
            }
            // Stored in the session, so it outlives this request. With no current version the
            // label is just "v"; otherwise a version such as "2.1" becomes "v2.1".
            request.getSession().setAttribute("versionCL", "v" + versionado);
            
            request.setAttribute("intermediados", intermediados);
            request.setAttribute("directos", directos);
            request.setAttribute("intermediadosCount", intermediados.size());
            request.setAttribute("directosCount", directos.size());
                        
            RequestDispatcher rd = getServletContext().getRequestDispatcher("/cliente-ligero/clientes.jsp");
            rd.forward(request, response);
            
        } catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
}
