/*
 * Extracts a VolanteEmpadronamiento from a request DOM whose elements sit in the pad namespace,
 * then resolves catalogue codes into Municipio, Provincia, Pais and Tipodoc objects through DAO
 * beans fetched from Spring on each lookup. The class is its own NamespaceContext, so every XPath
 * of the form //pad:Name binds pad to the padron URI. getVolante reads each field with
 * getAtribute, which yields an empty string when the element is absent, and passes the codes to
 * the lookup helpers. Those helpers log DAO and number-format errors and return null instead of
 * throwing; only a failing XPath evaluation escapes as an ScspException.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.client.test.Constantes;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.TipoDocDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.client.test.gestusers.db.MunicipioDAO;
import es.daltatra.client.test.gestusers.db.PaisDAO;
import es.daltatra.client.test.gestusers.db.ProvinciaDAO;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * esta clase procesa la solicitud a nuestro servicio y extrae los datos necesarios
 * para poder realiza la consulta al padron
 */

public class VolanteProcessor implements NamespaceContext{
	
	private static final Log log = LogFactory.getLog(VolanteProcessor.class);
	
	/**
	 * DOM supplied by the caller; every lookup searches it from the root.
	 */
	private Document document;
	
	/**
	 * Prefix used in every expression that getAtribute builds; the NamespaceContext methods below
	 * map it to NAME_SPACE_URI.
	 */
	private static String NAME_SPACE = "pad";
	private static String NAME_SPACE_URI = "http://www.red.es/padron";
	private static String NODO_FECHA_EXPEDICION = "FechaExpedicion";
	private static String NODO_FECHA_NACIMIENTO = "FechaNacimiento";
	private static String NODO_NOMBRE = "Nombre";
	private static String NODO_APELLIDO1 = "PrimerApellido";
	private static String NODO_APELLIDO2 = "SegundoApellido";
	private static String NODO_PARTICULA_APELLIDO2 = "ParticulaSegundoApellido";
	private static String NODO_PARTICULA_APELLIDO1 = "ParticulaPrimerApellido";
	private static String NODO_MUNICIPIO_NACIMIENTO = "CodigoMunicipioNacimiento";
	private static String NODO_PROVINCIA_NACIMIENTO = "CodigoProvinciaNacimiento";
	private static String NODO_SEXO = "Sexo";
	private static String NODO_NACIONALIDAD = "CodigoNacionalidad";
	private static String NODO_TIPO_DOCUMENTACION = "TipoDocumentacion";
	private static String NODO_DOCUMENTACION = "Documentacion";
	private static String NODO_FECHA_ALTA_PADRON = "FechaAltaPadron";
	private static String NODO_PROVINCIA_RESIDENCIA = "CodigoProvincia";
	private static String NODO_MUNICIPIO_RESIDENCIA = "CodigoMunicipio";
	private static String NODO_UNIDAD_POBLACIONAL = "CodigoUnidadPoblacional";
	private static String NODO_CODIGO_POSTAL = "CodigoPostal";
	private static String NODO_TIPO_VIA = "TipoVia";
	private static String NODO_NOMBRE_VIA = "NombreVia";
	private static String NODO_PSEUDO_VIA = "Pseudovia";
	private static String NODO_NUMERO = "Numero";
	private static String NODO_CALIFICADOR_NUMERO = "CalificadorNumero";
	private static String NODO_NUMERO_SUPERIOR = "NumeroSuperior";
	private static String NODO_CALIFICADOR_NUMERO_SUPERIOR = "CalificadorNumeroSuperior";
	private static String NODO_KILOMETRO = "Kilometro";
	private static String NODO_HECTOMETRO = "Hectometro";
	private static String NODO_BLOQUE = "Bloque";
	private static String NODO_PORTAL = "Portal";
	private static String NODO_ESCALERA = "Escalera";
	private static String NODO_PLANTA = "Planta";
	private static String NODO_PUERTA = "Puerta";
	private static String NODO_TIPO_LOCAL = "TipoLocal";
	
	
	public VolanteProcessor(Document doc, HttpServletRequest req){
		
		this.document = doc;
	}
	
