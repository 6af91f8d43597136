/*
 * Stand-in for the outside SCSP library (no registry serves it): a request: its attributes and its transmissions.
 */
package es.daltatra.bean.common;

public class Peticion implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Atributos atributos;
	private Solicitudes solicitudes;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}

	public Solicitudes getSolicitudes() {
		return solicitudes;
	}

	public void setSolicitudes(Solicitudes solicitudes) {
		this.solicitudes = solicitudes;
	}
}
