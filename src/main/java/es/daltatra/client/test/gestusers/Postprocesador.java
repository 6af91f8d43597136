package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * A class run, in order, on the answer to a request of its certificate.
 */
public class Postprocesador implements Serializable{

	private static final long serialVersionUID = 1L;

	public CertificadoAutorizacion certificado;
	public int order;
	public String clazz;

	public CertificadoAutorizacion getCertificado() {
		return certificado;
	}
	public void setCertificado(final CertificadoAutorizacion certificado) {
		this.certificado = certificado;
	}

	public int getOrder() {
		return order;
	}
	public void setOrder(final int order) {
		this.order = order;
	}

	public String getClazz() {
		return clazz;
	}
	public void setClazz(final String clazz) {
		this.clazz = clazz;
	}
}
