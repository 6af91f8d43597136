/*
 * Turns each filled row of the workbook's PETICIONES sheet into a SolicitudTransmision.
 * generarPeticion reads the uploaded workbook and takes the shared form values from the request's
 * parameter map. It then walks rows from ROW_INIT, reads the fixed columns through the getters
 * below (which fall back to the requester's defaults for procedure, unit, consent and purpose),
 * checks them, lets the subclass add its own columns, and builds one request per row. Subclasses
 * supply addCustomValues and validateTemplate. After the loop, the number of rows is checked
 * against the max_pet_excel setting.
 */
package es.daltatra.client.test.excel;

import es.daltatra.bean.common.Consentimiento;
import es.daltatra.bean.common.Emisor;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TipoDocumentacion;
import es.daltatra.client.test.JspTestConfig;
import es.daltatra.client.test.JspTestProcessor;
import es.daltatra.client.test.datosespecificos.DatosEspecificosAdapter;
import es.daltatra.client.test.gestusers.ParametroConfiguracion;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.ParametroConfiguracionDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.EmisorCertificado;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Element;

/**
 * Clase base que implementa los métodos de generación de solicitudes de transmisión a partir de una hoja de cálculo Excel.
 * Es clase base para los certificados que usen la plantilla de Excel básica, aquella que contiene la hoja Peticiones.
 * Los certificados que usen una plantilla de Excel diferente no podrán utilizar esta clase porque la forma de recuperar
 * los valores de los metadatos intermediación estará contemplada en esta clase.
 * Su modo de implementación será crear otra clase propia que herede de la clase <code>ExcelAdapter</code> y
 * desarrollar los método para acceder a los metadatos intermediación de la manera correcta a la plantilla de Excel usada.
 *
 */
public abstract class ExcelBasicAdapter extends ExcelAdapter {

	private static final Log log = LogFactory.getLog(ExcelBasicAdapter.class);
	
	private static final String TGSS_001 = "Q2827003ATGSS001";
	
	// HOJA DE CALCULO CON LAS PETICIONES
	private static final String SHEET_PETICIONES_NAME = "PETICIONES";
	// campos comunes a todos los certificados
	private static final int COLUMN_INDEX_TIPO_DOCUMENTACION = 5;
	private static final int COLUMN_INDEX_DOCUMENTACION = 6;
	private static final int COLUMN_INDEX_NOMBRE = 7;
	private static final int COLUMN_INDEX_APELLIDO1 = 8;
	private static final int COLUMN_INDEX_APELLIDO2 = 9;
	private static final int COLUMN_INDEX_IDEXPEDIENTE = 10;
	/**
	 * Columns 0 to 4 hold the per-row procedure data: purpose, consent, procedure code, procedure
	 * name and unit. Each may be left blank to use the requester's default. Columns 5 to 10 hold
	 * the holder's document type, number, name, surnames and file number.
	 */
	private static final int COLUMN_INDEX_CONSENTIMIENTO = 1;
	private static final int COLUMN_INDEX_FINALIDAD = 0;
	private static final int COLUMN_INDEX_COD_PROCEDIMIENTO = 2;
	private static final int COLUMN_INDEX_NOM_PROCEDIMIENTO = 3;
	private static final int COLUMN_INDEX_UNIDAD_TRAMITADORA = 4;

