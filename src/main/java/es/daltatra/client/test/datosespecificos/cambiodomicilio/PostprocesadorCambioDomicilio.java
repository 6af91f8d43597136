/*
 * For each transmission of a Respuesta, copies its datos especificos into a new DOM document and
 * reads the request id from the DatoAuxiliar whose Campo is idsolicitud. ParserDatosEspecificos
 * then turns the document and id into SolicitudEnt rows, and each row goes to saveOrUpdate on the
 * dbSolicitudEnt DAO.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio;

import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEnt;
import es.daltatra.client.test.datosespecificos.cambiodomicilio.db.SolicitudEntDAO;
import es.daltatra.client.test.datosespecificos.postprocessor.DatosEspecificosPostprocessor;
import es.daltatra.common.utils.StaticContextSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Records, for each transmission of a change of address answer, the state each body returned
 * (ListaOrganismos) against the stored Solicitud named in its DatosAuxiliares (idsolicitud).
 */
public class PostprocesadorCambioDomicilio implements DatosEspecificosPostprocessor {

	public void handleResponse(Object respuesta, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A confirmation of an asynchronous request carries no answer yet.
		if (!(respuesta instanceof Respuesta)) {
			return;
		}
		SolicitudEntDAO dao = (SolicitudEntDAO) StaticContextSupport.getContextInstance().getBean("dbSolicitudEnt");
		for (TransmisionDatos td : ((Respuesta) respuesta).getTransmisiones().getTransmisionDatos()) {
			Element datos = (Element) td.getDatosEspecificos();
			// importNode copies the element, so ParserDatosEspecificos gets a document whose root
			// is this element, apart from the answer's own tree.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.importNode(datos, true));
			for (SolicitudEnt entidad : new ParserDatosEspecificos(doc).getListaEntidades(idSolicitud(datos))) {
				dao.saveOrUpdate(entidad);
			}
		}
	}

	private static long idSolicitud(Element datos) {
		// The "*" namespace matches the local name in any namespace, so the same lookup serves V2
		// and V3 datos especificos.
		NodeList auxiliares = datos.getElementsByTagNameNS("*", "DatoAuxiliar");
		for (int i = 0; i < auxiliares.getLength(); i++) {
			Element dato = (Element) auxiliares.item(i);
			// Only the first Campo and Valor of each DatoAuxiliar are read. For example, Campo
			// "idsolicitud" with Valor " 42 " gives 42 after trim. A DatoAuxiliar with no Campo
			// makes item(0) null and throws NullPointerException, and a Valor that is not a number
			// throws NumberFormatException.
			if ("idsolicitud".equals(dato.getElementsByTagNameNS("*", "Campo").item(0).getTextContent())) {
				return Long.parseLong(dato.getElementsByTagNameNS("*", "Valor").item(0).getTextContent().trim());
			}
		}
		// The exception leaves handleResponse, and rows already passed to the DAO for earlier
		// transmissions are not undone here.
		throw new IllegalArgumentException("Los datos especificos no indican la solicitud (idsolicitud)");
	}
}
