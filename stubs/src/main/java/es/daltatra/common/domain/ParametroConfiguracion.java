/*
 * Stand-in for the outside SCSP library (no registry serves it): a core setting, table parametro_configuracion.
 */
package es.daltatra.common.domain;

public class ParametroConfiguracion implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String nombre;
	private String valor;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
