package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A text replacement for one certificate: clave is replaced by valor in the HTML output.
 */
public class Sinonimo implements Serializable{

	private static final long serialVersionUID = 1L;

	public CertificadoAutorizacion certificado;
	public String clave;
	public String valor;

	public CertificadoAutorizacion getCertificado() {
		return certificado;
	}
	public void setCertificado(final CertificadoAutorizacion certificado) {
		this.certificado = certificado;
	}

	public String getClave() {
		return clave;
	}
	public void setClave(final String clave) {
		this.clave = clave;
	}

	public String getValor() {
		return valor;
	}
	public void setValor(final String valor) {
		this.valor = valor;
	}
}
