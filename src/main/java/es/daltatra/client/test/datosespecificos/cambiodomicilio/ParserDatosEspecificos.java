/*
 * Reads a response DOM and turns each Organismo entry under DatosEspecificos/ListaOrganismos into
 * a SolicitudEnt row for one request. The constructor prepares an XPath evaluator over the given
 * document and fetches the entity DAO bean from Spring, so a web or static application context
 * must exist before construction. getListaEntidades runs one namespace-agnostic XPath through
 * evaluateXPathAsList, scans each match's child elements by local name, and resolves the organism
 * code to an Entidad through the DAO. Both XPath helpers wrap any failure, including compile
 * errors, in an ScspException with code 0502.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.Entidad;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.EntidadDAO;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEnt;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase encargada de analizar los datos especificos de respuesta de la
 * transaccion de consulta del cambio de domicilio.
 */

public class ParserDatosEspecificos {

	private static final Log log = LogFactory
			.getLog(ParserDatosEspecificos.class);

	private static final String CODIGO_ORGANISMO = "CodigoOrganismo";
	private static final String CODIGO_ESTADO = "CodigoEstado";
	private static final String LITERAL_ERROR = "LiteralError";

	/**
	 * Bean "dbEntidad", resolved once in the constructor and then used for every organism lookup.
	 */
	private EntidadDAO entDAO;

	private XPath xpath;

	/**
	 * The caller's document, kept by reference and searched from the root by every XPath call.
	 */
	private Document document;

	public ParserDatosEspecificos(Document document) {
		XPathFactory factory = XPathFactory.newInstance();
		this.xpath = factory.newXPath();
		this.document = document;
		this.entDAO = (EntidadDAO) getApplicationContextBean("dbEntidad");
	}

	public List<SolicitudEnt> getListaEntidades(long ncodsolicitud)
			throws ScspException, XPathExpressionException {

		// The local-name() tests match these elements whatever namespace prefix the response uses,
		// and the leading // finds the DatosEspecificos block at any depth.
		String exp = "//*[local-name()='DatosEspecificos']/"
				+ "*[local-name()='ListaOrganismos']/"
				+ "*[local-name()='Organismo']";
		List<SolicitudEnt> entidades = new ArrayList<SolicitudEnt>();

		List<Element> nodes = evaluateXPathAsList(exp);
		for (int i = 0; i < nodes.size(); i++) {

			SolicitudEnt solEnt = new SolicitudEnt();

			Node orgNodo = nodes.get(i);
			NodeList hijos = orgNodo.getChildNodes();

			// Defaults are empty strings, so an Organismo lacking any of the three children still
			// yields a row; if a child name repeats, the last one read wins.
			String scodentidad = "";
			String estado = "";
			String literalError = "";
			for (int j = 0; j < hijos.getLength(); j++) {
				Node hijo = hijos.item(j);
				// Text and comment nodes have a null local name and are skipped here.
				if (hijo.getLocalName() != null) {
					if (hijo.getLocalName().compareTo(CODIGO_ORGANISMO) == 0)
						scodentidad = hijo.getTextContent();
					if (hijo.getLocalName().compareTo(CODIGO_ESTADO) == 0) {
						estado = hijo.getTextContent();
					}
					if (hijo.getLocalName().compareTo(LITERAL_ERROR) == 0) {
						literalError = hijo.getTextContent();
					}
				}
			}

			// The code read from the XML is translated to the stored entity through the DAO; the
			// row keeps only that entity's Ncodentidad, not the code itself.
			Entidad ent = entDAO.getByCodigo(scodentidad);
			solEnt.setNcodentidad(ent.getNcodentidad());
			solEnt.setNcodsolicitud(ncodsolicitud);
			solEnt.setScodestado(estado);
			solEnt.setSliteralerror(literalError);

			entidades.add(solEnt);
		}

		return entidades;

	}

	protected Element evaluateXPathAsElement(String exp) throws ScspException {
		try {
			XPathExpression expr = xpath.compile(exp);
			NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
			// Exactly one node must match. Zero or several make Validate throw
			// IllegalArgumentException, which the catch below turns into the same 0502
			// ScspException as an evaluation error.
			Validate.isTrue(nodes.getLength() < 2,
					"Error: varios nodos de configuracion " + exp);
			Validate.isTrue(nodes.getLength() > 0,
					"Error: no se encuentra el nodo de configuracion " + exp);
			return (Element) nodes.item(0);
		} catch (Exception e) {

			String msg = "Se produjo un error al evaluar la expresion de configuracion '"
					+ exp + "'.";
			String args[] = { msg };
			throw ScspException.getScspException(e, "0502", args);
		}

	}

	/**
	 * Returns the matches in document order, and no match gives an empty list rather than an
	 * error. The cast assumes the expression selects only elements.
	 */
	protected List<Element> evaluateXPathAsList(String exp)
			throws ScspException {
		try {
			XPathExpression expr = xpath.compile(exp);
			NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
			List<Element> result = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				result.add((Element) nodes.item(i));
			}
			return result;
		} catch (Exception e) {
			String msg = "Se produjo un error al evaluar la expresion de configuracion '"
					+ exp + "'.";
			String args[] = { msg };
			throw ScspException.getScspException(e, "0502", args);
		}
	}

	/**
	 * Prefers the web application context and falls back to the static one, so the lookup also
	 * works outside a servlet container when StaticContextSupport holds a context.
	 */
	protected Object getApplicationContextBean(String name) {
		ApplicationContext ac = ContextLoader.getCurrentWebApplicationContext();
		if (ac == null) {
			ac = StaticContextSupport.getContextInstance();
		}

		return ac.getBean(name);
	}

}
