/*
 * Stand-in for the outside SCSP library (no registry serves it): a kind of stored message (3 = response), table tipo_mensaje.
 */
package es.daltatra.common.domain;

public class TipoMensaje implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String descripcion;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
