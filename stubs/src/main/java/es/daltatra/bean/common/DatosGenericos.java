/*
 * Stand-in for the outside SCSP library (no registry serves it): the generic data of a transmission.
 */
package es.daltatra.bean.common;

public class DatosGenericos implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Emisor emisor;
	private Solicitante solicitante;
	private Titular titular;
	private Transmision transmision;

	public Emisor getEmisor() {
		return emisor;
	}

	public void setEmisor(Emisor emisor) {
		this.emisor = emisor;
	}

	public Solicitante getSolicitante() {
		return solicitante;
	}

	public void setSolicitante(Solicitante solicitante) {
		this.solicitante = solicitante;
	}

	public Titular getTitular() {
		return titular;
	}

	public void setTitular(Titular titular) {
		this.titular = titular;
	}

	public Transmision getTransmision() {
		return transmision;
	}

	public void setTransmision(Transmision transmision) {
		this.transmision = transmision;
	}
}
