/*
 * Stand-in for the outside SCSP library (no registry serves it): the answer to a request.
 */
package es.daltatra.bean.common;

public class Respuesta implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Atributos atributos;
	private Transmisiones transmisiones;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}

	public Transmisiones getTransmisiones() {
		return transmisiones;
	}

	public void setTransmisiones(Transmisiones transmisiones) {
		this.transmisiones = transmisiones;
	}
}
