/*
 * A role's name and description, a Serializable holder with no logic.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A user role, identified by its name (USUARIO, administrador).
 */
public class Rol implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Matched as text, so the case of the name counts.
	 */
	public String nombre;
	public String descripcion;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}
}
