/*
 * Serves Excel downloads chosen by the action parameter, and GET is handled exactly like POST.
 * "dr" renders the service response held in the session through a processor class named in
 * configuration. "template" streams a template file from the web application, named after the
 * service description. Any other or missing action returns ExcelGenerator's blank form. Failures
 * in the first two branches surface as a ScspException with code 0502. Spring beans come from the
 * web context, or from StaticContextSupport when there is none.
 */
package es.daltatra.client.test.excel;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class ExcelServletWriter extends HttpServlet {
	
	private static final String CONTENT_TYPE_EXCEL = "application/vnd.ms-excel";
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(ExcelServletWriter.class);

	/**
	 * Limit on the download name before the ".xls" suffix is appended.
	 */
	private static final int TAMANO_MAX_NOMBRE_PLANTILLA = 256;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	@SuppressWarnings({ "rawtypes" })
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE_EXCEL);
		
			String action = request.getParameter("action");
			if("dr".equals(action)){
				try{
					if(log.isDebugEnabled()){
						log.debug("Generando fichero Excel con la respuesta del servicio.");
					}
				
					// REcuperamos la respuesta del servicio
					
					response.setHeader("Content-Disposition", "attachment; filename=\"respuesta.xls\"");
					
					Object respuesta = request.getSession().getAttribute("respuesta");
					String casillas = request.getParameter("casillas");
		         	String anioSeleccionado = request.getParameter("anio");
		         	List casillasAceptadas = new ArrayList();
		         	if (casillas!=null){
		         		// StringTokenizer treats each character of "$$$" as a separator and drops
		         		// empty pieces, so "a$$$b" and "a$b" both yield the tokens a and b.
		         		StringTokenizer st = new StringTokenizer (casillas, "$$$");
		         		// An empty casillas value, or one made only of '$' characters, yields no
		         		// tokens and forwards to the error page instead of producing a file.
		         		if (!st.hasMoreTokens()) {
		         			this.redirectError(response, request, "No se han podido recuperar las transmisiones para generar los justificantes");
		         			return;
		         		}
		         		String casilla=null;
		         		while (st.hasMoreTokens()){
		         			casilla=st.nextToken();
		         			casillasAceptadas.add(casilla);
		         		}
		         	}
					// The template path and processor class are both looked up by the certificate
					// code of the session response. That cast needs a non-null Respuesta;
					// otherwise the exception reaches the outer catch.
					ExcelConfiguration excelConfig = ExcelConfiguration.getInstance(request);
					
					// Enlace el template
					String pathTemplate = request.getSession().getServletContext().getRealPath(excelConfig.getExcelRespuestaTemplate(((Respuesta)respuesta).getAtributos().getCodigoCertificado()));
				
					// Creamos una instancia del clase procesadora del Excel
					String className = excelConfig.getExcelRespuestaProcessorClassname(((Respuesta)respuesta).getAtributos().getCodigoCertificado());
					PrintHandlerExcel handlerExcel;
					try {
						Class[] partypes = { String.class };
						// The processor class must have a public constructor taking one String,
						// the real filesystem path of the template, and the result must be a
						// PrintHandlerExcel.
						Constructor ct = Class.forName(className).getConstructor(partypes);
						Object[] arglist = { new String(pathTemplate) };
						// Asignarlo a la variable del clase genérico del método
						handlerExcel = (PrintHandlerExcel) ct.newInstance(arglist);
						// Procesamos el usuario en la sesion
						handlerExcel.setUsuario((Usuario)request.getSession().getAttribute("USUARIO"));
						// casillasAceptadas is an empty list, not null, when casillas is absent,
						// so this branch runs whenever anio is present. anio must parse as a long,
						// or the request fails.
						if (casillasAceptadas!=null && anioSeleccionado!=null){
							handlerExcel.setCasillasAceptadas(casillasAceptadas);
							handlerExcel.setAnio(new Long(anioSeleccionado));
						}
						else{
							// Without a year, the request is refused only when the
							// certificadoRenta request attribute equals AEATIR01, ignoring case;
							// every other request continues with no selection.
							String certificadoRenta=(String)request.getAttribute("certificadoRenta");
							if (certificadoRenta!=null && "AEATIR01".equalsIgnoreCase(certificadoRenta)){
								redirectError(response, request, "Parametros insuficientes para la generación del EXCEL del servicio de la Renta");
								return;
							}
						}
						
						if(respuesta instanceof Respuesta){
							handlerExcel.getExcel((Respuesta)respuesta);
						}
					} catch (Exception e) {
						String[] args = new String[]{"  No se encuentra la clase encargada de procesar el Excel asociado al servicio."};
						// This throw sits inside the outer try, so the outer catch replaces it
						// with a 0502 exception that carries the generic message and no cause.
						throw ScspException.getScspException(e, "0502", args);
					}

					
					// Generamos el Excel
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					// The workbook is fully serialised into memory first, so no bytes reach the
					// response if writing the workbook fails.
					handlerExcel.getWorkbook().write(bout);
					
					response.getOutputStream().write(bout.toByteArray());
				
				} catch(Exception e){
					String msg = "Error al generar el Excel con la respuesta.";
					String[] arg = new String[]{msg};
					throw ScspException.getScspException("0502", arg);
					
				}
				
			} else if("template".equals(action)){
				try{
					if(log.isDebugEnabled()){
						log.debug("Descargando plantilla ");
					}

					ExcelConfiguration excelConfig = ExcelConfiguration.getInstance(request);
					
					// Obtenemos las propiedades del servicio
					String cif = request.getParameter("cif");
						
						
					String certificado = request.getParameter("certificado");
					// The template is resolved from both cif and certificado; only certificado is
					// used to fetch the Servicio whose description names the file.
					String template = excelConfig.getExcelTemplate(cif, certificado);
					
			
					
					if(log.isDebugEnabled()){
						log.debug("Descargando plantilla '" + template + "'.");
					}
					
			        // Sets up the static Spring context when no web context exists;
			        // getApplicationContextBean applies the same fallback during the DAO lookup.
			        if(ContextLoader.getCurrentWebApplicationContext() == null) {
			        	StaticContextSupport.getContextInstance();
			        }
			        
			        Servicio certificadoObject = getServicio(certificado);
					
					
					String nombreFichero = "plantilla-" + certificadoObject.getDescripcion();
					// The limit covers the "plantilla-" prefix too: a 300-character name is cut to
					// 256 characters, then ".xls" makes 260.
					if(nombreFichero.length() > TAMANO_MAX_NOMBRE_PLANTILLA)
						//Limitamos el tamaño del nombre del fichero a
						//TAMANO_MAX_NOMBRE_PLANTILLA caracteres
						nombreFichero =  nombreFichero.substring(0, TAMANO_MAX_NOMBRE_PLANTILLA);
					
					response.setHeader("Content-Disposition", "attachment; filename=\"" + nombreFichero + ".xls\"");
					
					// Recuperamos el fichero en local
					String realPath = request.getSession().getServletContext().getRealPath(template);
					File file = new File(realPath);
					// The byte array is sized from the file length, and one read call fills it
					// before the bytes are sent.
					byte[] content = new byte[(int)file.length()];
					FileInputStream in = new FileInputStream(file);
					in.read(content);
					in.close();
					
					response.getOutputStream().write(content);
					
				} catch(Exception e){
					String msg = "Error al obtener la plantilla Excel asociada al servicio.";
					String[] arg = new String[]{msg};
					throw ScspException.getScspException("0502", arg);
					
				}
				
			} else{
				// Creamos un Excel general con todos los campos
				Workbook wb = new ExcelGenerator().createCommonWorkbook(request);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				wb.write(bout);
				response.getOutputStream().write(bout.toByteArray());
				
			}
			
	}
	/**
	 * Fetches the Servicio for a certificate code through the servicioDao bean.
	 */
	private Servicio getServicio(String codigoCertificado) throws ScspException {


		ServicioDao servicioDao = (ServicioDao)getApplicationContextBean("servicioDao");
		return servicioDao.select(codigoCertificado);
	}
	
	/**
	 * Uses the Spring web application context, or StaticContextSupport's context when the servlet
	 * runs outside one. The bean name must exist in whichever context is used.
	 */
	protected Object getApplicationContextBean(String name) {
		
		// Contexto web de Spring; si no existe se usa StaticContextSupport
		ApplicationContext currentWebApplicationContext = ContextLoader.getCurrentWebApplicationContext();

		if(currentWebApplicationContext == null) {
			currentWebApplicationContext = StaticContextSupport.getContextInstance();
		}

		return currentWebApplicationContext.getBean(name);
		
	}
	
	/**
	 * Stores the message as a request attribute and also appends it to the error.jsp URL before
	 * forwarding; each caller returns right after. A forward failure is logged and rethrown
	 * unchanged.
	 */
	private void redirectError(HttpServletResponse response, HttpServletRequest request, String error) throws IOException, ServletException{
		
		try {
			request.setAttribute("error", error);
			request.getRequestDispatcher("./error.jsp?error=" + error).forward(request, response);
		} catch (IOException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		} catch (ServletException ex) {
			log.error("Error forward: " + ex.getMessage(), ex);
			throw ex;
		} 
		
	}
	
	
}
