/*
 * Stand-in for the outside SCSP library (no registry serves it): the transmissions of an answer.
 */
package es.daltatra.bean.common;

public class Transmisiones implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private java.util.List<TransmisionDatos> transmisionDatos = new java.util.ArrayList<TransmisionDatos>();

	public java.util.List<TransmisionDatos> getTransmisionDatos() {
		return transmisionDatos;
	}

	public void setTransmisionDatos(java.util.List<TransmisionDatos> transmisionDatos) {
		this.transmisionDatos = transmisionDatos;
	}
}
