/*
 * Stand-in for the outside SCSP library (no registry serves it): a body that issues certificates, table emisor_certificado.
 */
package es.daltatra.common.domain;

public class EmisorCertificado implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String cif;
	private String nombre;

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
