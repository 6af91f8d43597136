/*
 * Stand-in for the outside SCSP library (no registry serves it): the transmissions asked for in a request.
 */
package es.daltatra.bean.common;

public class Solicitudes implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private java.util.List<SolicitudTransmision> solicitudTransmision = new java.util.ArrayList<SolicitudTransmision>();

	public java.util.List<SolicitudTransmision> getSolicitudTransmision() {
		return solicitudTransmision;
	}

	public void setSolicitudTransmision(java.util.List<SolicitudTransmision> solicitudTransmision) {
		this.solicitudTransmision = solicitudTransmision;
	}
}
