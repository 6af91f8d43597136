/*
 * Fills the Entidad and Tipodoc tables from two classpath text files, one record per line, saving
 * each record through DAO beans looked up in a Spring context. The constructor fetches the beans
 * and opens both streams. initCambioDomicilio then loads entities first and Tipodoc rows second,
 * each through readStream, which drains and closes its stream. A line that fails to parse or save
 * is logged and skipped, so the rest of the file still loads.
 */
package es.daltatra.client.test.schema;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.EntidadDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.TipoDocDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.common.deploy.ConfigurationAdapterBase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Permite inicializar la base de datos de cambio de domicilio a partir de
 * ficheros de datos de entidades y tipos de documentación.
 */
public class ConfigurationAdapterCambioDomicilio extends ConfigurationAdapterBase{
	private static final Log log = LogFactory.getLog(ConfigurationAdapterCambioDomicilio.class);

	private EntidadDAO daoEntidad;
	private TipoDocDAO daoTipoDoc;
	
	/**
	 * Opened in the constructor and closed by readStream, so these hold data only for the first
	 * initCambioDomicilio call.
	 */
	InputStream entidadesFile;
	
	InputStream tipodocsFile;

	
	public ConfigurationAdapterCambioDomicilio(AbstractApplicationContext ctx, String pathEntidades, String pathTiposDoc) throws FileNotFoundException, IOException {
		daoEntidad = (EntidadDAO) ctx.getBean("dbEntidad");
		daoTipoDoc = (TipoDocDAO) ctx.getBean("dbTipoDoc");
		// A missing resource gives null here rather than an exception. The failure shows up later
		// as a NullPointerException, when readStream wraps the null stream in a reader.
		entidadesFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathEntidades);
		tipodocsFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathTiposDoc);
	}

	/**
	 * Inicializa las tablas del esquema de base de datos.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void initCambioDomicilio() throws FileNotFoundException, IOException {
		// Las entidades
		initEntidades();
		initTiposDoc();
	}

	
	/**
	 * Inicializa los tipos de documentación.
	 * 
	 * @throws IOException
	 */
	private void initTiposDoc() throws IOException{
		List<String> rawList = readStream(tipodocsFile);
		for(String line: rawList){
			line = line.trim();
			// readStream tests for # before trimming, so an indented comment such as "  # nota"
			// reaches this loop and is dropped only after this trim.
			if(line.startsWith("#"))continue;
			try{
				// Expected format is "<numeric code> <description>". The description is the rest of
				// the line, so it may hold several words.
				StringTokenizer st = new StringTokenizer(line," ");
				String codDoc = st.nextToken();
				// nextToken("") switches to an empty delimiter set and returns the rest of the
				// line: for "7 Certificado de padron", codDoc is "7" and descripcion is
				// "Certificado de padron". A line with no description throws
				// NoSuchElementException and a non-numeric code throws NumberFormatException; both
				// are logged below.
				String descripcion = st.nextToken("").trim();					
				Tipodoc tipo = new Tipodoc();
				tipo.setNtipodoc(Long.valueOf(codDoc));
				tipo.setSdesdoc(descripcion);
				daoTipoDoc.save(tipo);			
			}catch(Exception e){
				e.printStackTrace();
				log.error("Error al inicializar los tipos de documentacion"+line);
			}		
		}
	}

	/**
	 * Inicializa las entidades.
	 * 
	 * @throws IOException
	 */
	private void initEntidades() throws IOException{
		List<String> rawList = readStream(entidadesFile);
		for(String line: rawList){
			line = line.trim();
			if(line.startsWith("#"))continue;
			try{
				// The line holds six comma-separated fields in the order id, code, name,
				// description, state and image, for example "3, ABC, Nombre, Texto, 1, logo.gif".
				// StringTokenizer skips empty fields, so "3,,Nombre,..." shifts each later field
				// left and a missing sixth token throws. Fields after the sixth are ignored, and
				// no field can contain a comma.
				StringTokenizer st = new StringTokenizer(line,",");
				String idEntidad = st.nextToken().trim();
				String codigoEntidad = st.nextToken().trim();
				String nombreEntidad = st.nextToken().trim();
				String descripcionEntidad = st.nextToken().trim();
				String estadoEntidad = st.nextToken().trim();
				String imagen = st.nextToken().trim();
				
				Entidad entidad = new Entidad();
				entidad.setScodentidad(codigoEntidad);
				// The id and the state must be whole numbers. Otherwise Long.valueOf throws
				// NumberFormatException and the line is skipped.
				entidad.setNcodentidad(Long.valueOf(idEntidad));
				entidad.setNcodestado(Long.valueOf(estadoEntidad));
				entidad.setSentidad(nombreEntidad);
				entidad.setSdesentidad(descripcionEntidad);				
				entidad.setSimgpath(imagen);
				daoEntidad.saveOrUpdate(entidad);			
			}catch(Exception e){
				e.printStackTrace();
				log.error("Error al inicializar la  comunidad autonoma " + line);
			}		
		}
	}

	private List<String> readStream(InputStream in) throws IOException  {

		List<String> list = new ArrayList<String>();
		
		
		// No charset is given, so bytes are decoded with the platform default encoding, and
		// accented text in the files depends on it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line = null;
		while((line = reader.readLine())!= null){
			// Comment lines and blank lines are filtered here, but the kept lines are returned
			// untrimmed; the callers trim them.
			if(!line.startsWith("#") && !"".equals(line.trim())){
				list.add(line);
			}

		}		
		in.close();		
		return list;
	}


	public static void main(String[] args) throws FileNotFoundException, IOException {
		// These Spring context files are classpath resources. The constructor looks up the
		// "dbEntidad" and "dbTipoDoc" beans in them.
		String[] contextPaths = new String[]{"./propertiesInicializacion/applicationContext.xml","./propertiesInicializacion/applicationContext-Cliente-Ligero.xml"};
		AbstractApplicationContext ctx = new ClassPathXmlApplicationContext(contextPaths);
		String pathEntidades = "/propertiesInicializacion/data-entidades.txt";		
		String pathTipoDoc = "/propertiesInicializacion/data-tipo-documentacion.txt";

		ConfigurationAdapterCambioDomicilio migrator = new ConfigurationAdapterCambioDomicilio(ctx,pathEntidades,pathTipoDoc);
		
		Properties properties = new Properties();
		InputStream in = ClienteLigeroSchemaExporter.class.getResourceAsStream("/scsp-service.properties");
		properties.load(in);
		in.close();
		// These keys lack the ClienteLigero infix, so they differ from the keys
		// ClienteLigeroSchemaExporter.main reads. The setters come from ConfigurationAdapterBase.
		migrator.setDialect(properties.getProperty("hibernate.dialect"));
		migrator.setDriver(properties.getProperty("dataSource.driverClassName"));
		migrator.setPassword(properties.getProperty("dataSource.password"));
		migrator.setUrl(properties.getProperty("dataSource.url"));
		migrator.setUsername(properties.getProperty("dataSource.username"));
		// Entities are saved first, then Tipodoc rows. ctx.close below runs only if
		// initCambioDomicilio returns normally.
		migrator.initCambioDomicilio();
		ctx.close();
	}
}
