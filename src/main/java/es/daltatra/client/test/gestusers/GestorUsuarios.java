/*
 * Handles the administration screens for application users and for procedures, with the request
 * parameter op choosing the action. doPost first checks the session user and then calls one
 * private handler per operation. Each handler reads request parameters and works through DAOs: a
 * few are held in fields, and the rest are fetched from the Spring web context on each call. The
 * handler then puts its results and any ERROR message into request attributes and forwards to a
 * JSP through redirigir. Every write operation ends by calling listarUsuarios or
 * listarProcedimientos, so the user always lands back on a refreshed list.
 */
package es.daltatra.client.test.gestusers;

import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoCertificadoDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.client.test.gestusers.db.RolDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.thin.servlet.ClienteLigeroServlet;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoader;

public class GestorUsuarios extends ClienteLigeroServlet {
    /**
     * Both JSP paths end in "?op=" so a caller can append the view name, for example
     * JSP_HOME+"edit" becomes "cliente-ligero/usuarios.jsp?op=edit"; used bare, the JSP receives
     * an empty op.
     */
    private static final String  JSP_HOME = "cliente-ligero/usuarios.jsp?op=";
    private static final String  JSP_HOME_PROCEDIMIENTOS = "cliente-ligero/procedimientos.jsp?op=";
    /**
     * Compared against the isCreacion request parameter in saveUsuario; only this exact lowercase
     * text selects the creation path.
     */
    private static final String  TRUE = "true";
    private static final Log log = LogFactory.getLog(GestorUsuarios.class);
    /**
     * These three DAOs are looked up once, when the servlet instance is built, and that instance
     * shares them across all the requests it serves; the other DAOs are fetched from the web
     * application context on every call.
     */
    private ServicioDao servicioDao = (ServicioDao)getBean("servicioDao");
    private CertificadoAutorizacionDAO daoCertAuto = (CertificadoAutorizacionDAO)getBean("dbCertificadoAutorizacion");
    private RolDAO daoRol = (RolDAO)getBean("dbRol");
    
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {		
		// GET and POST share the same dispatch, so links and form submissions can both trigger any
		// operation, writes included.
		doPost(request, response);	
	}
	
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
            
        String operacion = request.getParameter("op");
        String error ="";
        // Sets the default highlighted menu entry; the procedure branches below overwrite it with
        // "#gestProc" before calling their handler.
        request.setAttribute("botonActivo", "#usuGest");
        
        //Comprobación de usuario validado
        Usuario user = (Usuario)request.getSession().getAttribute("USUARIO");
        // The session attribute USUARIO must be present and not blocked ("1") before any op is
        // honoured; otherwise the request goes to the users page with an ERROR attribute.
        if(user == null){
            error = "El usuario no existe en la aplicaci&oacute;n";
            request.setAttribute("ERROR", error);
            redirigir(request, response, JSP_HOME);
        }
        else if(user.getBloqueado().equals("1")){
            error = "El usuario no tiene permisos para acceder a la aplicaci&oacute;n";
            request.setAttribute("ERROR", error);
            redirigir(request, response, JSP_HOME);
        }
        
        //Lanzamiento de diferentes operaciones en función del parametro op
        else if (operacion == null){
            // A missing op is handled here so that the equals calls in the branches below never
            // run on null.
            error = "Error general, no detectada operaci&oacute;n a realizar";
            request.setAttribute("ERROR", error);
            redirigir(request, response, JSP_HOME);
        }
        
        /**
         * USUARIOS
         */
        else if(operacion.equals("listar")){
        	listarUsuarios(request, response);
        }        
        else if(operacion.equals("crear")){
        	crearUsuario(request, response);
        }     
        else if(operacion.equals("edit")){
        	editUsuario(request, response);
        }
        else if(operacion.equals("save")){
            // Both save and saveAut go to saveUsuario, which reads op again: saveAut reloads the
            // stored user and changes only its procedure links, while save rebuilds the whole user
            // from the form.
            saveUsuario(request, response);
        }
        else if(operacion.equals("saveAut")){
            saveUsuario(request, response);
        }
        else if(operacion.equals("borrar")){
            bajaUsuario(request, response);
        }     
        else if(operacion.equals("bloquear")){
            bloqueoUsuario(request, response);
        }
         else if(operacion.equals("aut")){
             // aut and autProc share one handler, which forwards to JSP_HOME plus the same op, so
             // op alone picks which page is rendered.
             autorizarUsuario(request, response);
        }
        else if(operacion.equals("autProc")){
            autorizarUsuario(request, response);
        }
        
