/*
 * Plain bean that carries one procedure together with the certificate code and description it is
 * linked to, plus an active flag. It holds no logic and no validation, so each value is whatever
 * the caller last set.
 */
package es.daltatra.client.thin.dto;

public class ProcedimientoAsociadoDto {

    private String codigoProcedimiento;
    private String nombreProcedimiento;
    private String codigoCertificado;
	private String descCertificado;
    /**
     * Defaults to false until setActivo is called.
     */
    private boolean activo;

    
    public String getCodigoProcedimiento() {
        return codigoProcedimiento;
    }
    public void setCodigoProcedimiento(String codigoProcedimiento) {
        this.codigoProcedimiento = codigoProcedimiento;
    }
    public String getNombreProcedimiento() {
        return nombreProcedimiento;
    }
    public void setNombreProcedimiento(String nombreProcedimiento) {
        this.nombreProcedimiento = nombreProcedimiento;
    }
    public boolean isActivo() {
        return activo;
    }
    public void setActivo(boolean activo) {
        this.activo = activo;
    }
	public String getCodigoCertificado() {
		return codigoCertificado;
	}
	public void setCodigoCertificado(String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}
	public String getDescCertificado() {
		return descCertificado;
	}
	public void setDescCertificado(String descCertificado) {
		this.descCertificado = descCertificado;
	}
}
