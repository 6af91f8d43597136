package es.daltatra.client.test;

import es.daltatra.bean.common.Consentimiento;
import es.daltatra.bean.common.DatosGenericos;
import es.daltatra.bean.common.Emisor;
import es.daltatra.bean.common.Funcionario;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Procedimiento;
import es.daltatra.bean.common.Solicitante;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TipoDocumentacion;
import es.daltatra.bean.common.Titular;
import es.daltatra.bean.common.Transmision;
import es.daltatra.client.test.datosespecificos.DatosEspecificosAdapterBase;
import es.daltatra.client.test.datosespecificos.postprocessor.DatosEspecificosPostprocessor;
import es.daltatra.client.test.datosespecificos.preprocessor.DatosEspecificosPreprocessor;
import es.daltatra.client.test.excel.ExcelAdapter;
import es.daltatra.client.test.excel.ExcelAdapterCommon;
import es.daltatra.client.test.excel.ExcelConfiguration;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.EmisorCertificado;
import es.daltatra.common.domain.ParametroConfiguracion;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Element;

/**
 * <p>Extraemos para el JSP la lógica de ejecución, trazas, etc.</p>
 *
 */
public abstract class JspTestProcessor {
	
	
	/** Log */
	private static final Log log = LogFactory.getLog(JspTestProcessor.class);
	
	private ServiceManager serviceManager;
	
	public static final String KEY_PARAM_MAP = "parameterRequestMap";
	public static final String KEY_EXCEL_FILE_ITEM = "excelFileItem";
	
	/** Número máximo de caracteres para el nombre del solicitante */
	private static final int LONG_MAX_NOMBRE_SOLICITANTE = 50;
	
	/** Acceso a datos de emisores */
	public EmisorCertificadoDao emisorCertificadoDao;
	
