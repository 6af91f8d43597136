/*
 * Stand-in for the outside SCSP library (no registry serves it): the exception its callers throw,
 * carrying the SCSP error code it was raised with.
 */
package es.daltatra.common.exceptions;

public class ScspException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String scspCode;

	private ScspException(Throwable cause, String code, String[] args) {
		super(message(code, args), cause);
		this.scspCode = code;
	}

	private static String message(String code, String[] args) {
		StringBuilder sb = new StringBuilder(code);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				sb.append(i == 0 ? ": " : " ").append(args[i]);
			}
		}
		return sb.toString();
	}

	public static ScspException getScspException(String code, String[] args) {
		return new ScspException(null, code, args);
	}

	public static ScspException getScspException(Throwable cause, String code, String[] args) {
		return new ScspException(cause, code, args);
	}

	public String getScspCode() {
		return scspCode;
	}
}
