package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A municipality. Its INE code repeats across provinces, so it is identified together with its province.
 */
public class Municipio implements Serializable{

	private static final long serialVersionUID = 1L;

	public String codigo;
	public String descripcion;
	public Provincia provincia;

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

	public Provincia getProvincia() {
		return provincia;
	}
	public void setProvincia(final Provincia provincia) {
		this.provincia = provincia;
	}
}
