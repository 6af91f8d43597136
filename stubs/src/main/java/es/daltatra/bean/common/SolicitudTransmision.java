/*
 * Stand-in for the outside SCSP library (no registry serves it): one transmission asked for: generic data and datos especificos.
 */
package es.daltatra.bean.common;

public class SolicitudTransmision implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private DatosGenericos datosGenericos;
	private org.w3c.dom.Element datosEspecificos;

	public DatosGenericos getDatosGenericos() {
		return datosGenericos;
	}

	public void setDatosGenericos(DatosGenericos datosGenericos) {
		this.datosGenericos = datosGenericos;
	}

	public org.w3c.dom.Element getDatosEspecificos() {
		return datosEspecificos;
	}

	public void setDatosEspecificos(org.w3c.dom.Element datosEspecificos) {
		this.datosEspecificos = datosEspecificos;
	}
}