	public VolanteEmpadronamiento getVolante() throws ScspException{
		
		VolanteEmpadronamiento volante = new VolanteEmpadronamiento();
		
		// Each getAtribute call runs a fresh XPath search over the whole document. A missing
		// element becomes "" rather than null, so the string values set here are never null.
		volante.setFechaExpedicion(getAtribute(NODO_FECHA_EXPEDICION));
		volante.setFechaNacimiento(getAtribute(NODO_FECHA_NACIMIENTO));
		volante.setNombre(getAtribute(NODO_NOMBRE));
		volante.setApellido1(getAtribute(NODO_APELLIDO1));
		volante.setApellido2(getAtribute(NODO_APELLIDO2));
		
		volante.setParticulaApellido1(getAtribute(NODO_PARTICULA_APELLIDO1));
		volante.setParticulaApellido2(getAtribute(NODO_PARTICULA_APELLIDO2));

		// The birth municipality is resolved together with its province code, so a foreign
		// province code yields an in-memory municipio instead of a database row.
		volante.setMunicipioNacimiento(getMunicipioNacimiento(getAtribute(NODO_MUNICIPIO_NACIMIENTO), getAtribute(NODO_PROVINCIA_NACIMIENTO)));

		String provinciaNacimiento = getAtribute(NODO_PROVINCIA_NACIMIENTO);
		volante.setProvinciaNacimiento(getProvincia(provinciaNacimiento));
		volante.setSexo(getAtribute(NODO_SEXO));

		volante.setNacionalidad(getPais(getAtribute(NODO_NACIONALIDAD)));
		
		volante.setTipoDocumentacion(getTipoDocumentacion(getAtribute(NODO_TIPO_DOCUMENTACION)));

		volante.setDocumentacion(getAtribute(NODO_DOCUMENTACION));
		volante.setFechaAltaPadron(getAtribute(NODO_FECHA_ALTA_PADRON));
		// The residence municipio and province are looked up separately, so the province is
		// fetched twice: once inside getMunicipio and once on the next line.
		volante.setMunicipioResidencia(getMunicipio(getAtribute(NODO_MUNICIPIO_RESIDENCIA),getAtribute(NODO_PROVINCIA_RESIDENCIA)));
		volante.setProvinciaResidencia(getProvincia(getAtribute(NODO_PROVINCIA_RESIDENCIA)));
		volante.setUnidadPoblacional(getAtribute(NODO_UNIDAD_POBLACIONAL));
		volante.setCodPostal(getAtribute(NODO_CODIGO_POSTAL));

		volante.setTipoVia(getAtribute(NODO_TIPO_VIA));
		volante.setNombreVia(getAtribute(NODO_NOMBRE_VIA));
		volante.setPseudoVia(getAtribute(NODO_PSEUDO_VIA));
		volante.setNumero(getAtribute(NODO_NUMERO));
		volante.setCalificadorNumero(getAtribute(NODO_CALIFICADOR_NUMERO));
		volante.setNumeroSuperior(getAtribute(NODO_NUMERO_SUPERIOR));
		volante.setCalificadorNumeroSuperior(getAtribute(NODO_CALIFICADOR_NUMERO_SUPERIOR));

		volante.setKilometro(getAtribute(NODO_KILOMETRO));
		volante.setHectometro(getAtribute(NODO_HECTOMETRO));
		volante.setBloque(getAtribute(NODO_BLOQUE));
		volante.setPortal(getAtribute(NODO_PORTAL));
		volante.setEscalera(getAtribute(NODO_ESCALERA));
		volante.setPlanta(getAtribute(NODO_PLANTA));
		volante.setPuerta(getAtribute(NODO_PUERTA));
		volante.setTipoLocal(getAtribute(NODO_TIPO_LOCAL));
		// This must stay after setProvinciaNacimiento, because getPaisNacimiento reads the
		// province already stored on the volante. The municipio-of-birth code is read again here
		// and serves as the country code for foreign births.
		volante.setPaisNacimiento(getPaisNacimiento(volante, getAtribute(NODO_MUNICIPIO_NACIMIENTO)));
		return volante;
	}

