/*
 * Stand-in for the outside SCSP library (no registry serves it): the identifiers of a transmission.
 */
package es.daltatra.bean.common;

public class Transmision implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String codigoCertificado;
	private String idSolicitud;
	private String idTransmision;
	private String fechaGeneracion;

	public String getCodigoCertificado() {
		return codigoCertificado;
	}

	public void setCodigoCertificado(String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}

	public String getIdSolicitud() {
		return idSolicitud;
	}

	public void setIdSolicitud(String idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public String getIdTransmision() {
		return idTransmision;
	}

	public void setIdTransmision(String idTransmision) {
		this.idTransmision = idTransmision;
	}

	public String getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(String fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}
}
