/*
 * Serializable bean holding two separate code strings, codigoIne and codigoCatastro, plus a
 * description, each reachable both as a public field and through a getter/setter pair; it carries
 * no persistence annotations.
 */
package es.daltatra.client.test.gestusers;

import java.io.Serializable;

public class ComunidadAutonoma implements Serializable{

	
	
public ComunidadAutonoma() {
		
	}

	public String codigoIne;
	public String codigoCatastro;
	public String descripcion;
	
	public String getCodigoIne() {
		return codigoIne;
	}
	public void setCodigoIne(final String codigoIne) {
		this.codigoIne = codigoIne;
	}
	public String getCodigoCatastro() {
		return codigoCatastro;
	}
	public void setCodigoCatastro(final String codigoCatastro) {
		this.codigoCatastro = codigoCatastro;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(final String descripcion) {
		this.descripcion = descripcion;
	}

	

	
}
