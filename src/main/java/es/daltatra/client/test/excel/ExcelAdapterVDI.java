/*
 * Builds request parameters from a spreadsheet row's extra columns and checks that a sheet carries
 * the expected header. The extra columns hold a support serial number, sex, birth date, birth
 * country and province, street type and name, and residence country and province. Province and
 * country names become codes through the datosGeograficos bean taken from the Spring web context.
 * The header is split over two sheet rows, and both getNumColumns and validateTemplate switch to
 * the lower row after column 12.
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

public class ExcelAdapterVDI extends ExcelBasicAdapter{
	private static final Log log = LogFactory.getLog(ExcelAdapterVDI.class);

	private static final int ROW_COM= 1;
	
	/**
	 * Number of header cells expected: columns 0 to 12 from the sheet's second row and 13 to 19
	 * from its third.
	 */
	private static final int NUM_COLUMNAS= 20;
	
	/**
	 * Names appearing twice in the header, such as PAÍS and PROVINCIA, need only one occurrence
	 * here because each header cell is checked only as a substring.
	 */
	private static final String ETIQUETAS="FINALIDAD CONSENTIMIENTO CÓDIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACIÓN DOCUMENTACIÓN NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE NÚMERO DE SERIE DEL SOPORTE (campo Ides del DNIe) SEXO FECHA (yyyyMMdd) PAÍS PROVINCIA TIPO VÍA NOMBRE VÍA PAÍS PROVINCIA ";
		
	@Override
	protected void addCustomValues(Map<String,String> tmpParameters, Row row) throws ScspException {
		//columna 12 - Sexo
		String sexo=this.getCellStringValueAt(row, 12);
		if (sexo!=null)
		{
			sexo=sexo.trim();
		}
		//columna 11 - numero de serie del soporte
		String idesp=this.getCellStringValueAt(row, 11);
		if (idesp!=null)
		{
			idesp=idesp.trim();
		}
		//columna 13 - Fecha nacimiento
		String fechaNac=this.getCellStringValueAt(row, 13);
		if (fechaNac!=null)
		{
			fechaNac=fechaNac.trim();
		}
		//columna 15 - provincia nacimiento
		String provinciaNac=this.getCellStringValueAt(row, 15);
		if (provinciaNac!=null)
		{
			provinciaNac=provinciaNac.trim();
		}
		//columna 14 - pais nacimiento
		String paisNac=this.getCellStringValueAt(row, 14);
		if (paisNac!=null)
		{
			paisNac=paisNac.trim();
		}
		//columna 16 - tipo vía
		String tipoVia=this.getCellStringValueAt(row, 16);
		if (tipoVia!=null)
		{
			tipoVia=tipoVia.trim();
		}
		//columna 17 - nombre vía
		String nombreVia=this.getCellStringValueAt(row, 17);
		if (nombreVia!=null)
		{
			nombreVia=nombreVia.trim();
		}
		//columna 19 - provincia residencia
		String provinciaResidencia=this.getCellStringValueAt(row, 19);
		if (provinciaResidencia!=null)
		{
			provinciaResidencia=provinciaResidencia.trim();
		}
		//columna 18 - pais residencia
		String paisResidencia=this.getCellStringValueAt(row, 18);
		if (paisResidencia!=null)
		{
			paisResidencia=paisResidencia.trim();
		}
		
    	// Codes start empty so that a lookup finding nothing, or a failure inside the try, still
    	// leaves a value for every key put below.
    	String cod_prov_nac="";
    	String cod_pais_nac="";
    	String cod_prov_res="";
    	String cod_pais_res="";
		DatosGeograficosManager datosGeograficos= null;
		try {
			datosGeograficos= (DatosGeograficosManager)ContextLoader.getCurrentWebApplicationContext().getBean("datosGeograficos");
			//Obtenemos el codigo de provincia y pais
			cod_prov_nac=getProvincia(provinciaNac,datosGeograficos);
			cod_prov_res=getProvincia(provinciaResidencia,datosGeograficos);
			cod_pais_nac=getPais(paisNac,datosGeograficos);
			cod_pais_res=getPais(paisResidencia,datosGeograficos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Text fields go in trimmed, or null when the cell gave none. vProvincia carries the birth
		// province code; the residence code goes under provinciaResidencia.
		tmpParameters.put("idesp", idesp);
		tmpParameters.put("sexo", sexo);
		tmpParameters.put("fechaNacimiento", fechaNac); 
		tmpParameters.put("vProvincia", cod_prov_nac);
		tmpParameters.put("paisNacimiento", cod_pais_nac);
		tmpParameters.put("tipoVia", tipoVia);
		tmpParameters.put("nombreVia", nombreVia);
		tmpParameters.put("provinciaResidencia", cod_prov_res);
		tmpParameters.put("paisResidencia", cod_pais_res);
	}

	/**
	 * getProvincias supplies the community keys and getProvinciasByComunidad lists each
	 * community's provinces. The province key of the first exact, case-sensitive name match is
	 * returned, or an empty string when the name is null or unmatched.
	 */
	private String getProvincia(String desProv, DatosGeograficosManager prov) {
		LinkedHashMap<String, LinkedHashMap<String, String>> comunidades= prov.getProvincias();
		Collection<String> keys=comunidades.keySet();
		Iterator<String> iterator=keys.iterator();
		String key="";
		if (desProv!=null){
			while (iterator.hasNext()) {
				key= iterator.next();
				LinkedHashMap<String, String> provincias= prov.getProvinciasByComunidad(key);
				Collection<String> keysProvincias=provincias.keySet();
				Iterator<String> iteratorProvincia=keysProvincias.iterator();
				while (iteratorProvincia.hasNext()) {
					String keyProvincia= iteratorProvincia.next();
					String valor= provincias.get(keyProvincia);
					if (valor.compareTo(desProv)==0){
						return keyProvincia;
					}
				}
			}
		}			
		return "";
	}
	
	/**
	 * Stored country names are trimmed and compared ignoring case, so a stored ESPAÑA with a
	 * trailing space matches a cell reading España.
	 */
	private String getPais(String desPais, DatosGeograficosManager prov) {
		LinkedHashMap<String, String> paises= prov.getPaises();
		Collection<String> keys=paises.keySet();
		Iterator<String> iterator=keys.iterator();
		if (desPais!=null){
			while (iterator.hasNext()) {
				String key= iterator.next();
				String valor= paises.get(key);
				valor= valor.trim();
				if (valor.compareToIgnoreCase(desPais)==0){
					return key;
				}
			}
		}		
		return "";
	}
	
	/**
	 * Columns 0 to 12 are counted from rowIni and later ones from rowIni+1. The loop test for
	 * column 13 still reads rowIni because the switch happens inside the body; from column 14 on,
	 * both the test and the log read the lower row.
	 */
	public int getNumColumns(Sheet sheet,int rowIni) {
		int numColumns=0;
		boolean esPrimera=true;
		Row r= sheet.getRow(rowIni);
		while (r.getCell(numColumns)!=null && !"".equals(r.getCell(numColumns).getStringCellValue())){
			if (esPrimera && numColumns>12){
				r= sheet.getRow(rowIni+1);
				esPrimera=false;
			}
			log.debug(numColumns + " - " + r.getCell(numColumns).getStringCellValue());
			numColumns++;
		}
		return numColumns;
	}
	
	@Override
	public boolean validateTemplate(Sheet sheet) {
		//validar numero Columns
		boolean esIgual= (getNumColumns(sheet,ROW_COM)==NUM_COLUMNAS);
		Row r= sheet.getRow(ROW_COM);
		if (esIgual){
			//validamos nombre de las columnas
			int numeroColumnas=0;
			boolean esPrimera=true;
			while (numeroColumnas < NUM_COLUMNAS && esIgual) { 
				
				// Here the switch comes before the read, so column 13 is validated from the lower
				// row: 13 names are checked above and 7 below.
				if (esPrimera && numeroColumnas>12){
					r= sheet.getRow(ROW_COM+1);
					esPrimera=false;
				}
				log.debug("Cabecera Columnas --> " + r.getCell(numeroColumnas).getStringCellValue());
				esIgual= ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}			
		}
		return esIgual;
	}
}
