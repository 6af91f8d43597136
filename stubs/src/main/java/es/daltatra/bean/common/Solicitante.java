/*
 * Stand-in for the outside SCSP library (no registry serves it): the body asking for data.
 */
package es.daltatra.bean.common;

public class Solicitante implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String identificadorSolicitante;
	private String nombreSolicitante;
	private String unidadTramitadora;
	private Procedimiento procedimiento;
	private String finalidad;
	private Consentimiento consentimiento;
	private Funcionario funcionario;
	private String idExpediente;

	public String getIdentificadorSolicitante() {
		return identificadorSolicitante;
	}

	public void setIdentificadorSolicitante(String identificadorSolicitante) {
		this.identificadorSolicitante = identificadorSolicitante;
	}

	public String getNombreSolicitante() {
		return nombreSolicitante;
	}

	public void setNombreSolicitante(String nombreSolicitante) {
		this.nombreSolicitante = nombreSolicitante;
	}

	public String getUnidadTramitadora() {
		return unidadTramitadora;
	}

	public void setUnidadTramitadora(String unidadTramitadora) {
		this.unidadTramitadora = unidadTramitadora;
	}

	public Procedimiento getProcedimiento() {
		return procedimiento;
	}

	public void setProcedimiento(Procedimiento procedimiento) {
		this.procedimiento = procedimiento;
	}

	public String getFinalidad() {
		return finalidad;
	}

	public void setFinalidad(String finalidad) {
		this.finalidad = finalidad;
	}

	public Consentimiento getConsentimiento() {
		return consentimiento;
	}

	public void setConsentimiento(Consentimiento consentimiento) {
		this.consentimiento = consentimiento;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public String getIdExpediente() {
		return idExpediente;
	}

	public void setIdExpediente(String idExpediente) {
		this.idExpediente = idExpediente;
	}
}
