/*
 * Seeds the light client's database from classpath resources. A Spring context supplies the DAOs,
 * and the constructor loads several Properties files keyed by certificate code and opens four text
 * streams of geographic data. initBaseDatos registers the given certificate codes and fills every
 * stored certificate from those Properties. It then loads countries, regions, provinces,
 * municipalities, global parameters, roles, the direct flag and income data in a fixed order.
 * addCertificate adds one certificate later from the same Properties, and updateSchema applies
 * Hibernate schema changes using the connection fields inherited from the base class.
 */
package es.daltatra.client.test.schema;

import es.daltatra.client.test.CargaDatosRenta;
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
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ComunidadAutonomaDAO;
import es.daltatra.client.test.gestusers.db.DatosRentaDAO;
import es.daltatra.client.test.gestusers.db.MunicipioDAO;
import es.daltatra.client.test.gestusers.db.PaisDAO;
import es.daltatra.client.test.gestusers.db.ParametroConfiguracionDAO;
import es.daltatra.client.test.gestusers.db.PostprocesadorDAO;
import es.daltatra.client.test.gestusers.db.PreprocesadorDAO;
import es.daltatra.client.test.gestusers.db.ProvinciaDAO;
import es.daltatra.client.test.gestusers.db.RolDAO;
import es.daltatra.client.test.gestusers.db.SinonimoDAO;
import es.daltatra.common.deploy.ConfigurationAdapterBase;
import es.daltatra.common.exceptions.ScspException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * All loaded data lives in instance fields, and readStream closes the geographic streams after
 * reading them, so each instance supports a single initBaseDatos run.
 */
public class ConfigurationAdapterClienteLigero  extends ConfigurationAdapterBase {
	
	private static final Log log = LogFactory.getLog(ConfigurationAdapterClienteLigero.class);
	
	//Daos privados para Cliente Ligero
	private PaisDAO daoPais;
	private MunicipioDAO daoMunicipio;
	private CertificadoAutorizacionDAO daoCertificado;
	private PreprocesadorDAO daoPreprocesador;
	private PostprocesadorDAO daoPostprocesador;
	private ParametroConfiguracionDAO daoParametro;
	private SinonimoDAO daoSinonimo;
	private ComunidadAutonomaDAO daoComunidad;
	private ProvinciaDAO daoProvincia;	
	private RolDAO daoRol;
	private DatosRentaDAO daoDatosRenta;	
	
	
	/**
	 * Replaced by the constructor argument, so this initial empty list is only seen if
	 * construction fails.
	 */
	List<String> certificados = new ArrayList<String>();
	
	//Properties empleados para inicializar
	Properties datosEspecificosProps;
	/**
	 * These Properties map a certificate code, or a code-prefixed key, to a value; the constructor
	 * fills them and later methods only read them.
	 */
	Properties xmlTemplates;
	Properties adjuntos;
	Properties preprocesadores;
	Properties postprocesadores;
	Properties excelprocesadores;
	Properties exceltemplates;
	Properties sinonimos;
	Properties descripciones;
	Properties parametros;
	Properties roles;
	Properties excelTemplatesRespuestas;
	Properties excelProcesadoresRespuesta;
	/**
	 * Opened in the constructor and consumed by readStream, which closes them; each one is null
	 * when its resource does not exist.
	 */
	InputStream paisesFile;
	InputStream comunidadesFile;
	InputStream provinciasFile;
	InputStream municipiosFile;
	
	/**
	 * Maps a certificate code to its direct flag; it stays null unless setCertificadosDirectos is
	 * called, and both readers of this field handle null.
	 */
	HashMap<String,Boolean> certificadosDirectos;
	/**
	 * Kept as given and passed to CargaDatosRenta when loadDatosRenta runs.
	 */
	private String pathRenta;
	
