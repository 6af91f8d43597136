package es.daltatra.client.test.excel;

import es.daltatra.bean.common.Consentimiento;
import es.daltatra.bean.common.DatosGenericos;
import es.daltatra.bean.common.Emisor;
import es.daltatra.bean.common.Funcionario;
import es.daltatra.bean.common.Procedimiento;
import es.daltatra.bean.common.Solicitante;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TipoDocumentacion;
import es.daltatra.bean.common.Titular;
import es.daltatra.bean.common.Transmision;
import es.daltatra.client.test.JspTestProcessor;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.EmisorCertificado;
import es.daltatra.common.domain.ParametroConfiguracion;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Clase abstracta que incapsule la lectura de un Excel.
 *  
 */
public abstract  class ExcelAdapter {

    /**
     * The constructor resolves the two DAOs from the Spring context, so a web context or the
     * static context must already be loaded when an adapter is instantiated.
     */
    private static final Log log = LogFactory.getLog(ExcelAdapter.class);

    public HttpServletRequest request;

    public Solicitante solicitante;

    public ServicioDao servicioDao;

    public EmisorCertificadoDao emisorCertificadoDao;

    private static final int LONG_MAX_NOMBRE_SOLICITANTE = 50;

    /**
     * Constructor.
     */
    public ExcelAdapter() {
	super();
	// Obtenemos DAOs necesarios.
	this.emisorCertificadoDao = (EmisorCertificadoDao) getApplicationContextBean("emisorCertificadoDao");
	this.servicioDao = (ServicioDao) getApplicationContextBean("servicioDao");
    }

    /**
     * Metodo set para la request.
     */
    public void setRequest(HttpServletRequest request) {
	this.request = request;
    }

    /**
     * Genera las solicitudes de transmision a partir de la peticion HTTP.
     */
    public abstract  List<SolicitudTransmision> generarPeticion(
	    HttpServletRequest request) throws ScspException;

    protected Workbook readWorkbook(HttpServletRequest request)
	    throws ScspException {
	log.debug("Generando workbook a partir del multipart recibido en la peticion HTTP.");
	// The uploaded file must already be stored as the request attribute "excelFileItem". A missing
	// attribute raises error 0502.
	FileItem fileItem = (FileItem) request.getAttribute(JspTestProcessor.KEY_EXCEL_FILE_ITEM);
	if (fileItem == null) {
	    String msg = "La peticion HTTP no contiene un fichero Excel o bien este elemento no ha podido ser procesado.";
	    log.error(msg);
	    String arg[] = { msg };
	    throw ScspException.getScspException("0502", arg);
	}

	log.debug("Workbook is in memory: " + fileItem.isInMemory());
	try {
	    InputStream in = fileItem.getInputStream();
	    // HSSFWorkbook only opens the binary .xls format. Any failure here, including an .xlsx
	    // upload, raises the same 0502 code as a missing file.
	    return new HSSFWorkbook(in);
	} catch (Exception e) {
	    String msg = "El archivo recibido no se puede abrir como una hoja Excel.";
	    log.error(msg);
	    String arg[] = { msg };
	    throw ScspException.getScspException("0502", arg);
	}
    }