        /**
         * PROCEDIMIENTOS
         */
        else if(operacion.equals("listarProcs")){
            request.setAttribute("botonActivo", "#gestProc");
            listarProcedimientos(request, response);
        }
        else if(operacion.equals("editProc")){
            request.setAttribute("botonActivo", "#gestProc");
            editarProcedimiento(request, response);
        }
        else if(operacion.equals("crearProc")){
            request.setAttribute("botonActivo", "#gestProc");
            crearProcedimiento(request, response);
        }
        else if(operacion.equals("saveProc")){
            request.setAttribute("botonActivo", "#gestProc");
            saveProcedimiento(request, response);
        }
        else if(operacion.equals("borrarProc")){
            request.setAttribute("botonActivo", "#gestProc");
            borrarProcedimiento(request, response);
        }
        
        else{
            // Any op value not listed above ends here with the generic error.
            error = "Error general, no detectada operaci&oacute;n a realizar";
            request.setAttribute("ERROR", error);
            redirigir(request, response, JSP_HOME);
        }        
    }

    private void borrarProcedimiento(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //Borrado de las relaciones entre el procedimiento, los certificados y los usuarios y eliminación en última instancia del procedimiento
        String codProcedimiento = request.getParameter("codProcedimiento");
        // Deletion runs in dependency order: user links to the procedure first, then its
        // certificate links, then the procedure row itself.
        ProcedimientoDAO procDao = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
        ProcedimientoCertificadoDAO procCertificadoDao = (ProcedimientoCertificadoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimientoCertificado");
        UsuarioDAO usuarioDao = (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        // This call sits outside the try, so an exception from it propagates out of the servlet
        // instead of becoming the errorProcedimiento message.
        usuarioDao.deleteProcAsociados(codProcedimiento);
        String error = "";
        
        try{
            Procedimiento proc = procDao.getByCodProcedimiento(codProcedimiento);
            List<ProcedimientoCertificado> procCerts = procCertificadoDao.getByCodProcedimiento(codProcedimiento);
            for (ProcedimientoCertificado procCert : procCerts) {
                procCertificadoDao.deleteObject(procCert);//Primero se borran las relaciones con los certificados
            }
            procDao.deleteObject(proc);
        }
        catch(Exception e){
            // Any failure in the lookups or deletes becomes this message; the list is still shown
            // afterwards, so the error is displayed next to the unchanged procedures.
            error = "No se pudo eliminar el procedimiento, verifique que no existe ning&uacute;n usuario asociado al mismo";
        }
        
        // Stored under errorProcedimiento rather than ERROR; an empty string means the deletion
        // succeeded.
        request.setAttribute("errorProcedimiento", error);
        listarProcedimientos(request,response);
    }

    private void saveProcedimiento(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String codProcedimiento = request.getParameter("codProcedimiento");
        String nombreProcedimiento = request.getParameter("nombreProcedimiento");
        // Only the presence of the creacion parameter matters, not its value; even an empty value
        // marks this as a creation.
        boolean iscreacion = request.getParameter("creacion") != null;
        // idCerts is a "$"-separated list of certificate codes; a missing parameter becomes "",
        // which the setter treats as "keep the current certificates".
        String certs = request.getParameter("idCerts") == null ? "" : request.getParameter("idCerts");
        
        ProcedimientoDAO procDao = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
        ProcedimientoCertificadoDAO procCertDao = (ProcedimientoCertificadoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimientoCertificado");
        Procedimiento proc = procDao.getByCodProcedimiento(codProcedimiento);
        
        //Se comprueba primero si el procedimiento ya existe en la base de datos o no
        boolean exists = false;
        // Here exists becomes true when no row was found, and a fresh Procedimiento with the
        // submitted code is built to be saved.
        if(proc == null){
            exists = true;
            proc = new Procedimiento(); //Se crea el nuevo Procedimiento
            proc.setCodProcedimiento(codProcedimiento);//Se le asigna el codigo
        }
        
        //Después se hacen comprobaciones con el fin de no sobreescribir un Procedimiento ya existente en la Base de Datos
        if(iscreacion && !exists){
            request.getSession().removeAttribute("opAnterior");
            request.setAttribute("ERROR", "Error creando procedimiento, el procedimiento ya existe en la Base de Datos."); 
        }
        else{
            // The name and certificates are applied both for edits and for new procedures; an edit
            // whose code is not in the database also falls through here and is saved as a new
            // procedure.
            proc.setNombreProcedimiento(nombreProcedimiento);//y su nombre
            
            // The static type Procedimiento selects the overload that replaces the procedure's
            // certificate set, not the Usuario overload that only registers missing certificates.
            setCertificadosAsociados(certs, proc);
            
            if(!iscreacion){//En el caso de que sea una edición se guardan las relaciones que no figuran como asociadas
                // For each existing procedure–certificate link, isAsociados is checked first and
                // the link is saved again only when it returns false; the procedure is saved after
                // this loop.
                List<ProcedimientoCertificado> listaProcCerts = procCertDao.getByCodProcedimiento(proc.getCodProcedimiento());
                for (ProcedimientoCertificado procCert : listaProcCerts) {
                    if(!procCertDao.isAsociados(procCert.getCodigoCertificado(), proc.getCodProcedimiento()))
                        procCertDao.saveOrUpdate(procCert);
                }
                procDao.saveOrUpdate(proc);
            }
            else{//En caso contrario (creación) se guarda el nuevo Procedimiento con sus certificados
                procDao.saveOrUpdate(proc);
            }
        }
        
        listarProcedimientos(request,response);
    }

    /**
     * Redirecciona al formulario para la creación de un procedimiento, cargando previa lista de certificados disponibles
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void crearProcedimiento(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Loads the full list of services (certificate code plus issuer CIF) for the form's
        // certificate choices.
        List<Map<String, String>> servicios = getCertificados();    
        if (servicios == null) {
            request.setAttribute("ERROR", "Error creando procedimiento, no se pudieron obtener los servicios disponibles");
            redirigir(request, response, JSP_HOME);
        }
                
        request.setAttribute("servicios", servicios);
        // Remembers the op (crearProc) in the session so that later requests can tell a creation
        // from an edit; saveProcedimiento removes it when a creation is refused.
        request.getSession().setAttribute("opAnterior", request.getParameter("op"));
        // Creation and editing share the editProc form; the only difference is that no
        // procedimiento attribute is set here.
        redirigir(request, response, JSP_HOME_PROCEDIMIENTOS+"editProc");
    }

    /**
     * Redirecciona al formulario para la edición de un procedimiento, cargando previamente lista de certificados disponibles
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void editarProcedimiento(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String codProcedimiento = request.getParameter("codProcedimiento");
        ProcedimientoDAO procDao = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
        // The result may be null for an unknown code; it is still placed in the request, and the
        // form receives a null procedimiento.
        Procedimiento proc = procDao.getByCodProcedimiento(codProcedimiento);
        
        //Se obtienen TODOS los servicios
        List<Map<String, String>> servicios = getCertificados();    
        if (servicios == null) {
            request.setAttribute("ERROR", "Error editando procedimiento, no se pudieron obtener los servicios disponibles");
            redirigir(request, response, JSP_HOME);
        }
        
        request.setAttribute("procedimiento", proc);
        request.setAttribute("servicios", servicios);//Todos los servicios
        redirigir(request, response, JSP_HOME_PROCEDIMIENTOS+"editProc");
    }

    private void listarProcedimientos(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // This map is filled nowhere below; only the procs list is sent to the page.
        Map<Procedimiento, Integer> mapProcs = new HashMap<Procedimiento, Integer>();
        ProcedimientoDAO procDao = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
        UsuarioDAO usuarioDao = (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        
        // The list can be null; the loop is skipped in that case and the JSP receives a null
        // procedimientos attribute.
        List<Procedimiento> procs = procDao.select();
        if(procs != null){
            int index = 0;
            for (Iterator<Procedimiento> itProcs = procs.iterator(); itProcs.hasNext();) {
                Procedimiento procedimiento = itProcs.next();
                // Each procedure is flagged with whether any user is linked to it, one DAO query
                // per procedure; the page can use this flag to show which procedures are in use.
                procedimiento.setEstaAsociado(usuarioDao.existeProcAsociado(procedimiento.getCodProcedimiento()));
                // set() replaces an element in place without changing the list size, so it does
                // not disturb the running iterator; index follows the iterator's position.
                procs.set(index, procedimiento);
                index++;
            }
        }
        request.setAttribute("procedimientos", procs);
        redirigir(request, response, JSP_HOME_PROCEDIMIENTOS+"listarProcs");
        
    }

    /**
     * Muestra los procedimientos asociados a un usuario
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void listarProcedimientosUser(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Builds, for one user, the certificates they hold, each with the full set of procedures
        // linked to it, and forwards to the autProc view.
        UsuarioDAO dao = (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        ProcedimientoCertificadoDAO procCertDAO = (ProcedimientoCertificadoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimientoCertificado");
        ProcedimientoDAO procDAO = (ProcedimientoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimiento");
        String nif = request.getParameter("nif");
        // An unknown NIF gives a null usuario, and the isCertificadoAsociado call in the loop then
        // throws NullPointerException.
        Usuario usuario = dao.getByNif(nif);
        List<CertificadoAutorizacion> certs = daoCertAuto.getAll();
        List<CertificadoAutorizacion> certsAsociados = new ArrayList<CertificadoAutorizacion>();
        
        for (CertificadoAutorizacion cert : certs) {
            // Certificates the user does not hold are skipped; each certificate the user does hold
            // has its procedure set replaced with a new one built from the procedure–certificate
            // links.
            if(usuario.isCertificadoAsociado(cert.getCodigoCertificado())){
                List<ProcedimientoCertificado> procsCert = procCertDAO.getProcedimientosAsociados(cert.getCodigoCertificado());
                cert.setProcedimientosAsociados(new HashSet<Procedimiento>());
                for (ProcedimientoCertificado procCert : procsCert) {
                    // Each link is resolved to its Procedimiento with a separate lookup, so the
                    // query count grows with the number of links.
                    cert.getProcedimientosAsociados().add(procDAO.getByCodProcedimiento(procCert.getCodProcedimiento()));
                }
                certsAsociados.add(cert);
            }
        }
        request.setAttribute("usuarioForm",usuario);
        request.setAttribute("certificados", certsAsociados);
        redirigir(request, response, JSP_HOME+"autProc");
        
    }

    private void bajaUsuario(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        UsuarioDAO dao = (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        String nif = request.getParameter("nif");
        
        // A null result means no user has this NIF; that case and the administrator case only set
        // ERROR, and the list is shown unchanged.
        Usuario usuario = dao.getByNif(nif);
        if(usuario==null){
        	request.setAttribute("ERROR", "No se pudo dar de baja el usuario con NIF "+nif+".No se encuentra en BBDD");
        }else if(usuario.isAdministrador()){
        	request.setAttribute("ERROR", "No se puede dar de baja un usuario administrador");
        }else{        	
        	// Removal is a soft delete: the row stays with fechaBaja set to now, and crearUsuario
        	// later reuses such a row when the same NIF is created again.
        	usuario.setFechaBaja(new Timestamp(System.currentTimeMillis()));
            dao.saveOrUpdateAndDelUsuAut(usuario);
        }

        listarUsuarios(request, response);
    }  
    
    private void bloqueoUsuario(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        UsuarioDAO dao = (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
        String nif = request.getParameter("nif");
        
        Usuario usuario = dao.getByNif(nif);
        if(usuario==null){
        	request.setAttribute("ERROR", "No se pudo modificar el bloqueo  al usuario con NIF "+nif+".No se encuentra en BBDD");
        }else{
        	// Any value other than "1", null included, is treated as unblocked and switched to
        	// "1"; only "1" switches back to "0".
        	String bloq =  usuario.getBloqueado();
        	if(bloq!= null && bloq.equals("1"))
        		usuario.setBloqueado("0");
        	else
        		usuario.setBloqueado("1");
         	
        	// The toggle above is made on the in-memory object for every user, but it is saved
        	// only for non-administrators; an administrator's stored state stays the same.
        	if(usuario.isAdministrador()){
            	request.setAttribute("ERROR", "No se puede bloquear un usuario administrador");
        	}else{
        		dao.saveOrUpdate(usuario);
        	}
        }

        listarUsuarios(request, response);
    }

    /**
     * Obtiene la lista de todos los servicios disponibles
     * @return lista de servicios, cada uno con su código de certificado y el cif de su emisor
     */
    private List<Map<String, String>> getCertificados() throws ScspException {
        // Each Servicio becomes a map with keys "certificado" (certificate code) and "cifEmisor"
        // (issuer CIF), in the order servicioDao.select returns them.
        List<Map<String, String>> servicios = null;
        List<Servicio> certificados = servicioDao.select();
        servicios = new ArrayList<Map<String, String>>();
        for (Servicio certificado : certificados) {
            Map<String, String> servicio = new HashMap<String, String>();
            servicio.put("certificado", certificado.getCodCertificado());
            // getEmisor() is called without a null check, so a service with no issuer throws
            // NullPointerException here.
            servicio.put("cifEmisor", certificado.getEmisor().getCif());
            servicios.add(servicio);            
        }       
        return servicios;
    }

    /**
     * Persistir las modificaciones realizadas al usuario en base de datos
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
	private void saveUsuario(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
		// Always ends with ERROR set to this value (empty on success) and the user list shown
		// again.
		String error = "";
		
        UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");                    
        Usuario usuario = new Usuario();
        
        String nif = request.getParameter("nif");
        String operacion = request.getParameter("op")==null?"":request.getParameter("op");
        String isCreacion = request.getParameter("isCreacion")==null?"false":request.getParameter("isCreacion");
        
        // For saveAut the stored user is loaded and its procedure links are cleared, so the cb_
        // checkboxes below fully replace them; an unknown NIF makes getByNif return null and the
        // next call throw.
        if(operacion.equals("saveAut")){
            usuario = dao.getByNif(nif);
            usuario.getProcedimientosAsociados().clear();
        } else {
            // For a full save a new Usuario is built from the form fields; names and surnames are
            // upper-cased and missing text fields become "".
            usuario.setNif(nif);            
            String nombre = request.getParameter("nombre")==null?"":request.getParameter("nombre");
            nombre=nombre.toUpperCase();
            usuario.setNombre(nombre);  
            
            String bloqueado = request.getParameter("isBloqueado");
            // A missing or empty isBloqueado leaves the new object's default blocked value.
            if (bloqueado != null && !bloqueado.equals(""))
                usuario.setBloqueado(bloqueado);  

            String fechaAlta = request.getParameter("fechaAlta")==null?"":request.getParameter("fechaAlta");                    
            try {
                    // An unparseable fechaAlta is caught here, so the save still goes ahead with
                    // whatever fechaAlta the object holds.
                    setFechasEstado(fechaAlta,usuario, request, response);
            } catch (Exception e) {
                    request.setAttribute("ERROR", "Error salvando usuario :"+e.getMessage());
            }  
            usuario.setUnidadTramitadora(request.getParameter("unidadTramitadora")==null?"":request.getParameter("unidadTramitadora"));
            String ap1 = request.getParameter("apellido1")==null?"":request.getParameter("apellido1");
            ap1=ap1.toUpperCase();
            usuario.setApellido1(ap1);           
            String ap2 = request.getParameter("apellido2")==null?"":request.getParameter("apellido2");
            ap2=ap2.toUpperCase();
            usuario.setApellido2(ap2);
            usuario.setTelefono(request.getParameter("telefono")==null?"":request.getParameter("telefono"));
            usuario.setEmail(request.getParameter("email")==null?"":request.getParameter("email"));
            usuario.getProcedimientosAsociados().clear();
            Rol rol = null;     
            // The role comes from the rol parameter; if that parameter is missing or empty, or
            // names a role that does not exist, the lower-cased value of getESTANDAR() is looked
            // up instead.
            if (request.getParameter("rol") != null && !"".equals(request.getParameter("rol"))) {
                rol = daoRol.select(request.getParameter("rol"));
                if (rol == null) {
                    rol = daoRol.select(usuario.getESTANDAR().toLowerCase());
                }
            } else {
                rol = daoRol.select(usuario.getESTANDAR().toLowerCase());
            }

            usuario.setRol(rol);
        }
        
        //PROCESAMIENTO DE PROCEDIMIENTOS
        for (String paramKey : request.getParameterMap().keySet()){
            if(paramKey.startsWith("cb_")){
                String paramValue = request.getParameter(paramKey);
                log.debug("ProcedimientoCertificado: "+paramKey+"_"+paramValue);
                // The name is split on triple underscores, for example "cb___P1___C1" gives
                // ["cb","P1","C1"], so aux[1] is the procedure code and aux[2] the certificate
                // code. A name with fewer than two separators throws
                // ArrayIndexOutOfBoundsException.
                String[] aux = paramKey.split("___");
                String codigoProcedimiento = aux[1];
                String codigoCertificado = aux[2];               
                // The links are built as fresh objects holding only the two codes; they are not
                // loaded from the database.
                ProcedimientoCertificado newPc = new ProcedimientoCertificado();
                newPc.setCodigoCertificado(codigoCertificado);
                newPc.setCodProcedimiento(codigoProcedimiento);
                usuario.getProcedimientosAsociados().add(newPc);
            }
        }

        
        // Only the exact text "true" creates a user; any other value, or a missing parameter,
        // updates the user through saveOrUpdate.
        if (isCreacion.equals(TRUE))
        {
                error = crearUsuario(usuario);
        }else {//modificarUsuario
                
                error = modificarUsuario(usuario);  
        }
        
        request.setAttribute("ERROR", error);
        listarUsuarios(request, response);
	}        
        
        /**
         * Asocia un usuario a unos procedimientos, el parámetro procs es una cadena con el siguiente formato:
         * codCertificado1@codProcedimiento1$codCertificado2@codProcedimiento2
         * @param procs
         * @param usuario
         */
        private void setProcedimientosAsociados(String procs, Usuario usuario) throws ScspException{
            // procs has the form "codCert@codProc$codCert@codProc"; for example "C1@P1$C2@P2"
            // gives the tokens "C1@P1" and "C2@P2", and each one is looked up with
            // getByCodigos(codProc, codCert).
            ProcedimientoCertificadoDAO daoProcCert = (ProcedimientoCertificadoDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbProcedimientoCertificado");
            Set<ProcedimientoCertificado> procedimientosAsociados = new HashSet<ProcedimientoCertificado>();
            Set<ProcedimientoCertificado> procedimientosAsociadosOriginales = usuario.getProcedimientosAsociados();
            // The set is replaced before the checks so that "NINGUNO" leaves the user with an
            // empty set, while "" puts the original set back.
            usuario.setProcedimientosAsociados(procedimientosAsociados);//Limpiamos los procedimientos asociados
            
            if(procs.equals("")){
                usuario.setProcedimientosAsociados(procedimientosAsociadosOriginales);
                return;
            }
            else if(procs.equals("NINGUNO"))//Ninguno seleccionado, limpiamos procedimientos
                return;
            
            StringTokenizer st = new StringTokenizer(procs, "$");
            while(st.hasMoreTokens()){
                String tmp = st.nextToken();
                StringTokenizer st2 = new StringTokenizer(tmp, "@");
                // A token with no "@" makes the second nextToken throw NoSuchElementException;
                // whatever getByCodigos returns, null included, is added to the set.
                String codCert = st2.nextToken();
                String codProc = st2.nextToken();
                ProcedimientoCertificado procCert = daoProcCert.getByCodigos(codProc, codCert);
                usuario.getProcedimientosAsociados().add(procCert);
            }
        }
        
        
        /**
         * Da de alta en base de datos los certificados indicados que aún no existan, el parámetro certs es una 
         * cadena con el formato "ID_CERT1$ID_CERT2..."
         * @param certs
         * @param usuario
         * @throws es.daltatra.common.exceptions.ScspException
         */
        private void setCertificadosAsociados(String certs, Usuario usuario) throws ScspException{
            // Only makes sure each listed certificate code exists in the certificate table,
            // creating missing ones; it does not change the user object.
            if(certs.equals("NINGUNO") || certs.equals("") )//Ninguno seleccionado
                    return;
            else {
                StringTokenizer st = new StringTokenizer(certs, "$");
                while(st.hasMoreTokens()){
                    
                        String tmp = st.nextToken();
                        // A code that is not found is stored as a new CertificadoAutorizacion that
                        // holds only its code.
                        CertificadoAutorizacion cert = daoCertAuto.getByCod(tmp);                        
                        if(cert == null){//Si no existe en la base de datos, se guarda
                             cert = new CertificadoAutorizacion();
                             cert.setCodigoCertificado(tmp);
                             daoCertAuto.saveOrUpdate(cert);
                        }
                }
            }
        }     
        
        /**
         * Se encarga de establecer para un procedimiento su lista de certificados asociados, este parámetro certs es una 
         * cadena con el formato "ID_CERT1$ID_CERT2..."
         * @param certs
         * @param procedimiento
         * @throws es.daltatra.common.exceptions.ScspException
         */
        private void setCertificadosAsociados(String certs, Procedimiento procedimiento) throws ScspException{
            // Three cases depend on certs: "" keeps the original set, "NINGUNO" leaves an empty
            // set, and anything else is split on "$" into a new set of certificates.
            Set<CertificadoAutorizacion> certificadosAsociados = new HashSet<CertificadoAutorizacion>();
            Set<CertificadoAutorizacion> certificadosAsociadosOriginales = procedimiento.getCertificadosAsociados();
            procedimiento.setCertificadosAsociados(certificadosAsociados);//Limpiamos los certificados asociados 
            
            if(certs.equals("")){
                procedimiento.setCertificadosAsociados(certificadosAsociadosOriginales);
                return;
            }             
            else if(certs.equals("NINGUNO"))//Ninguno seleccionado, limpiamos los certificados
                return;
            else {
                StringTokenizer st = new StringTokenizer(certs, "$");
                while(st.hasMoreTokens()){
                    
                        String tmp = st.nextToken();
                        // Missing certificates are created first so that every entry added to the
                        // procedure exists in the database; for example "C1$C2" where only C1
                        // exists saves C2, then adds both.
                        CertificadoAutorizacion cert = daoCertAuto.getByCod(tmp);                        
                        if(cert == null){//Si no existe en la base de datos, se guarda
                            cert = new CertificadoAutorizacion();
                            cert.setCodigoCertificado(tmp);
                            daoCertAuto.saveOrUpdate(cert);
                        }
                        
                        procedimiento.getCertificadosAsociados().add(cert);
                }
            }
        }

	/**
	 * Keeps only the user's procedure links whose certificate the user holds; for example links on
	 * C1 and C2 for a user holding only C1 leave just the C1 link. The user receives a new set
	 * object.
	 */
	private void refreshProcedimientos(Usuario user) {
		Set<ProcedimientoCertificado> procs = user.getProcedimientosAsociados();
		Set<ProcedimientoCertificado> procsAutorizados = new HashSet<ProcedimientoCertificado>();
		for (ProcedimientoCertificado procedimiento : procs) {
			String cert = procedimiento.getCodigoCertificado();
			if(user.isCertificadoAsociado(cert))
				procsAutorizados.add(procedimiento);
		}
		user.setProcedimientosAsociados(procsAutorizados);
	}

	private String crearUsuario(Usuario usuario) {
		String error="";
	    UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");              
	    try {
	            // Three outcomes: a row with this NIF and a fechaBaja is overwritten with the new
	            // data, a row without fechaBaja is refused with an error, and no row at all means
	            // a new user is saved.
	            Usuario current = dao.getByNif(usuario.getNif());
	            if(current != null && current.getFechaBaja() != null){//si existe un usuario con ese nif pero dado de baja, se modifica         	
					dao.saveOrUpdate(usuario);  
	            }else{
					if(current!=null && current.getFechaBaja() == null) //si existe el usuario con el mismo nif y esta de alta, salta error
						error = "Existe actualmente un usuario con el NIF: " + usuario.getNif();	
					else//no existe y se crea
	            	dao.saveOrUpdate(usuario);        	
	            }
	    	
	    } catch (Exception e) {
	            log.error(e);
	            // DAO failures are logged and their message is returned as the error text, which
	            // the caller places in the ERROR attribute.
	            error = e.getMessage()  ;
	    }
	    
	    return error;
	}  
	
	private String modificarUsuario(Usuario usuario) throws ScspException {
		String error="";
	    UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");	    
	
	    try {
	    	// Saves whatever the object holds; in the full-save path this is a freshly built
	    	// Usuario, so fields the form did not send are saved with their defaults.
	    	dao.saveOrUpdate(usuario);        	
	    } catch (Exception e) {	            
	            error = e.getMessage()  ;
	    }
	    
	    return error;
	}  


        /**
         * Establece la fecha de alta del usuario
         * @param fechaAlta
         * @param usuario
         * @param request
         * @param response
         * @throws java.io.IOException
         * @throws java.text.ParseException
         */
	private void setFechasEstado(String fechaAlta,Usuario usuario, HttpServletRequest request, HttpServletResponse response)
	    	throws IOException, ParseException {
	                       
            
	//----- Fecha de alta -----
	
		if (!fechaAlta.equals("")){           
	        
			// A non-empty fechaAlta must match "yyyy-MM-dd HH:mm:ss", otherwise ParseException is
			// thrown to saveUsuario; an empty one becomes the current time.
			usuario.setFechaAlta(fechaTextToTimestamp(fechaAlta));
	                
		}else{
	        usuario.setFechaAlta(new Timestamp(System.currentTimeMillis()));
	              
	    }
	}        


	/*
	 * Recibe una fecha en formato texto "yyyy-MM-dd HH:mm:ss"
	 * 
	 */
	private Timestamp fechaTextToTimestamp(String fecha) throws ParseException {
	    // A new SimpleDateFormat is made on every call because instances are not thread-safe and a
	    // servlet serves requests concurrently. It is lenient by default, so out-of-range fields
	    // roll over instead of failing, and text after a valid match is ignored.
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date= sdf.parse(fecha);
	    // Keeps the millisecond value parsed in the server's default time zone.
	    return new Timestamp(date.getTime());
	}

	/**
	 * Edita el usuario cuyo NIF se pasa como parametro.
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	private void editUsuario(HttpServletRequest request, HttpServletResponse response)
	    	throws IOException, ServletException {
		Usuario usuTmp = null;
		
		List<Map<String, String>> servicios = getCertificados();	
        if (servicios == null) {
            request.setAttribute("ERROR", "Error editando usuario, no se pudieron obtener los servicios disponibles");
            redirigir(request, response, JSP_HOME);
        }
	    String nif = request.getParameter("nif");
	    // Whether the NIF is null or not found, the edit page is still rendered, with a null
	    // usuarioForm and an ERROR message.
	    if(nif != null){
	    	UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario"); 
                try {
                    usuTmp = dao.getByNif(nif);
                } catch (ScspException e) {
                    request.setAttribute("ERROR", "Error editando usuario :"+e.getMessage());
                    e.printStackTrace();
                    // The return is needed because redirigir has already forwarded the response; a
                    // second forward further down would fail.
                    redirigir(request, response, JSP_HOME);
                    return;
                }
	            if(usuTmp==null)
                        request.setAttribute("ERROR", "No encontrado en BBDD un usuario con el NIF = "+nif);
	    } else {
	            request.setAttribute("ERROR", "Error editando el usuario, el NIF obtenido es nulo");
	    }
	    request.setAttribute("usuarioForm",usuTmp);
	    request.setAttribute("servicios", servicios);
	    redirigir(request, response, JSP_HOME+"edit");
	 }
	
	/** 
	 * Prepara las diferentes opciones útiles a la hora de asociar los certificados y sus procedimientos
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	private void autorizarUsuario(HttpServletRequest request, HttpServletResponse response)
	    	throws IOException, ServletException {
		Usuario usuTmp = null;        
            List<Map<String, String>> servicios = getCertificados();	
            if (servicios == null) {
                    request.setAttribute("ERROR", "Error editando usuario, no se pudieron obtener los servicios disponibles");
                    redirigir(request, response, JSP_HOME);
            }
            
	    String nif = request.getParameter("nif");
	    // op is aut or autProc here, because doPost only routes those two values to this method,
	    // so the forward below goes to the matching page.
	    String operacion = request.getParameter("op");
	    
	    if(nif != null){
	    	UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario"); 
                try {
                        usuTmp = dao.getByNif(nif);                                    
                } catch (ScspException e) {
                        request.setAttribute("ERROR", "Error editando usuario :"+e.getMessage());
                        e.printStackTrace();
                        redirigir(request, response, JSP_HOME);
                        return;
                }
                if(usuTmp==null)
                        request.setAttribute("ERROR", "No encontrado en BBDD un usuario con el NIF = "+nif);
                
	    } else {
	            request.setAttribute("ERROR", "Error editando el usuario, el NIF obtenido es nulo");
	    }
	    request.setAttribute("usuarioForm",usuTmp);
	    request.setAttribute("servicios", servicios);          
	    redirigir(request, response, JSP_HOME + operacion);
	 }

	private void crearUsuario(HttpServletRequest request, HttpServletResponse response)
	    	throws IOException, ServletException {
		Usuario usuTmp = null;
	
		//Recuperar la lista completa de servicios disponibles.
		List<Map<String, String>> servicios = getCertificados();	
	    if (servicios == null) {
	            request.setAttribute("ERROR", "Error editando usuario, no se pudieron obtener los servicios disponibles");
	            redirigir(request, response, JSP_HOME);
	    }
	
	    // Prepares an unsaved Usuario for the create form, with fechaAlta set to now and a Rol
	    // holding only the name getESTANDAR(); the actual role is looked up from the database
	    // later in saveUsuario.
	    usuTmp = new Usuario();
	    usuTmp.setFechaAlta(new Timestamp(System.currentTimeMillis()));	
		Rol rol = new Rol();
		rol.setNombre(usuTmp.getESTANDAR());
		usuTmp.setRol(rol);
	    request.setAttribute("usuarioForm",usuTmp);
	    request.setAttribute("servicios", servicios);
	    redirigir(request, response, JSP_HOME+"crear");
	 }


    /**
         *  Muestra un listado de usuarios 
     */
    private void listarUsuarios(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {       
       		UsuarioDAO dao =  (UsuarioDAO)ContextLoader.getCurrentWebApplicationContext().getBean("dbUsuario");
	
			try {
				// On a DAO failure listadoUsers is left unset and ERROR is set instead; the page
				// is rendered in both cases.
				List<Usuario> usuarios = dao.getAll();
				request.setAttribute("listadoUsers", usuarios);            
			} catch (ScspException e) {
				e.printStackTrace();
				request.setAttribute("ERROR", "Error listando usuarios :"+e.getMessage());
			}            
            redirigir(request, response, JSP_HOME);
    }

    private void redirigir(HttpServletRequest request, HttpServletResponse response, String url)
            throws ServletException, IOException {       
        try {
            // This is a server-side forward, not an HTTP redirect: the same request and its
            // attributes reach the JSP. Parameters in the URL's query string, such as op, are
            // added to the request and take precedence over the original values.
            request.getRequestDispatcher("/"+url).forward(request, response);
        } catch (IOException ex) {
            // Failures are logged here and then rethrown, so the container's error handling still
            // sees them.
            log.error("Error forward: " + ex.getMessage(), ex);
            throw ex;
        } catch (ServletException ex) {
            log.error("Error forward: " + ex.getMessage(), ex);
            throw ex;
        }
    }
}