	/**
	 * Target length for zero-padding document numbers that start with a digit. ROW_INIT below is a
	 * zero-based POI row index, so requests start on the fourth sheet row.
	 */
	private static int LENGTH_NIF = 9;
	// primera fila de la hoja con peticiones
	private static final int ROW_INIT = 3;
	
	
	/**
	 * Returns one request per data row, in sheet order. It throws ScspException 0502 for a missing
	 * PETICIONES sheet, a template rejected by validateTemplate, a row with missing mandatory
	 * fields, too many rows, a missing or empty max_pet_excel, or no rows at all. It throws 0904
	 * for an unauthorized or mismatched procedure, and the getters add 0231 and 0236 for bad type
	 * or consent values.
	 */
	public List<SolicitudTransmision> generarPeticion(HttpServletRequest request) throws ScspException{
		log.debug("Generando solicitudes de transmision a partir de la informacion del Excel.");		
		List<SolicitudTransmision> list = new ArrayList<SolicitudTransmision>();
		Workbook wb = readWorkbook(request);
		Sheet sheet = getSheetPeticiones(wb);
		
		// This map is the request attribute itself, so the nombreEmisor put below and the per-row
		// values copied back later change it in place.
		Map<String, String> parameters = getRequestParameterMap(request);
		
		String certificado = parameters.get("certificado");
		String cif = parameters.get("cif");
		
		if(!validateTemplate(sheet)){
			String msg = "El documento Excel no contiene peticiones o el formato no es válido.";
			String[] arg = { msg };
			throw ScspException.getScspException("0502", arg);
		}
		
		// A partir del código del certificado se obtiene el nombre del emisor
		String nombreEmisor = getEmisor(certificado).getNombreEmisor();
		parameters.put("nombreEmisor", nombreEmisor);
		
		int rowIndex = ROW_INIT;
		int numSolicitudes = 0;
		// A null row, or a row whose document type and number are both empty, ends the scan. A
		// blank row in the middle therefore stops processing even if later rows hold data.
		while(true) { // Recorremos todas las filas hasta que encontremos una sin nada (null)
			// error and campo collect every missing mandatory field of the row, so one exception
			// names them all, e.g. "Consentimiento Finalidad ".
			boolean error = false;
			String campo = "";
			log.debug("Procesando peticion " + rowIndex + " de la hoja de calculo.");
			Row row = sheet.getRow(rowIndex);
			if(row != null){
				// getTipoDocumentacion already rejects values outside TipoDocumentacion with 0231,
				// so null here means an empty cell.
				String tipoDoc = getTipoDocumentacion(sheet,rowIndex);
				if(tipoDoc!=null){
					tipoDoc = tipoDoc.trim();
				}
				else{
					error = true;
					campo += "Tipo Documentacion ";
				}
					
				String documentacion = getDocumentacion(sheet,rowIndex);
				if(documentacion!=null){
					documentacion = documentacion.trim();
				}
				else{
					error = true;
					campo += "Documentacion ";
				}
					
				
				// getConsentimiento substitutes the requester's default when the cell is empty and
				// validates the value against Consentimiento, so an invalid value throws 0236
				// here.
				String consentimiento = getConsentimiento(sheet,rowIndex).trim();
				
				if(consentimiento == null || "".equalsIgnoreCase(consentimiento)){
					error = true;
					campo += "Consentimiento ";
				}
				
				String finalidad = getFinalidad(sheet,rowIndex);
					
				if(finalidad == null || "".equalsIgnoreCase(finalidad.trim())){
					error = true;
					campo += "Finalidad ";
				}
				else{
					finalidad = finalidad.trim();
				}
				
				// End-of-data test. It runs after consent and purpose are read, so a trailing
				// blank row still passes through getConsentimiento, and any flags set for that row
				// are dropped by the break.
				if(isEmptyList(tipoDoc, documentacion)){
					break;
				}
				
				// Copies the shared values for this row, leaving out datosEspecificos and
				// modoEntrada. The shared map also receives each row's values further down, so a
				// key the current row does not set keeps the previous row's value.
				Map<String, String> tmpParameters = new LinkedHashMap<String, String>();
				for(String key: parameters.keySet()) {
				    if(!"datosEspecificos".equals(key) && !"modoEntrada".equals(key)) {
				    	tmpParameters.put(key, parameters.get(key));
				    }
				}
				
				tmpParameters.put("tipoDocumentacion", tipoDoc);
				if(documentacion!=null && !"".equalsIgnoreCase(documentacion)){
					// Numeric document numbers are left-padded with zeros to 9 characters and then
					// upper-cased, e.g. "1234567z" becomes "01234567z" and then "01234567Z".
					tmpParameters.put("documentacion", getNIFFormatoCorrecto(documentacion).toUpperCase().trim());
				}
				
				String idExpediente = getIdExpediente(sheet,rowIndex);
				if(idExpediente!=null){
					idExpediente = idExpediente.trim();
				}
				tmpParameters.put("idExpediente", idExpediente);
				
				String nombreTitular = getNombre(sheet,rowIndex);
				if(nombreTitular!=null){
					nombreTitular = nombreTitular.trim();
				}
				tmpParameters.put("nombreTitular", nombreTitular);
				
				String apellido1 = getApellido1(sheet,rowIndex);
				if(apellido1!=null){
					apellido1 = apellido1.trim();
				}
				tmpParameters.put("apellido1", apellido1);
				
				String apellido2 = getApellido2(sheet,rowIndex);
				if(apellido2!=null){
					apellido2 = apellido2.trim();
				}
				tmpParameters.put("apellido2", apellido2);
				
				// Services whose code starts with AEAT or SCPW also require the holder's name and
				// first surname.
				if((certificado.startsWith("AEAT") || certificado.startsWith("SCPW")) && 
						(nombreTitular == null || "".equalsIgnoreCase(nombreTitular) || apellido1 == null || "".equalsIgnoreCase(apellido1))){
					error = true;
					campo += "Datos Usuario (Nombre y apellidos) ";
				}
				
				// Se añade el nombre y nif del funcionario
				tmpParameters.put("funcionario", getFuncionario().getNombreCompletoFuncionario().trim());
				tmpParameters.put("nifFuncionario", getFuncionario().getNifFuncionario().trim());
				
				String codigoProcedimiento = getCodigoProcedimiento(sheet,rowIndex);
				
				// The session must carry a USUARIO attribute. If the user is not authorized for
				// this row's procedure code and service, the whole batch fails with 0904.
				Usuario user = (Usuario)request.getSession().getAttribute("USUARIO");
				if(!user.isProcedimientoAutorizado(codigoProcedimiento,certificado)){
					String[] arg = { "El usuario de nif " + user.getNif() + " no esta autorizado a consumir el servicio " + certificado +
							" porque no está autorizado al procedimiento " + codigoProcedimiento};
					throw ScspException.getScspException(null, "0904", arg);
				}
				
				if(codigoProcedimiento!=null){
					codigoProcedimiento = codigoProcedimiento.trim();
				}
				else{
					error = true;
					campo += "Codigo de Procedimiento ";
				}
				tmpParameters.put("codigoProcedimiento", codigoProcedimiento);
				
				// StringUtils.trim returns null for null, so the emptiness check below covers both
				// cases.
				String nombreProcedimiento = StringUtils.trim(getNombreProcedimiento(sheet,rowIndex));
				
				if(nombreProcedimiento!=null && !"".equalsIgnoreCase(nombreProcedimiento)){
					// A non-empty name is compared, ignoring case, with the procedure stored for
					// the code. A mismatch aborts the batch with 0904.
					ProcedimientoDAO procedimientoDao = (ProcedimientoDAO)getApplicationContextBean("dbProcedimiento");
					Procedimiento procedimiento = procedimientoDao.getByCodProcedimiento(codigoProcedimiento);
					if(!procedimiento.getNombreProcedimiento().equalsIgnoreCase(nombreProcedimiento)){
						String[] arg = { "Al código de procedimiento " + codigoProcedimiento + " no le corresponde el nombre de procedimiento "+
								nombreProcedimiento+". Revise los datos enviados en el documento Excel"};
						throw ScspException.getScspException(null, "0904", arg);
					}
					nombreProcedimiento = nombreProcedimiento.trim();
				}else{
					error = true;
					campo += "Nombre de Procedimiento ";
				}
				tmpParameters.put("nombreProcedimiento", nombreProcedimiento);
				
				String unidadTramitadora = getUnidadTramitadora(sheet,rowIndex);
				if(unidadTramitadora!=null && !"".equalsIgnoreCase(unidadTramitadora)){
					unidadTramitadora = unidadTramitadora.trim();
				}else{
					error = true;
					campo += "Unidad Tramitadora ";
				}
				tmpParameters.put("unidadTramitadora", unidadTramitadora);
				
				if(consentimiento!=null) tmpParameters.put("consentimiento", consentimiento.trim());
				if(finalidad!=null) tmpParameters.put("finalidad", finalidad.trim());
				
				// Missing fields are reported only after every column is read, so the message
				// lists all gaps of the first failing row. No requests from earlier rows are
				// returned.
				if(error){
					String[] arg = { "Falta la cumplimientación de los siguientes campos obligatorios " + campo};
					throw ScspException.getScspException("0502", arg);
				}
				
				// Subclass columns are added after the mandatory checks, so they can overwrite
				// keys already in the map.
				addCustomValues(tmpParameters, row);
				
				// Same map object as parameters. Writing the row's values into it lets the
				// specific-data adapter, which receives only the request, build its XML from the
				// current row.
				Map<String, String> params = (Map<String, String>) request.getAttribute(JspTestProcessor.KEY_PARAM_MAP);
				for(String key: tmpParameters.keySet()) {
					params.put(key, tmpParameters.get(key));
				}
				
				log.debug("Parametros " + rowIndex + ": " + tmpParameters.toString());

		        DatosEspecificosAdapter adapter = null;
		    	try {
		    		// The adapter class is looked up per row by certificate code and created by
		    		// reflection. Any failure is only logged, and the request is then built with
		    		// null specific data.
		    		String className = JspTestConfig.getInstance(request).getClassDatosEspecificos(certificado);
		    		adapter = (DatosEspecificosAdapter)Class.forName(className).newInstance();
		    	}
		    	catch(Exception e) {
		    		String msg = "Error al crear el controlador para generar peticiones Excel asociado al certificado.";
		    		log.debug(msg);
		    	}
				
		    	SolicitudTransmision st = generateSolicitudTransmision(tmpParameters, numSolicitudes);

		        Element e = null;
		        if(adapter!=null) {
		        	e = adapter.parseXmlDatosEspecificos(request);
		        }
				st.setDatosEspecificos(e);
		    	
				list.add(st);
			}else{
				break;
			}
			rowIndex++;
			numSolicitudes++;
		}
		
		// The row limit is checked only after all rows are built. With max_pet_excel set to 50, a
		// sheet with 51 data rows fails and one with 50 passes. A non-numeric setting makes
		// Integer.parseInt throw NumberFormatException.
		ParametroConfiguracionDAO daoParam = (ParametroConfiguracionDAO)getApplicationContextBean("dbParamCL");
		ParametroConfiguracion parametroConfiguracion = daoParam.select("max_pet_excel");
		
		if(parametroConfiguracion!=null && parametroConfiguracion.getValor()!=null && 
				!"".equalsIgnoreCase(parametroConfiguracion.getValor())){
			
			if(numSolicitudes > Integer.parseInt(parametroConfiguracion.getValor())){
				String [] arg = {"El servicio de la " + certificado + " no puede procesar más de "+
						parametroConfiguracion.getValor() + " peticiones."};
				throw ScspException.getScspException("0502", arg);
			}
		}else{
			String [] arg = {"El parametro max_pet_excel ha sido configurado incorrectamente o no existe. Por favor, revise la configuración."};
			throw ScspException.getScspException("0502", arg);
		}
		
		log.debug("Finalizada la generacion de peticiones en la linea " + rowIndex);
		// rowIndex still equals ROW_INIT only when the first data row was missing or empty,
		// meaning no requests were built.
		if(rowIndex==ROW_INIT){
			String msg = "El documento Excel no contiene peticiones o el formato no es válido.";
			String[] arg = { msg };
			throw ScspException.getScspException("0502", arg);
		}
		
		return list;
	}	
	