	/** Acceso a datos de parámetros de configuración */
	private ParametroConfiguracionDao parametroConfiguracionDao;
	
	
	public JspTestProcessor(EmisorCertificadoDao emisorCertificadoDao, ServiceManager serviceManager, ParametroConfiguracionDao parametroConfiguracionDao) {
		this.emisorCertificadoDao = emisorCertificadoDao;
		this.serviceManager = serviceManager;
		this.parametroConfiguracionDao = parametroConfiguracionDao;
	}
	
	
	/**
	 * Genera la solicitud de transmision partiendo de los parametros extraidos de la 
	 * peticion HTTP que entra en el TEST.
	 * 
	 * @param request Peticion HTTP de entrada al TEST.
	 * @param idPeticion Identificador unico generado para la peticion
	 * @param timeStamp Marca de tiempo para la peticion
	 * @return Objeto equivalente a la solicitud de transmision.
	 * @throws ScspException 
	 */
	 protected SolicitudTransmision generarSolicitudTransmision(HttpServletRequest request, String idPeticion, String timeStamp) throws ScspException {
		log.debug("Generando solicitud de transmision.");
		
		JspTestConfig jspConfig = JspTestConfig.getInstance(request);
		String certificado = read(request, "certificado");
		read(request, "cif");
		request.setAttribute("idPeticion", idPeticion);
		
		// Preprocesos
		ejecutarPreprocesadores(jspConfig, certificado, request);
		
		// Generar datos específicos
		String classname = jspConfig.getClassDatosEspecificos(certificado);
		String modo = read(request, "modoEntrada");
		String xmlDatosEspecificos = read(request,"datosEspecificos");
		Element datosEspecificos = null;
		if ("formulario".equals(modo)) {
			if (classname != null) {
				log.debug("Generando datos especificos a partir de los datos del formulario.");
				try {
					DatosEspecificosAdapterBase adapter = (DatosEspecificosAdapterBase) Class.forName(classname).newInstance();
					datosEspecificos = adapter.parseXmlDatosEspecificos(request);
					
				} catch (Exception e) {
					String[] args = { "Error al generar los datos especificos del mensaje. " + e.getMessage() };
					throw ScspException.getScspException(e, "0239", args);
				}
			}
		} else {
			log.debug("Generando datos especificos a partir del XML.");
			if (xmlDatosEspecificos != null) {
				datosEspecificos = parse(xmlDatosEspecificos);
			} else {
				log.debug("La peticion no contiene datos especificos.");
			}
		}
		
		SolicitudTransmision st = new SolicitudTransmision();
		DatosGenericos dg = new DatosGenericos();
		Solicitante s = new Solicitante();
		
		st.setDatosGenericos(dg);
		st.setDatosEspecificos(datosEspecificos);
		xmlDatosEspecificos = "".equals(xmlDatosEspecificos) ? null : xmlDatosEspecificos;
		
		// Datos generales
		Emisor emisor = getEmisor(certificado);
		dg.setEmisor(emisor);
		dg.setSolicitante(s);
		s.setConsentimiento(Consentimiento.valueOf(read(request, "consentimiento")));
		
		String finalidad = read(request, "finalidad");
		if (finalidad == null) {
			finalidad = read(request, "finalidadPorDefecto");
		}
		
		// Comprobar si esquema V2
		Servicio servicio = getServicio(certificado);
		if (servicio.getVersionEsquema().endsWith("V2")) {
			String cod = read(request, "codigoProcedimiento") == null ? "" : read(request, "codigoProcedimiento");
			String idexp = read(request, "idExpediente") == null ? "" : read(request, "idExpediente");
			finalidad = cod + "#::#" + idexp + "#::#" + finalidad;
		}
		
		s.setFinalidad(finalidad);
		s.setFuncionario(new Funcionario());
		
		Usuario usuario = (Usuario)request.getSession().getAttribute("USUARIO");
		String nombreFuncionario = "";
		String cifFuncionario = null;
		if (usuario != null) {
			nombreFuncionario += usuario.getNombre() == null ? "" : usuario.getNombre();
			nombreFuncionario += usuario.getApellido1() == null ? "" : " " + usuario.getApellido1();
			nombreFuncionario += usuario.getApellido2() == null ? "" : " " + usuario.getApellido2();
			cifFuncionario = usuario.getNif();
			
			s.getFuncionario().setNifFuncionario(cifFuncionario);
			s.getFuncionario().setNombreCompletoFuncionario(nombreFuncionario);
			
			if (s.getFuncionario().getNifFuncionario() == null &&
					s.getFuncionario().getNombreCompletoFuncionario() == null) {
				s.setFuncionario(null);
			}
			
			s.setIdentificadorSolicitante(getParamValue("cif.solicitante"));
			String nombreSolicitante = getParamValue("nombre.solicitante");
			
			// Establecer el nombre del solicitante a partir del parámetro de configuración + la unidad tramitadora
			String unidadTramitadora = usuario.getUnidadTramitadora();
			if (servicio.getVersionEsquema().endsWith("V2")) {
				nombreSolicitante = nombreSolicitante + "-" + unidadTramitadora;
				if (nombreSolicitante.length() > LONG_MAX_NOMBRE_SOLICITANTE) {
					nombreSolicitante = nombreSolicitante.substring(0, LONG_MAX_NOMBRE_SOLICITANTE);
				}
			} 
			
			s.setNombreSolicitante(nombreSolicitante);
			s.setIdExpediente(read(request, "idExpediente"));
			
			
			s.setProcedimiento(new Procedimiento());
			
			// Validar si el usuario está autorizado para los servicios que intenta consumir
			String codigoProcedimiento = read(request, "codigoProcedimiento");
			Usuario user = (Usuario)request.getSession().getAttribute("USUARIO");
			if (!user.isProcedimientoAutorizado(codigoProcedimiento, certificado)) {
				String[] args = { "El usuario de nif " + user.getNif() + " no esta autorizado a consumir el servicio " +
						certificado + " porque no est\u00e1 autorizado al procedimiento " + codigoProcedimiento };
				throw ScspException.getScspException(null, "0904", args);
			}
			
			
			s.getProcedimiento().setCodProcedimiento(read(request, "codigoProcedimiento"));
			s.getProcedimiento().setNombreProcedimiento(read(request, "nombreProcedimiento"));
			
			s.setUnidadTramitadora(unidadTramitadora);
			
			dg.setTitular(new Titular());
			dg.getTitular().setNombreCompleto(read(request, "nombreCompletoTitular"));
			if (dg.getTitular().getNombreCompleto() == null || "".equals(dg.getTitular().getNombreCompleto())) {
				dg.getTitular().setNombreCompleto(null);
				dg.getTitular().setApellido1(read(request, "apellido1"));
				dg.getTitular().setApellido2(read(request, "apellido2"));
				dg.getTitular().setNombre(read(request, "nombreTitular"));
			}
			
			String documentacion = read(request, "documentacion");
			if (documentacion == null) {
				String[] arg = { "Falta la cumplimentaci\u00f3n del campo obligatorio documentacion" };
				throw ScspException.getScspException("0502", arg);
			}
			dg.getTitular().setDocumentacion(documentacion.toUpperCase());
			
			String tipoDocumentacion = read(request, "tipoDocumentacion");
			tipoDocumentacion = (tipoDocumentacion == null ? read(request, "tipoDocumentacion_str") : tipoDocumentacion);
			dg.getTitular().setTipoDocumentacion(TipoDocumentacion.valueOf(tipoDocumentacion));
			
			dg.setTransmision(new Transmision());
			dg.getTransmision().setCodigoCertificado(certificado);
			dg.getTransmision().setFechaGeneracion(timeStamp);
			dg.getTransmision().setIdSolicitud(null);
			dg.getTransmision().setIdTransmision(null);
			
			return st;
			
		} else {
			String msg = "No se encuentra el usuario en la sesi\u00f3n";
			String[] arg = { msg };
			throw ScspException.getScspException("0502", arg);
		}
	}
	
