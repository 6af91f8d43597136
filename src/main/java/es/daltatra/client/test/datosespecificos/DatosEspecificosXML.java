/*
 * Renders response XML as nested HTML lists. getHtmlParseado renders every DatosEspecificos
 * element into a single list. getHtmlParseadoAsincrona gives each TransmisionDatos element a
 * clickable header line followed by a hidden div holding its list. Element names, and text values
 * of at most 255 characters, are replaced by synonyms from SynonymConfig keyed by certificado;
 * otherwise they are HTML-escaped. Output builds up in the public fields xmlParseado and
 * htmlAsincrono. htmlAsincrono starts empty and is only appended to, and certificado must be set
 * before rendering.
 */
package es.daltatra.client.test.datosespecificos;

import es.daltatra.client.test.SynonymConfig;
import es.daltatra.common.exceptions.ScspException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DatosEspecificosXML {

	/**
	 * List accumulator. It starts with an opening list tag and is reset by getHtmlParseado and
	 * once per transmission.
	 */
	public String xmlParseado = "<ul>";
	public String htmlAsincrono = "";
	
	/**
	 * Runtime class name of Xerces deferred text nodes. requireNuevaLinea decides whether a first
	 * child is text by comparing class names as strings.
	 */
	private static String NODO_TEXTO = "class org.apache.xerces.dom.DeferredTextImpl";
	
	public String certificado;
	
	/**
	 * Text values longer than this are never looked up as synonyms; they are only escaped.
	 */
	private final int LENGTH_VARCHAR_MAX_SIZE=255;
	
	private XPath xpath = null;
	
	public DatosEspecificosXML(){
		XPathFactory factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
	}

	/**
	 * Reads from a character reader, so the ISO-8859-1 declaration that callers prepend does not
	 * affect how characters are decoded. Null or empty input returns null.
	 */
	public Document parse(String xml) throws ScspException {
		if ((xml == null) || xml.equals("")) {
			return null;
		}
		try {

			DocumentBuilderFactory factoryDom = DocumentBuilderFactory.newInstance();
			factoryDom.setNamespaceAware(true);
			// No se resuelven entidades externas
			factoryDom.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factoryDom.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder parser = factoryDom.newDocumentBuilder();
			return parser.parse(new InputSource(new StringReader(xml)));

		}
		catch (Exception e) {
			String[] msg = new String[] {
			"El valor de datos especificos no tiene una estructura XML correcta."
			};
			throw ScspException.getScspException(e, "0239", msg);
		}
	}
	

	/**
	 * Appends to the current xmlParseado without resetting it or closing the list.
	 */
	public String getValores(Document doc) throws ScspException {

		almacenar(doc.getDocumentElement(),0);

		return xmlParseado;
	}
	
	/**
	 * A parse failure returns a fixed HTML error message instead of throwing. Each
	 * TransmisionDatos element, in any namespace, adds a line break plus its block, and a document
	 * without one gives an empty string.
	 */
	public String getHtmlParseadoAsincrona(String xmlOriginal) throws ScspException {

		xmlOriginal = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + xmlOriginal;
		Document d = null;
		try {
			d = parse(xmlOriginal);
		}
		catch (ScspException e) {
			e.printStackTrace();
			
			return "<b>Error mostrando los datos espec\u00edficos</b> ";
		}

		NodeList tagsEspecificos = d.getElementsByTagNameNS("*","TransmisionDatos");
		
		if(tagsEspecificos!=null && tagsEspecificos.getLength()>0){
			NodeList transmisiones = d.getElementsByTagNameNS("*","TransmisionDatos");
			for (int i = 0; i < transmisiones.getLength(); i++) {	
				htmlAsincrono= htmlAsincrono + "<br/>"+ pintarTransmisionAsincrona(transmisiones.item(i));
			}

			return htmlAsincrono;
		}else{
			return "";
		}
		
	}
	
	
	/**
	 * Fields are found by local name inside the transmission. A missing IdTransmision or Titular
	 * makes this transmission contribute an empty string.
	 */
	private String pintarTransmisionAsincrona(Node item) throws ScspException{
		
		//Recuperamos el idTransmision
		Element idTrans = evaluateXPathAsElement("IdTransmision",(Element)item);
		if(idTrans==null)
			return "";
		String idtransmision = idTrans.getTextContent();
		
		//Recuperamos el titular
		Element titEl = evaluateXPathAsElement("Titular",(Element)item);
		
		if(titEl==null)
			return "";
				
		Element docuEl = evaluateXPathAsElement("Documentacion",titEl);
		String documentacion = "No existe Documentacion";
		if (docuEl!=null)		
			documentacion = docuEl.getTextContent();
		
		
		//Representar los datos del usuario
		String nombreCompleto = "";
		// NombreCompleto wins when present. Otherwise the name is built from whichever of Nombre,
		// Apellido1 and Apellido2 exist: Nombre "Ana" plus Apellido1 "Ruiz" gives "Ana Ruiz", and
		// Apellido1 alone gives " Ruiz".
		Element nombreCompletoEl =  evaluateXPathAsElement("NombreCompleto",titEl);
		if (nombreCompletoEl!=null) {
			nombreCompleto = nombreCompletoEl.getTextContent();
		}else{
		
			Element nameEl =  evaluateXPathAsElement("Nombre",titEl);
			if (nameEl!=null) {
				nombreCompleto = nameEl.getTextContent();
			}
			
			Element ap1El =  evaluateXPathAsElement("Apellido1",titEl);
			if (ap1El!=null) {
				nombreCompleto = nombreCompleto + " "+ ap1El.getTextContent();
			}
			
			Element ap2El =  evaluateXPathAsElement("Apellido2",titEl);
			if (ap2El!=null) {
				nombreCompleto = nombreCompleto + " "+ ap2El.getTextContent();
			}
		}
		
		
		String idHtml = StringEscapeUtils.escapeHtml(idtransmision);
		// The id is JavaScript-escaped and then HTML-escaped because it sits in a script string
		// inside an attribute. The div below reuses the HTML-escaped id, so the link and the div
		// carry the same id text.
		String html = "<p><a href=\"javascript:showTransmision('"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(idtransmision))+"')\"><b>"+idHtml+": </b>"+ StringEscapeUtils.escapeHtml(documentacion)+" - " + StringEscapeUtils.escapeHtml(nombreCompleto)+"</a></p>";
				
		html += "<div name=\"transmisionAsincrona\" id=\""+idHtml+"\" style=\"display:none\"   >";

		// Resets the accumulator so this div holds only this transmission's subtree; any earlier
		// xmlParseado content is discarded.
		this.xmlParseado = "<ul>";
		almacenar(item,0);
		this.xmlParseado = xmlParseado +"</ul>";
		
		html += this.xmlParseado;

		html += "</div>";
				
		return html;
	}

	/**
	 * Resets the accumulator, renders every DatosEspecificos subtree into one list and closes it.
	 * It returns an empty string when there is none.
	 */
	public String getHtmlParseado(String xmlOriginal) throws ScspException {
		this.xmlParseado = "<ul>";

		xmlOriginal = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + xmlOriginal;
		Document d = null;
		try {
			d = parse(xmlOriginal);
		}
		catch (ScspException e) {
			e.printStackTrace();
			
			return "<b>Error mostrando los datos espec\u00edficos</b> ";
		}

		NodeList tagsEspecificos = d.getElementsByTagNameNS("*", "DatosEspecificos");

		if(tagsEspecificos!=null && tagsEspecificos.getLength()>0){
			NodeList datosEspecificos = d.getElementsByTagNameNS("*", "DatosEspecificos");
			for (int i = 0; i < datosEspecificos.getLength(); i++) {	
				almacenar(datosEspecificos.item(i),0);
			}

			this.xmlParseado = xmlParseado +"</ul>";

			return xmlParseado;
		}else{
			return "";
		}

	}
	
			
	/**
	 * Works recursively. A non-text node emits a list item as "name: value", and for elements the
	 * value after the colon is empty. A childless node closes its item at once; otherwise the item
	 * is closed after its children. A text node emits only its value. Synonyms are inserted
	 * unescaped. Any exception is wrapped as "0502".
	 */
	public void almacenar(Node d,int altura) throws ScspException{
		NodeList nodos = d.getChildNodes();

		String ini = "<li>"; 
		String fin = "</li>";
		String nombreNodo;

		try {
			if(!(d.getNodeName().equals("#text"))&& !(d.getNodeName().equals("#texts"))){				
				nombreNodo = d.getNodeName();
				//Evita que le ponga el prefijo al nombrenodo
				if(d.getPrefix()!= null && !d.getPrefix().equals("")){
					//Borrar el substring del prefijo
					nombreNodo=nombreNodo.substring(d.getPrefix().length()+1);
				}
				
				//Sustitucion de sinonimos
				String sinonimo = SynonymConfig.getInstance().getSynonym(certificado, nombreNodo);
				if (sinonimo!=null) nombreNodo = sinonimo;
				else nombreNodo = StringEscapeUtils.escapeHtml(nombreNodo);
				
				xmlParseado = xmlParseado + ini + nombreNodo;

				xmlParseado = xmlParseado + ": " + ((d.getNodeValue()==null)?"":StringEscapeUtils.escapeHtml(d.getNodeValue()));
				
				// no contiene hijos, cerramos el tag
				if (d==null || d.getChildNodes() == null || d.getChildNodes().getLength()<=0) {
					xmlParseado = xmlParseado + fin;
				}
			} else {
				if (d.getNodeValue() != null){
					String valor=d.getNodeValue();
					String sinonimo = null;
					if (valor.length()<=LENGTH_VARCHAR_MAX_SIZE){
						sinonimo = SynonymConfig.getInstance().getSynonym(certificado, valor);
					}
					if (sinonimo!=null) valor = sinonimo;
					else valor = StringEscapeUtils.escapeHtml(valor);
					xmlParseado = xmlParseado + (valor==null?"":valor);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String[] msg = new String[] {
				"Error al recuperar los sinonimos para el certificado " + certificado	
			};
			throw ScspException.getScspException(e, "0502", msg);
		}
		altura++;

		if (nodos != null && nodos.getLength() > 0) {
			// requireNuevaLinea is evaluated on the parent, so it gives the same answer for every
			// child. Either each child is wrapped in its own nested list, or all children stay
			// inline; inline text "Ana" under Nombre yields the item "Nombre: Ana".
			for (int i = 0; i < nodos.getLength(); i++) {
				//Comprobar si el primer nodo que cuelga de este es texto
				
				boolean saltoLinea = requireNuevaLinea(d);
				if(saltoLinea)
					xmlParseado =  xmlParseado + "<ul>";
				
				almacenar(nodos.item(i),altura);
				
				if(saltoLinea)
					xmlParseado =  xmlParseado + "</ul>";
			}	
			xmlParseado = xmlParseado + fin;
		}

	}
	
	
	/**
	 * Busca cualquier nodo con el nombre indicado dentro del elemento
	 */
	private Element evaluateXPathAsElement(String nodo, Element element) throws ScspException {

		try {
			XPath xpathBLASA = XPathFactory.newInstance().newXPath();
			XPathExpression exprBLASA = xpathBLASA.compile("//*[local-name()='" + nodo +"']");
			return (Element) exprBLASA.evaluate(element.cloneNode(true), XPathConstants.NODE);

		}
		catch (Exception e) {
			String msg = "Se produjo un error al evaluar el nodo de peticion '"+ nodo + "'.";			
			String[] arg = new String[] { msg};
			throw ScspException.getScspException("0502", arg);
		}
	}
	
	
	/**
	 * Returns false only when the first child is a NODO_TEXTO text node with a non-blank value. It
	 * is only called when children exist, so the first child is present.
	 */
	private boolean requireNuevaLinea(Node d){
		
		//Es un nuevo nodo por que no es texto
		boolean hijoNoTexto = !((d.getFirstChild().getClass().toString().equals(NODO_TEXTO)));
		
		if(hijoNoTexto)
			return true;
		
		//Si es text pero no tiene el valor
		if (d.getFirstChild().getNodeValue()==null)
			return true;
		
		//Llega el caso donde e hijo es texto con espacios
		if(d.getFirstChild().getNodeValue().trim().equals(""))
			return true;
		
		return false;
	}


	public String getCertificado() {
		return certificado;
	}


	/**
	 * Key passed to SynonymConfig for every name and value lookup in almacenar.
	 */
	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}
	
}
