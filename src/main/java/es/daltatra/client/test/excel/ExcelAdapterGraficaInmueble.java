/*
 * Turns one spreadsheet row into query parameters. Columns 12 to 20 are read and trimmed, and
 * seven of them are stored under fixed keys. Province and municipality names are translated into
 * codes through the "datosGeograficos" bean of the current Spring web context, and a municipality
 * is only looked up once a province code is found. validateTemplate and getNumColumns check a
 * header of 21 labels: row 1 holds columns 0 to 11 and row 2 holds column 12 onward.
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
import org.springframework.web.context.WebApplicationContext;

public class ExcelAdapterGraficaInmueble extends ExcelBasicAdapter {
	private static final Log log = LogFactory.getLog(ExcelAdapterGraficaInmueble.class);
	private static final int ROW_COM = 1;
	private static final int NUM_COLUMNAS = 21;
	/**
	 * Header labels joined by spaces. validateTemplate only asks whether each header cell occurs
	 * somewhere in this text, so label order is not checked.
	 */
	private static final String ETIQUETAS = "FINALIDAD CONSENTIMIENTO C"+((char)211)+"DIGO DE PROCEDIMIENTO NOMBRE DE PROCEDIMIENTO UNIDAD TRAMITADORA TIPO DE DOCUMENTACI"+((char)211)+"N DOCUMENTACI"+((char)211)+"N NOMBRE APELLIDO1 APELLIDO2 EXPEDIENTE ESPA"+((char)209)+"OL POSICIONES 1-7 POSICIONES 8-14 POSICIONES 15-19 (CARGO) PRIMER DIGITO DE CONTROL SEGUNDO DIGITO DE CONTROL PROVINCIA MUNICIPIO POLIGONO PARCELA ";

	

	@Override
	protected void addCustomValues(Map<String, String> tmpParameters, Row row) throws ScspException {

		
		// Each cell is trimmed when present and left null when absent. The province and
		// municipality names stay local, and only their resolved codes reach the map.
		String vProvincia = this.getCellStringValueAt(row, 12);
		if(vProvincia!=null){
			vProvincia = vProvincia.trim();
		}
		String vMunicipio = this.getCellStringValueAt(row, 13);
		if(vMunicipio!=null){
			vMunicipio = vMunicipio.trim();
		}
		String pcatastral1 = this.getCellStringValueAt(row, 14);
		if(pcatastral1!=null){
			pcatastral1 = pcatastral1.trim();
		}
		String pcatastral2 = this.getCellStringValueAt(row,15);
		if(pcatastral2!=null){
			pcatastral2 = pcatastral2.trim();
		}
		
		String car = this.getCellStringValueAt(row, 16);
		if(car!=null){
			car = car.trim();
		}
		

		 String cc1 = this.getCellStringValueAt(row,17);
		 if(cc1!=null){
			 cc1 = cc1.trim();
			}

		 String cc2 = this.getCellStringValueAt(row,18);
		 if(cc2!=null){
			 cc2 = cc2.trim();
		 }

		 String codPoligono = this.getCellStringValueAt(row,19);
		 if(codPoligono!=null){
			 codPoligono = codPoligono.trim();
		 }

		 String codParcela = this.getCellStringValueAt(row,20);
		 if(codParcela!=null){
			 codParcela = codParcela.trim();
		 }
	
		tmpParameters.put("pcatastral1",pcatastral1);
		tmpParameters.put("pcatastral2", pcatastral2);
		tmpParameters.put( "car",car);
		tmpParameters.put("cc1",cc1);
		tmpParameters.put("cc2",cc2);
		tmpParameters.put("codPoligono",codPoligono);
		tmpParameters.put("codParcela",codParcela);
		// Any failure while resolving codes is caught, including no current web context or a
		// missing bean. Both codes are then stored as empty strings, so the row is not rejected.
		try{
			WebApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		    DatosGeograficosManager datosGeograficos = (DatosGeograficosManager)ctx.getBean("datosGeograficos");
		    String cod_provincia="";
		    String cod_municipio="";
		    cod_provincia=this.getProvincia(vProvincia, datosGeograficos);
		    // An empty province code means no match, so the municipality code stays an empty
		    // string.
		    if (!cod_provincia.equals("")){
		    	cod_municipio=this.getMunicipio(cod_provincia,vMunicipio,datosGeograficos);
		    }
			tmpParameters.put("vProvincia",cod_provincia);
			tmpParameters.put("vMunicipio",cod_municipio);
				
			}catch(Exception e){
				e.printStackTrace();
				tmpParameters.put("vProvincia","");
				tmpParameters.put("vMunicipio","");				
			}						  
		} 

	/**
	 * Walks every community key and asks the manager for that community's provinces. It returns
	 * the first province key whose trimmed name equals desProv exactly, case included; a null name
	 * or no match gives an empty string. For example, a cell " Madrid" is trimmed by the caller
	 * and matches a stored "Madrid ".
	 */
	private  String getProvincia (String desProv, DatosGeograficosManager prov){

    LinkedHashMap<String, LinkedHashMap<String,String>> comunidades=prov.getProvincias();
    Collection<String> keys = comunidades.keySet();
    if (desProv != null){
    	for (String key: keys){
            LinkedHashMap<String,String> provincias=prov.getProvinciasByComunidad(key);
            Collection<String> keysProvincias = provincias.keySet();
            for (String keyProvincia: keysProvincias){
           	 if (provincias.get(keyProvincia).trim().compareTo(desProv) == 0){
           		 return keyProvincia;
           	 }
            }
    	}
    }
    return "";
}

/**
 * Uses the same exact, case-sensitive match over the municipalities of the given province code,
 * returning the first matching key or an empty string.
 */
private  String getMunicipio (String cod_provincia,String municipio, DatosGeograficosManager prov){

    LinkedHashMap<String, String> munis=prov.getMuniciposByProvincia(cod_provincia);
    Collection<String> keys = munis.keySet();
    if (municipio != null){
    	for (String key: keys){
           	if (munis.get(key).trim().compareTo(municipio) == 0){
           	 return key;
           	}
    	}
    }
    return "";
}

/**
 * Counts header cells from column 0 and stops at the first null or empty cell. Columns 0-11 are
 * read from rowIni and the rest from the row below it.
 */
public  int getNumColumns(Sheet sheet, int rowIni){
	int numColumns = 0;
	Row r = (Row)sheet.getRow(rowIni);
	boolean esPrimera=true;
	while ((r.getCell(numColumns)!=null) && !"".equals(r.getCell(numColumns).getStringCellValue())){
		log.debug(numColumns+" - "+r.getCell(numColumns).getStringCellValue());
		numColumns++;	
		//La cabecera ocupa dos filas a partir de la columna 12
		if(esPrimera && numColumns>11){
			r = (Row)sheet.getRow(rowIni+1);
			esPrimera=false;
		}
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
    	boolean esPrimera=true;
    	while ((numeroColumnas < NUM_COLUMNAS) && esIgual){
    		// Uses the same row switch as getNumColumns, so columns 12 to 20 are checked against
    		// the second header row. The loop ends at the first label not found in ETIQUETAS.
    		if(esPrimera && numeroColumnas>11){
    			r = (Row)sheet.getRow(ROW_COM+1);
    			esPrimera=false;
    		}
    		log.debug("Cabecera Columnas --> "+r.getCell(numeroColumnas).getStringCellValue());
			esIgual =  ETIQUETAS.contains(r.getCell(numeroColumnas).getStringCellValue());
			numeroColumnas++;
		}
    }
	return esIgual;
}

}
