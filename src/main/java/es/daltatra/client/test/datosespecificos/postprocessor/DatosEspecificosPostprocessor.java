package es.daltatra.client.test.datosespecificos.postprocessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs on the answer (Respuesta) or confirmation (ConfirmacionPeticion) of a request. The classes
 * are named per certificate (Postprocesador).
 */
public interface DatosEspecificosPostprocessor {

	void handleResponse(Object respuesta, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
