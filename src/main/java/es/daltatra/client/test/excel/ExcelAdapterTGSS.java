/*
 * Requires column 11 of each row to hold a date written as ddMMyyyy, checked by length and by
 * validaFecha's strict parse. The trimmed value is stored under "fecha"; a missing or malformed
 * value makes addCustomValues throw ScspException with code "0502". validateTemplate expects 12
 * labels in header row 1, each found within ETIQUETAS.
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

public class ExcelAdapterTGSS   extends ExcelBasicAdapter {
	private static final int COLUMN_INDEX_INICIO = 11;
	private static final Log log = LogFactory.getLog(ExcelAdapterTGSS.class);
	private static final int ROW_COM = 1;
	private static final int NUM_COLUMNAS = 12;
	private static final String ETIQUETAS = "FINALIDAD CONSENTIMIENTO C"+((char)211)+"DIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACI"+((char)211)+"N DOCUMENTACI"+((char)211)+"N NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE FECHA DE LA CONSULTA DE LA SITUACI"+((char)211)+"N (ddMyyyy) ";
	private static final String FORMATO_FECHA = "ddMMyyyy" ;

	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row) throws ScspException {
		String inicio = getCellStringValueAt(row, COLUMN_INDEX_INICIO);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMATO_FECHA);
		Date fecha = null;
		boolean errorFormato = false;
		boolean errorNoExiste = false;

		// A null or empty cell counts as missing. A cell holding only spaces is trimmed and then
		// fails the length test as a format error.
		if(inicio == null || "".equalsIgnoreCase(inicio)){
			errorNoExiste = true;
		}else{
			inicio = inicio.trim();
			// The value needs exactly 8 characters plus a strict parse. For example, "05032020"
			// passes and "5032020" fails on length, and the length rule also excludes text the
			// parser would accept only as a prefix.
			if((inicio.length() == 8 && !validaFecha(inicio,FORMATO_FECHA)) || (inicio.length() != 8)){
				errorFormato = true;
			}
		}
		if(errorNoExiste){
			String[] arg = { "Falta la cumplimientación de los siguientes campos obligatorios Fecha"};
			throw ScspException.getScspException("0502", arg);
		}
		if(errorFormato){
			String[] arg = { "El formato para alguno del campo fecha es incorrecto"};
			throw ScspException.getScspException("0502", arg);
		}
		tmpParameters.put("fecha",inicio);
		
	}
	/**
	 * Counts header cells in one row up to the first null or empty cell.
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
	    	// The count check above runs first, so each of the 12 cells read here exists. The loop
	    	// stops at the first label not contained in ETIQUETAS.
	    	while ((numeroColumnas < NUM_COLUMNAS) && esIgual){
	    		log.debug("Cabecera Columnas --> "+r.getCell(numeroColumnas).getStringCellValue());
				esIgual =  ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
	    }
    }
	return esIgual;
	}
	/**
	 * Uses a non-lenient parse, so out-of-range days or months are rejected. Returns true only
	 * when a date comes back.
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
