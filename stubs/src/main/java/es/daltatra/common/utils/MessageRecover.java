/*
 * Stand-in for the outside SCSP library (no registry serves it): recovers a stored transmission
 * from the answer message of its request.
 */
package es.daltatra.common.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import es.daltatra.client.ClienteUnico;
import es.daltatra.common.dao.TokenDao;
import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.TipoMensaje;
import es.daltatra.common.domain.Token;

public class MessageRecover {

	private TokenDao tokenDao;

	public void setTokenDao(TokenDao tokenDao) {
		this.tokenDao = tokenDao;
	}

	/** The TransmisionDatos element of the request's stored answer, or null when there is none. */
	public OMElement recoverTransmisionDatos(String idPeticion, String idTransmision) {
		PeticionRespuesta peticion = new PeticionRespuesta();
		peticion.setIdPeticion(idPeticion);
		TipoMensaje respuesta = new TipoMensaje();
		respuesta.setId(ClienteUnico.MENSAJE_RESPUESTA);
		Token token = tokenDao.select(respuesta, peticion);
		if (token == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList transmisiones = factory.newDocumentBuilder().parse(new InputSource(new StringReader(token.getDatos())))
					.getElementsByTagNameNS("*", "TransmisionDatos");
			for (int i = 0; i < transmisiones.getLength(); i++) {
				Element transmision = (Element) transmisiones.item(i);
				NodeList id = transmision.getElementsByTagNameNS("*", "IdTransmision");
				if (id.getLength() > 0 && id.item(0).getTextContent().equals(idTransmision)) {
					Transformer t = TransformerFactory.newInstance().newTransformer();
					t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					StringWriter out = new StringWriter();
					t.transform(new DOMSource(transmision), new StreamResult(out));
					return AXIOMUtil.stringToOM(out.toString());
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo leer la respuesta de la peticion " + idPeticion, e);
		}
	}
}
