/*
 * Stand-in for the outside SCSP library (no registry serves it): one transmission of a stored request, table transmision.
 */
package es.daltatra.common.domain;

public class Transmision implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String idTransmision;
	private PeticionRespuesta peticion;
	private String nifFuncionario;
	private String docTitular;
	private java.util.Date fechaGeneracion;

	public String getIdTransmision() {
		return idTransmision;
	}

	public void setIdTransmision(String idTransmision) {
		this.idTransmision = idTransmision;
	}

	public PeticionRespuesta getPeticion() {
		return peticion;
	}

	public void setPeticion(PeticionRespuesta peticion) {
		this.peticion = peticion;
	}

	public String getNifFuncionario() {
		return nifFuncionario;
	}

	public void setNifFuncionario(String nifFuncionario) {
		this.nifFuncionario = nifFuncionario;
	}

	public String getDocTitular() {
		return docTitular;
	}

	public void setDocTitular(String docTitular) {
		this.docTitular = docTitular;
	}

	public java.util.Date getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(java.util.Date fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}
}
