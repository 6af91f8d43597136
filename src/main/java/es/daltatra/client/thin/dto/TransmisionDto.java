/*
 * Plain bean that describes one transmission: issuer name and CIF, request and transmission ids,
 * certificate code and description, documentation, the responsible person's full name, and a date.
 * Every value except the flag is a string. fecha is kept as text, with no parsing or format check
 * here.
 */
package es.daltatra.client.thin.dto;

public class TransmisionDto {

	private String certificado;
	private String emisorNombre;
	private String emisorCif;
	private String idpeticion;
	private String idtransmision;
	private String documentacion;
	private String fecha;
	private String nombreCompleto;
	private String descCertificado;
	/**
	 * Defaults to false. It is exposed as the bean property isrecuperableXMLResponse through
	 * isIsrecuperableXMLResponse and setIsrecuperableXMLResponse, which are the names bean tools
	 * and expression languages look up.
	 */
	private boolean isrecuperableXMLResponse;

	public String getDescCertificado() {
		return descCertificado;
	}

	public void setDescCertificado(String descCertificado) {
		this.descCertificado = descCertificado;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}

	public boolean isIsrecuperableXMLResponse() {
		return isrecuperableXMLResponse;
	}

	public void setIsrecuperableXMLResponse(boolean isrecuperableXMLResponse) {
		this.isrecuperableXMLResponse = isrecuperableXMLResponse;
	}

	public String getCertificado() {
		return certificado;
	}

	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}

	public String getEmisorNombre() {
		return emisorNombre;
	}

	public void setEmisorNombre(String emisorNombre) {
		this.emisorNombre = emisorNombre;
	}

	public String getEmisorCif() {
		return emisorCif;
	}

	public void setEmisorCif(String emisorCif) {
		this.emisorCif = emisorCif;
	}

	public String getIdpeticion() {
		return idpeticion;
	}

	public void setIdpeticion(String idpeticion) {
		this.idpeticion = idpeticion;
	}

	public String getIdtransmision() {
		return idtransmision;
	}

	public void setIdtransmision(String idtransmision) {
		this.idtransmision = idtransmision;
	}

	public String getDocumentacion() {
		return documentacion;
	}

	public void setDocumentacion(String documentacion) {
		this.documentacion = documentacion;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
