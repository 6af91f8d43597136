/*
 * Fills the "PETICIONES" sheet of an .xls template with one row per request, plus base helpers for
 * subclasses that decide what goes in each row. The constructor loads the workbook. Subclasses
 * implement getExcel and fillExcelDatosEspecificos, and call setDatosGenericos or
 * setDatosGenericosBlank to fill eight fixed columns and nine more that start at a column the
 * caller chooses. Every write goes through getCell, which creates missing rows and cells. The
 * class is also a SAX DefaultHandler, and endElement shares the currentCell cursor with
 * subclasses.
 */
package es.daltatra.client.test.excel;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.DatosGenericos;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class PrintHandlerExcel extends DefaultHandler {

	/**
	 * Cursors shared with subclasses; in this class only endElement changes currentCell.
	 */
	protected int currentRow = 0;
	protected int currentCell = 0;
	/**
	 * Loaded once in the constructor; every style helper adds new styles to this same workbook.
	 */
	protected HSSFWorkbook wb;
	/**
	 * getSheet returns null when the template has no sheet with this exact name, so every setValue
	 * call depends on that sheet being present.
	 */
	protected Sheet sheet;
	/**
	 * Supplies the official's name and NIF in setDatosGenericos when the request carries none, so
	 * it must be set first for those rows.
	 */
	protected Usuario usuario = null;
	  
	//Columnas estaticas excel sea cual sea el tipo
	protected static final int COLUMN_ID_SOLICITUD = 0;
	protected static final int COLUMN_ID_TRANSMISION = 1;
	protected static final int COLUMN_ID_PETICION = 2;
	protected static final int COLUMN_NOMBRE = 3;
	protected static final int COLUMN_APELLIDO_1 = 4;
	protected static final int COLUMN_APELLIDO_2 = 5;
	protected static final int COLUMN_TIPO_DOCUMENTACION = 6;
	protected static final int COLUMN_DOCUMENTACION = 7;

	protected List<String> casillasAceptadas;
	protected Long anio;
	
	public void setAnio(Long anio) {
		this.anio = anio;
	}

	public void setCasillasAceptadas(List<String> casillasAceptadas) {
		this.casillasAceptadas = casillasAceptadas;
	}

	/**
	 * Reads the whole template into memory as a binary .xls workbook and picks the sheet to write.
	 * Either failure is rethrown as ScspException code "0502" with a message naming the path.
	 */
	public PrintHandlerExcel(String pathExcel) {
		try {
			
			File file = 
					new File(pathExcel);
					
			FileInputStream fileInput 
		    = new FileInputStream(file);
			wb = new HSSFWorkbook(fileInput);
			
			sheet = wb.getSheet("PETICIONES");
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw ScspException.getScspException(e, "0502", new String[] { "No se encuentra la plantilla Excel " + pathExcel });
		} catch (IOException e) {
			e.printStackTrace();
			throw ScspException.getScspException(e, "0502", new String[] { "No se puede leer la plantilla Excel " + pathExcel });
		}
	}
	
	/**
	 * Returns the in-memory workbook with all rows written so far; nothing here writes it back to
	 * the template path.
	 */
	public HSSFWorkbook getWorkbook() {
		return wb;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Creates the row and the cell when absent, so any position in the template can be written to;
	 * existing cells are returned as they are, for the caller to overwrite.
	 */
	private Cell getCell(Sheet sheet, int rowIndex, int columnIndex) {
	    
	    Row row = sheet.getRow(rowIndex);
	    
	    if (row == null) {
	        row = sheet.createRow(rowIndex);
	    }
	    
	    Cell cell = row.getCell(columnIndex);
	    
	    if (cell == null) {
	    	
	    	cell = row.createCell(columnIndex);        
	    }
	    
	    return cell;
	}
	
	/**
	 * Overwrites both the text and the style of the cell, replacing whatever the template had
	 * there.
	 */
	public void setValue(int row, int column, String value, CellStyle style) {
	      
	    Cell cell = getCell(sheet, row, column);
	    
	    cell.setCellValue(value);
	    
	    cell.setCellStyle(style);
	}
	
	/**
	 * Stores a real number, not text: "12.5" becomes 12.5, while "12,5" throws
	 * NumberFormatException and null throws NullPointerException.
	 */
	public void setNumericValue(int row, int column, String value, CellStyle style) {
	      
	    Cell cell = getCell(sheet, row, column);
	    
	    cell.setCellValue(Double.parseDouble(value));
	    
	    cell.setCellStyle(style);
	}


	/**
	 * The -1 limit keeps trailing empty parts, and copyOf pads with null or cuts to three.
	 * "P1#::#E7" gives ["P1","E7",null], "P1#::#" gives ["P1","",null], and "A#::#B#::#C#::#D"
	 * drops "D".
	 */
	protected String[] parseaFinalidad(String finalidad) {
	      
	    return Arrays.copyOf(finalidad.split("#::#", -1), 3);
	}
	
	/**
	 * Returns the second hyphen-separated part untrimmed: "0001 - Unidad - 01" gives " Unidad ". A
	 * name without a hyphen throws ArrayIndexOutOfBoundsException.
	 */
	protected String getUnidadTramitadoraV2(String nombreSolicitante) {
	     
		String[] palabras = nombreSolicitante.split("-");

	    return palabras[1];
	}
	
	/**
	 * Each subclass turns a whole response into sheet rows.
	 */
	public abstract void getExcel(Respuesta respuesta);
	   
	/**
	 * Each subclass writes the service-specific cells of one row from the given element; the
	 * meaning of the returned int is set by each implementation.
	 */
	public abstract int fillExcelDatosEspecificos(Element datosEspecificos, int row, CellStyle style);
	 
	//Interface SAX
	@Override
	public void endElement(String namespaceUri, String localName,
			String qualifiedName) throws SAXException {
		// Each closing tag moves currentCell back by one, so it goes negative unless a subclass
		// moves it forward as elements open.
		currentCell--;
	}
	
	/**
	 * Builds a new bordered style with a solid light-grey fill on each call; nothing is cached.
	 */
	protected CellStyle getStyleGray(HSSFWorkbook wb) {
	    
	    HSSFCellStyle style01 = getStyleBlackBorder(wb);
	    
	    style01.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
	    
	    style01.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    
	    return style01;
	}

	/**
	 * Same as getStyleGray but with a white fill, again a new style on every call.
	 */
	protected CellStyle getStyleWhite(HSSFWorkbook wb) {
	    
	    HSSFCellStyle style01 = getStyleBlackBorder(wb);
	    
	    style01.setFillForegroundColor(HSSFColor.WHITE.index);
	    
	    style01.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    
	    return style01;
	}

	/**
	 * Thin black border on all four sides; both fill styles start from this.
	 */
	protected HSSFCellStyle getStyleBlackBorder(HSSFWorkbook wb) {
	        
	    HSSFCellStyle style01 = wb.createCellStyle();
	    
	    style01.setBorderBottom(CellStyle.BORDER_THIN);
	    
	    style01.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	    
	    style01.setBorderLeft(CellStyle.BORDER_THIN);
	    
	    style01.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	    
	    style01.setBorderRight(CellStyle.BORDER_THIN);
	    
	    style01.setRightBorderColor(IndexedColors.BLACK.getIndex());
	    
	    style01.setBorderTop(CellStyle.BORDER_THIN);
	    
	    style01.setTopBorderColor(IndexedColors.BLACK.getIndex());
	    
	    return style01;
	}

	/**
	 * Only delegates; DefaultHandler.error does nothing, so recoverable parse errors are ignored
	 * unless a subclass overrides this.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	/**
	 * Only delegates; DefaultHandler.warning ignores warnings.
	 */
	@Override
	public void warning(SAXParseException e) throws SAXException {
		super.warning(e);
	}

	@Override
	public void unparsedEntityDecl(String name, String publicId,
			String systemId, String notationName) throws SAXException {
		super.unparsedEntityDecl(name, publicId, systemId, notationName);
	}
	
	/**
	 * Searches all descendants in document order, in the element's own namespace, and returns the
	 * first match's text. For <ns:Datos><ns:Importe>12</ns:Importe></ns:Datos> and "Importe" it
	 * gives "12". A null element, no match or null text gives "".
	 */
	protected String getValueDatoEspecifico(Element datosEspecificos, String name){
		
		if (datosEspecificos == null) return "";
		NodeList listaHijos = datosEspecificos.getElementsByTagNameNS(datosEspecificos.getNamespaceURI(), name);
			
		if (listaHijos == null) return "";
		if (listaHijos.getLength() < 1) return "";
		
		return listaHijos.item(0).getTextContent() == null ? "" : listaHijos.item(0).getTextContent(); 
	}
	
	/**
	 * Stripes rows by sheet index: row 4 gets grey and row 5 white. A new style object is made per
	 * call.
	 */
	protected CellStyle getStyleRow(int row){
		
		CellStyle style = null;
		
		if(row % 2 == 0) 
			style = getStyleGray(wb);
		else
			style = getStyleWhite(wb);
		
		return style;
	}
	
	/**
	 * Writes columns 0–7 plus nine columns from the given offset. With offset 20: fecha 20,
	 * expediente 21, consentimiento 22, procedimiento 23, finalidad 24, organismo 25, unidad 26,
	 * funcionario name 27, NIF 28. Transmission, titular, document type, solicitante and
	 * consentimiento must all be non-null.
	 */
	protected void setDatosGenericos(TransmisionDatos transmisionDatos, Atributos atributos, int row, int columnDatosGenericosPostEspecificos, CellStyle style){
		
		int columna_fecha_generacion = columnDatosGenericosPostEspecificos;
		int columna_expediente = columnDatosGenericosPostEspecificos+1;
		int columna_consentimiento = columnDatosGenericosPostEspecificos+2;
		int columna_procedimiento = columnDatosGenericosPostEspecificos+3;
		int columna_finalidad = columnDatosGenericosPostEspecificos+4;
		int columna_organismo_solicitante = columnDatosGenericosPostEspecificos+5;
		int columna_unidad = columnDatosGenericosPostEspecificos+6;
		int columna_nombre_funcionario = columnDatosGenericosPostEspecificos+7;
		int columna_nif_funcionario = columnDatosGenericosPostEspecificos+8;
		
		setValue(row, COLUMN_ID_SOLICITUD, transmisionDatos.getDatosGenericos().getTransmision().getIdSolicitud(), style);
		
		setValue(row, COLUMN_ID_TRANSMISION, transmisionDatos.getDatosGenericos().getTransmision().getIdTransmision(), style);
		
		setValue(row, COLUMN_ID_PETICION, atributos.getIdPeticion(), style);
		
		DatosGenericos datosGenericos = transmisionDatos.getDatosGenericos();
		
		setValue(row, COLUMN_NOMBRE, datosGenericos.getTitular().getNombre(), style);
		setValue(row, COLUMN_APELLIDO_1, datosGenericos.getTitular().getApellido1(), style);
		setValue(row, COLUMN_APELLIDO_2, datosGenericos.getTitular().getApellido2(), style);
		setValue(row, COLUMN_TIPO_DOCUMENTACION, datosGenericos.getTitular().getTipoDocumentacion().name(), style);
		setValue(row, COLUMN_DOCUMENTACION, datosGenericos.getTitular().getDocumentacion(), style);
		setValue(row, columna_fecha_generacion, atributos.getTimeStamp(), style);
		
		String[] datosEnFinalidad = null;
		
		String finalidad = datosGenericos.getSolicitante().getFinalidad();
		
		// A packed finalidad splits on "#::#" into procedure, expediente and purpose text, so
		// "P1#::#E7#::#Texto" puts "Texto" in the finalidad cell. Missing parts are null.
		if (finalidad != null && finalidad.indexOf("#::#") > -1){
			
			datosEnFinalidad = parseaFinalidad(datosGenericos.getSolicitante().getFinalidad());
			
			finalidad = datosEnFinalidad[2];
		}
		
		setValue(row, columna_finalidad, finalidad, style);
		
		// An explicit expediente wins over the packed one; when neither exists the cell is not
		// written, so any template content stays.
		if (datosGenericos.getSolicitante().getIdExpediente() != null){ 
			
			setValue(row, columna_expediente, datosGenericos.getSolicitante().getIdExpediente(), style);
		
		}else if (datosEnFinalidad != null && datosEnFinalidad[1] != null){
			
			setValue(row, columna_expediente, datosEnFinalidad[1], style);
		}
		
		// Procedure code is preferred over its name, and empty strings count as missing. If a
		// procedure object exists with both empty, nothing is written.
		if (datosGenericos.getSolicitante().getProcedimiento() != null){
			
			if (datosGenericos.getSolicitante().getProcedimiento().getCodProcedimiento() != null && !"".equalsIgnoreCase(datosGenericos.getSolicitante().getProcedimiento().getCodProcedimiento())){
			
				setValue(row, columna_procedimiento, datosGenericos.getSolicitante().getProcedimiento().getCodProcedimiento(), style);
			
			} else if (datosGenericos.getSolicitante().getProcedimiento().getNombreProcedimiento() != null && !"".equalsIgnoreCase(datosGenericos.getSolicitante().getProcedimiento().getNombreProcedimiento())) {

				setValue(row, columna_procedimiento, datosGenericos.getSolicitante().getProcedimiento().getNombreProcedimiento(), style);
			}		
		
		}else if (datosEnFinalidad != null && datosEnFinalidad[2] != null){
			
			setValue(row, columna_procedimiento, datosEnFinalidad[0], style);
		}
		
		// Stored as the enum constant's name.
		setValue(row, columna_consentimiento, datosGenericos.getSolicitante().getConsentimiento().name(), style);
		
		setValue(row, columna_organismo_solicitante, datosGenericos.getSolicitante().getIdentificadorSolicitante(), style);
		
		String unidadTramitadora = datosGenericos.getSolicitante().getUnidadTramitadora();
		// Falls back to the middle part of the requester's name, parsed by getUnidadTramitadoraV2.
		if (unidadTramitadora == null) {
			// nombre solicitante v2 ==> CCCC - NombreUnidad - CCAA
			unidadTramitadora = getUnidadTramitadoraV2(datosGenericos.getSolicitante().getNombreSolicitante());
		}		
		setValue(row, columna_unidad, unidadTramitadora, style);
		
		//Dejamos rellenar o el nombre o el nif
		if (datosGenericos.getSolicitante().getFuncionario() != null && datosGenericos.getSolicitante().getFuncionario().getNombreCompletoFuncionario() != null)
		    setValue(row, columna_nombre_funcionario, datosGenericos.getSolicitante().getFuncionario().getNombreCompletoFuncionario(), style);
		else
			setValue(row, columna_nombre_funcionario, usuario.getNombre() + " " + usuario.getApellido1() + " " + usuario.getApellido2(), style);
		
		// The name and the NIF fall back separately, so a row can pair the request's official name
		// with the logged-in usuario's NIF.
		if (datosGenericos.getSolicitante().getFuncionario() != null && datosGenericos.getSolicitante().getFuncionario().getNifFuncionario() != null)
			setValue(row, columna_nif_funcionario, datosGenericos.getSolicitante().getFuncionario().getNifFuncionario(), style);
		else
			setValue(row, columna_nif_funcionario, usuario.getNif(), style);
				
	}
	
	/**
	 * Writes empty text to the same 17 cells with the same offset layout, so a row without a
	 * transmission still gets borders and striping.
	 */
	protected void setDatosGenericosBlank(int row, int columnDatosGenericosPostEspecificos, CellStyle style){
		
		int columna_fecha_generacion = columnDatosGenericosPostEspecificos;
		int columna_expediente = columnDatosGenericosPostEspecificos+1;
		int columna_consentimiento = columnDatosGenericosPostEspecificos+2;
		int columna_procedimiento = columnDatosGenericosPostEspecificos+3;
		int columna_finalidad = columnDatosGenericosPostEspecificos+4;
		int columna_organismo_solicitante = columnDatosGenericosPostEspecificos+5;
		int columna_unidad = columnDatosGenericosPostEspecificos+6;
		int columna_nombre_funcionario = columnDatosGenericosPostEspecificos+7;
		int columna_nif_funcionario = columnDatosGenericosPostEspecificos+8;
		
		setValue(row, COLUMN_ID_SOLICITUD, "", style);
		
		setValue(row, COLUMN_ID_TRANSMISION, "", style);
		
		setValue(row, COLUMN_ID_PETICION, "", style);
		
		setValue(row, COLUMN_NOMBRE, "", style);
		setValue(row, COLUMN_APELLIDO_1, "", style);
		setValue(row, COLUMN_APELLIDO_2, "", style);
		setValue(row, COLUMN_TIPO_DOCUMENTACION, "", style);
		setValue(row, COLUMN_DOCUMENTACION, "", style);
		setValue(row, columna_fecha_generacion, "", style);
		
		setValue(row, columna_finalidad, "", style);
		
		setValue(row, columna_expediente, "", style);
		
		setValue(row, columna_procedimiento, "", style);
		
		setValue(row, columna_consentimiento, "", style);
		
		setValue(row, columna_organismo_solicitante, "", style);
		
		setValue(row, columna_unidad, "", style);
		
		setValue(row, columna_nombre_funcionario, "", style);
		
		setValue(row, columna_nif_funcionario, "", style);
				
	}
	
	/**
	 * Looks the bean up by alias in the application context held by StaticContextSupport; callers
	 * cast the result.
	 */
	protected  Object getBean(String alias){
		return 	StaticContextSupport.getContextInstance().getBean(alias);
	}
}
