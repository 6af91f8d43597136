/*
 * Builds request parameters from the four extra columns of a spreadsheet row, which hold a
 * community, province, municipality and property type, and checks that a sheet carries the
 * matching header. addCustomValues maps the property-type text to a short code. It then turns the
 * three place names into codes through the datosGeograficos bean, and each lookup is narrowed by
 * the code found before it. validateTemplate uses getNumColumns to count the header cells in the
 * sheet's second row before it tests each name.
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

public class ExcelAdapterTitularidadCatastral extends ExcelBasicAdapter{
	private static final Log log = LogFactory.getLog(ExcelAdapterCDI.class);

	/**
	 * Zero-based index of the header row, so the header is the sheet's second row.
	 */
	private static final int ROW_COM= 1;
	
	/**
	 * The common columns are 0 to 10, so this value also serves as the index of the first extra
	 * column: 11 is the community, 12 the province, 13 the municipality and 14 the property type.
	 */
	private static final int NUM_COLUMNAS= 11;

	/**
	 * Header names: the 11 common ones and the four of columns 11 to 14.
	 */
	private static final int NUM_ETIQUETAS= 15;
	
	/**
	 * Header names run together in one space-separated string, so order and whole-word match are
	 * not checked.
	 */
	private static final String ETIQUETAS="FINALIDAD CONSENTIMIENTO CÓDIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACIÓN DOCUMENTACIÓN NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE COMUNIDAD AUTÓNOMA PROVINCIA MUNICIPIO TIPO DE BIEN INMUEBLE ";
		
	/**
	 * Code and description pairs for the property-type column, applied in addCustomValues.
	 */
	private String COD_RURAL="RU";
	private String COD_URBANO="UR";
	private String COD_BIENINMUEBLE="BI";
	private String DES_URBANO="Urbano";
	private String DES_RURAL="Rural";
	private String DES_BIENINMUEBLE="Bien inmueble especial";
	
	@Override
	protected void addCustomValues(Map<String,String> tmpParameters, Row row) throws ScspException {
		//columna 11 - desc comunidad
		String vComunidad=this.getCellStringValueAt(row, NUM_COLUMNAS);
		if (vComunidad!=null)
		{
			vComunidad=vComunidad.trim();
		}
		//columna 12 - desc provincia
		String vProvincia=this.getCellStringValueAt(row, NUM_COLUMNAS + 1);
		if (vProvincia!=null)
		{
			vProvincia=vProvincia.trim();
		}
		String vMunicipio=this.getCellStringValueAt(row, NUM_COLUMNAS + 2);
		if (vMunicipio!=null)
		{
			vMunicipio=vMunicipio.trim();
		}
		String cn=this.getCellStringValueAt(row, NUM_COLUMNAS + 3);
		if (cn!=null)
		{
			cn=cn.trim();
			// Matching is exact and case-sensitive after trimming. A cell reading Rural becomes
			// RU, but urbano in lower case or any other text is passed on unchanged, and a missing
			// cell puts null under cn.
			if (cn.equals(DES_URBANO))
			{
				cn=COD_URBANO;
			}
			if (cn.equals(DES_RURAL))
			{
				cn=COD_RURAL;
			}
			if (cn.equals(DES_BIENINMUEBLE))
			{
				cn=COD_BIENINMUEBLE;
			}
		}
		tmpParameters.put("cn", cn);
		DatosGeograficosManager datosGeograficos= null;
		try {
			datosGeograficos= (DatosGeograficosManager)ContextLoader.getCurrentWebApplicationContext().getBean("datosGeograficos");
			//Obtenemos el codigo de comunidad, provincia, municipio
			String codComunidad=getComunidad(vComunidad,datosGeograficos);
			tmpParameters.put("vComunidad", codComunidad); 
			String cod_provincia="";
			String cod_municipio="";
			// No community code means no province lookup, and no province code means no
			// municipality lookup; each skipped level stays an empty string.
			if (!codComunidad.equals("")){
				cod_provincia=getProvincia(codComunidad, vProvincia,datosGeograficos);
			}
			if (!cod_provincia.equals("")){
				cod_municipio=getMunicipio(cod_provincia, vMunicipio,datosGeograficos);
			}
			tmpParameters.put("vProvincia", cod_provincia); 
			tmpParameters.put("vMunicipio", cod_municipio);
			
		} catch (Exception e) {
			e.printStackTrace();
			tmpParameters.put("vProvincia", ""); 
			tmpParameters.put("vMunicipio", "");
		}
		
	}
	
	/**
	 * Scans the map in insertion order and returns the key of the first entry whose name equals
	 * the text exactly. A null name or no match gives an empty string; getProvincia and
	 * getComunidad below work the same way.
	 */
	private String getMunicipio(String cod_provincia, String municipio,
		DatosGeograficosManager prov) {
	LinkedHashMap<String, String> munis= prov.getMuniciposByProvincia(cod_provincia);
	Collection<String> keys=munis.keySet();
	Iterator<String> iterator=keys.iterator();
	if (municipio!=null){
		while (iterator.hasNext()) {
			String key= iterator.next();
			String valor= munis.get(key);
			if (valor.compareTo(municipio)==0){
				return key;
			}
		}
	}
	return "";
	}

	private String getProvincia(String codComunidad, String desProv,
		DatosGeograficosManager prov) {
	LinkedHashMap<String, String> provs= prov.getProvinciasByComunidad(codComunidad);
	Collection<String> keys=provs.keySet();
	Iterator<String> iterator=keys.iterator();
	if (desProv!=null){
		while (iterator.hasNext()) {
			String key= iterator.next();
			String valor= provs.get(key);
			if (valor.compareTo(desProv)==0){
				return key;
			}
		}
	}		
	return "";
	}

	private String getComunidad(String desComunidad,
			DatosGeograficosManager prov) {
		LinkedHashMap<String, String> comunidades= prov.getComunidades();
		Collection<String> keys=comunidades.keySet();
		Iterator<String> iterator=keys.iterator();
		if (desComunidad!=null){
			while (iterator.hasNext()) {
				String key= iterator.next();
				String valor= comunidades.get(key);
				if (valor.compareTo(desComunidad)==0){
					return key;
				}
			}
		}
			
		return "";
		}
	
	/**
	 * Counts cells from column 0 up to the first absent cell or empty string, so a gap ends the
	 * count: names in columns 0 to 9 and 11 to 14 give 10.
	 */
	public int getNumColumns(Sheet sheet,int rowIni) {
		int numColumns=0;
		Row r= sheet.getRow(rowIni);
		while (r.getCell(numColumns)!=null && !"".equals(r.getCell(numColumns).getStringCellValue())){
			log.debug(numColumns + " - " + r.getCell(numColumns).getStringCellValue());
			numColumns++;
		}
		return numColumns;
	}
	
	/**
	 * The header must have exactly NUM_ETIQUETAS names, and each must appear somewhere in
	 * ETIQUETAS. The loop stops at the first name that does not.
	 */
	@Override
	public boolean validateTemplate(Sheet sheet) {
		//validar numero Columns
		boolean esIgual= (getNumColumns(sheet,ROW_COM)==NUM_ETIQUETAS);
		Row r= sheet.getRow(ROW_COM);
		if (esIgual){
			//validamos nombre de las columnas
			int numeroColumnas=0;
			while (numeroColumnas < NUM_ETIQUETAS && esIgual) { 
				log.debug("Cabecera Columnas --> " + r.getCell(numeroColumnas).getStringCellValue());
				// contains is a substring test, so a cell reading PROVINCIA or just NOMBRE passes.
				esIgual= ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
				numeroColumnas++;
			}			
		}
		return esIgual;
	}
}