	private Tipodoc getTipoDocumentacion(String idtipo){
		Tipodoc tipoDocumentacion = null;

		// Obtiene el dao a traves de Spring
		TipoDocDAO daoTipoDoc = (TipoDocDAO)this.getApplicationContextBean("dbTipoDoc");

		try {

			// An empty or non-numeric code makes Long.valueOf throw. The broad catch logs it and
			// the method returns null, so "" gives null rather than an error.
			tipoDocumentacion = daoTipoDoc.getById(Long.valueOf(idtipo));
			
		} catch (Exception e) {
			 log.error(e);
		}
		
		return tipoDocumentacion;

	}
	
	/**
	 * With province of birth "66", the municipio-of-birth code is looked up as a country INE code.
	 * Any other province yields country "108". DAO errors, and a province of birth that was not
	 * found, give null.
	 */
	private Pais getPaisNacimiento(VolanteEmpadronamiento volante, String idMunicipio){
		if (volante.getProvinciaNacimiento() == null) {
			return null;
		}
		String codProvinciaNacimiento = volante.getProvinciaNacimiento().getCodigo();
		Pais paisNac = null;
		// Obtiene el dao a traves de Spring
		PaisDAO daoPais = (PaisDAO)this.getApplicationContextBean("dbPais");
		
		if (codProvinciaNacimiento.compareTo(Constantes.EXTRANJERO)==0){
			try{
				paisNac = daoPais.selectByCodINE(idMunicipio);
			} catch (ScspException e){
				log.error(e);
			}
		}else{
			try{
				paisNac = daoPais.selectByCodINE("108");
			} catch (ScspException e){
				log.error(e);
			}
			
		}
		return paisNac;
	}
	
	private Provincia getProvincia(String idprovincia){

		// Obtiene el dao a traves de Spring
		ProvinciaDAO daoProv = (ProvinciaDAO)this.getApplicationContextBean("dbProvincia");
		Provincia provincia=null;
                
                //Caso para la situación de los volantes en extranjero:
                //si el codigo 66 no existe en base de datos se devuelve
                //un objeto Provincia "Extranjero" construido en memoria
                
		try{
			// Unknown codes other than Constantes.EXTRANJERO stay null. The in-memory province
			// keeps the requested code, so later compareTo checks against EXTRANJERO still match
			// it.
			provincia = daoProv.getById(idprovincia);
                        if (provincia==null){
                            if (idprovincia.equals(Constantes.EXTRANJERO)){
                                provincia= new Provincia();
                                provincia.setCodigo(idprovincia);
                                provincia.setDescripcion("Extranjero");
                            }
                        }

		}catch (ScspException e){
			 log.error(e);
		}catch (NumberFormatException e){
			 log.error(e);
		}
		
		return provincia;
	}

