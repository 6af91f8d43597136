package es.daltatra.client.test.datosespecificos;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * Builds the datos especificos of a request from the fields of its form. The class is named per
 * certificate in CertificadoAutorizacion.classDatosEspecificos.
 */
public interface DatosEspecificosAdapter {

	Element parseXmlDatosEspecificos(HttpServletRequest request);
}
