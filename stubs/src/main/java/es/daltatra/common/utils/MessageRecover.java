/*
 * Stand-in for the outside SCSP library (no registry serves it): recovers a stored transmission
 * from the answer message of its request.
 */
package es.daltatra.common.utils;

import org.apache.axiom.om.OMElement;

public class MessageRecover {

	public OMElement recoverTransmisionDatos(String idPeticion, String idTransmision) {
		throw new UnsupportedOperationException("recovering a stored transmission comes with the request history");
	}
}
