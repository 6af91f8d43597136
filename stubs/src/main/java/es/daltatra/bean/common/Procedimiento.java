/*
 * Stand-in for the outside SCSP library (no registry serves it): the procedure a request is made for.
 */
package es.daltatra.bean.common;

public class Procedimiento implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String codProcedimiento;
	private String nombreProcedimiento;

	public String getCodProcedimiento() {
		return codProcedimiento;
	}

	public void setCodProcedimiento(String codProcedimiento) {
		this.codProcedimiento = codProcedimiento;
	}

	public String getNombreProcedimiento() {
		return nombreProcedimiento;
	}

	public void setNombreProcedimiento(String nombreProcedimiento) {
		this.nombreProcedimiento = nombreProcedimiento;
	}
}
