/*
 * Builds the HTML for a change-of-address form from a loaded municipal registration certificate
 * (volante), then builds the specific-data XML when the form is sent. createHtmlController picks a
 * screen from session state: with no "volanteEmpadronamiento" attribute it shows the upload
 * prompt. With one, it checks the certificate, shows its personal and residence data and one
 * checkbox per entity, and moves the certificate to "volanteEmpadronamientoCargado".
 * parseXmlDatosEspecificos later reads that attribute, the "xmlVolante" DOM and the ticked
 * entidad_N parameters. It saves a Solicitud, builds the DatosEspecificos string and parses it
 * into a namespace-aware DOM.
 */
package es.daltatra.client.test.datosespecificos;

import com.sun.tools.xjc.util.DOMUtils;

import es.daltatra.bean.common.TipoDocumentacion;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.SolicitudFactory;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.VolanteEmpadronamiento;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.EntidadDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Solicitud;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Tipodoc;
import es.daltatra.client.test.gestusers.Municipio;
import es.daltatra.client.test.gestusers.Pais;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The fields organismo and unidad are overwritten on each cargarMenuFinal call and are only read
 * while that call builds the consent link.
 */
public class DatosEspecificosCD extends DatosEspecificosAdapterBase {

    private static final Log log = LogFactory.getLog(DatosEspecificosCD.class);
    
    /**
     * The purpose text goes inside double-quoted and single-quoted JavaScript literals without
     * escaping, so it must hold neither kind of quote.
     */
    private static final String FINALIDAD_CAMBIO_DOMICILIO="Comunicación del cambio de domicilio";
     
    private String organismo,unidad;
    
