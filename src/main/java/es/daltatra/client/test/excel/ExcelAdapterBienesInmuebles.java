/*
 * Reads the extra columns of the real-estate spreadsheet template and checks that its header
 * matches that template. addCustomValues takes the row's cells at indices 11 to 19, trims them and
 * puts them in the request parameter map. It turns the province and municipality names into codes
 * through the datosGeograficos bean. validateTemplate counts the header cells with getNumColumns
 * and accepts the sheet only when there are 20 of them and each header text is found in ETIQUETAS.
 * Both header walks read indices 0 to 9 from row 1 and the later indices from row 2.
 */
package es.daltatra.client.test.excel;

import es.daltatra.client.test.DatosGeograficosManager;
import es.daltatra.common.exceptions.ScspException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.web.context.ContextLoader;

/**
 * Adpatador específico para Bienes Inmuebles.
 * 
 */
public class ExcelAdapterBienesInmuebles extends ExcelBasicAdapter {
	/** Logger. */
	private static final Log log = LogFactory
			.getLog(ExcelAdapterBienesInmuebles.class);

	/** Datos de interes en las filas del Excel. */
	private static final int ROW_COM = 1;

	/** Número total de columnas proponidas en el fichero de entrada. */
	private static final int NUM_COLUMNAS = 20;

	/**
	 * Etiquetas asociadas a las columnas del fichero.
	 */
	private static final String ETIQUETAS = 	"FINALIDAD " +
										"CONSENTIMIENTO " +
										"C\u00d3DIGO DE PROCEDIMIENTO " +
										"NOMBRE DE PROCEDIMIENTO " +
										"UNIDAD TRAMITADORA " +
										"TIPO DE DOCUMENTACI\u00d3N " +
										"DOCUMENTACI\u00d3N " +
										"NOMBRE " +
										"APELLIDO1 " +
										"APELLIDO2 " +
										"EXPEDIENTE " +
										"POSICIONES 1-7 " +
										"POSICIONES 8-14 " +
										"POSICIONES 15-18  (CARGO) " +
										"PRIMER D\u00cdGITO DE CONTROL " +
										"SEGUNDO DIGITO DE CONTROL " +
										"PROVINCIA " +
										"MUNICIPIO " +
										"POLIGONO " +
										"PARCELA ";

