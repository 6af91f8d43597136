/*
 * Prepares the data for the user edit pages. doGet loads the user named by the nifUsuario
 * parameter. When that parameter is missing or empty, it instead builds a new user with the
 * current time and the standard role. It then fetches every service, procedure and
 * procedure-certificate link once and hands the three lists to one of two builders chosen by op.
 * Each builder groups the links into a map of DTOs, marks those the user already holds as active,
 * and stores the map and its keys as request attributes. The request is forwarded to the JSP that
 * op selects; any failure sets an ERROR attribute and forwards to the users page instead.
 */
package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Rol;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoCertificadoDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.client.test.gestusers.db.RolDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.thin.dto.ProcedimientoAsociadoDto;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.Servicio;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatosUsuarioServlet extends ClienteLigeroServlet {
	/**
	 * Relative path used after any error; redirigir adds the leading slash, and the trailing op=
	 * gives the users page an empty op parameter.
	 */
	private static final String JSP_HOME = "cliente-ligero/usuarios.jsp?op=";
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(DatosUsuarioServlet.class);
	private static final String msgOmitNoAut = "Se omite el certificado %s. No existe la autorizacion.";
	private static final String msgOmitNoService = "Se omite el certificado %s. No existe el servicio asociado.";

	/**
	 * All DAOs are looked up by bean name in init, which the container runs before any request
	 * reaches doGet.
	 */
	private CertificadoAutorizacionDAO certificadoAutorizacionDao;
    private ServicioDao servicioDao;
    private UsuarioDAO usuarioDao;
    private RolDAO rolDao;
    private ProcedimientoCertificadoDAO procedimientoCertificadoDao;
	private ProcedimientoDAO procedimientoDao;

	public DatosUsuarioServlet() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() throws ServletException {
		super.init();
		
		log.debug("Invoked init()");
		certificadoAutorizacionDao=(CertificadoAutorizacionDAO) getBean("dbCertificadoAutorizacion");
        servicioDao=(ServicioDao) getBean("servicioDao");
       
        usuarioDao=(UsuarioDAO) getBean("dbUsuario");
        rolDao=(RolDAO) getBean("dbRol");
        procedimientoDao=(ProcedimientoDAO)getBean("dbProcedimiento");
        procedimientoCertificadoDao=(ProcedimientoCertificadoDAO)getBean("dbProcedimientoCertificado");
        
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			String nifUsuario = request.getParameter("nifUsuario");
			String op=request.getParameter("op");
			Usuario usuario = new Usuario();
			// An empty nifUsuario is treated like a missing one, so the else branch prepares a
			// blank user to be created.
			if (nifUsuario != null && !"".equals(nifUsuario)) { 										
					usuario = usuarioDao.getByNif(nifUsuario);
					// Null name parts become empty strings and the rest are upper-cased, so a
					// surname of "garcia" reaches the request as "GARCIA".
					String ap1=usuario.getApellido1()==null? "": usuario.getApellido1().toUpperCase();
					String ap2=usuario.getApellido2()==null? "": usuario.getApellido2().toUpperCase();
					String nombre=usuario.getNombre()==null? "": usuario.getNombre().toUpperCase();
					usuario.setApellido1(ap1);
					usuario.setApellido2(ap2);
					usuario.setNombre(nombre);
			} else { // Alta de usuario.
				usuario.setFechaAlta(new Timestamp(System.currentTimeMillis()));
	        	Rol rol = new Rol();
	        	// The new user's role name is taken from the user's own getESTANDAR value.
	        	rol.setNombre(usuario.getESTANDAR());
	        	usuario.setRol(rol);
			}
			
			
			// Each list is loaded once per request and passed to the builder, whose getCertName
			// and getProcName lookups scan these lists linearly.
			List<Servicio> allCerts =servicioDao.select();
			List<Procedimiento> allProcs=procedimientoDao.getAll();
			List<ProcedimientoCertificado> all = procedimientoCertificadoDao.getAll();

		
	        // Only op "autProc" groups the links by procedure; "aut", a missing op or any other
	        // value groups them by certificate.
	        if (op!=null && op.equals("autProc")){
				 setDataAutorizacionProcedimientos(request,all,allCerts,allProcs,usuario);
	        }else {
	    		setDataAutorizacionServicios(request,all,allCerts,allProcs,usuario);
			}
			request.setAttribute("usuario", usuario);
			
			RequestDispatcher rd = null;
	
			// The view choice mirrors the builder choice, except that an op other than "aut" or
			// "autProc" gets certificate-grouped data with the generic datosUsuario.jsp.
			if (op!=null && op.equals("aut")){ 					
			 rd = getServletContext().getRequestDispatcher("/cliente-ligero/datosUsuarioServicios.jsp");
			}else if (op!=null && op.equals("autProc")){
				rd=getServletContext().getRequestDispatcher("/cliente-ligero/datosUsuarioProcedimientos.jsp");
			}else{
				rd = getServletContext().getRequestDispatcher("/cliente-ligero/datosUsuario.jsp");				
			}
			rd.forward(request, response);
			
		} catch (Exception ex) {
			request.setAttribute("ERROR", "Error editando usuario :" + ex.getMessage());
			ex.printStackTrace();
			this.redirigir(request, response, JSP_HOME);
		}
	}

	/**
	 * Groups every link by procedure code in first-seen order into inactive DTOs, then activates
	 * each DTO whose certificate matches a link the user holds for that procedure. Example: links
	 * (P1,C1), (P1,C2), (P2,C1) give keys P1 then P2 with lists [C1,C2] and [C1]; if the user
	 * holds (P1,C2), only that DTO becomes active.
	 */
	private void setDataAutorizacionProcedimientos(HttpServletRequest request,
			List<ProcedimientoCertificado> all, List<Servicio> allCerts,
			List<Procedimiento> allProcs, Usuario usuario) {
		List<ProcedimientoAsociadoDto> list;
		ProcedimientoAsociadoDto tmpDto;
		Map<String,List<ProcedimientoAsociadoDto>> map=new LinkedHashMap<String, List<ProcedimientoAsociadoDto>>();
		// Keeps the procedure codes in first-seen order for the view; the LinkedHashMaps preserve
		// the same order.
		List<String> nombreProcedimientos=new  ArrayList<String>();
		Map<String, String> descripcionesProcedimientos=new LinkedHashMap<String, String>();
		for(ProcedimientoCertificado pc:all){
			if (map.containsKey(pc.getCodProcedimiento())){				
				list=map.get(pc.getCodProcedimiento());				
			}else{
				list=new ArrayList<ProcedimientoAsociadoDto>();
				map.put(pc.getCodProcedimiento(), list);
				nombreProcedimientos.add(pc.getCodProcedimiento());
			}			
			tmpDto=new ProcedimientoAsociadoDto();
			tmpDto.setCodigoProcedimiento(pc.getCodProcedimiento());
			// Here the DTO's procedure name is just the code; the readable name goes into
			// descripcionesProcedimientos.
			tmpDto.setNombreProcedimiento(pc.getCodProcedimiento());
			tmpDto.setCodigoCertificado(pc.getCodigoCertificado());
			tmpDto.setActivo(false);					
			// getCertName yields "" for a certificate code with no matching service.
			tmpDto.setDescCertificado(getCertName(pc.getCodigoCertificado(),allCerts));	
			// Written again for every link of a procedure, but the lookup returns the same name
			// each time, so repeated writes change nothing.
			descripcionesProcedimientos.put(pc.getCodProcedimiento(), getProcName(pc.getCodProcedimiento(),allProcs));				
			list.add(tmpDto);
		}  														

		Set<ProcedimientoCertificado> procedimientoCertificados = usuario.getProcedimientosAsociados();
		if (procedimientoCertificados!=null && !procedimientoCertificados.isEmpty()){						
			for(ProcedimientoCertificado pc:procedimientoCertificados){													
				// A link the user holds is skipped when its procedure has no entry among all
				// links.
				list=map.get(pc.getCodProcedimiento());
				
				if (list!=null){													
					for(ProcedimientoAsociadoDto dto:list){
						// A duplicate link in all produces two DTOs for the same certificate, and
						// both become active.
						if (dto.getCodigoCertificado().equals(pc.getCodigoCertificado())){
							dto.setActivo(true);
						}
					}
				}				
			}				
		}
		
		request.setAttribute("datosProcedimientos", map);
		request.setAttribute("nombresProcedimientos", nombreProcedimientos);
		request.setAttribute("descripcionesProcedimientos", descripcionesProcedimientos);
	}

	/**
	 * Runs the same two passes as setDataAutorizacionProcedimientos, but keyed by certificate
	 * code. Each certificate lists its procedures with readable names, and a DTO is activated when
	 * the user holds that certificate with that procedure. The certificate description is looked
	 * up once per key for mapDescCerts and again for every DTO.
	 */
	private void setDataAutorizacionServicios(HttpServletRequest request,
			List<ProcedimientoCertificado> all, List<Servicio> allCerts,
			List<Procedimiento> allProcs, Usuario usuario) {
		List<ProcedimientoAsociadoDto> list;
		List<String> codsServicios=new  ArrayList<String>();
		ProcedimientoAsociadoDto tmpDto;
		Map<String, String> mapDescCerts=new LinkedHashMap<String, String>();
		Map<String,List<ProcedimientoAsociadoDto>> map=new LinkedHashMap<String, List<ProcedimientoAsociadoDto>>();

		
		for(ProcedimientoCertificado pc:all){
			if (map.containsKey(pc.getCodigoCertificado())){				
				list=map.get(pc.getCodigoCertificado());				
			}else{
				list=new ArrayList<ProcedimientoAsociadoDto>();
				map.put(pc.getCodigoCertificado(), list);
				codsServicios.add(pc.getCodigoCertificado());
				mapDescCerts.put(pc.getCodigoCertificado(),getCertName(pc.getCodigoCertificado(),allCerts));
			}			
			tmpDto=new ProcedimientoAsociadoDto();
			tmpDto.setCodigoProcedimiento(pc.getCodProcedimiento());
			tmpDto.setNombreProcedimiento(getProcName(pc.getCodProcedimiento(),allProcs));
			tmpDto.setCodigoCertificado(pc.getCodigoCertificado());
			tmpDto.setActivo(false);					
			tmpDto.setDescCertificado(getCertName(pc.getCodigoCertificado(),allCerts));					
			list.add(tmpDto);
		}  														

		Set<ProcedimientoCertificado> procedimientoCertificados = usuario.getProcedimientosAsociados();
		if (procedimientoCertificados!=null && !procedimientoCertificados.isEmpty()){						
			for(ProcedimientoCertificado pc:procedimientoCertificados){													
				// A link the user holds is ignored when its certificate appears in no link.
				list=map.get(pc.getCodigoCertificado());
				
				if (list!=null){													
					for(ProcedimientoAsociadoDto dto:list){
						if (dto.getCodigoProcedimiento().equals(pc.getCodProcedimiento())){
							dto.setActivo(true);
						}
					}
				}				
			}				
		}
		
		request.setAttribute("datosProcedimientos", map);
		request.setAttribute("codsServicios", codsServicios);
		request.setAttribute("mapDescCerts", mapDescCerts);
	}

	/**
	 * Returns the description of the first service whose certificate code matches, or "" when none
	 * does, so an unknown code shows as empty text.
	 */
	private String getCertName(String codigoCertificado, List<Servicio> list) {

		for(Servicio servicio:list){			
			if (servicio.getCodCertificado().equals(codigoCertificado)){
				return servicio.getDescripcion();
			}
		}
		return "";
	}

	/**
	 * Returns the name of the first procedure with the given code, or "" when none matches.
	 */
	private String getProcName(String codigoProcedimiento,List<Procedimiento> list) {
		for(Procedimiento proc:list){			
			if (proc.getCodProcedimiento().equals(codigoProcedimiento)){
				return proc.getNombreProcedimiento();
			}
		}
		return "";
	}

	/**
	 * Called only from doGet's catch block, so a forward failure is logged and rethrown out of
	 * doGet without being caught again.
	 */
	private void redirigir(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {
		try {
			RequestDispatcher dispatcher = request.getRequestDispatcher("/" + url);
			dispatcher.forward(request, response);
		} catch (IOException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		} catch (ServletException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		}
	}

}
