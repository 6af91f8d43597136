/*
 * Builds and sends an asynchronous request from the test form. The timestamp, service code and a
 * request id from the ClienteUnico bean go into the Peticion attributes and the cached parameter
 * map. The transmissions come either from an uploaded Excel sheet or from a single generated
 * SolicitudTransmision. The confirmation then goes through the configured postprocessors, and both
 * objects are left as request attributes.
 */
package es.daltatra.client.test;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.Solicitudes;
import es.daltatra.client.ClienteUnico;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Extraemos para el JSP la lógica de ejecución, trazas, etc.</p>
 *
 */
public class JspTestProcessorAsync extends JspTestProcessor {
	
	/** Constructor */
	public JspTestProcessorAsync(EmisorCertificadoDao emisorCertificadoDao, ServiceManager serviceManager, ParametroConfiguracionDao parametroConfiguracionDao) {
		super(emisorCertificadoDao, serviceManager, parametroConfiguracionDao);
	}

		
	/** Log */
	private static final Log log = LogFactory.getLog(JspTestProcessorAsync.class);
	
	
	public void procesar(HttpServletRequest request, HttpServletResponse response) throws ScspException {
		log.info("-------------------------- JSP test asincrono --------------------------");
		
		ClienteUnico clienteUnico = (ClienteUnico)getApplicationContextBean("clienteUnicoProvisional");
		String timeStamp = DateUtils.parseISO8601(Calendar.getInstance().getTime());
		String certificado = read(request,  "certificado");
		String idPeticion = clienteUnico.getIDPeticion(certificado);
		
		// The read call above must come first: it stores the parameter map as a request attribute,
		// so without it this cast would yield null and the put calls would fail.
		Map<String, String> params = (Map)request.getAttribute(KEY_PARAM_MAP);
		params.put("timeStamp", timeStamp);
		params.put("certificado", certificado);
		params.put("idPeticion", idPeticion);
		
		Peticion peticion = new Peticion();
		peticion.setAtributos(new Atributos());
		
		peticion.getAtributos().setCodigoCertificado(certificado);
		peticion.getAtributos().setIdPeticion(idPeticion);
		peticion.getAtributos().setTimeStamp(timeStamp);
	
		peticion.setSolicitudes(new Solicitudes());
		peticion.getSolicitudes().setSolicitudTransmision(new ArrayList<SolicitudTransmision>());
		
		String modoEntrada = read(request, "modoEntrada");
		// The match is case-insensitive; any other mode, including a missing one, goes to
		// generarSolicitudTransmision, which itself chooses between form data and raw XML.
		if ("excel".equalsIgnoreCase(modoEntrada)) {
			procesarExcel(peticion, request, response);
			
		} else {
			SolicitudTransmision st = generarSolicitudTransmision(request, idPeticion, timeStamp);
			peticion.getSolicitudes().getSolicitudTransmision().add(st);
		}
		
		// Set only after the list is filled, so it is the final count as text, e.g. three
		// transmissions from Excel give "3".
		peticion.getAtributos().setNumElementos(String.valueOf(peticion.getSolicitudes().getSolicitudTransmision().size()));
		
		ConfirmacionPeticion confirmacion = clienteUnico.realizaPeticionAsincrona(peticion);
		JspTestConfig jspConfig = JspTestConfig.getInstance(request);
		// Postprocessors receive the confirmation returned by the asynchronous call, not the
		// outgoing Peticion.
		ejecutarPostprocesadores(jspConfig, certificado, confirmacion, request, response);
		
		request.setAttribute("peticion", peticion);
		request.setAttribute("confirmacion", confirmacion);
				
		log.info("-------------------------- /JSP test asincrono -------------------------");
		
	}
	
}
