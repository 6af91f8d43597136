/*
 * Requires column 11 of each row to hold a value, stored trimmed under "ejercicio". When it is
 * missing, addCustomValues throws ScspException with code "0502". validateTemplate checks that row
 * 1 has exactly 12 non-empty header cells, each found within ETIQUETAS.
 */
package es.daltatra.client.test.excel;

import es.daltatra.common.exceptions.ScspException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelAdapterRenta extends ExcelBasicAdapter {
	private static final int COLUMN_INDEX_EJERCICIO = 11;
	private static final Log log = LogFactory.getLog(ExcelAdapterCDI.class);
	private static final int ROW_COM = 1;
	private static final int NUM_COLUMNAS = 12;
	private static final String ETIQUETAS = "FINALIDAD CONSENTIMIENTO C"+((char)211)+"DIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACI"+((char)211)+"N DOCUMENTACI"+((char)211)+"N NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE ";

	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row)
			throws ScspException {
		String ejercicio = getCellStringValueAt(row, COLUMN_INDEX_EJERCICIO);
		// Only null or empty counts as missing. A cell of spaces passes this test and is stored as
		// an empty string after trimming.
		if(ejercicio == null || "".equalsIgnoreCase(ejercicio)){
			String[] arg = { "Falta la cumplimientación del siguiente campo obligatorio: " + "Ejercicio"};
			throw ScspException.getScspException("0502", arg);
		}else{
			ejercicio = ejercicio.trim();
			tmpParameters.put("ejercicio",ejercicio);
		}
	}

	/**
	 * Counts header cells in rowIni from column 0 up to the first null or empty cell.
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
	    	// Stops at the first header cell whose text does not occur in ETIQUETAS. The count
	    	// check above runs first, so every cell read here exists and is non-empty.
	    	while ((numeroColumnas < NUM_COLUMNAS) && esIgual){
	    		log.debug("Cabecera Columnas --> "+r.getCell(numeroColumnas).getStringCellValue());
				esIgual =  ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}
	    }
		return esIgual;
	}
}
