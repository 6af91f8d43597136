/*
 * Creates or updates database tables through Hibernate's schema tools, building each Configuration
 * from the five connection settings held in fields. The setters have to run first, because both
 * create methods read those fields when they build the configuration. createSchema registers
 * fifteen mapped classes and alters the existing schema in place. createSchemaCambioDomicilio
 * drops and recreates the Entidad, Solicitud, SolicitudEnt and Tipodoc tables, then checks that
 * Solicitud is empty. Both turn any failure into an ScspException with code "0502", and main loads
 * the settings from a classpath properties file and runs the two methods in that order.
 */
package es.daltatra.client.test.schema;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEnt;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.ComunidadAutonoma;
import es.daltatra.client.test.gestusers.DatosRenta;
import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.client.test.gestusers.ParametroConfiguracion;
import es.daltatra.client.test.gestusers.Postprocesador;
import es.daltatra.client.test.gestusers.Preprocesador;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.client.test.gestusers.Rol;
import es.daltatra.client.test.gestusers.Sinonimo;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.Version;
import es.daltatra.common.exceptions.ScspException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;

public class ClienteLigeroSchemaExporter {
	
	private static final Log log = LogFactory.getLog(ClienteLigeroSchemaExporter.class);
	
	/**
	 * The connection settings are copied into hibernate.connection.* properties. They start as
	 * null and have no defaults.
	 */
	private String driver;
	private String url;
	private String username;
	private String password;
	private String dialect;


	public void setUsername(String username) {
		this.username = username;
		
	}
	
	public void setDriver(String driver){
		this.driver = driver;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public void setDialect(String dialect){
		this.dialect = dialect;
	}
	public void createSchema() throws ScspException{
		

		try{
			Configuration config = new Configuration();
			
			config.setProperty("hibernate.connection.driver_class", driver);
			config.setProperty("hibernate.connection.url",url);
			config.setProperty("hibernate.connection.username",username);
			config.setProperty("hibernate.connection.password",password);
			config.setProperty("hibernate.dialect",dialect);
				// addClass makes Hibernate load the mapping file named after each class from
				// beside it on the classpath. A missing or broken mapping fails here and ends up
				// as the "0502" error.
				config.addClass(CertificadoAutorizacion.class);
				config.addClass(Postprocesador.class);
				config.addClass(Preprocesador.class);
				config.addClass(ParametroConfiguracion.class);
				config.addClass(Procedimiento.class);
				config.addClass(ProcedimientoCertificado.class);
				config.addClass(Sinonimo.class);
				config.addClass(Usuario.class);
				config.addClass(Pais.class);
				config.addClass(Rol.class);
				config.addClass(Municipio.class);
				config.addClass(Provincia.class);
				config.addClass(ComunidadAutonoma.class);
				config.addClass(Version.class);
				config.addClass(DatosRenta.class);
				// SchemaUpdate alters existing tables without dropping them, so their data is
				// kept. execute(true, true) prints the DDL to the console and also runs it against
				// the database.
				SchemaUpdate export = new SchemaUpdate(config);
				export.execute(true,true);

			
		}catch(Exception ex){
			String msg = "Error al crear el esquema. " + ex.getMessage();
			String[] arg = {msg};
            // The caught exception survives only as its message text in the argument array; its
            // stack trace is not passed on.
            throw ScspException.getScspException("0502", arg);
		}
		
	
		
	}
	
	public void createSchemaCambioDomicilio() throws ScspException{
		Configuration config = new Configuration();
		
		config.setProperty("hibernate.connection.driver_class", driver);
		config.setProperty("hibernate.connection.url",url);
		config.setProperty("hibernate.connection.username",username);
		config.setProperty("hibernate.connection.password",password);
		config.setProperty("hibernate.dialect",dialect);
		try{

			config.addClass(Entidad.class);
			config.addClass(Solicitud.class);
			config.addClass(SolicitudEnt.class);
			config.addClass(Tipodoc.class);
			// SchemaExport.create drops these four tables and creates them again, so any rows in
			// them are lost. The two flags print the DDL and execute it.
			SchemaExport export = new SchemaExport(config);	
			export.create(true, true);
			// The factory is built after the export, so the query below runs against the recreated
			// tables. Finding Solicitud rows there only logs a warning.
			SessionFactory sf = config.buildSessionFactory();
			Session session = sf.openSession();
			try {
				Criteria criteria = session.createCriteria(Solicitud.class);
				List l = criteria.list();
				if(!l.isEmpty()){
					log.warn("Se han encontrado registros no esperados en el nuevo esquema.");
				}
			} finally {
				// Closing in finally releases the session and the factory even when the query
				// fails. That failure is then wrapped like any other.
				session.close();
				sf.close();
			}
		}catch(Exception ex){
			String msg = "Error al crear el esquema. " + ex.getMessage();
			String[] arg = {msg};
            throw ScspException.getScspException("0502", arg);
		}
	}
	
	public static void main(String[] args) {
		ClienteLigeroSchemaExporter exporter = new ClienteLigeroSchemaExporter();
				
		try {
			Properties properties = new Properties();
			
			// The resource path is absolute from the classpath root. If the file is absent the
			// stream is null and load throws a NullPointerException, which neither catch below
			// handles.
			InputStream in = ClienteLigeroSchemaExporter.class.getResourceAsStream("/scsp-service.properties");
			properties.load(in);
			in.close();

			// These keys carry the ClienteLigero infix, unlike the keys read by
			// ConfigurationAdapterCambioDomicilio.main.
			exporter.setDialect(properties.getProperty("hibernateClienteLigero.dialect"));
			exporter.setDriver(properties.getProperty("dataSourceClienteLigero.driverClassName"));
			exporter.setPassword(properties.getProperty("dataSourceClienteLigero.password"));
			exporter.setUrl(properties.getProperty("dataSourceClienteLigero.url"));
			exporter.setUsername(properties.getProperty("dataSourceClienteLigero.username"));

			// If createSchema throws, control jumps to the catch and the second schema is not
			// created.
			exporter.createSchema();
			exporter.createSchemaCambioDomicilio();
			

		} catch (ScspException e) {
			e.printStackTrace();				
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

}
