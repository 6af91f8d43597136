/*
 * Reads a period start and end from columns 11 and 12 of a row and requires both to be present and
 * written as MM/yyyy. Valid values are stored under "fInicio" and "fFin"; otherwise
 * addCustomValues throws ScspException with code "0502". validaFecha does the strict date check,
 * and validateTemplate expects 13 header labels, all in row 1.
 */
package es.daltatra.client.test.excel;

import es.daltatra.common.exceptions.ScspException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelAdapterImportesPeriodos extends ExcelBasicAdapter {
	private static final int COLUMN_INDEX_INICIO = 11;
	private static final int COLUMN_INDEX_FIN = 12;
	private static final Log log = LogFactory.getLog(ExcelAdapterImportesPeriodos.class);
	private static final int ROW_COM = 1;
	private static final int NUM_COLUMNAS = 13;
	private static final String ETIQUETAS = "FINALIDAD CONSENTIMIENTO C"+((char)211)+"DIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACI"+((char)211)+"N DOCUMENTACI"+((char)211)+"N NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE FECHA DE INICIO DEL PERIODO FECHA DE FIN DEL PERIODO ";
	private static final String CAMPOS_OBLIGATORIOS = "Fecha Inicio y Fecha Fin";
	private static final String FORMATO_FECHA = "MM/yyyy" ;


	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row) throws ScspException {
		String inicio = getCellStringValueAt(row, COLUMN_INDEX_INICIO);
		boolean errorFormato = false;
		boolean errorNoExiste = false;
		Date fecha = null;
		String campo = "";
		// Both cells are checked before anything is thrown, and a missing value wins over a bad
		// format. A blank start with a malformed end therefore reports the missing fields.
		if(inicio == null || "".equalsIgnoreCase(inicio)){
			errorNoExiste = true;
		}else{
			inicio = inicio.trim();
			// The length test rejects values the parser would accept only as a prefix. For
			// example, "03/2021" passes and "3/2021" fails on length.
			if((inicio.length() == 7 && !validaFecha(inicio,FORMATO_FECHA)) || (inicio.length() != 7)){
				errorFormato = true;
			}
		}
		String fin = getCellStringValueAt(row, COLUMN_INDEX_FIN);
		if(fin == null || "".equalsIgnoreCase(fin)){
			errorNoExiste = true;			
		}else{
			fin = fin.trim();
			if(((fin.length() == 7 && !validaFecha(fin,FORMATO_FECHA)) || (fin.length() != 7) )){
				errorFormato = true;
			}
		}
		if(errorNoExiste){
			String[] arg = { "Falta la cumplimientación de los siguientes campos obligatorios "+CAMPOS_OBLIGATORIOS};
			throw ScspException.getScspException("0502", arg);
		}
		if(errorFormato){
			String[] arg = { "El formato para alguno de los siguientes campos: "+CAMPOS_OBLIGATORIOS+" es incorrecto"};
			throw ScspException.getScspException("0502", arg);
		}
		// The stored values are the trimmed forms that were validated.
		tmpParameters.put("fInicio",inicio);
		tmpParameters.put("fFin",fin);
	}
		
	/**
	 * Counts cells in the single header row up to the first null or empty one.
	 */
	public  int getNumColumns(Sheet sheet, int rowIni){
		int numColumns = 0;
		Row r = (Row)sheet.getRow(rowIni);
		while ((r.getCell(numColumns)!=null) && !"".equals(r.getCell(numColumns).getStringCellValue())){
			log.debug(numColumns+" - "+r.getCell(numColumns).getStringCellValue());
			numColumns++;	
		}
		return numColumns;
	}
	@Override
	public  boolean validateTemplate(Sheet sheet){
		boolean esIgual=true;
		esIgual=getNumColumns(sheet,ROW_COM) == NUM_COLUMNAS;	
	    Row r = (Row)sheet.getRow(ROW_COM);
	    if (esIgual){
	    	int numeroColumnas=0;
	    	while ((numeroColumnas < NUM_COLUMNAS) && esIgual){
	    		log.debug("Cabecera Columnas --> "+r.getCell(numeroColumnas).getStringCellValue());
				esIgual =  ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}
	    }
		return esIgual;
	}

	/**
	 * Uses a non-lenient parse and returns true only when SimpleDateFormat returns a date. A parse
	 * that stops before the end of the text still counts as success, which is why the caller also
	 * checks length.
	 */
	private boolean validaFecha(String fecha, String formato) {
		SimpleDateFormat formatoDeFecha = new SimpleDateFormat(formato);
		formatoDeFecha.setLenient(false);
		Date fechaDate=null;
		try {
			fechaDate = formatoDeFecha.parse(fecha);
		} catch (ParseException ex) {
			fechaDate=null;
		}
		if (fechaDate != null) {
			return true;
		}
		return false;
	}

	
}
