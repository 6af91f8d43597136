/*
 * Base servlet for the light client pages. It provides Spring bean lookup, temporary directory
 * creation, forwarding to error.jsp, zipping a directory in memory, an ownership check on stored
 * transmissions, and the list of services a user may call. Beans come from StaticContextSupport,
 * and the two DAO fields are resolved while the servlet object is constructed, so that context
 * must exist before the container instantiates any subclass. getServicios keeps a service only
 * when its certificate code appears in the authorization table, the service table and the user's
 * associated procedures.
 */
package es.daltatra.client.thin.servlet;

import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.thin.dto.ServicioDto;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.dao.TransmisionDao;
import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.domain.Transmision;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ClienteLigeroServlet extends HttpServlet {
	/**
	 * Read per instance from the JVM property and used to build the child file paths in
	 * empaquetarZip.
	 */
	String FILE_SEPARATOR = System.getProperty("file.separator");	
	private static final long serialVersionUID = 1L;
	
	protected CertificadoAutorizacionDAO certificadoAutorizacionDao =  (CertificadoAutorizacionDAO)getBean("dbCertificadoAutorizacion");
	private static final String msgOmitNoAut = "Se omite el certificado %s. No existe la autorizacion.";
    private static final String msgOmitNoService = "Se omite el certificado %s. No existe el servicio asociado.";
	
	
    private static final Log log = LogFactory.getLog(ClienteLigeroServlet.class);
    
	protected ServicioDao servicioDao = (ServicioDao)getBean("servicioDao");
	
	/**
	 * Looks the name up in the static context on every call and caches nothing. Code that needs a
	 * bean repeatedly keeps it in a field, as the DAO fields here do.
	 */
	protected Object getBean(String alias){
		return StaticContextSupport.getContextInstance().getBean(alias);
	}		
	
	protected File createTempDirectory() throws IOException
	{
	    final File temp;

	    // createTempFile reserves a unique name, prefix "temp" plus digits, in the system temp
	    // directory. Deleting that file and creating a directory under the same name turns the
	    // reserved name into an empty directory. If either step fails, an IOException with the
	    // path is raised.
	    temp = File.createTempFile("temp", Long.toString(System.nanoTime()));

	    if(!(temp.delete()))
	    {
	        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
	    }

	    if(!(temp.mkdir()))
	    {
	        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
	    }

	    return (temp);
	}	
	
	protected void redirectError(HttpServletResponse response,  HttpServletRequest request, String error) throws IOException, ServletException{
		
		try {
			request.setAttribute("error", error);
			// The message travels both as request attribute "error" and as the error query
			// parameter of a path relative to the current request.
			RequestDispatcher rd  = request.getRequestDispatcher("./error.jsp?error="+error);
			rd.forward(request, response);
		} catch (IOException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		} catch (ServletException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		}
		
	}
	



/**
 * Packs every file of the given directory into an in-memory zip.
 * On failure the request is forwarded to the error page and null is returned.
 *
 * @param response
 * @param request
 * @param downloadDir directory whose files are zipped
 * @return the zip contents, or null when zipping failed
 * @throws IOException
 * @throws ServletException 
 */
protected byte[] empaquetarZip(HttpServletResponse response, HttpServletRequest request, File downloadDir) throws IOException, ServletException {
	// Each entry of downloadDir becomes a zip entry named by its file name alone. On any failure
	// the request is forwarded to the error page and null is returned.
	FileInputStream fis;
	BufferedInputStream bis;
	// A 2048-byte copy buffer, reused for every file.
	byte[] bytes = new byte[2048];
	 
	ByteArrayOutputStream baos = new ByteArrayOutputStream();	
	
	try{

		ZipOutputStream zos = new ZipOutputStream(baos);
		// list() returns plain names and does not descend into subdirectories; a subdirectory
		// cannot be opened as a stream and ends in the catch. A downloadDir that is not a
		// directory makes list() return null, so the loop throws and the catch forwards to the
		// error page. An empty directory yields a zip with no entries.
		for (String fileName:downloadDir.list()){					
			fis = new FileInputStream(downloadDir.getPath() + FILE_SEPARATOR + fileName);
			bis = new BufferedInputStream(fis);
			zos.putNextEntry(new ZipEntry(fileName));
			int bytesRead;
			while ((bytesRead = bis.read(bytes)) != -1) {
				zos.write(bytes, 0, bytesRead);
			}
			zos.closeEntry();
			bis.close();	
			fis.close();
	    }        	
		zos.flush();
		baos.flush();
		// Closing the ZipOutputStream writes the zip's central directory into baos. toByteArray
		// must therefore run after this line, because before it the bytes are not a complete zip.
		zos.close();
		baos.close();
			
	}catch (Exception e){
		String msg = "Se produjo un error empaquetando los justificantes de transmision: " + e.getMessage();
		log.error(msg);
		// Callers must check for null, since the response has already been forwarded at that
		// point.
		redirectError(response, request, msg);
		return null;
	}
	return baos.toByteArray();
}

/**
 * Whether the signed-in user (session USUARIO) made the request; with an idTransmision, that
 * transmission of it.
 */
protected boolean isTransmisionDelUsuario(HttpServletRequest request, String idPeticion, String idTransmision) {
	// Every transmission of the request id is fetched. Without a session user each check below is
	// false, so the method returns false.
	Usuario user = (Usuario) request.getSession().getAttribute("USUARIO");
	PeticionRespuesta peticion = new PeticionRespuesta();
	peticion.setIdPeticion(idPeticion);
	for (Transmision t : ((TransmisionDao) getBean("transmisionDao")).select(peticion)) {
		if (user != null && user.getNif().equals(t.getNifFuncionario())
				&& (idTransmision == null || idTransmision.equals(t.getIdTransmision()))) {
			return true;
		}
	}
	return false;
}
	

protected List<ServicioDto> getServicios(Usuario user){
	List<CertificadoAutorizacion> certAutList = certificadoAutorizacionDao.select();
	HashMap<String, CertificadoAutorizacion> certAutMap = new HashMap<String, CertificadoAutorizacion>();
	for (CertificadoAutorizacion ca:certAutList){
		// Keyed by certificate code. If codes repeat, the row read last wins.
		certAutMap.put(ca.getCodigoCertificado(),  ca);
	}
	List<ServicioDto> serviciosDtos= new ArrayList<ServicioDto>();
	List<Servicio> servicios = servicioDao.select();
    HashMap<String, Servicio> serviceMap = new HashMap<String, Servicio>();
    for (Servicio s:servicios){
        serviceMap.put(s.getCodCertificado(),  s);
    }
    
    // user must be non-null. Its associated procedures decide which certificates it may use.
    Set<ProcedimientoCertificado> autorizados = user.getProcedimientosAsociados();
    
	for (Servicio s:servicios){
		if (!certAutMap.containsKey(s.getCodCertificado())){
			log.debug(String.format(msgOmitNoAut, s.getCodCertificado()));
			continue;
		}
		if (!serviceMap.containsKey(s.getCodCertificado())){
            log.debug(String.format(msgOmitNoService, s.getCodCertificado()));
            continue;
        }
		if (!find (autorizados, s.getCodCertificado())){
			log.debug(String.format(msgOmitNoAut, s.getCodCertificado()));
            continue;
		}
		ServicioDto sdto = new ServicioDto();
		sdto.setCertificado(s.getCodCertificado());
		sdto.setEmisor(s.getEmisor().getNombre());
		String urlAsincrona = s.getUrlAsincrona();
		// Empty URLs are turned into null, so the view has only one case to test for a missing
		// URL.
		if (urlAsincrona != null && urlAsincrona.equals("")) urlAsincrona = null;
		sdto.setUrlAsincrona(urlAsincrona);
		String urlSincrona = s.getUrlSincrona();
		if (urlSincrona != null && urlSincrona.equals("")) urlSincrona = null;
		sdto.setUrlSincrona(urlSincrona);
		// Any schema version containing "V3", for example "V3.1", is labelled V3; everything else,
		// including "V2.x", becomes V2. A null versionEsquema throws here.
		sdto.setVersion(s.getVersionEsquema().contains("V3")?"V3":"V2");
		sdto.setDescripcion(s.getDescripcion());
		serviciosDtos.add(sdto);
	}		
	
	return serviciosDtos;
}

/**
 * Linear scan of the user's procedures, comparing certificate codes exactly and with case. An
 * empty set returns false.
 */
private boolean find(Set<ProcedimientoCertificado> list,
		String codigoCertificado) {
	for (ProcedimientoCertificado c: list){
		if (c.getCodigoCertificado().equals(codigoCertificado)){
			return true;
		}
	}
	return false;
}
	
}