    /**
     * Genera a partir de los parametros recibidos una peticion de verificación
     * dada de los datos solicitados.
     */
    protected SolicitudTransmision generateSolicitudTransmision(
	    Map<String, String> params, int index) throws ScspException {

	// This requires setRequest and setSolicitante to have been called first. Defaulted fields read
	// the request, and the Funcionario data comes from the adapter's solicitante.
	SolicitudTransmision st = new SolicitudTransmision();
	DatosGenericos dg = new DatosGenericos();
	Solicitante s = new Solicitante();
	String certificado = params.get("certificado");

	// Generacion de peticiones
	// Nodo DatosGenericos : hijos Emisor + Solicitante + Titular +
	// Transmisiones
	st.setDatosGenericos(dg);

	// Emisor
	dg.setEmisor(getEmisor(certificado));

	// Solicitante
	dg.setSolicitante(s);
	/*
	 * <!ELEMENT Solicitante (IdentificadorSolicitante, NombreSolicitante?,
	 * Funcionario?, Finalidad, Consentimiento, IdExpediente?)>
	 * 
	 * <!ELEMENT IdentificadorSolicitante (#PCDATA)>
	 */
	s.setConsentimiento(Consentimiento.valueOf(getValorPorDefecto(params,
		"consentimiento")));
	s.setFinalidad(getValorPorDefecto(params, "finalidad"));
	// <!ELEMENT Funcionario (TipoDocumentacionFuncionario?,
	// DocumentacionFuncionario?, NombreCompletoFuncionario)>
	s.setFuncionario(new Funcionario());
	s.getFuncionario().setNifFuncionario(
		getFuncionario().getNifFuncionario());
	s
		.getFuncionario()
		.setNombreCompletoFuncionario(
			getFuncionario().getNombreCompletoFuncionario());
	ParametroConfiguracionDao parametroConfiguracionDao = (ParametroConfiguracionDao) this
		.getApplicationContextBean("parametroConfiguracionDao");
	// The identificador always comes from the configuration parameter "cif.solicitante", whatever
	// the row contains.
	ParametroConfiguracion pc = parametroConfiguracionDao.select("cif.solicitante");
	s.setIdentificadorSolicitante(pc.getValor());
	// This is read from the row only, with no fallback to the request. For V2 schemas it is
	// overwritten below.
	s.setNombreSolicitante(params.get("nombreSolicitante"));
	s.setIdExpediente(params.get("idExpediente"));
	s.setProcedimiento(new Procedimiento());
	s.getProcedimiento().setCodProcedimiento(
		getValorPorDefecto(params, "codigoProcedimiento"));
	s.getProcedimiento().setNombreProcedimiento(
		getValorPorDefecto(params, "nombreProcedimiento"));
	s.setUnidadTramitadora(getValorPorDefecto(params, "unidadTramitadora"));

	// Nodo Titular
	dg.setTitular(new Titular());
	/*
	 * <!ELEMENT Titular ((TipoDocumentacion*, Documentacion*, Nombre?,
	 * Apellido1?, Apellido2?)|NombreCompleto)>
	 */
	dg.getTitular().setNombreCompleto(params.get("nombreCompletoTitular"));
	// The Titular holds either NombreCompleto or the separate name fields. An empty full name is
	// nulled so that only the split fields are sent.
	if (dg.getTitular().getNombreCompleto() == null
		|| "".equals(dg.getTitular().getNombreCompleto())) {
	    dg.getTitular().setNombreCompleto(null);
	    dg.getTitular().setApellido1(params.get("apellido1"));
	    dg.getTitular().setApellido2(params.get("apellido2"));
	    dg.getTitular().setNombre(params.get("nombreTitular"));
	}
	if (params.get("documentacion") != null
		&& !"".equalsIgnoreCase(params.get("documentacion"))) {
	    // An empty value leaves documentacion unset. A non-empty one is sent in upper case.
	    dg.getTitular().setDocumentacion(params.get("documentacion").toUpperCase());
	}
	// Enum.valueOf throws on a null or unknown name, so every row needs a tipoDocumentacion
	// matching a constant. The same holds for consentimiento above.
	dg.getTitular().setTipoDocumentacion(
		TipoDocumentacion.valueOf(params.get("tipoDocumentacion")));

	// Lineas de Peticion.
	dg.setTransmision(new Transmision());
	dg.getTransmision().setCodigoCertificado(certificado);
	dg.getTransmision().setFechaGeneracion(params.get("timeStamp"));

	// Niveles de seguridad en las solicitudes de verificación y/o
	// transmisión de datos (Schema V2).

	Servicio servicio = getServicio(params.get("certificado"));
	// For V2 schemas, finalidad becomes "cod#::#idexp#::#finalidad". For example, "P01", "EXP7"
	// and "Control" give "P01#::#EXP7#::#Control", and a missing code or file number leaves that
	// slot empty, as in "#::##::#Control". This must run after finalidad is set above, because it
	// prefixes that value.
	if (servicio.getVersionEsquema().endsWith("V2")) {
	    // La finalidad incluye details = codprocedimiento#::#idexpediente
	    String cod = getValorPorDefecto(params, "codigoProcedimiento") == null ? "" : getValorPorDefecto(
		    params, "codigoProcedimiento");
	    String idexp = params.get("idExpediente") == null ? "" : params
		    .get("idExpediente");
	    s.setFinalidad(cod + "#::#"
		    + idexp + "#::#"
		    + s.getFinalidad());

	    // El solicitante contiene los detalles de trabajo
	    String nombreSolicitante = getValorPorDefecto(params,
		    "nombreSolicitanteOriginal") == null ? "" : getValorPorDefecto(params,
		    "nombreSolicitanteOriginal");
	    // Adjuntamos la unidad tramittadora.
	    nombreSolicitante += "-" + s.getUnidadTramitadora();

	    // El nombre de solicitante (attribute Nombre en el RequestType)
	    // debe adaptarse
	    // a 50 caracteres en caso necesario.
	    if (nombreSolicitante.length() > LONG_MAX_NOMBRE_SOLICITANTE) {
		// The name is the original solicitante name, then "-", then the unidad tramitadora. With a
		// 45-character name and a 10-character unit, 56 characters result, so only the first 50
		// are kept and most of the unit is cut off.
		nombreSolicitante = nombreSolicitante.substring(0,
			LONG_MAX_NOMBRE_SOLICITANTE);
	    }
	    s.setNombreSolicitante(nombreSolicitante);

	}
	return st;
    }

