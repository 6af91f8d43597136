package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.DatosRenta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Clase para cargar los datos fijos de la declaracion de Renta
 * 
 * Metodo de ejecucion:
 * 
 * /usr/java/jdkX/bin/java CargaDatosRenta
 *      
 */
public class CargaDatosRenta {

	private String pathDirectorio = "";
	private static final int ULTIMA_CASILLA_RENTA = 938;
	
	
	/**
	 * The path is a classpath directory and must end in "/", because file names are appended to it
	 * directly, as main does.
	 */
	public CargaDatosRenta(String pathDirectorioParam) {
		this.pathDirectorio = pathDirectorioParam;
	}
	
	
	/**
	 * Carga en una lista en memoria todos los datos de la declaración de Renta incluidos en los ficheros properties
	 * que se encuentran en el classpath.
	 * 
	 * @return Lista con los datos 
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public List<DatosRenta> loadRentaData() throws UnsupportedEncodingException {
		
		URL url = this.getClass().getResource(this.pathDirectorio);
		File directorio = null;
		if (url != null) {
			// This works only when the resource is a plain directory on disk. The URL is decoded
			// so that a %20 in the path becomes a space again. A directory that cannot be found
			// returns null.
			directorio = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
		}
		if (directorio == null || !directorio.exists()) {
			return null;
		}
		
		String[] ficheros = directorio.list(); 
		List<DatosRenta> listaDatosRenta = new ArrayList<DatosRenta>();
		
		for (int i=0;i<ficheros.length;i++){
			System.out.println(ficheros[i]);
			
			//cargo el properties
			Properties propertiesRenta = new Properties();
			try {
			InputStream in = CargaDatosRenta.class.getResourceAsStream(this.pathDirectorio+ficheros[i]);
			propertiesRenta.load(in);
			in.close();
			
			//Obtenemos el año
			String anio = propertiesRenta.getProperty("anio");
			
			//obtengo las casillas
			// Reads the keys "1" to "938" inclusive and skips missing or empty ones.
			for (int j=1; j<=ULTIMA_CASILLA_RENTA;j++){
				String propiedadCasilla = propertiesRenta.getProperty(""+j);
				if (propiedadCasilla!=null&&!"".equalsIgnoreCase(propiedadCasilla)){
					//cada casilla tiene en formato: ---#--#--#
					System.out.println(propiedadCasilla);
					
					// Each value has the form "descripcion#descripcionLarga#prioritario". For
					// example, "Ingresos#Ingresos del trabajo# 1" gives prioritario 1 after trim.
					// Fewer than three parts, or a missing anio, throws an unchecked exception
					// that is not caught here.
					String [] propiedadesArray = propiedadCasilla.split("#");
					
					DatosRenta datosRenta = new  DatosRenta();
					datosRenta.setAnio(new Long(anio));
					datosRenta.setCasilla(new Long(j));
					datosRenta.setDescripcion(propiedadesArray[0]);
					datosRenta.setDescripcionLarga(propiedadesArray[1]);
					datosRenta.setPrioritario(new Short(propiedadesArray[2].trim()));
					listaDatosRenta.add(datosRenta);
				}
			}
			
			} catch (IOException e) {
				e.printStackTrace();
			}					
		}
		
		return listaDatosRenta;
	}
	
	
	
	public static void main(String args[]) throws UnsupportedEncodingException {
		
		CargaDatosRenta cargaDatosRenta = new CargaDatosRenta("/propertiesInicializacion/datosRenta/");		
		cargaDatosRenta.loadRentaData();
		
		
	}
	

}
