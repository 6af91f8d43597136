/*
 * Stand-in for the outside SCSP library (no registry serves it): a data service (certificate) offered by an issuing body, table servicio.
 */
package es.daltatra.common.domain;

public class Servicio implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String codCertificado;
	private String descripcion;
	private EmisorCertificado emisor;
	private String versionEsquema;
	private String urlSincrona;
	private String urlAsincrona;

	public String getCodCertificado() {
		return codCertificado;
	}

	public void setCodCertificado(String codCertificado) {
		this.codCertificado = codCertificado;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public EmisorCertificado getEmisor() {
		return emisor;
	}

	public void setEmisor(EmisorCertificado emisor) {
		this.emisor = emisor;
	}

	public String getVersionEsquema() {
		return versionEsquema;
	}

	public void setVersionEsquema(String versionEsquema) {
		this.versionEsquema = versionEsquema;
	}

	public String getUrlSincrona() {
		return urlSincrona;
	}

	public void setUrlSincrona(String urlSincrona) {
		this.urlSincrona = urlSincrona;
	}

	public String getUrlAsincrona() {
		return urlAsincrona;
	}

	public void setUrlAsincrona(String urlAsincrona) {
		this.urlAsincrona = urlAsincrona;
	}
}