    /**
     * Devuelve el valor de un parametro buscandolo en el fichero en primer
     * lugar, en la request y como parámetro.
     */
    private String getValorPorDefecto(Map<String, String> params, String nombre) {
	// Precedence is row value, then request attribute, then request parameter. Only null falls
	// through, so an empty string in params is returned as is. Blank cells arrive as null from
	// getCellStringValueAt and therefore do fall through.
	String valor = params.get(nombre);
	if (valor == null) {
	    valor = (String) request.getAttribute(nombre);
	    if (valor == null) {
		valor = request.getParameter(nombre);
	    }
	}
	return valor;
    }

    @SuppressWarnings("unused")
    private String generateIdSolicitud(String idPeticion, int secuencial) {
	String idSolicitud = "";
	String secuencialStr = String.valueOf(secuencial);
	// Rellenamos con ceros hasta llegar a los cuatro digitos.
	while (secuencialStr.length() <= 3) {
	    secuencialStr = "0" + secuencialStr;
	}
	idSolicitud = idPeticion + secuencialStr;
	return idSolicitud;
    }

    /**
     * This dereferences the adapter's solicitante, so setSolicitante must be called before
     * building any request.
     */
    public Funcionario getFuncionario() {
	return this.solicitante.getFuncionario();
    }

    public void setSolicitante(Solicitante sol) {
	this.solicitante = sol;
    }

    /**
     * Generamos los datos del Emisor.
     * 
     * @param codigoCertificado
     *            codigo del certificado.
     * @return datos del emisor.
     * @throws ScspException
     */
    private Emisor getEmisor(String codigoCertificado) throws ScspException {
	// The emisor's NIF and name come from the certificate table, found through the CIF of the
	// service's emisor, and never from the row.
	Servicio servicio = servicioDao.select(codigoCertificado);
	EmisorCertificado emisor = this.emisorCertificadoDao
		.selectByCif(servicio.getEmisor().getCif());
	Emisor beanEmisor = new Emisor();
	beanEmisor.setNifEmisor(emisor.getCif());
	beanEmisor.setNombreEmisor(emisor.getNombre());
	return beanEmisor;
    }