	/**
	 * Mediante este metodo se añaden los campos personalizados al mapa que luego sumistrará
	 * los parámetros necesarios a la hora de construir la peticion del certificado
	 * @param map
	 * @param row
	 * @throws ScspException
	 */
	protected abstract void addCustomValues(Map<String,String> map, Row row) throws ScspException;
	
	/**
	 * Valida que la plantilla es válida
	 * @param sheet
	 * @return
	 */
	public abstract boolean validateTemplate(Sheet sheet);
	
	
	protected Sheet getSheetPeticiones(Workbook workbook) throws ScspException{
		Sheet s = workbook.getSheet(SHEET_PETICIONES_NAME);
		if(s==null){
			String msg = "El formato de la hoja Excel no es el esperado. No se encuentra la hoja con nombre ";
			msg += SHEET_PETICIONES_NAME;
			String[] arg = { msg };
			throw ScspException.getScspException("0502", arg);
		}
		return s;
	}
	
	/**
	 * The processor must have stored the form parameters under KEY_PARAM_MAP before this adapter
	 * runs; otherwise the call fails with 0502.
	 */
	protected Map<String,String> getRequestParameterMap(HttpServletRequest request) throws ScspException{
		Map<String, String> parameters = (Map<String, String>)request.getAttribute(JspTestProcessor.KEY_PARAM_MAP);
		if(parameters==null){
			String msg = "Error al recuperar la lista de campos asociados a la peticion del contexto.";
			String[] arg = { msg };
			throw ScspException.getScspException("0502", arg);
		}
		return parameters;
	}
	
