/*
 * Stand-in for the outside SCSP library (no registry serves it): a stored message (request or response XML) of a request, table token.
 */
package es.daltatra.common.domain;

public class Token implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private PeticionRespuesta peticion;
	private TipoMensaje tipoMensaje;
	private String datos;
	private String algoritmoEncriptacion;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PeticionRespuesta getPeticion() {
		return peticion;
	}

	public void setPeticion(PeticionRespuesta peticion) {
		this.peticion = peticion;
	}

	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(TipoMensaje tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}

	public String getDatos() {
		return datos;
	}

	public void setDatos(String datos) {
		this.datos = datos;
	}

	public String getAlgoritmoEncriptacion() {
		return algoritmoEncriptacion;
	}

	public void setAlgoritmoEncriptacion(String algoritmoEncriptacion) {
		this.algoritmoEncriptacion = algoritmoEncriptacion;
	}
}
