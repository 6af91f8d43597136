/*
 * Maps the prefixes "ns" and "de" to the SCSP V3 namespace URIs and back. Only the URIs differ
 * from the V2 context, so one XPath expression works on either version once the matching context
 * is set. getXmlnsDatosEspecificos picks between the two classes by whether the service's schema
 * version ends in "V2".
 */
package es.daltatra.client.test.datosespecificos;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Prefixes of the SCSP V3 messages for the XPath expressions of the configuration (xpathAdjunto):
 * "ns" for the answer, "de" for the datos especificos.
 */
public class NameSpaceContextV3 implements NamespaceContext {

	public static final String RESPUESTA = "ns";
	public static final String DATOS_ESPECIFICOS = "de";

	public String getNamespaceURI(String prefix) {
		if (RESPUESTA.equals(prefix)) {
			return "http://intermediacion.redsara.es/scsp/esquemas/V3/respuesta";
		}
		if (DATOS_ESPECIFICOS.equals(prefix)) {
			return "http://intermediacion.redsara.es/scsp/esquemas/datosespecificos";
		}
		// An unknown prefix gives the empty no-namespace URI, not null, as NamespaceContext asks.
		return XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		if ("http://intermediacion.redsara.es/scsp/esquemas/V3/respuesta".equals(namespaceURI)) {
			return RESPUESTA;
		}
		if ("http://intermediacion.redsara.es/scsp/esquemas/datosespecificos".equals(namespaceURI)) {
			return DATOS_ESPECIFICOS;
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		// Empty iterator for an unknown URI, else a single prefix.
		return prefix == null ? Collections.<String>emptyList().iterator() : Collections.singletonList(prefix).iterator();
	}
}
