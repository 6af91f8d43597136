/*
 * Hibernate-mapped row of SOLICITUD_ENT. It pairs a Solicitud number with an Entidad number, each
 * held as a plain long, and adds a status code and error text for that pair. SolicitudEntDAO looks
 * rows up by these two numbers.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.db;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "SOLICITUD_ENT")
public class SolicitudEnt implements Serializable {

	private long ncodsolicitud;

	private long ncodentidad;

	private String scodestado;
	
	private String sliteralerror;
	

	public SolicitudEnt() {
	}

	public long getNcodsolicitud() {
		return ncodsolicitud;
	}

	public void setNcodsolicitud(long ncodsolicitud) {
		this.ncodsolicitud = ncodsolicitud;
	}

	public long getNcodentidad() {
		return ncodentidad;
	}

	public void setNcodentidad(long ncodentidad) {
		this.ncodentidad = ncodentidad;
	}

	public String getScodestado() {
		return scodestado;
	}

	public void setScodestado(String scodestado) {
		this.scodestado = scodestado;
	}

	/**
	 * hashCode and equals keep Object identity, so rows are not compared by their two numbers.
	 */
	public int hashCode() {
		return super.hashCode();
	}

	public String getSliteralerror() {
		return sliteralerror;
	}

	public void setSliteralerror(String sliteralerror) {
		this.sliteralerror = sliteralerror;
	}

	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