	private Municipio getMunicipio(String idmunicipio, String idprovincia){

		// Obtiene el dao a traves de Spring
		MunicipioDAO daoMuni = (MunicipioDAO)this.getApplicationContextBean("dbMunicipio");
		Municipio municipio=null;
		try{
			// The province is resolved first so the DAO can scope the municipio code to it; an
			// unresolved province is passed on as null.
			Provincia provincia = getProvincia(idprovincia);
			municipio = daoMuni.getByCodigos(idmunicipio, provincia);
		}catch (ScspException e){
			log.error(e);
		}catch (NumberFormatException e){
			log.error(e);
		}
		
		return municipio;

	}
	private Municipio getMunicipioNacimiento(String idmunicipio, String idprovincia){
		// Obtiene el dao a traves de Spring
		MunicipioDAO daoMuni = (MunicipioDAO)this.getApplicationContextBean("dbMunicipio");
		Municipio municipio=null;
                
                //Caso para la situación de los volantes en extranjero:
                //con provincia 66 se devuelve un objeto Municipio "Extranjero"
                //construido en memoria en lugar de consultarlo en base de datos
		try{
			Provincia provincia = getProvincia(idprovincia);

                        // The test uses the raw code, not the resolved province, so this branch
                        // works even when the database lacks that province. The in-memory
                        // municipio keeps the given code, which is the same code getPaisNacimiento
                        // later looks up as a country.
                        if (idprovincia.compareTo(Constantes.EXTRANJERO)==0){
                                municipio = new Municipio();
                                municipio.setCodigo(idmunicipio);
                                municipio.setProvincia(provincia);
                                municipio.setDescripcion("Extranjero");
                            }else{
                                        municipio = daoMuni.getByCodigos(idmunicipio, provincia);
                        }
                            
		}catch (ScspException e){
			log.error(e);
		}catch (NumberFormatException e){
			log.error(e);
		}
		
		return municipio;
	}

	private Pais getPais(String idpais){

		// Obtiene el dao a traves de Spring
		PaisDAO daoPais = (PaisDAO)this.getApplicationContextBean("dbPais");
		Pais pais=null;
		try{
			// Looks up by INE code; an empty code from a missing element is passed to the DAO
			// unchanged.
			pais= daoPais.selectByCodINE(idpais);
		}catch (ScspException e){
			log.error(e);
		}catch (NumberFormatException e){
			log.error(e);
		}
		return pais;

	}

	
	/**
	 * Takes the first element of that name anywhere in the document, so a name repeated in
	 * different blocks resolves to whichever comes first; an absent element gives "".
	 */
	private String getAtribute(String nodo) throws ScspException{
		Element el = evaluateXPathAsElement("//" + NAME_SPACE+":"+nodo);
		if (el == null) return "";
		 String valor = el.getTextContent();
		 if (valor == null) valor="";
		 return valor;
	}
	
	
	
	private Element evaluateXPathAsElement(String exp) throws ScspException {
		try{ 
			// A new factory and XPath are built on every call, with this object as the namespace
			// context so the pad prefix resolves.
			XPathFactory factory = XPathFactory.newInstance();
		    XPath xpath = factory.newXPath();
		    xpath.setNamespaceContext(this);
		    
		    XPathExpression expr = xpath.compile(exp);
		    NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		    // item(0) returns null on an empty node set, and getAtribute turns that into an empty
		    // string. Unlike ParserDatosEspecificos.evaluateXPathAsElement, no single-match check
		    // is made here.
		    return (Element) nodes.item(0);
		} catch (Exception e) {
			String msg = "Se produjo un error al evaluar la expresion de configuracion '" + exp + "'.";
			String[] args = { msg };
			throw ScspException.getScspException(e, "0502", args );
		}

	 }


	/**
	 * Every prefix maps to the same URI; the expressions built here only ever use pad, so the
	 * argument is ignored.
	 */
	public String getNamespaceURI(String prefix) {
		return NAME_SPACE_URI;
	}


	/**
	 * The reverse mapping is just as fixed: any URI reports pad.
	 */
	public String getPrefix(String namespaceURI) {
		return NAME_SPACE;
	}


	/**
	 * Returns a single-element iterator holding pad, consistent with getPrefix.
	 */
	public Iterator getPrefixes(String namespaceURI) {
		ArrayList list = new ArrayList();
		list.add(NAME_SPACE);
		return list.iterator();
	}
	
	/**
	 * Same lookup as in ParserDatosEspecificos: web application context first, static context as
	 * the fallback. It runs again for every catalogue lookup and is not cached.
	 */
	protected Object getApplicationContextBean(String name) {
		ApplicationContext ac = ContextLoader.getCurrentWebApplicationContext();
		if (ac == null) {
			ac = StaticContextSupport.getContextInstance();
		}

		return ac.getBean(name);
	}

}
