/*
 * One configuration setting, looked up by nombre, with a description and a value, all held as text
 * and Serializable.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A named setting of the thin client (imagen.logo, MAX_PETICIONES_SINCRONA, max_pet_excel...).
 */
public class ParametroConfiguracion implements Serializable{

	private static final long serialVersionUID = 1L;

	public String nombre;
	public String descripcion;
	/**
	 * The value is always a string. UploadCDServlet reads the one named nombre.solicitante, and a
	 * numeric setting must be parsed by whoever reads it.
	 */
	public String valor;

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

	public String getValor() {
		return valor;
	}
	public void setValor(final String valor) {
		this.valor = valor;
	}
}