	 /**
	  * Procesa los preprocesadores instanciando las clases correspondientes
	  * 
	  * @param jspConfig Objeto que contiene la configuración de los detalles del servicio
	  * @param certificado Identificador del servicio
	  * @param request Objeto que contiene la petición HTTP con los datos de formulario
	  */
	 protected void ejecutarPreprocesadores(JspTestConfig jspConfig, String certificado, 
			 							    HttpServletRequest request) throws ScspException {
		 
		 // Instanciar los preprocesadores configurados para el servicio
		 List<String> preprocessor = jspConfig.getPreprocessorDatosEspecificos(certificado);
		 if (preprocessor != null) {
			 
			 for (String s : preprocessor) {
				 log.debug("Ejecutando preprocesador " + s);
				 try {
					 DatosEspecificosPreprocessor dePre = (DatosEspecificosPreprocessor) Class.forName(s).newInstance();
					 dePre.handleRequest(request);
					 
				} catch (Exception e) {
					String[] args = { "Error al ejecutar el preprocesador " + e + ". " + e.getMessage() };
					throw ScspException.getScspException(e, "0502", args);
				}
				 
			 }
		 }
	 }
	 
	 /**
	  * Procesa los postprocesadores instanciando las clases correspondientes
	  * 
	  * @param jspConfig Objeto que contiene la configuración de los detalles del servicio
	  * @param certificado Identificador del servicio
	  * @param request Objeto que contiene la petición HTTP con los datos de formulario
	  */
	 protected void ejecutarPostprocesadores(JspTestConfig jspConfig, String certificado, 
			 							     Object respuesta, HttpServletRequest request, HttpServletResponse response) throws ScspException {
		 
		 // Instanciar los postprocesadores configurados para el servicio
		 List<String> postprocessor = jspConfig.getPostprocessorDatosEspecificos(certificado);
		 if (postprocessor != null) {
			 
			 for (String s : postprocessor) {
				 log.debug("Ejecutando postprocesador " + s);
				 try {
					 DatosEspecificosPostprocessor dePost = (DatosEspecificosPostprocessor) Class.forName(s).newInstance();
					 dePost.handleResponse(respuesta, request, response);
					 
				} catch (Exception e) {
					String[] args = { "Error al ejecutar el postprocesador " + e + ". " + e.getMessage() };
					throw ScspException.getScspException(e, "0502", args);
				}
				 
			 }
		 }
	 }
	 
