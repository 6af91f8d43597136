/*
 * Builds request parameters from a spreadsheet row's extra columns and checks that a sheet carries
 * the expected header. The extra columns are a column headed ESPAÑOL, residence province and
 * municipality, birth date, and birth province and municipality. Province names are resolved to
 * codes across all communities through the datosGeograficos bean. Each municipality name is then
 * resolved within the province code just found. The header spans two sheet rows and switches to
 * the lower one after column 11.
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

public class ExcelAdapterVDR extends ExcelBasicAdapter{
	private static final Log log = LogFactory.getLog(ExcelAdapterVDR.class);

	private static final int ROW_COM= 1;
	
	/**
	 * Number of header cells expected: columns 0 to 11 from the sheet's second row and 12 to 16
	 * from its third.
	 */
	private static final int NUM_COLUMNAS= 17;
	
	/**
	 * Header names run together in one string, and validateTemplate only checks that each header
	 * cell is a substring of it.
	 */
	private static final String ETIQUETAS="FINALIDAD CONSENTIMIENTO CÓDIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACIÓN DOCUMENTACIÓN NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE ESPAÑOL PROVINCIA MUNICIPIO FECHA ";
		
	@Override
	protected void addCustomValues(Map<String,String> tmpParameters, Row row) throws ScspException {
		//columna 11 - Esp
		String esp=this.getCellStringValueAt(row, 11);
		if (esp!=null)
		{
			esp=esp.trim();
		}
		//columna 12 - provincia
		String provinciaResidencia=this.getCellStringValueAt(row, 12);
		if (provinciaResidencia!=null)
		{
			provinciaResidencia=provinciaResidencia.trim();
		}
		//columna 13 - municipio
		String municipioResidencia=this.getCellStringValueAt(row, 13);
		if (municipioResidencia!=null)
		{
			municipioResidencia=municipioResidencia.trim();
		}
		//columna 14 - Fecha nacimiento
		String fechaNac=this.getCellStringValueAt(row, 14);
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
		
		//columna 16 - municipio nacimiento
		String municipioNac=this.getCellStringValueAt(row, 16);
		if (municipioNac!=null)
		{
			municipioNac=municipioNac.trim();
		}
		
    	// Codes start empty so that every key below still gets a value if a lookup finds nothing
    	// or the try fails.
    	String cod_prov_nac="";
    	String cod_muni_nac="";
    	String cod_prov_res="";
    	String cod_muni_res="";
		DatosGeograficosManager datosGeograficos= null;
		try {
			datosGeograficos= (DatosGeograficosManager)ContextLoader.getCurrentWebApplicationContext().getBean("datosGeograficos");
			//Obtenemos el codigo de provincia y municipio
			cod_prov_nac=getProvincia(provinciaNac,datosGeograficos);
			cod_prov_res=getProvincia(provinciaResidencia,datosGeograficos);
			cod_muni_nac=getMunicipio(cod_prov_nac, municipioNac, datosGeograficos);
			cod_muni_res=getMunicipio(cod_prov_res, municipioResidencia,datosGeograficos);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// vProvincia and vMunicipio carry the residence codes, while the birth codes go under the
		// Nacimiento keys.
		tmpParameters.put("esp", esp);
		tmpParameters.put("vProvincia", cod_prov_res);
		tmpParameters.put("vMunicipio", cod_muni_res);
		tmpParameters.put("fechaNacimiento", fechaNac); 
		tmpParameters.put("vProvinciaNacimiento", cod_prov_nac);
		tmpParameters.put("vMunicipioNacimiento", cod_muni_nac); 
	}

	
	/**
	 * Walks every community key from getProvincias and lists that community's provinces. It
	 * returns the province key of the first exact, case-sensitive name match, or an empty string.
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
	 * Scans one province's municipalities in insertion order with an exact, case-sensitive match;
	 * a null name or no match gives an empty string.
	 */
	private String getMunicipio(String cod_provincia, String municipio,
			DatosGeograficosManager prov) {
		LinkedHashMap<String, String> munis= prov.getMuniciposByProvincia(cod_provincia);
		Collection<String> keys=munis.keySet();
		Iterator<String> iterator=keys.iterator();
		String key="";
		if (municipio!=null){
			while (iterator.hasNext()) {
				key= iterator.next();
				String valor= munis.get(key);
				if (valor.compareTo(municipio)==0){
					return key;
				}
			}
		}
		return "";
		}
	
	/**
	 * Columns 0 to 11 are counted from rowIni and later ones from rowIni+1. The loop test for
	 * column 12 still reads rowIni because the switch comes inside the body.
	 */
	public int getNumColumns(Sheet sheet,int rowIni) {
		int numColumns=0;
		boolean esPrimera=true;
		Row r= sheet.getRow(rowIni);
		while (r.getCell(numColumns)!=null && !"".equals(r.getCell(numColumns).getStringCellValue())){
			if (esPrimera && numColumns>11){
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
				
				// The switch comes before the read, so column 12 is validated from the lower row:
				// 12 names are checked above and 5 below.
				if (esPrimera && numeroColumnas>11){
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
