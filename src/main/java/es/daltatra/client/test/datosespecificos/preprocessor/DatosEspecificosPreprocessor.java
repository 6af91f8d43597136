package es.daltatra.client.test.datosespecificos.preprocessor;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs on a request before it is sent. The classes are named per certificate (Preprocesador).
 */
public interface DatosEspecificosPreprocessor {

	void handleRequest(HttpServletRequest request) throws Exception;
}