	 /**
	  * Construye una instancia de solicitante con la configuración de los datos generales
	  * incluidos en la peticion HTTP que recibe el TEST.
	  * 
	  * @param request Peticion HTTP con la configuracion de los datos generales.
	  * @return Objeto equivalente a Solicitante con la configuracion especificada en request.
	  */
	 protected Solicitante getSolicitante(HttpServletRequest request) throws ScspException {
		Solicitante sol = new Solicitante();
		Funcionario func = new Funcionario();
		
		String nif = read(request,  "nifFuncionario");
		String nombre = read(request, "funcionario");
		
		// Se cogeran los datos del usuario logado (session)
		if (nif == null || nombre == null) {
			Usuario funcionario = (Usuario)request.getSession().getAttribute("USUARIO");
			nif = funcionario.getNif();
			nombre = funcionario.getNombre() + " " + funcionario.getApellido1() + (funcionario.getApellido2() == null ? "" : " " +  funcionario.getApellido2());
		}
		
		func.setNifFuncionario(nif);
		func.setNombreCompletoFuncionario(nombre);
		if (func.getNifFuncionario() == null &&
			func.getNombreCompletoFuncionario() == null) {
			sol.setFuncionario(null);
		} else {
			sol.setFuncionario(func);
		}
		
		sol.setProcedimiento(new Procedimiento());
		sol.getProcedimiento().setCodProcedimiento(read(request,  "codigoProcedimiento"));
		sol.getProcedimiento().setNombreProcedimiento(read(request, "nombreProcedimiento"));
		sol.setUnidadTramitadora(read(request, "unidadTramitadora"));
		sol.setConsentimiento(Consentimiento.valueOf(read(request, "consentimiento")));
		String finalidad = read(request, "finalidad");
		
		sol.setFinalidad(finalidad);
		
		return sol;
	}
	 