    /**
     * Obtiene la referencia al Bean solicitado del contexto de Spring.
     */
    protected Object getApplicationContextBean(String name) {
	// When the current classloader has no web context, the static context is used instead. Lookups
	// by bean name fail if neither context holds the bean.
	ApplicationContext currentWebApplicationContext = ContextLoader.getCurrentWebApplicationContext();
	if (currentWebApplicationContext == null) {
	    currentWebApplicationContext = StaticContextSupport.getContextInstance();
	}
	return currentWebApplicationContext.getBean(name);
    }

    /**
     * Obtiene un objeto <code>Cell</code> de una hoja de un fichero
     * Excel.
     * 
     * @param sheet
     *            hoja.
     * @param rowIndex
     *            numero de fila.
     * @param columnIndex
     *            numero de columna.
     * @return celda.
     */
    protected Cell getCellAt(Sheet sheet, int rowIndex, int columnIndex) {
	// POI returns null for rows and cells that were never written, so a null result covers both
	// cases.
	Row row = sheet.getRow(rowIndex);
	if (row == null) {
	    return null;
	}
	return row.getCell(columnIndex);
    }

    /**
     * Obtiene el contenido de una celda.
     * 
     * @param row fila de una hoja Excel.
     * @param columnIndex numero de columna.
     * @return contenido.
     */

    protected String getCellStringValueAt(Row row, int columnIndex) {
	Cell cell = row.getCell(columnIndex);
	if (cell == null) {
	    return null;
	}
	String cellValue = "";
	try {
	    // POI throws when a numeric cell is read as a string, so the numeric value is used
	    // instead. A blank string is turned into null so callers treat it like an absent cell.
	    cellValue = cell.getStringCellValue();
	    return "".equals(cellValue) ? null : cellValue;
	} catch (Exception e) {
	    // Con toda seguridad es una columna formateada como tipo string pero
	    // con valores de tipo numérico
	    double d = cell.getNumericCellValue();
	    // eliminación de decimales.
	    long l = (long) d;
	    // The cast truncates toward zero, so 12345678.9 gives "12345678". Leading zeros typed into
	    // a numeric cell are already gone, so 0123 gives "123".
	    return String.valueOf(l);
	}

    }

    /**
     * Obtiene el contenido de una celda.
     * 
     * @param sheet
     *            hoja.
     * @param rowIndex
     *            numero de fila.
     * @param columnIndex
     *            numero de columna.
     * @return contenido.
     */

    protected String getCellStringValueAt(Sheet sheet, int rowIndex,
	    int columnIndex) {
	// This does the same conversion as the Row overload, and it also returns null when the row
	// itself does not exist.
	Cell cell = getCellAt(sheet, rowIndex, columnIndex);
	if (cell == null) {
	    return null;
	}
	String cellValue = "";
	try {
	    cellValue = cell.getStringCellValue();
	    return "".equals(cellValue) ? null : cellValue;
	} catch (Exception e) {
	    // Con toda seguridad es una columna formateada como tipo string pero
	    // con valores de tipo numérico
	    double d = cell.getNumericCellValue();
	    // eliminación de decimales.
	    long l = (long) d;
	    return String.valueOf(l);
	}

    }

    /**
     * Obtiene el servicio asociado a un certificado.
     * 
     * @param nameCertificado
     *            codigo del certificado.
     * @return servicio.
     * @throws ScspException
     */
    private Servicio getServicio(String nameCertificado) throws ScspException {
	// Obtenemos información cargada en el contexto de spring
	ServiceManager serviceManager = (ServiceManager) this
		.getApplicationContextBean("serviceManager");
	return serviceManager.selectServicio(nameCertificado);
    }
}