	/**
	 * Indices 11 to 19 follow the order of the last nine labels in ETIQUETAS, from POSICIONES 1-7
	 * to PARCELA; an absent or empty cell gives null, which is kept as null.
	 */
	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row)
			throws ScspException {
		// Obtenemos datos vinculados a la posicion catastral.
		String pcatastral1 = getCellStringValueAt(row, 11);
		if (pcatastral1 != null) {
			pcatastral1 = pcatastral1.trim();
		}
		String pcatastral2 = getCellStringValueAt(row, 12);
		if (pcatastral2 != null) {
			pcatastral2 = pcatastral2.trim();
		}
		String car = getCellStringValueAt(row, 13);
		if (car != null) {
			car = car.trim();
		}
		String cc1 = getCellStringValueAt(row, 14);
		if (cc1 != null) {
			cc1 = cc1.trim();
		}
		String cc2 = getCellStringValueAt(row, 15);
		if (cc2 != null) {
			cc2 = cc2.trim();
		}

		// Obtenemos datos vinculados a la informacion geografica.
		String vProvincia = getCellStringValueAt(row, 16);
		if (vProvincia != null) {
			vProvincia = vProvincia.trim();
		}

		String vMunicipio = getCellStringValueAt(row, 17);
		if (vMunicipio != null) {
			vMunicipio = vMunicipio.trim();
		}
		String codPoligono = getCellStringValueAt(row, 18);
		if (codPoligono != null) {
			codPoligono = codPoligono.trim();
		}
		String codParcela = getCellStringValueAt(row, 19);
		if (codParcela != null) {
			codParcela = codParcela.trim();
		}

		// Obtencion del codigo Provincia/Municipio.
		try {
			// Any exception in the lookup falls to the catch below, which stores empty province
			// and municipality codes; that includes the null pointer raised when no web
			// application context is current.
			DatosGeograficosManager datosGeograficos = (DatosGeograficosManager)ContextLoader.getCurrentWebApplicationContext().getBean("datosGeograficos");
			String cod_provincia = "";
			String cod_municipio = "";
			cod_provincia = this.getProvincia(vProvincia, datosGeograficos);
			// A municipality is searched only inside a resolved province, so an unknown province
			// also leaves the municipality code empty.
			if (!cod_provincia.equals("")) {
				cod_municipio = this.getMunicipio(cod_provincia, vMunicipio,
						datosGeograficos);
			}
			tmpParameters.put("vProvincia", cod_provincia);
			tmpParameters.put("vMunicipio", cod_municipio);
		} catch (Exception e) {
			e.printStackTrace();
			tmpParameters.put("vProvincia", "");
			tmpParameters.put("vMunicipio", "");

		}
		// The cadastral and plot values are stored whether or not the geographic lookup worked,
		// and may be null.
		tmpParameters.put("pcatastral1", pcatastral1);
		tmpParameters.put("pcatastral2", pcatastral2);
		tmpParameters.put("car", car);
		tmpParameters.put("cc1", cc1);
		tmpParameters.put("cc2", cc2);
		tmpParameters.put("codPoligono", codPoligono);
		tmpParameters.put("codParcela", codParcela);
	}

	/**
	 * Walks every community and then its provinces in map order, and returns the key of the first
	 * province whose name is exactly equal to desProv, case included; a null or unmatched name
	 * gives an empty string.
	 */
	private String getProvincia(String desProv, DatosGeograficosManager prov) {
		LinkedHashMap<String, LinkedHashMap<String, String>> comunidades = prov.getProvincias();
		Collection<String> keys = comunidades.keySet();

		if (desProv != null) {
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				LinkedHashMap<String, String> provincias = prov.getProvinciasByComunidad(key);
				Collection<String> keysProvincias = provincias.keySet();
				for (String keyProvincia : keysProvincias) {
					if (provincias.get(keyProvincia).compareTo(desProv) == 0) {
						return keyProvincia;
					}
				}
			}
		}

		return "";
	}

	/**
	 * Returns the key of the first municipality of the province whose name is exactly equal to the
	 * given one, or an empty string when the name is null or has no match.
	 */
	private String getMunicipio(String cod_provincia, String municipio,
			DatosGeograficosManager prov) {
		LinkedHashMap<String, String> munis = prov.getMuniciposByProvincia(cod_provincia);
		Collection<String> keys = munis.keySet();

		if (municipio != null) {
			for (String key : keys) {
				if (munis.get(key).compareTo(municipio) == 0) {
					return key;
				}
			}
		}

		return "";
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

		boolean esPrimera = true;

		// Counting stops at the first missing cell or empty text, so a gap in the header cuts the
		// count short.
		while (r.getCell(numColumns) != null
				&& !"".equals(r.getCell(numColumns).getStringCellValue())) {
			log.debug(numColumns + " - "
					+ r.getCell(numColumns).getStringCellValue());
			numColumns++;
			// Once ten cells are counted, the row switches to rowIni+1 and counting goes on at
			// index 10. For example, labels at indices 0 to 9 on row 1 and 10 to 19 on row 2 give
			// 20.
			if (esPrimera&&(numColumns>9)) {
				r=sheet.getRow(rowIni+1);
				esPrimera = false;
			}
		}
		return numColumns;
	}

	/**
	 * Método encargado de validar la la hoja de cálculo respecto a la plantilla
	 * definida para Bienes Inmuebles.
	 * 
	 * @param sheet
	 *            hoja a validar.
	 * @return resultado de la validación.
	 */
	@Override
	public boolean validateTemplate(Sheet sheet) {
		boolean esIgual = false;
		esIgual = getNumColumns(sheet, ROW_COM) == NUM_COLUMNAS;
		Row r = sheet.getRow(ROW_COM);
		if (esIgual) {
			int numeroColumnas = 0;
			boolean esPrimera = true;

			while (numeroColumnas < NUM_COLUMNAS && esIgual) {
				// Switches rows at the same point as getNumColumns, so the same cells are checked.
				if (esPrimera&&(numeroColumnas>9)) {
					r=sheet.getRow(ROW_COM+1);
					esPrimera = false;
				}
				
				
				log.debug("Cabecera Columnas --> "
						+ r.getCell(numeroColumnas).getStringCellValue());
				// This is a substring test, so "NOMBRE" passes because it occurs in "NOMBRE DE
				// PROCEDIMIENTO". The loop stops at the first header text that is not found.
				esIgual = ETIQUETAS.contains(r.getCell(numeroColumnas)
						.getStringCellValue());
				numeroColumnas++;
			}
		}
		return esIgual;
	}
}
