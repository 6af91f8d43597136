/*
 * Stand-in for the outside SCSP library (no registry serves it): the attributes of a request or answer.
 */
package es.daltatra.bean.common;

public class Atributos implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String idPeticion;
	private String numElementos;
	private String timeStamp;
	private String codigoCertificado;
	private Estado estado;

	public String getIdPeticion() {
		return idPeticion;
	}

	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	public String getNumElementos() {
		return numElementos;
	}

	public void setNumElementos(String numElementos) {
		this.numElementos = numElementos;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getCodigoCertificado() {
		return codigoCertificado;
	}

	public void setCodigoCertificado(String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}
}
