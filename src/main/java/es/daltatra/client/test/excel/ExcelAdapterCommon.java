package es.daltatra.client.test.excel;

import es.daltatra.common.exceptions.ScspException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Adapatador específico Común todos los sistemas.
 * 
 */
public class ExcelAdapterCommon extends ExcelBasicAdapter{
	/** Logger. */
	private static final Log log = LogFactory.getLog(ExcelAdapterCDI.class);

	/** Datos de interes en las filas del Excel. */
	private static final int ROW_COM = 1;

	/** Número total de columnas proponidas en el fichero de entrada. */
	private static final int NUM_COLUMNAS = 11;

	
	/**
	 * Etiquetas asociadas a las columnas del fichero.
	 */
	private static final String ETIQUETAS = "FINALIDAD " +
			"CONSENTIMIENTO " +
			"C\u00d3DIGO DE PROCEDIMIENTO " +
			"NOMBRE DE PROCEDIMIENTO " +
			"UNIDAD TRAMITADORA " +
			"TIPO DE DOCUMENTACI\u00d3N " +
			"DOCUMENTACI\u00d3N " +
			"NOMBRE " +
			"APELLIDO1 " +
			"APELLIDO2 " +
			"EXPEDIENTE ";
	
	
	/**
	 * This template has only the common columns, so no extra parameters are added for a row.
	 */
	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row)
			throws ScspException {
		// Sin valores adicionales.
		
	}
	
	/**
	 * Obtenemos el número de columnas existentes.
	 * 
	 * @param sheet
	 * @param rowIni
	 *            fila incial para contar las columnas.
	 * @return
	 */
	public int getNumColumns(Sheet sheet, int rowIni) {
		int numColumns = 0;

		Row r = sheet.getRow(rowIni);

		// This counts contiguous header cells from column 0 on rowIni and stops at the first cell
		// that does not exist.
		while (r.getCell(numColumns) != null && !"".equals(r.getCell(numColumns).getStringCellValue())) {
			log.debug(numColumns + " - "
					+ r.getCell(numColumns).getStringCellValue());
			numColumns++;
		}
		return numColumns;
	}
	

	@Override
	public boolean validateTemplate(Sheet sheet) {
		boolean esIgual=false;
		// There must be exactly 11 header cells, each contained in ETIQUETAS. Substring matching
		// means column order and full labels are not enforced.
		esIgual = getNumColumns(sheet, ROW_COM)==NUM_COLUMNAS;
		Row r = sheet.getRow(ROW_COM);
		if (esIgual){	
			int numeroColumnas = 0;
			while (numeroColumnas<NUM_COLUMNAS && esIgual) {
				log.debug("Cabecera Columnas --> "+ r.getCell(numeroColumnas).getStringCellValue());
				esIgual = ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}
		}
		return esIgual;
	}

}
