/*
 * Stand-in for the outside SCSP library (no registry serves it): a polling request for the answer of an asynchronous request.
 */
package es.daltatra.bean.common;

public class SolicitudRespuesta implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Atributos atributos;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}
}
