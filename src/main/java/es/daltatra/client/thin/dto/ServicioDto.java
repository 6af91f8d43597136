/*
 * A plain holder of six string properties for one row of the service list, with private fields and
 * no checks. Unlike the gestusers beans it is not Serializable, so it is not meant to be stored in
 * a session.
 */
package es.daltatra.client.thin.dto;

/**
 * One service as the service list shows it. A URL is null when the service has none.
 */
public class ServicioDto {

    /**
     * The certificate code that names the service in the list.
     */
    private String certificado;
    private String emisor;
    private String urlSincrona;
    private String urlAsincrona;
    /**
     * Version text as given; nothing here reads or compares it.
     */
    private String version;
    private String descripcion;

    public String getCertificado() {
        return certificado;
    }

    public void setCertificado(String certificado) {
        this.certificado = certificado;
    }

    public String getEmisor() {
        return emisor;
    }

    public void setEmisor(String emisor) {
        this.emisor = emisor;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
