/*
 * One province: its code, name and the ComunidadAutonoma it belongs to, as a Serializable holder
 * with no logic.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A province, identified by its INE code, within its autonomous community.
 */
public class Provincia implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, so a code with a leading zero such as "08" keeps it.
	 */
	public String codigo;
	public String descripcion;
	/**
	 * Municipio points to Provincia, and Provincia points here, so the chain goes from a
	 * municipality up to its community.
	 */
	public ComunidadAutonoma comunidad;

	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(final String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}

	public ComunidadAutonoma getComunidad() {
		return comunidad;
	}
	public void setComunidad(final ComunidadAutonoma comunidad) {
		this.comunidad = comunidad;
	}
}
