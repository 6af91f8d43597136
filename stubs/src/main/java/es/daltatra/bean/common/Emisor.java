/*
 * Stand-in for the outside SCSP library (no registry serves it): the body asked for data.
 */
package es.daltatra.bean.common;

public class Emisor implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String nifEmisor;
	private String nombreEmisor;

	public String getNifEmisor() {
		return nifEmisor;
	}

	public void setNifEmisor(String nifEmisor) {
		this.nifEmisor = nifEmisor;
	}

	public String getNombreEmisor() {
		return nombreEmisor;
	}

	public void setNombreEmisor(String nombreEmisor) {
		this.nombreEmisor = nombreEmisor;
	}
}
