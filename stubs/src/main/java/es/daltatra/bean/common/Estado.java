/*
 * Stand-in for the outside SCSP library (no registry serves it): the state of a request or answer (code and text).
 */
package es.daltatra.bean.common;

public class Estado implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String codigoEstado;
	private String literalError;

	public String getCodigoEstado() {
		return codigoEstado;
	}

	public void setCodigoEstado(String codigoEstado) {
		this.codigoEstado = codigoEstado;
	}

	public String getLiteralError() {
		return literalError;
	}

	public void setLiteralError(String literalError) {
		this.literalError = literalError;
	}
}
