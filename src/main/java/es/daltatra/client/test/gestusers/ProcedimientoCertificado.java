package es.daltatra.client.test.gestusers;

import java.io.Serializable;

/**
 * One procedure/certificate pair: a certificate a procedure may ask for, and, in a user's
 * procedimientosAsociados, one the user is authorised to ask for in that procedure. The two codes
 * together identify it.
 */
public class ProcedimientoCertificado implements Serializable{

	private static final long serialVersionUID = 1L;

	public String codProcedimiento;
	public String codigoCertificado;

	public String getCodProcedimiento() {
		return codProcedimiento;
	}
	public void setCodProcedimiento(final String codProcedimiento) {
		this.codProcedimiento = codProcedimiento;
	}
	public String getCodigoCertificado() {
		return codigoCertificado;
	}
	public void setCodigoCertificado(final String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}

	@Override
	public int hashCode() {
		return (codProcedimiento + "___" + codigoCertificado).hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof ProcedimientoCertificado)) {
			return false;
		}
		ProcedimientoCertificado other = (ProcedimientoCertificado) obj;
		return String.valueOf(codProcedimiento).equals(String.valueOf(other.codProcedimiento))
				&& String.valueOf(codigoCertificado).equals(String.valueOf(other.codigoCertificado));
	}
}
