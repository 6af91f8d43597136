/*
 * JPA entity for the datos_renta table, where a row is identified by the pair of anio and casilla
 * rather than by a single column. Both key properties carry @Id on their getters, so property
 * access applies, and the other three properties map by their default names.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the DATOS_RENTA database table.
 * 
 */
@Entity
@Table(name="datos_renta")
public class DatosRenta implements Serializable {

	/**
	 * Wrapper types let an unset key part stay null instead of defaulting to zero.
	 */
	private Long anio;
	private Long casilla;
	private String descripcion;
	private String descripcionLarga;
	/**
	 * Short rather than short, so a row with no value reads back as null.
	 */
	private Short prioritario;
	
	public DatosRenta() {
	}

	/**
	 * First half of the two-part key; an entity is identified only when both anio and casilla are
	 * set.
	 */
	@Id
	@Column(name="anio")
	public Long getAnio() {
		return anio;
	}
	public void setAnio(final Long anio) {
		this.anio = anio;
	}

	@Id
	@Column(name="casilla")
	public Long getCasilla() {
		return casilla;
	}
	public void setCasilla(final Long casilla) {
		this.casilla = casilla;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}

	public Short getPrioritario() {
		return prioritario;
	}
	public void setPrioritario(final Short prioritario) {
		this.prioritario = prioritario;
	}

	public String getDescripcionLarga() {
		return descripcionLarga;
	}
	public void setDescripcionLarga(final String descripcionLarga) {
		this.descripcionLarga = descripcionLarga;
	}
	
}