	/**
	 * DAOs are fetched by bean name and cast, so the context must define each name with a matching
	 * type. All Properties are read here, so a missing properties resource makes construction
	 * fail.
	 */
	public ConfigurationAdapterClienteLigero(AbstractApplicationContext ctx, List<String> certificados,
			String pathDatosEspecificos, String pathXmlTemplates,String pathAdjuntos,String pathPreprocesadores,
			String pathPostprocesadores,String pathExcelProcesadores,String pathExcelTemplates,
			String pathSinonimos,String pathDescripciones,String pathParams,String pathPaises,String pathComunidades,
			String pathProvincias,String pathMunicipios,
			String pathRoles,String pathExcelTemplatesRespuestas,
			String pathExcelProcesadoresRespuesta,String pathDatosRenta) throws FileNotFoundException, IOException {
		
		//Inicializa los daos propios de Cliente ligero
		
		daoCertificado = (CertificadoAutorizacionDAO)ctx.getBean("dbCertificadoAutorizacion");
		daoPreprocesador = (PreprocesadorDAO)ctx.getBean("dbPreprocesador");
		daoPostprocesador = (PostprocesadorDAO)ctx.getBean("dbPostprocesador");
		daoSinonimo = (SinonimoDAO)ctx.getBean("dbSinonimo");
		daoParametro = (ParametroConfiguracionDAO)ctx.getBean("dbParamCL");
		daoPais = (PaisDAO)ctx.getBean("dbPais");
		daoComunidad = (ComunidadAutonomaDAO)ctx.getBean("dbComunidadAutonoma");
		daoProvincia = (ProvinciaDAO)ctx.getBean("dbProvincia");
		daoMunicipio = (MunicipioDAO)ctx.getBean("dbMunicipio");
		daoRol = (RolDAO)ctx.getBean("dbRol");
		daoDatosRenta = (DatosRentaDAO)ctx.getBean("dbDatosRenta");
		
		
		// The caller's list is stored by reference, so initBaseDatos sees any changes the caller
		// makes to it before then.
		this.certificados= certificados;
		
		datosEspecificosProps = loadProperties(pathDatosEspecificos);
		xmlTemplates = loadProperties(pathXmlTemplates);
		adjuntos= loadProperties(pathAdjuntos);
		preprocesadores = loadProperties(pathPreprocesadores);
		postprocesadores = loadProperties(pathPostprocesadores);
		excelprocesadores = loadProperties(pathExcelProcesadores);
		exceltemplates = loadProperties(pathExcelTemplates);
		sinonimos = loadProperties(pathSinonimos);
		descripciones = loadProperties(pathDescripciones);
		parametros = loadProperties(pathParams);
		roles=loadProperties(pathRoles);
		excelTemplatesRespuestas= loadProperties(pathExcelTemplatesRespuestas);
		excelProcesadoresRespuesta= loadProperties(pathExcelProcesadoresRespuesta);
		// Only the path is stored here; the income data is read in loadDatosRenta.
		this.pathRenta=pathDatosRenta;
		
		// A leading "/" makes Class.getResourceAsStream resolve the path from the classpath root.
		// A missing resource yields null here, and the failure only shows up later when readStream
		// reads the stream.
		this.paisesFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathPaises);
		this.comunidadesFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathComunidades);
		this.provinciasFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathProvincias);
		this.municipiosFile = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathMunicipios);
		
	}
		

	
	/**
	 * Reads driver, url, username, password and dialect from the base class, so the matching
	 * setters must run first. Hibernate's addClass loads the mapping resource named after each
	 * class.
	 */
	public void updateSchema() {
		Configuration config = new Configuration();
        //Only for update schema
		config.setProperty("hibernate.connection.driver_class", this.driver);
		config.setProperty("hibernate.connection.url", this.url);
		config.setProperty("hibernate.connection.username", this.username);
		config.setProperty("hibernate.connection.password", this.password);
		config.setProperty("hibernate.dialect", this.dialect);
		
		//Core
		config.addClass(CertificadoAutorizacion.class);
		config.addClass(Postprocesador.class);
		config.addClass(Preprocesador.class);
		config.addClass(ParametroConfiguracion.class);
		config.addClass(Procedimiento.class);
		config.addClass(ProcedimientoCertificado.class);
		config.addClass(Sinonimo.class);
		config.addClass(Usuario.class);
		
		//Cliente Ligero classes
		config.addClass(Pais.class);
		config.addClass(Rol.class);
		config.addClass(Municipio.class);
		config.addClass(Provincia.class);
		config.addClass(ComunidadAutonoma.class);
        config.addClass(Version.class);
				
        SchemaUpdate update = new SchemaUpdate(config);
        // The first flag prints the generated DDL and the second applies it to the database.
        // SchemaUpdate only adds missing tables and columns; it does not drop any.
        update.execute(true, true);
	}
	
	
	
	/**
	 * Order matters here. Certificates must exist before their processors, synonyms and direct
	 * flag are saved. Regions must be loaded before provinces, and provinces before
	 * municipalities, because each looks up its parent by code. An exception from any step stops
	 * the remaining steps.
	 */
	public void initBaseDatos() throws FileNotFoundException, IOException {
		
		// Inserts the codes first so that getAll below returns them.
		initCertificates(this.certificados);
		
		// getAll returns every stored certificate, including ones not in the list. Each
		// certificate has its fields overwritten from the Properties, and a code with no entry in
		// a file sets that field to null.
		List<CertificadoAutorizacion> certificadosAutorizacion = daoCertificado.getAll();
		
        
        for ( CertificadoAutorizacion certificado : certificadosAutorizacion){
        	
        	certificado.setClassDatosEspecificos(datosEspecificosProps.getProperty(certificado.getCodigoCertificado()));
        	certificado.setXmlTemplate(xmlTemplates.getProperty(certificado.getCodigoCertificado()));
        	// Either key can be absent from the returned map, which leaves xpath or mimeType null.
        	HashMap<String,String> confAdjuntos = this.getInfoAdjuntos(certificado);
        	certificado.setXpathAdjunto(confAdjuntos.get("xpath"));
        	certificado.setMimeTypeAdjunto(confAdjuntos.get("mimeType"));
        	certificado.setClassExcelProcesador(excelprocesadores.getProperty(certificado.getCodigoCertificado()));
        	certificado.setExcelTemplate(exceltemplates.getProperty(certificado.getCodigoCertificado()));
        	certificado.setDescripcion(descripciones.getProperty(certificado.getCodigoCertificado()));
        	certificado.setExcelRespuestaTemplate(excelTemplatesRespuestas.getProperty(certificado.getCodigoCertificado()));
        	certificado.setClassExcelRespuestaProcesador(excelProcesadoresRespuesta.getProperty(certificado.getCodigoCertificado()));
        	// These save child rows that point to a certificate that initCertificates has already
        	// persisted.
        	setPreprocesadores(certificado);
        	setPostprocesadores(certificado);
        	setSinonimos(certificado);
        	
        	daoCertificado.saveOrUpdate(certificado);
        	
        }
        
        
        //Paises
        this.initPaises();
        
        //Comunidades autonomas
        this.initComunidades();
        
        //Parametros globales
        this.setParametrosGlobales();
        
        //Roles
        this.setRoles();
        
        //Provincias
        this.initProvincias();
        
        //Municipios
        this.initMunicipios();
        
        //Inicializar la propiedad directo en los procedimientos/certificados
        this.initPropiedadDirectos();
        
        //Carga los datos de renta
        this.loadDatosRenta();

		
	}



	/**
	 * Runs after all certificates are saved. Codes that are not in the database are logged and
	 * skipped, so the other codes still get their flag.
	 */
	private void initPropiedadDirectos() {
		
		if (this.certificadosDirectos!=null){
			
			for (String certificado : this.certificadosDirectos.keySet()){
				boolean directo = this.certificadosDirectos.get(certificado).booleanValue();
				
				CertificadoAutorizacion certificadoAutorizacion = this.daoCertificado.select(certificado);
				if (certificadoAutorizacion!=null){
					certificadoAutorizacion.setDirecto(directo);
					this.daoCertificado.saveOrUpdate(certificadoAutorizacion);
				}else{
					log.warn("No se ha encontrado el certificado "+certificado+ " en la base de datos. No se ha podido establecer su propiedad como directo/intermediado");
				}
				
			}
			
		}
		
	}



	/**
	 * Each new entity carries only its code; whether an existing row is kept or overwritten
	 * depends on the DAO's saveOrUpdate.
	 */
	private void initCertificates(List<String> certificados){
		
		for (String cert:certificados){
			CertificadoAutorizacion certificadoAutorizacion = new CertificadoAutorizacion();
			certificadoAutorizacion.setCodigoCertificado(cert);
			daoCertificado.saveOrUpdate(certificadoAutorizacion);
		}
	}
	
	
	/**
	 * Each line reads "provincia municipio description words", split on spaces and tabs. Any
	 * failure on a line is logged and that line skipped, so one bad line does not stop the load.
	 */
	private void initMunicipios() throws IOException{
		
		List<String> rawList = readStream(this.municipiosFile);
		
		for (String line: rawList){
			line = line.trim();
			
			// readStream has already dropped lines whose raw text starts with "#", so this check
			// only catches comment lines that start with whitespace.
			if (line.startsWith("#")){
				continue;
			}
			
			try{
				//Parsear el municipio
				StringTokenizer st = new StringTokenizer(line," \t");
				// A line with fewer than two tokens throws NoSuchElementException here, which the
				// catch below logs.
				String codigoProvincia = st.nextToken();
				String codigoMunicipio = st.nextToken();
				
				// The tokens are joined with spaces and trimmed: "Foo" and "Bar" give "Foo Bar", so the
				// description matches the name looked up by the geographic searches.
				String descripcion="";
				while (st.hasMoreTokens()){
					descripcion+=st.nextToken()+" ";
				}
				
				//Recuperar la provincia
				Provincia provincia = daoProvincia.getById(codigoProvincia);
				
				Municipio municipio = new Municipio();
				municipio.setCodigo(codigoMunicipio);
				// The province comes from the database, so provinces must be loaded before this
				// method runs.
				municipio.setProvincia(provincia);
				municipio.setDescripcion(descripcion.trim());
				
				daoMunicipio.save(municipio);
				
			}catch (Exception e){
				e.printStackTrace();
				log.error("Error al inicializar el municipio "+line);
			}
			
		}
	}

	/**
	 * Each line reads "provincia comunidad description words". Failures are handled per line, as
	 * for municipalities.
	 */
	private void initProvincias() throws IOException {
		List<String> rawList = readStream(this.provinciasFile);
		
		for (String line: rawList){
			line = line.trim();
			if (line.startsWith("#")){
				continue;
			}
			
			try{
				//Parsear la provincia
				StringTokenizer st = new StringTokenizer(line," \t");
				String codigoProvincia = st.nextToken();
				// This is looked up by daoComunidad.select, so regions must be loaded before
				// provinces.
				String codigoComunidad = st.nextToken();
				
				String descripcion="";
				while (st.hasMoreTokens()){
					descripcion+=st.nextToken()+" ";
				}
				
				//Recuperar la comunidad
				ComunidadAutonoma comunidad = daoComunidad.select(codigoComunidad);
				
				Provincia provincia = new Provincia();
				provincia.setCodigo(codigoProvincia);
				provincia.setComunidad(comunidad);
				provincia.setDescripcion(descripcion.trim());
				
				daoProvincia.save(provincia);
				
			}catch (Exception e){
				e.printStackTrace();
				
				log.error("Error al inicializar la provincia "+line);
			}
		
		}
		
	}



	/**
	 * Each line reads "ine catastro description words". Regions have no parent, so this runs
	 * before provinces.
	 */
	private void initComunidades() throws IOException{
		
		List<String> rawList = readStream(this.comunidadesFile);
		
		for (String line: rawList){
			line = line.trim();
			
			if (line.startsWith("#")){
				continue;
			}
			
			try{
				//Parsea linea a linea, la comunidad
				StringTokenizer st = new StringTokenizer(line," \t");
				String codigoIne = st.nextToken();
				String codigoCatastro = st.nextToken();
				
				String descripcion="";
				while (st.hasMoreTokens()){
					descripcion+=st.nextToken()+" ";
				}
				
				ComunidadAutonoma comunidad = new ComunidadAutonoma();
				comunidad.setDescripcion(descripcion.trim());
				comunidad.setCodigoIne(codigoIne);
				comunidad.setCodigoCatastro(codigoCatastro);
				
				daoComunidad.save(comunidad);
					
			}catch (Exception e){
				e.printStackTrace();
				log.error("Error al inicializar la  comunidad autonoma "+line);
			}
		}
	}

	/**
	 * Each line reads "INE DGP description words" but is split only on single spaces. Tabs stay
	 * inside tokens, and a run of spaces gives empty elements, which add extra spaces inside the
	 * description.
	 */
	private void initPaises() throws IOException {
		
		List<String> rawList = readStream(this.paisesFile);
		
		//Lee linea a linea los datos de paises
		for (String line : rawList){
			
			line = line.trim();
			String [] data = line.split(" ");
			
			// Parsing sits outside the try, so a line with a single token throws
			// ArrayIndexOutOfBoundsException and aborts the rest of initBaseDatos.
			String codeINE = data[0].trim();
			String codeDGP = data[1].trim();
			
			String descripcion="";
			for (int i=2;i<data.length;i++){
				descripcion+=data[i].trim()+" ";
			}
			
			// "A B Foo Bar" gives INE "A", DGP "B" and description "Foo Bar".
			descripcion = descripcion.trim();
			
			Pais pais = new Pais();
			pais.setCodigoDGP(codeDGP);
			pais.setCodigoINE(codeINE);
			pais.setDescripcion(descripcion);
			
			// Only the save is guarded, so a failed insert is logged and the next country is still
			// processed.
			try{
				daoPais.save(pais);
			}catch (Exception e){
				e.printStackTrace();
				
				log.error("Error al inicializar el pais "+line);
			}
			
		}
		
	}
	
	/**
	 * The stream must be non-null. It is decoded with the platform default charset and is closed
	 * once all lines are read.
	 */
	private List<String> readStream(InputStream in) throws IOException{
		List<String> list = new ArrayList<String>();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line = null;
		
		while (true){
			line = reader.readLine();
			if (line==null){
				break;
			}
			
			// "#" is tested on the raw line but blankness on the trimmed line. For example, "  #
			// x" is kept here, and the callers drop it after trimming.
			if (line.startsWith("#") || "".equals(line.trim())){
				continue;
			}
			
			list.add(line);
		}
		
		in.close();
		
		return list;
	}

	/**
	 * Each key becomes a role name and its value the description. Keys with empty values are
	 * skipped, and save is used rather than saveOrUpdate.
	 */
	private void setRoles() throws ScspException {
		for (Object objKey : roles.keySet()) {
			String key = (String) objKey;
			String valor = roles.getProperty(key);
			if (valor != null && !valor.equals("")) {
				Rol rol = new Rol();
				rol.setNombre(key);
				rol.setDescripcion(valor);
				daoRol.save(rol);
			}
		}

	}
	
	/**
	 * Each non-empty entry becomes one parameter named by its key. saveOrUpdate is used, so
	 * running this again with the same names goes through the DAO's update path.
	 */
	private void setParametrosGlobales() throws ScspException {
		for (Object objKey : parametros.keySet()) {
			String key = (String) objKey;
			String valor = parametros.getProperty(key);
			if (valor != null && !valor.equals("")) {
				ParametroConfiguracion param = new ParametroConfiguracion();
				param.setNombre(key);
				param.setValor(valor);
				daoParametro.saveOrUpdate(param);
			}
		}

	}
	
	/**
	 * Codes are added in list order, and an exception from one code stops the codes after it.
	 */
	public void addCertificates(List<String> namesCertificados) throws FileNotFoundException, IOException {
		
		for (String name : namesCertificados){
			addCertificate(name);
		}
		
	}
	
	/**
	 * 
	 * Introduce en el sistema el certificado pasado por parametro
	 * 
	 * @param cer
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void addCertificate(String cer) throws FileNotFoundException, IOException{
		
		//Comprobar que el certificado no esta ya en el sistema
		CertificadoAutorizacion certificado = this.daoCertificado.select(cer);
		// An existing certificate is left unchanged: none of its fields, processors or synonyms
		// are touched.
		if (certificado != null){
			log.warn("Certificado "+cer+" ya encontrado, no se modifica");
		}else{
			log.info("Introducimos nuevo certificado "+cer);
			
			certificado = new CertificadoAutorizacion();
			certificado.setCodigoCertificado(cer);
			
			certificado.setClassDatosEspecificos(datosEspecificosProps.getProperty(certificado.getCodigoCertificado()));
        	certificado.setXmlTemplate(xmlTemplates.getProperty(certificado.getCodigoCertificado()));
        	HashMap<String,String> confAdjuntos = this.getInfoAdjuntos(certificado);
        	certificado.setXpathAdjunto(confAdjuntos.get("xpath"));
        	certificado.setMimeTypeAdjunto(confAdjuntos.get("mimeType"));
        	certificado.setClassExcelProcesador(excelprocesadores.getProperty(certificado.getCodigoCertificado()));
        	certificado.setExcelTemplate(exceltemplates.getProperty(certificado.getCodigoCertificado()));
        	certificado.setDescripcion(descripciones.getProperty(certificado.getCodigoCertificado()));
        	certificado.setExcelRespuestaTemplate(excelTemplatesRespuestas.getProperty(certificado.getCodigoCertificado()));
        	certificado.setClassExcelRespuestaProcesador(excelProcesadoresRespuesta.getProperty(certificado.getCodigoCertificado()));
        	
        	// Without an entry for this code, the flag keeps the entity's default and only an
        	// error is logged.
        	if (this.certificadosDirectos!=null && this.certificadosDirectos.get(cer)!=null){
        		certificado.setDirecto(this.certificadosDirectos.get(cer).booleanValue());
        	}else{
        		log.error("No disponemos de informacion directo/intermediado para el certificado "+cer);
        	}
        	
        	//Guardamos la informacion del certificado
        	daoCertificado.saveOrUpdate(certificado);
        	// The certificate is saved first so that the processor and synonym rows saved next
        	// reference a persisted certificate.
        	setPreprocesadores(certificado);
        	setPostprocesadores(certificado);
        	setSinonimos(certificado);
        
		}
		
	}
	

	/**
	 * Scans every synonym key on each call, so the cost grows with the file size times the number
	 * of certificates.
	 */
	private void setSinonimos(CertificadoAutorizacion cert) throws ScspException {
		for (Object objKey : sinonimos.keySet()) {
			String key = (String) objKey;

			// A key matches when its first "_" token is the certificate code. The value becomes
			// the synonym value.
			if (key.startsWith(cert.getCodigoCertificado() + "_")) {
				// Only the second token is used as the key. For example, "C_a_b" gives clave "a",
				// and the value still comes from the full key.
				StringTokenizer st = new StringTokenizer(key, "_");
				st.nextToken();// Nos saltamos el primer token
				String clave = st.nextToken();

				Sinonimo sinonimo = new Sinonimo();
				sinonimo.setCertificado(cert);
				sinonimo.setClave(clave);
				sinonimo.setValor(sinonimos.getProperty(key));
				
				daoSinonimo.saveOrUpdate(sinonimo);
			}
		}
		
	}
	
	/**
	 * A key "C_2" whose value is a class name gives a postprocessor for C with order 2. A
	 * non-numeric order throws NumberFormatException, which is not caught here.
	 */
	private void setPostprocesadores(CertificadoAutorizacion cert) throws ScspException {
		
		for (Object objKey : postprocesadores.keySet()) {
			String key = (String) objKey;

			// The trailing "_" stops code "C" from matching keys of a longer code such as "CX_1".
			if (key.startsWith(cert.getCodigoCertificado() + "_")) {
				StringTokenizer st = new StringTokenizer(key, "_");
				st.nextToken();// Nos saltamos el primer token
				String order = st.nextToken();

				Postprocesador postprocesador = new Postprocesador();
				postprocesador.setCertificado(cert);
				postprocesador.setOrder(Integer.parseInt(order));
				
				String clazz = postprocesadores.getProperty(key);
				postprocesador.setClazz(clazz);

				daoPostprocesador.saveOrUpdate(postprocesador);
			}
		}
		
	}

	/**
	 * Same key scheme as the postprocessors: "C_1" gives order 1 with the value as class name, and
	 * a non-numeric order throws NumberFormatException.
	 */
	private void setPreprocesadores(CertificadoAutorizacion cert) throws ScspException {

		for (Object objKey : preprocesadores.keySet()) {
			String key = (String) objKey;

			if (key.startsWith(cert.getCodigoCertificado() + "_")) {
				StringTokenizer st = new StringTokenizer(key, "_");
				st.nextToken();// Nos saltamos el primer token
				String order = st.nextToken();

				Preprocesador preprocesador = new Preprocesador();
				preprocesador.setCertificado(cert);
				preprocesador.setOrder(Integer.parseInt(order));
				
				String clazz = preprocesadores.getProperty(key);
				preprocesador.setClazz(clazz);

				daoPreprocesador.saveOrUpdate(preprocesador);
			}
		}
		
	}

	/**
	 * Keys whose first "_" token equals the certificate code are used. For example, with code "C",
	 * "C_PATH" fills "xpath" and "C_TYPE" fills "mimeType".
	 */
	private HashMap<String,String> getInfoAdjuntos(CertificadoAutorizacion cert) throws FileNotFoundException, IOException  {
		
		HashMap<String,String> valores = new HashMap<String,String>();

		for (Object objKey : adjuntos.keySet()) {
			String key = (String) objKey;

			StringTokenizer st = new StringTokenizer(key, "_");
			String codeCertificado = st.nextToken();
			if (codeCertificado.equals(cert.getCodigoCertificado())) {
				// The test looks at the whole key, so any key of this certificate that does not
				// contain "PATH" is treated as the mime type.
				if (key.contains("PATH")) {
					String xpath = (String) adjuntos.get(key);
					valores.put("xpath", xpath);
				} else {
					String mimeType = (String) adjuntos.get(key);
					valores.put("mimeType", mimeType);
				}
			}
		}

		// When several keys map to the same entry, Properties iteration order decides which value
		// is kept.
		return valores;
	}
	
	/**
	 * Only UnsupportedEncodingException is caught and logged; any other exception from the loader
	 * or the DAO propagates to initBaseDatos.
	 */
	private void loadDatosRenta(){
		
		CargaDatosRenta cargaDatosRenta = new CargaDatosRenta(this.pathRenta);
		try {
			List<DatosRenta> listaDatosRenta = cargaDatosRenta.loadRentaData();
			
			Iterator<DatosRenta> itListaDatosRenta = listaDatosRenta.iterator();
			
			// Each record goes through saveOrUpdate, so records with the same identity are handled
			// by the DAO's update path.
			while (itListaDatosRenta!=null && itListaDatosRenta.hasNext()) {
				DatosRenta datosRenta = itListaDatosRenta.next();
				daoDatosRenta.saveOrUpdate(datosRenta);
			}
			
		} catch (UnsupportedEncodingException e) {
			log.error("ERROR: "+e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The path is resolved by Class.getResourceAsStream from the classpath root.
	 */
	private Properties loadProperties(String pathProps) throws FileNotFoundException, IOException{
		Properties props = new Properties();
		
		InputStream in = ClienteLigeroSchemaExporter.class.getResourceAsStream(pathProps);
		if (in==null){
			log.error("No existe el properties "+pathProps);
		}
		
		// When the resource is missing, the log above is written and then Properties.load throws
		// NullPointerException on the null stream.
		props.load(in);
		in.close();
		
		return props;
	}
	

	/*****************************************************/
	/** *Getters and setters**********/
	/*****************************************************/



	public void setCertificadosDirectos(HashMap<String,Boolean> certificadosDirectos) {
		// Must be called before initBaseDatos or addCertificate for the direct flag to be applied.
		this.certificadosDirectos = certificadosDirectos;
	}



	
	/*****************************************************/
	/** *Main method**********/
	/*****************************************************/
	public static void main(String[] args) throws FileNotFoundException, IOException {
		
		// Set configuration paths
		final String[] contextPaths = new String[] {
				"./propertiesInicializacion/applicationContext.xml",
				"./propertiesInicializacion/applicationContext-Cliente-Ligero.xml" };
		
		// Both Spring XML files are read from the classpath and must define every bean name that
		// the constructor looks up.
		AbstractApplicationContext ctx = new ClassPathXmlApplicationContext(
				contextPaths);

		
		// These codes are inserted first by initBaseDatos; the Properties files are looked up by
		// the same codes.
		List<String> certificados = new ArrayList<String>();
		
		certificados.add("AEAT101");
		certificados.add("AEAT102");
		certificados.add("AEAT103");
		certificados.add("AEAT104");
		certificados.add("AEATIR01");
		
		certificados.add("SCPWIJ1R");
		certificados.add("AEAT103I");
		
		certificados.add("Q2827003ATGSS001");
		
		certificados.add("CDISFWS01");
		certificados.add("VDISFWS01");
		certificados.add("VDRSFWS02");
		certificados.add("MAP01WS01");
		
		certificados.add("SVDSPEESITWS01");
		certificados.add("SVDSPEEIACTWS01");
		certificados.add("SVDSPEEIPERWS01");
		
		certificados.add("SVDCDATWS01");
		certificados.add("SVDCTITWS01");
		certificados.add("SVDCBIWS01");
		certificados.add("SVDCDYGWS01");
		
		certificados.add("SVDTUWS01");
		certificados.add("SVDTNUWS01");
		
		//Paths para los property necesarios
		String pathDatosEspecificos = "/propertiesInicializacion/datosEspecificos.properties";
		String pathXmlTemplates= "/propertiesInicializacion/xmlTemplates.properties";
		String pathAdjuntos= "/propertiesInicializacion/adjuntos-datos-especificos.properties";
		String pathPreprocesadores = "/propertiesInicializacion/preprocesadores.properties";
		String pathPostprocesadores = "/propertiesInicializacion/postprocesadores.properties";
		String pathExcelProcesadores = "/propertiesInicializacion/excelProcesadores.properties";
		String pathExcelTemplates = "/propertiesInicializacion/excelTemplates.properties";
		String pathSinonimos = "/propertiesInicializacion/sinonimos.properties";
		String pathDescripciones = "/propertiesInicializacion/descripciones.properties";
		String pathParam = "/propertiesInicializacion/parametros.properties";
		String pathRoles = "/propertiesInicializacion/roles.properties";
		String pathExcelTemplatesRespuesta = "/propertiesInicializacion/excelTemplatesRespuesta.properties";
		String pathExcelProcesadoresRespuesta = "/propertiesInicializacion/excelProcesadoresRespuesta.properties";
		
		//Paths para los ficheros de configuracion de paises, comunidades, provincias, municipios
		String pathPaises = "/propertiesInicializacion/data-paises.txt";
		String pathComunidades = "/propertiesInicializacion/data-comunidades.txt";
		String pathProvincias = "/propertiesInicializacion/data-provincias.txt";
		String pathMunicipios = "/propertiesInicializacion/data-municipios.txt";
		
		//Path para el directorio de datos de renta
		String pathDatosRenta = "/propertiesInicializacion/datosRenta/";
		
		
		// setCertificadosDirectos is never called on this instance, so the direct-flag step in
		// initBaseDatos does nothing in this run.
		ConfigurationAdapterClienteLigero migrator = new ConfigurationAdapterClienteLigero(ctx, certificados, pathDatosEspecificos, 
				pathXmlTemplates, pathAdjuntos,pathPreprocesadores,pathPostprocesadores,pathExcelProcesadores,pathExcelTemplates,
				pathSinonimos,pathDescripciones,pathParam,pathPaises,pathComunidades,pathProvincias,pathMunicipios,pathRoles,
				pathExcelTemplatesRespuesta,pathExcelProcesadoresRespuesta,pathDatosRenta);
		
		Properties properties = new Properties();
		// scsp-service.properties holds the database settings; a missing resource makes load throw
		// NullPointerException.
		InputStream in = ClienteLigeroSchemaExporter.class.getResourceAsStream("/scsp-service.properties");
		properties.load(in);
		in.close();
		
    	// Fills the inherited connection fields that updateSchema reads.
    	migrator.setDialect(properties.getProperty("hibernate.dialect"));
    	migrator.setDriver(properties.getProperty("dataSource.driverClassName"));
    	migrator.setPassword(properties.getProperty("dataSource.password"));
    	migrator.setUrl(properties.getProperty("dataSource.url"));
    	migrator.setUsername(properties.getProperty("dataSource.username"));
		
		// Runs the full load once; the geographic streams are spent after this call.
		migrator.initBaseDatos();
		// Closing the context releases its beans once the load has finished or thrown.
		ctx.close();
	}
	
}
