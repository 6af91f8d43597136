/*
 * Serializable bean holding two code strings, codigoDGP and codigoINE, and a description, exposed
 * both as public fields and through getters and setters.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

public class Pais implements Serializable{

	
	public Pais() {
		
	}
	public String codigoDGP;

	public String codigoINE;
	public String descripcion;

	
	public String getCodigoDGP() {
		return codigoDGP;
	}
	public void setCodigoDGP(final String codigoDGP) {
		this.codigoDGP = codigoDGP;
	}
	public String getCodigoINE() {
		return codigoINE;
	}
	public void setCodigoINE(final String codigoINE) {
		this.codigoINE = codigoINE;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}
	
	

	
	}
