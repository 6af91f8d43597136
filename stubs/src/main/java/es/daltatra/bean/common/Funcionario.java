/*
 * Stand-in for the outside SCSP library (no registry serves it): the civil servant making a request.
 */
package es.daltatra.bean.common;

public class Funcionario implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String nifFuncionario;
	private String nombreCompletoFuncionario;

	public String getNifFuncionario() {
		return nifFuncionario;
	}

	public void setNifFuncionario(String nifFuncionario) {
		this.nifFuncionario = nifFuncionario;
	}

	public String getNombreCompletoFuncionario() {
		return nombreCompletoFuncionario;
	}

	public void setNombreCompletoFuncionario(String nombreCompletoFuncionario) {
		this.nombreCompletoFuncionario = nombreCompletoFuncionario;
	}
}
