package es.daltatra.client.test.excel;

import es.daltatra.common.exceptions.ScspException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Adapatador específico para CDI.
 * 
 */
public class ExcelAdapterCDI extends ExcelBasicAdapter {

	/** Logger. */
	private static final Log log = LogFactory.getLog(ExcelAdapterCDI.class);
	
	/**
	 * This index is zero-based, so the header is the second row of the sheet.
	 */
	private static final int ROW_INI=1;
	
	/** Número total de columnas proponidas en el fichero de entrada. */
	private static final int NUM_COLUMNAS=12;

	/** Etiquetas asociadas a las columnas del fichero. */
	private static final String ETIQUETAS =
	/*Finalidad*/		"FINALIDAD " +
	/*Consentimiento*/	"CONSENTIMIENTO " +
	/*Procedimiento*/	"C\u00d3DIGO DE PROCEDIMIENTO " +
	/*Proc*/			"NOMBRE DE PROCEDIMIENTO " +
	/*UnidTramit*/		"UNIDAD TRAMITADORA " +
	/*TipoDocum*/		"TIPO DE DOCUMENTACI\u00d3N " +
	/*Docum*/			"DOCUMENTACI\u00d3N " +
	/*Nombre*/			"NOMBRE " +
	/*Apellido1*/		"APELLIDO1 " +
	/*Apellido2*/		"APELLIDO2 " +
	/*Expediente*/		"EXPEDIENTE " +
	/*Idesp*/			"N\u00daMERO DE SERIE DEL SOPORTE (campo Ides del DNIe) " ;
	
	
	
	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row) throws ScspException{
		// Obtenemos el número de serie del soporte.
		String numSoporte = getCellStringValueAt(row, 11);
		if (numSoporte != null) {
			numSoporte = numSoporte.trim();
		}
		tmpParameters.put("idesp",numSoporte);
	}
	
	/**
	 * Obtenemos el número de columnas existentes.
	 * @param sheet
	 * @return
	 */
	private int getNumColumns(Sheet sheet) {
		int numColumns = 0;
		
		Row r = sheet.getRow(ROW_INI);
		// This counts contiguous header cells from column 0 and stops at the first cell that does
		// not exist.
		while (r.getCell(numColumns) != null && !"".equals(r.getCell(numColumns).getStringCellValue())) {
			log.debug(numColumns+" - "+r.getCell(numColumns).getStringCellValue());
			numColumns++;
		}
		return numColumns;
	}
	
	
	/**
	 * Método encargado de validar la la hoja de cálculo respecto a la plantilla
	 * definida para CDI.
	 * 
	 * @param sheet
	 *            hoja a validar.
	 * @return resultado de la validación.
	 */
	@Override
	public boolean validateTemplate(Sheet sheet) {
		boolean esIgual=false;
		// There must be exactly 12 header cells, and each must occur somewhere inside ETIQUETAS.
		// Column order is not checked.
		esIgual = getNumColumns(sheet)==NUM_COLUMNAS;
		Row r = sheet.getRow(ROW_INI);
		if (esIgual){	
			int numeroColumnas = 0;
			while (numeroColumnas<NUM_COLUMNAS && esIgual) {
				log.debug("Cabecera Columnas --> "+ r.getCell(numeroColumnas).getStringCellValue());
				r.getCell(numeroColumnas).getStringCellValue();
				esIgual = ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}
		}
		return esIgual;
	}
}