	/**
	 * Parsea una cadena XML para retornarla en Element offline.
	 * 
	 * @param xml Cadena que contiene XML.
	 * @return Element que representa el valor parseado.
	 */
	protected Element parse(String xml) throws ScspException {
		Element valor = null;
		
		if (xml != null && !"".equals(xml)) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());	
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        	factory.setNamespaceAware(true);
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        	valor = factory.newDocumentBuilder().parse(in).getDocumentElement();
			
			} catch (Exception ex) {
				// No se trata de un xml valido
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("ISO-8859-1"));	
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        	factory.setNamespaceAware(true);
		        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        	
		        	valor = factory.newDocumentBuilder().parse(in).getDocumentElement();
				} catch (Exception e) {
					String[] args = new String[1];
					args[0] = "El valor de datos especificos no tiene una estructura XML correcta.";
					
					throw ScspException.getScspException(e, "0239", args);
				}
			}
		}
        
		
		return valor;
		
	}
	
	/**
	 * Lee un parametro de la peticion HTTP. La primera vez vuelca los parametros
	 * (incluidos los de una peticion multipart) en un mapa guardado como atributo de la peticion.
	 * 
	 * @param request Peticion HTTP.
	 * @param name Nombre del parametro.
	 * @return Valor del parametro, o null si no existe o esta vacio.
	 */
	protected String read(HttpServletRequest request, String name) {
		String value = null;
		
		if (request.getAttribute(KEY_PARAM_MAP) != null) {
			Map<String, String> mapRequest = (Map)request.getAttribute(KEY_PARAM_MAP);
			
			value = "".equals(mapRequest.get(name)) ? null : mapRequest.get(name);
			
		} else if (!ServletFileUpload.isMultipartContent(request)) {
			Map<String, String> mapRequest = new LinkedHashMap<String, String>();
			request.setAttribute(KEY_PARAM_MAP, mapRequest);
			
			Enumeration<String> e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				
				mapRequest.put(key, request.getParameter(key));
			}
			
			value = "".equals(mapRequest.get(name)) ? null : mapRequest.get(name);
				
		} else if (ServletFileUpload.isMultipartContent(request)) {
			Map<String, String> mapRequest = (Map)request.getAttribute(KEY_PARAM_MAP);
			
			if (mapRequest != null) {
				value = "".equals(mapRequest.get(name)) ? null : mapRequest.get(name);
				
			} else {
				Map<String, String> map = new LinkedHashMap<String, String>();
				
				log.debug("Procesando peticion multipart.");
				try {
					FileItemFactory fileItemFactory = new DiskFileItemFactory();
					ServletFileUpload servletFileUpload = new ServletFileUpload(fileItemFactory);
					servletFileUpload.setSizeMax(26214400L);
					
					List<?> items = servletFileUpload.parseRequest(request);
					
					for (Object o : items) {
						FileItem fileItem = (FileItem)o;
						
						if (fileItem.isFormField()) {
							map.put(fileItem.getFieldName(), fileItem.getString());
							
						} else {
							request.setAttribute(KEY_EXCEL_FILE_ITEM, fileItem);
						}
					}
					
					request.setAttribute(KEY_PARAM_MAP, map);
					value = map.get(name);
					
				} catch (Exception e) {
					String msg = "Error al procesar el contenido multipart de la peticion HTTP.";
					throw new RuntimeException(msg, e);
				}
			}
		}
		
		return value;
	}
	
	
	protected Object getApplicationContextBean(String name) {
		ApplicationContext currentWebApplicationContext = ContextLoader.getCurrentWebApplicationContext();
		if (currentWebApplicationContext == null) {
			currentWebApplicationContext = StaticContextSupport.getContextInstance();
		}
		
		return currentWebApplicationContext.getBean(name);
	}
	
	protected void procesarExcel(Peticion peticion, HttpServletRequest request, HttpServletResponse response) throws ScspException {
		log.debug("Procesando peticion a partir de los datos de la hoja Excel.");
		
		String certificado = read(request, "certificado");
		String cif = read(request, "cif");
		
		ExcelConfiguration excelConfig = ExcelConfiguration.getInstance(request);
		String className = excelConfig.getExcelProcessorClassname(cif, certificado);
		
		if (className == null) {
			className = ExcelAdapterCommon.class.getCanonicalName();
		}
		
		ExcelAdapter excelProcessor = null;
		try {
			excelProcessor = (ExcelAdapter) Class.forName(className).newInstance();
			
			excelProcessor.setSolicitante(getSolicitante(request));
			excelProcessor.setRequest(request);
			
		} catch (Exception e) {
			String[] args = { "  No se encuentra la clase encargada de procesar el Excel asociado al servicio." };
			
			throw ScspException.getScspException(e, "0502", args);
		}
		
		List<SolicitudTransmision> list = excelProcessor.generarPeticion(request);
		for (SolicitudTransmision item : list) {
			peticion.getSolicitudes().getSolicitudTransmision().add(item);
		}
	}
	
	private Servicio getServicio(String nameCertificado) throws ScspException {
		return serviceManager.selectServicio(nameCertificado);
	}

	/**
	 * Obtiene el emisor relativo al servicio especificado.
	 * 
	 * @param codigoCertificado Identificador del servicio.
	 * @return Datos del emisor.
	 * @throws ScspException 
	 */
	private Emisor getEmisor(String codigoCertificado) throws ScspException {
		Servicio servicio = getServicio(codigoCertificado);
		EmisorCertificado emisor = emisorCertificadoDao.selectByCif(servicio.getEmisor().getCif());
		
		Emisor beanEmisor = new Emisor();
		beanEmisor.setNifEmisor(emisor.getCif());
		beanEmisor.setNombreEmisor(emisor.getNombre());
		
		return beanEmisor;
		
	}
	
	/**
	 * Obtiene el valor de un parametro de configuracion concreto a partir de su id.
	 * 
	 * @param configKey ID del parametro a obtener.
	 * @return Valor del parametro, o null si no existe.
	 */
	private String getParamValue(String configKey) {
		ParametroConfiguracion pc = parametroConfiguracionDao.select(configKey);
		
		if (pc == null) {
			return null;
		}
		
		return pc.getValor();
	}

}
