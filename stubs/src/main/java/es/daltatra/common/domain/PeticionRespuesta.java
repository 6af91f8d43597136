/*
 * Stand-in for the outside SCSP library (no registry serves it): a stored request, table peticion_respuesta.
 */
package es.daltatra.common.domain;

public class PeticionRespuesta implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String idPeticion;
	private Servicio servicio;
	private String estado;
	private java.util.Date fechaPeticion;
	private int numeroTransmisiones;
	private int transmisionSincrona;

	public String getIdPeticion() {
		return idPeticion;
	}

	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	public Servicio getServicio() {
		return servicio;
	}

	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public java.util.Date getFechaPeticion() {
		return fechaPeticion;
	}

	public void setFechaPeticion(java.util.Date fechaPeticion) {
		this.fechaPeticion = fechaPeticion;
	}

	public int getNumeroTransmisiones() {
		return numeroTransmisiones;
	}

	public void setNumeroTransmisiones(int numeroTransmisiones) {
		this.numeroTransmisiones = numeroTransmisiones;
	}

	public int getTransmisionSincrona() {
		return transmisionSincrona;
	}

	public void setTransmisionSincrona(int transmisionSincrona) {
		this.transmisionSincrona = transmisionSincrona;
	}
}
