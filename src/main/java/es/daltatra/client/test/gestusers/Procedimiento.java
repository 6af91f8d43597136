package es.daltatra.client.test.gestusers;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * An administrative procedure, identified by its code, with the certificates (services) it may
 * ask for. The certificate links are written as ProcedimientoCertificado rows by
 * ProcedimientoDAO, so the set is only read through the mapping.
 */
public class Procedimiento implements Serializable{

	private static final long serialVersionUID = 1L;

	public String codProcedimiento;
	public String nombreProcedimiento;
	/**
	 * Starts as an empty set, so a new procedure with no certificate can be saved and iterated.
	 */
	public Set<CertificadoAutorizacion> certificadosAsociados=new HashSet<CertificadoAutorizacion>();
	/**
	 * Whether some user is authorised for this procedure. Not stored: set for the procedure list.
	 */
	public boolean estaAsociado;

	public String getCodProcedimiento() {
		return codProcedimiento;
	}
	public void setCodProcedimiento(final String codProcedimiento) {
		this.codProcedimiento = codProcedimiento;
	}
	public String getNombreProcedimiento() {
		return nombreProcedimiento;
	}
	public void setNombreProcedimiento(final String nombreProcedimiento) {
		this.nombreProcedimiento = nombreProcedimiento;
	}
	public Set<CertificadoAutorizacion> getCertificadosAsociados() {
		return certificadosAsociados;
	}
	public void setCertificadosAsociados(final Set<CertificadoAutorizacion> certificadosAsociados) {
		this.certificadosAsociados = certificadosAsociados;
	}
	public boolean isEstaAsociado() {
		return estaAsociado;
	}
	public void setEstaAsociado(final boolean estaAsociado) {
		this.estaAsociado = estaAsociado;
	}
}