	/**
	 * The untrimmed cell text is checked against the TipoDocumentacion constant names, so it must
	 * match a constant exactly. The error message lists every allowed value.
	 */
	protected String getTipoDocumentacion(Sheet sheet, int rowIndex) throws ScspException {
		String cellValue = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_TIPO_DOCUMENTACION);
		if(cellValue == null) return null;
		try {
			TipoDocumentacion.valueOf(cellValue);
		} catch (Exception e) {
			String msg = "El valor del campo TIPO_DOCUMENTACION no se corresponde con uno de los ";
			msg += "valores permitidos. Estos pueden ser: ";
			msg += Arrays.toString(TipoDocumentacion.values());
			String[] arg = { msg };
			throw ScspException.getScspException("0231", arg);
		}
		return cellValue;
	}
	
	/**
	 * This getter and the next two return the cell text when it is non-empty; otherwise they
	 * return the value configured on the inherited solicitante.
	 */
	private String getUnidadTramitadora(Sheet sheet, int rowIndex) {
		String uni = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_UNIDAD_TRAMITADORA);
		if (uni != null && !uni.equals("")) {
			return uni;
		} else {
			return solicitante.getUnidadTramitadora();
		}
	}
	
	private String getCodigoProcedimiento(Sheet sheet, int rowIndex) {
		String codigo = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_COD_PROCEDIMIENTO);
		if (codigo != null && !codigo.equals("")) {
			return codigo;
		} else {
			return solicitante.getProcedimiento().getCodProcedimiento();
		}
	}	
	
	private String getNombreProcedimiento(Sheet sheet, int rowIndex) {
		String nameProce = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_NOM_PROCEDIMIENTO);
		if (nameProce != null && !nameProce.equals("")) {
			return nameProce;
		} else {
			return solicitante.getProcedimiento().getNombreProcedimiento();
		}
	}
	
	protected String getDocumentacion(Sheet sheet, int rowIndex) { return getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_DOCUMENTACION); }
	protected String getNombre(Sheet sheet, int rowIndex) { return getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_NOMBRE); }
	protected String getApellido1(Sheet sheet, int rowIndex) { return getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_APELLIDO1); }
	protected String getApellido2(Sheet sheet, int rowIndex) { return getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_APELLIDO2); }
	protected String getIdExpediente(Sheet sheet, int rowIndex) { return getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_IDEXPEDIENTE); }
	
	/**
	 * An empty cell takes the requester's default consent, and that default is validated the same
	 * way as a typed value.
	 */
	protected String getConsentimiento(Sheet sheet, int rowIndex) throws ScspException {
		String cellValue = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_CONSENTIMIENTO);
		if(cellValue == null || "".equals(cellValue))
			cellValue = solicitante.getConsentimiento().toString();
		try {
			Consentimiento.valueOf(cellValue);
		} catch (Exception e) {
			String msg = "El valor del campo CONSENTIMIENTO no se corresponde con uno de los ";
			msg += "valores permitidos. Estos pueden ser: ";
			msg += Arrays.toString(Consentimiento.values());
			String[] arg = { msg };
			throw ScspException.getScspException("0236", arg);
		}
		return cellValue;
	}
	
	/**
	 * Returns null, not an empty string, when both the cell and the requester's default are empty,
	 * so generarPeticion flags Finalidad as missing.
	 */
	protected String getFinalidad(Sheet sheet, int rowIndex) { 
		String finalidad = getCellStringValueAt(sheet,rowIndex,COLUMN_INDEX_FINALIDAD);
		if (finalidad != null && !finalidad.equals(""))
			return finalidad;
		else {
			if (solicitante.getFinalidad().equals("")) {
				return null;
			} else {
				return solicitante.getFinalidad();
			}
		}
	}

	/**
	 * True when every value is null or empty, and also when called with no arguments.
	 * Whitespace-only values count as non-empty.
	 */
	protected boolean isEmptyList(String... values) {
		for(String s: values) if(s != null && !"".equals(s)) return false; 
		return true;
	}
	
	/**
	 * Resolves the issuer in two lookups: the service by certificate code, then the issuer record
	 * by the CIF of the service's issuer. Only the NIF and name are copied into the returned bean.
	 */
	private Emisor getEmisor(String codigoCertificado) throws ScspException{
		ServicioDao servicioDao = (ServicioDao)getApplicationContextBean("servicioDao");
		EmisorCertificadoDao emisorCertificadoDao = (EmisorCertificadoDao)getApplicationContextBean("emisorCertificadoDao");
		Servicio servicio = servicioDao.select(codigoCertificado);
		EmisorCertificado emisor = emisorCertificadoDao.selectByCif(servicio.getEmisor().getCif());
		Emisor beanEmisor = new Emisor();
		beanEmisor.setNifEmisor(emisor.getCif());
		beanEmisor.setNombreEmisor(emisor.getNombre());
        return beanEmisor;
        
	}

	/**
	 * Pads only values whose first character parses as a digit. Values starting with a letter, and
	 * values already 9 or more characters long, come back unchanged. Callers pass only non-empty
	 * strings, as substring throws on an empty one.
	 */
	private String getNIFFormatoCorrecto (String nif) {
		String primero = nif.substring(0,1);
		String nifTemp;
		try {
			Integer.parseInt(primero);
			nifTemp = nif;
			while (nifTemp.length() < LENGTH_NIF) {
				nifTemp = "0" + nifTemp;
			}
		} catch (Exception e) {
			return nif;
		}
		return nifTemp;
	}
	
}