	/**
	 * The order matters: the page is rendered first, then the certificate is stored under the
	 * "Cargado" name, then the original attribute is cleared. So the next call shows the initial
	 * menu unless a new certificate is uploaded. The certificate is moved even when
	 * cargarMenuFinal returned an error page.
	 */
	public String createHtmlController(HttpServletRequest request) {
		VolanteEmpadronamiento volante = (VolanteEmpadronamiento) request.getSession().getAttribute("volanteEmpadronamiento");
		StringBuilder sb = new StringBuilder();
		String html;
		if (volante==null){
			  //Incial
			  html = cargarMenuIncial(sb,request);
		}else{
			  //Segundo Menu. Mostramos los datos del volante
			  html= cargarMenuFinal(sb,volante,request);
			  //Usamos el nombre del atributo como indicativo de que el volante ha sido cargado
			  request.getSession().setAttribute("volanteEmpadronamientoCargado", volante);
			  //hemos generado ya el html y no necesitamos mantener el volante en la session. Lo eliminamos.
			  request.getSession().setAttribute("volanteEmpadronamiento",null);
		}
		return html;
	}

	
	/**
	 * Genera el segundo Menu. Aqui ya esta el volante cargado, que se guarda en la session
	 * como "volanteEmpadronamientoCargado"
	 */
	private String cargarMenuFinal(StringBuilder sb,VolanteEmpadronamiento volante,HttpServletRequest request){
		// A USUARIO session attribute is a precondition: without it, the getUnidadTramitadora call
		// below throws NullPointerException.
		Usuario user = (Usuario)request.getSession().getAttribute("USUARIO");
		ParametroConfiguracionDao configuracionDao= (ParametroConfiguracionDao)this.getApplicationContextBean("parametroConfiguracionDao");
		// The requesting organisation's name comes from the configuration entry
		// "nombre.solicitante" and is kept for the consent link.
		organismo= configuracionDao.select("nombre.solicitante").getValor();
		unidad=user.getUnidadTramitadora();
		// This opening div is closed either at the end of the method or by mostrarError, which
		// always starts with a closing tag.
		sb.append("<div id=\"volanteOK\" >");
		EntidadDAO daoEnt= (EntidadDAO)this.getApplicationContextBean("dbEntidad");
		List<Entidad> organismos = null;
		Municipio nac,muni;
		nac= volante.getMunicipioNacimiento();
		muni= volante.getMunicipioResidencia();
		Provincia pro,proNac;
		pro = volante.getProvinciaResidencia();
		proNac = volante.getProvinciaNacimiento();
		Pais pais=null;
		Pais nacionalidad=null;
		boolean error=false;
		String msgError="";
		// A failure while loading the entities does not propagate; its message becomes the error
		// page shown to the user.
		try {
			organismos = daoEnt.getAll();
		}catch(Exception e){
			log.error(e);
			error=true;
			msgError=e.getMessage();
		}
		if (error){
            return mostrarError(sb, "Se ha producido un error : " + msgError);
		}
		// An empty entity list stops rendering, since the form needs at least one entity to tick.
		if((organismos!=null && organismos.size()<1)){
			return mostrarError(sb, "Se ha producido un error en la carga de los organismos.");
		}
		// The checks run in a fixed order, and only the first missing item is reported. For
		// example, a certificate lacking both a birth municipality and a nationality reports only
		// the municipality.
		if (muni==null||nac==null){
			  return mostrarError(sb, "Se ha producido un error al cargar los datos del municipio de nacimiento o residencia.");
		}
		if(pro==null||proNac==null){
			 return mostrarError(sb, "Se ha producido un error al cargar los datos de la Provincia de nacimiento o residencia.");
		}
		pais= volante.getPaisNacimiento();
		if(pais==null){
			return mostrarError(sb, "Se ha producido un error al recuperar el pais de nacimiento");
		}
		nacionalidad=volante.getNacionalidad();
		if(nacionalidad==null){
			return mostrarError(sb, "Se ha producido un error al recuperar la nacionalidad");
		}
		Tipodoc tipodoc=volante.getTipoDocumentacion();
		if(tipodoc==null){
			return mostrarError(sb, "Se ha producido un error al recuperar el tipo de documentacion");
		}
		if(volante.getDateFechaNacimiento()==null){
			return mostrarError(sb, "Se ha producido un error al recuperar el la fecha de nacimiento");
		}
		
		/* ---------------------------
		 * Activamos el titulo y el campo finalidad
		 */		
		sb.append("<script>"
				 +"document.getElementById('tituloFormulario').innerHTML="+"\"Los datos que constan en el volante de empadronamiento son los siguientes\";"
				 +"document.getElementById('finalidad').innerHTML=\""+FINALIDAD_CAMBIO_DOMICILIO+"\";"	
				 +"document.getElementById('finalidad').disabled='true';"
				 +"document.getElementById('finalidadPorDefecto').value='"+FINALIDAD_CAMBIO_DOMICILIO+"';"
				 +"</script>");
		// Every certificate value is HTML-escaped before it is inserted. A null value escapes to
		// null, and string concatenation then writes the word "null" into the page.
		sb.append("<div id=\"divDatosPersonales\">");
		sb.append("<span class=\"titleBold\">Datos Personales</span><br><br>");
		sb.append("<span class=\"labelBold\" id=\"tipoDocumentacion\">" + escapeHtml(tipodoc.getSdesdoc()) + ": </span>");
		sb.append("<span id=\"nifCiudadano\">" + escapeHtml(volante.getDocumentacion()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Nombre :</span>");
		sb.append("<span id=\"nombreCiudadano\">" + escapeHtml(volante.getNombre()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Primer Apellido :</span>");
		// The particle and the surname are always joined with a space here, even when the particle
		// is empty.
		sb.append("<span id=\"ape1Ciudadano\">" + escapeHtml(volante.getParticulaApellido1()) + " " + escapeHtml(volante.getApellido1()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Segundo Apellido :</span>");
		sb.append("<span id=\"ape2Ciudadano\">" + escapeHtml(volante.getParticulaApellido2()) + " " + escapeHtml(volante.getApellido2()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Fecha de Nacimiento :</span>");
		// The birth date is shown as day-month-year; for example, 5 March 1980 is rendered as
		// "05-03-1980".
		sb.append("<span id=\"fechaCiudadano\">" + DateUtils.dateToString(volante.getDateFechaNacimiento(),"dd-MM-yyyy") + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Nacionalidad :</span>");
		sb.append("<span id=\"nacionalidadCiudadano\">" + escapeHtml(nacionalidad.getDescripcion()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Pais de Nacimiento :</span>");
		sb.append("<span id=\"paisNacCiudadano\">" + escapeHtml(pais.getDescripcion()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Provincia de Nacimiento :</span>");
		sb.append("<span id=\"provNacCiudadano\">" + escapeHtml(proNac.getDescripcion()) + "</span>");
		sb.append("<br>");
		sb.append("<span class=\"labelBold\">Municipio de Nacimiento :</span>");
		sb.append("<span id=\"munNacCiudadano\">" + escapeHtml(nac.getDescripcion()) + "</span>");
		sb.append("</div><br>");
		
		// The residence block shows the address parts as separate labelled spans, two or three per
		// line.
		sb.append("<div id=\"divDatosDireccion\">");
		sb.append("<span class=\"titleBold\">Datos Residencia</span><br><br>");
		sb.append("<span class=\"labelBold\">Provincia: </span>");
		sb.append("<span id=\"provResCiudadano\">" + escapeHtml(pro.getDescripcion()) + "</span> &nbsp;");
		sb.append("<span class=\"labelBold\">Municipio: </span>");
		sb.append("<span  id=\"munResCiudadano\">" + escapeHtml(muni.getDescripcion()) + "</span><br>");
		sb.append("<span class=\"labelBold\">Tipo via : </span>");
		sb.append("<span id=\"tipoViaCiudadano\">" + escapeHtml(volante.getTipoVia()) + "</span>");
		sb.append("<span class=\"labelBold\">Nombre via : </span>");
		sb.append("<span   id=\"nonmbreViaCiudadano\">" + escapeHtml(volante.getNombreVia()) + "</span> <br>");
		sb.append("<span class=\"labelBold\">Unidad Poblacional: </span>");
		sb.append("<span  id=\"munResCiudadano\">" + escapeHtml(volante.getUnidadPoblacional()) + "</span>");
		sb.append("<span class=\"labelBold\">Codigo Postal : </span>");
		sb.append("<span id=\"codPostalCiudadano\">" + escapeHtml(volante.getCodPostal()) + "</span> &nbsp;");
		sb.append("<span class=\"labelBold\">Numero :</span>");
		sb.append("<span id=\"numeroCiudadano\">" + escapeHtml(volante.getNumero()) + " " + escapeHtml(volante.getCalificadorNumero()) + "</span><br> ");
		sb.append("<span class=\"labelBold\">Numero Superior:</span>");
		sb.append("<span id=\"numeroCiudadano\">" + escapeHtml(volante.getNumeroSuperior()) + " " + escapeHtml(volante.getCalificadorNumeroSuperior()) + "</span> ");
		sb.append("<span class=\"labelBold\">Bloque :</span>");
		sb.append("<span id=\"bloqueCiudadano\">" + escapeHtml(volante.getBloque()) + "</span>");
		sb.append("<span class=\"labelBold\">Portal :</span>");
		sb.append("<span id=\"portalCiudadano\">" + escapeHtml(volante.getPortal()) + "</span><br>");
		sb.append("<span class=\"labelBold\">Escalera :</span>");
		sb.append("<span id=\"escaleraCiudadano\">" + escapeHtml(volante.getEscalera()) + "</span> ");
		sb.append("<span class=\"labelBold\">Planta : </span>");
		sb.append("<span id=\"plantaCiudadano\">" + escapeHtml(volante.getPlanta()) + "</span>");
		sb.append("<span class=\"labelBold\">Puerta : </span>");
		sb.append("<span id=\"puertaCiudadano\">" + escapeHtml(volante.getPuerta()) + "</span><br>");
		sb.append("<span class=\"labelBold\">Tipo Local : </span>");
		sb.append("<span id=\"tipoLocalCiudadano\">" + escapeHtml(volante.getTipoLocal()) + "</span>");
		sb.append("<span class=\"labelBold\">Kilometro : </span>");
		sb.append("<span id=\"kmCiudadano\">" + escapeHtml(volante.getKilometro()) + "</span>&nbsp;");
		sb.append("<span class=\"labelBold\">Hectometro : </span>");
		sb.append("<span id=\"hmCiudadano\">" + escapeHtml(volante.getHectometro()) + "</span>");		
		sb.append("</div> <br><br>");
		
		//Checks de los organismos a los que se comunica el cambio
		sb.append("<div id=\"divEntidades\">");
		sb.append("<span class=\"labelBold\">Marque las entidades a las que el ciudadano quiere comunicar el cambio de domicilio: </span><br><br>");
		// This hidden input starts empty; it is the form's marker for the entity selection.
		sb.append("<input id=\"selectedEntidades\" datoespecifico=\"1\" required=\"1\" marcarpadre=\"1\" type=\"hidden\" value=\"\" >");
		// The counter produces the names entidad_0 to entidad_{n-1}. getEntidades reads back
		// exactly these names, looping up to a fresh getAll() size, so the entity count must be
		// the same at render and at submit.
		int i=0;
		for (Entidad ent:organismos){
			// The label is the entity's short name plus a colon; a short name "ABC" becomes "ABC:
			// ". The checkbox value is the entity code, which getEntidades uses for the lookup.
			String abreviatura= ent.getSentidad()+": ";
			// A missing long description is shown as an empty string rather than "null".
			String nombre=(ent.getSdesentidad()==null?"": ent.getSdesentidad());
			sb.append("<input style=\"width:20px;\"  class=\"checkbox\" type=\"checkbox\" id=\"entidad_"
			        + i
			        + "\" name=\"entidad_" + i
			        + "\" value=\"" + escapeHtml(ent.getScodentidad())
			        + "\" onclick=\"verificaAlgunaEntidadSelected()\" />"
			        + "<span class=\"labelBold\">"
			        + escapeHtml(abreviatura)
			        + "</span><span>"
			        + escapeHtml(nombre) + "<span><br>");
			i++;
		}
		sb.append("</div>");
		sb.append("<div id=\"consentimiento\">");
		// The consent link calls uploadCD with op=autorizacion and the organisation and unit read
		// above. Clicking it enables the okCiudadano checkbox and sets shownPDF to 'ok'.
		sb.append("<p><a href=\"uploadCD?op=autorizacion&organismo="
				+ organismo + "&unidad=" + unidad
		   + "\" onclick=\"setDisable('okCiudadano',false);"
		   + "document.getElementById('shownPDF').value='ok';\">Imprimir formulario para recabar el consentimiento del ciudadano</a></p><br>");
		sb.append("<input id=\"shownPDF\" datoespecifico=\"1\" required=\"1\" marcarpadre=\"1\" type=\"hidden\" value=\"\" >");
		// The signature checkbox starts disabled and can only be ticked after the consent link has
		// been clicked.
		sb.append("<input class=\"checkbox\" type=\"checkbox\" name=\"okCiudadano\" " +
				"datoespecifico=\"1\" required=\"1\" disabled id=\"okCiudadano\">&nbsp;");
		sb.append("<label > El ciudadano ha firmado el formulario de consentimiento </label>");
		sb.append("</div>");
		
		sb.append("</div>");
		
		//Actualizamos los datos del titular en el formulario
		sb.append("<script>");
		// Unlike the displayed spans, the particle is only prepended when it is non-empty. With
		// particle "de" and surname "la Torre" this gives "de la Torre"; with an empty particle it
		// gives just "la Torre".
		String ap1 = volante.getApellido1();
		if (volante.getParticulaApellido1()!=null && !volante.getParticulaApellido1().equals("")){
			ap1=volante.getParticulaApellido1()+" "+ap1;
		}
		String ap2 = volante.getApellido2();
		if (volante.getParticulaApellido2()!=null && !volante.getParticulaApellido2().equals("")){
			ap2=volante.getParticulaApellido2()+" "+ap2;
		}
		// The arguments are JavaScript-escaped because they sit inside single-quoted literals. Any
		// exception thrown by actualizaTitular in the browser is shown with alert.
		sb.append(new StringBuilder("try{actualizaTitular('").
		          append(escapeJs(tipodoc.getSdesdoc())).append("','")
		          .append(escapeJs(volante.getDocumentacion())).append("','")
		          .append(escapeJs(volante.getNombre())).append("','")
		          .append(escapeJs(ap1)).append("','")
		          .append(escapeJs(ap2)).append("');}catch(e){alert (e); }").toString());
		sb.append("</script>");
		return sb.toString();
	}

	/**
	 * Traduce el tipo de documentacion indicado por el usuario al tipo que se envia a scsp
	 * @throws ScspException si el tipo no es valido para SCSP
	 */
	private String getDocumentacion(String sdesdoc) throws ScspException {
		// Enum valueOf throws for unknown names. That exception is caught and logged, so tipoSCSP
		// stays null and the fallback below decides the result.
		TipoDocumentacion tipoSCSP=null;
		try{
		     tipoSCSP = TipoDocumentacion.valueOf(sdesdoc);
		}catch(Exception e){
			log.warn("El tipo " + sdesdoc + " no es un tipo de datos de SCSP.");
		}
		if (tipoSCSP==null){
			// TIE is the one non-enum value accepted: "TIE" returns "NIE". Any other unknown type
			// raises ScspException with code 0231.
			if ("TIE".compareTo(sdesdoc)==0){
		    	return TipoDocumentacion.NIE.toString();//Se ha introducido un TIE y se envia como NIE a scsp
			}
			String msg = "El tipo de documentacion :" + sdesdoc + " no es valida para SCSP";
			String []args= {msg};
			throw ScspException.getScspException("0231",args);
		}
		return tipoSCSP.toString();
	   
	}
	
	/**
	 * The first screen only offers the button that opens the upload page in a modal window. It
	 * also clears the form title and fixes the purpose field.
	 */
	private String cargarMenuIncial(StringBuilder sb, HttpServletRequest request) {
		sb.append("<div id=\"divProcesar\">");
		sb.append("<span style=\"float:left\" >Introduzca el volante en el que constan los datos de empadronamiento del solicitante de la comunicaci&oacute;n de cambio de domicilio:</span><br><br><br>");
		sb.append("<a  style=\"float:left\" id=\"botonProcesar\" width=\"100%\" class=\"botonPrincipal\" "+
				"href=\"#\" "+
				"onclick=\"javascript:modalWin('uploadVolante.jsp');\" >"+
                "Seleccionar Volante</a> &nbsp;* ");
		// Unlike the second screen, this script does not set finalidadPorDefecto.
		sb.append("<script>" 
				 +"document.getElementById('tituloFormulario').innerHTML=\"\";"
				 +"document.getElementById('finalidad').innerHTML=\""+FINALIDAD_CAMBIO_DOMICILIO+"\";"
				 +"document.getElementById('finalidad').disabled='true';"
		+"</script>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * The leading closing tag ends the volanteOK div that cargarMenuFinal opened before any check.
	 * The message is appended as given.
	 */
	private String mostrarError(StringBuilder sb,String mensaje) {
		sb.append("</div>");
		sb.append("<div id=\"errorEntidades\"   >");
		sb.append("<div class=\"alert\">" + mensaje + "</div>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Null passes through unchanged; any other object is turned into a string and HTML-escaped, so
	 * "<b>" becomes "&lt;b&gt;".
	 */
	private static String escapeHtml(Object value) {
		return value == null ? null : HtmlUtils.htmlEscape(String.valueOf(value));
	}

	/**
	 * Same null rule as escapeHtml, but it escapes for a JavaScript string literal, so quotes and
	 * backslashes get a backslash.
	 */
	private static String escapeJs(Object value) {
		return value == null ? null : JavaScriptUtils.javaScriptEscape(String.valueOf(value));
	}

	/**
	 * Guarda la solicitud con las entidades seleccionadas y genera el documento de datos especificos
	 * con el volante cargado, el id de transaccion, el id de la solicitud y la lista de organismos.
	 * @param request instance 
	 * @return elemento raiz del documento DatosEspecificos generado
	 */
	public Element parseXmlDatosEspecificos(HttpServletRequest request) {
		// Any checked exception from the DAOs, the lookup or the XML parser is wrapped in a
		// RuntimeException.
		try{
            Document doc=(Document)request.getSession().getAttribute("xmlVolante");
            VolanteEmpadronamiento volante =(VolanteEmpadronamiento)request.getSession().getAttribute("volanteEmpadronamientoCargado");
    	    String idPeticion=(String) request.getAttribute("idPeticion");
            // The certificate element is found by namespace and local name in the stored DOM, then
            // serialized without its XML declaration.
            String xml=xmlToString(DOMUtils.getElement(doc , "http://www.red.es/padron","VolanteEmpadronamiento"));
    	    Set<Entidad> entidades=getEntidades(request);
    	    SolicitudFactory factory= new SolicitudFactory();
    		Solicitud solicitud =factory.createSolicitud(volante,xml,idPeticion);
    		//Guardamos con el id peticion
    		SolicitudDAO daoSol= (SolicitudDAO)this.getApplicationContextBean("dbSolicitud");
    		// The request is saved and then reloaded by idPeticion to get its generated
    		// ncodsolicitud, which is written into the XML below. The entities are attached
    		// afterwards and a second save stores them.
    		daoSol.saveOrUpdate(solicitud);
    		solicitud=daoSol.getByIdPeticion(idPeticion);//recuperamos para tener la id de la solicitud.
    		if (solicitud==null){
	    		  throw new Exception("No se ha insertado ninguna solicitud con id peticion =" + idPeticion);
    		}
    		solicitud.setEntidades(entidades);
    		daoSol.saveOrUpdate(solicitud);
            StringBuffer sb=new StringBuffer();
            //-----CABECERA:
            sb.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"
                        + "<DatosEspecificos xmlns=\""
                        + getXmlnsDatosEspecificos(request)
                        + "\">");	
    		//Preparamos el xml para enviarselo a SCSP
            sb.append("<DatosVolante>");
            // The serialized certificate is inserted as markup, not as escaped text, so it becomes
            // child elements of DatosVolante.
            sb.append(xml);//contiene el volante cargado
            sb.append("</DatosVolante>");
            sb.append("<DatosAdicionalesVolante>");
            // The same idPeticion used as the key for reloading the request is sent as the
            // transaction id.
            sb.append("<Id_Transaccion>" + idPeticion + "</Id_Transaccion>");
            sb.append("</DatosAdicionalesVolante>");
            sb.append("<DatosAuxiliares>");
            sb.append("<DatoAuxiliar>");
            sb.append("<Campo>idsolicitud</Campo><Valor>" + solicitud.getNcodsolicitud() + "</Valor>");
            sb.append("</DatoAuxiliar>");
            sb.append("</DatosAuxiliares>");
            //---- lista de Organismos---------
    		sb.append("<ListaOrganismos>");
    		// The entities come from a HashSet, so the order of the Organismo elements is not
    		// defined. Each one gets the fixed status 0001 and empty error elements; its name and
    		// code are XML-escaped.
    		for(Entidad ent: entidades){
	            sb.append("<Organismo>");
	            sb.append("<Nombre>" + StringEscapeUtils.escapeXml(ent.getSentidad()) + "</Nombre>");
	            sb.append("<CodigoOrganismo>" + StringEscapeUtils.escapeXml(ent.getScodentidad()) + "</CodigoOrganismo>");
	            sb.append("<CodigoEstado>0001</CodigoEstado>");
	            sb.append("<LiteralError/>");
	            sb.append("<CodigoEstadoSecundario/>");
	            sb.append( "</Organismo>");
    		}
    		sb.append("</ListaOrganismos>");
    		sb.append("</DatosEspecificos>");
    		//Generamos un documento con esta info.
    		DocumentBuilderFactory factoryDom= DocumentBuilderFactory.newInstance();
    		// Namespace awareness makes the default namespace declared on DatosEspecificos apply
    		// to every child element in the parsed document.
    		factoryDom.setNamespaceAware(true);
    	    DocumentBuilder builder=factoryDom.newDocumentBuilder();
    	    Document docFinal= builder.parse(new InputSource(new StringReader(sb.toString())));
    	    
            // The plain certificate attribute is cleared so that a later render starts from the
            // initial menu.
            request.getSession().setAttribute("volanteEmpadronamiento",null);
            return docFinal.getDocumentElement();
		}catch (Exception e ){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Obtenemos las entidades que se enviaran a consultar
	 * @throws ScspException 
	 */
	private Set<Entidad> getEntidades(HttpServletRequest request) throws ScspException {
		// The prefix must match the checkbox names written by cargarMenuFinal.
		String key="entidad_";
		EntidadDAO daoEnt= (EntidadDAO)this.getApplicationContextBean("dbEntidad");
		Set<Entidad> entidades = new HashSet<Entidad>();
		// Indexes are bounded by the current entity count. If entities were added after rendering,
		// the extra indexes are simply read as absent.
		int total= daoEnt.getAll().size();
		String value;
		for (int i=0;i<total;i++){
			value=readParameter(key + i,request);
			// Only parameters with a value are used. The code sent is resolved again through the
			// DAO, and the result is added as returned.
			if (value!=null){
				Entidad e =daoEnt.getByCodigo(value);
				entidades.add(e);
			}
		}
		return entidades;
	}
	
	/**
	 * Beans come from the web application context when one is active; otherwise the static context
	 * is used.
	 */
	@Override
	protected Object getApplicationContextBean(String beanName){
		// Outside a web application context it falls back to the static context.
		ApplicationContext context=ContextLoader.getCurrentWebApplicationContext();
		if (context==null){
			 context= StaticContextSupport.getContextInstance();
		}
	    return context.getBean(beanName);
	}
	
	/**
	 * Recupera el xml en formato string eliminando la cabecera inicial
	 */
	public  static String xmlToString(Element node) {
        try {
            Source source = new DOMSource(node);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            // A default Transformer copies the node as-is. Its output usually starts with an XML
            // declaration, which is cut off below.
            Transformer transformer = factory.newTransformer();
            transformer.transform(source, result);
            
            String xml=stringWriter.getBuffer().toString();
            // Everything up to and including the first '>' is dropped. For example, '<?xml
            // version="1.0" encoding="UTF-8"?><V/>' becomes '<V/>'.
            return xml.substring(xml.indexOf(">")+1);//quitamos el preambulo <?xml ...
        } catch (TransformerConfigurationException e) {
            // Transformer errors are printed and the method returns null; it does not throw.
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;
    }
		
	
}
