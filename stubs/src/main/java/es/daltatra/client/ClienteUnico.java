/*
 * Stand-in for the outside SCSP client library (no registry serves it): sends requests to the
 * data providers and keeps their record.
 */
package es.daltatra.client;

import java.io.ByteArrayOutputStream;

import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.bean.common.TransmisionDatos;

public class ClienteUnico {

	private static ClienteUnico instance;

	public ClienteUnico() {
		instance = this;
	}

	public static ClienteUnico getInstance() {
		return instance;
	}

	public String getIDPeticion(String codigoCertificado) {
		throw new UnsupportedOperationException("request ids come with sending requests");
	}

	public Respuesta realizaPeticionSincrona(Peticion peticion) {
		throw new UnsupportedOperationException("sending synchronous requests");
	}

	public ConfirmacionPeticion realizaPeticionAsincrona(Peticion peticion) {
		throw new UnsupportedOperationException("sending asynchronous requests");
	}

	public Respuesta realizaSolicitudRespuesta(SolicitudRespuesta solicitud) {
		throw new UnsupportedOperationException("polling asynchronous requests");
	}

	public ByteArrayOutputStream generaJustificanteTransmision(String idTransmision, String idPeticion) {
		throw new UnsupportedOperationException("receipts come with the request history");
	}

	public ByteArrayOutputStream generaJustificanteTransmision(TransmisionDatos transmision, String idPeticion) {
		throw new UnsupportedOperationException("receipts come with the request history");
	}
}
