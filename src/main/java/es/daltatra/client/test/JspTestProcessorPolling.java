/*
 * Handles the polling step of the test client: given the identifier of a stored request, it asks
 * the remote service for that request's asynchronous answer. The stored request record supplies
 * the certificate code and the transmission count for the poll. The answer runs through the
 * configured postprocessors and is then placed on the HTTP request as attributes for the page that
 * renders it.
 */
package es.daltatra.client.test;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.client.ClienteUnico;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;

import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JspTestProcessorPolling extends JspTestProcessor {

    /**
     * Constructor
     *
     * @param emisorCertificadoDao DAO de emisores de certificados
     * @param serviceManager Gestor de servicios
     * @param parametroConfiguracionDao DAO de parámetros de configuración
     */
    public JspTestProcessorPolling (
            EmisorCertificadoDao emisorCertificadoDao,
            ServiceManager serviceManager,
            ParametroConfiguracionDao parametroConfiguracionDao) {
        super(emisorCertificadoDao,
        		serviceManager,
        		parametroConfiguracionDao);
    }

    private static final Log log = LogFactory.getLog(JspTestProcessorPolling.class);

    /**
     * Procesar polling
     *
     * @param request Petición HTTP
     * @param response Respuesta HTTP
     * @throws ScspException Error producido
     */
    @SuppressWarnings("unchecked")
	public void procesar(HttpServletRequest request,
            HttpServletResponse response) throws ScspException {
        log.info("-------------------------- JSP test polling ---------------------------");

        // Both values come from the submitted form; idpeticion must match a stored record, because
        // that record supplies the certificate code used in every later step.
        String idPeticion = read(request, "idpeticion");
        String cifEmisor = read(request, "cif");
        // The client and the DAO are looked up in the application context on each call rather than
        // passed through the constructor.
        ClienteUnico clienteUnico = (ClienteUnico) this.getApplicationContextBean("clienteUnicoProvisional");
        PeticionRespuestaDao dao = (PeticionRespuestaDao)this.getApplicationContextBean("peticionRespuestaDao");
        PeticionRespuesta entity = dao.select(idPeticion);
        // The timestamp is the current time in ISO 8601 form and belongs to this poll, not to the
        // original request.
        String timeStamp = DateUtils.parseISO8601(Calendar.getInstance().getTime());

        //Se sobreescribien los parámetros con datos que van autocompletados y ocultos.
        Map<String, String> parameters = (Map<String, String>) request.getAttribute(KEY_PARAM_MAP);
        // The shared parameter map is refilled with the issuer and the certificate so that hidden,
        // prefilled fields keep their values when the page is shown again; when there is no map,
        // nothing is replaced.
        if (parameters != null) {
            parameters.put("cif", cifEmisor);
            parameters.put("certificado", entity.getServicio().getCodCertificado());
        }

        SolicitudRespuesta solicitud = new SolicitudRespuesta();
        solicitud.setAtributos(new Atributos());
        solicitud.getAtributos().setCodigoCertificado(entity.getServicio().getCodCertificado());
        // No state is set on the poll; the request identifier and the certificate code identify
        // the answer being asked for.
        solicitud.getAtributos().setEstado(null);
        solicitud.getAtributos().setIdPeticion(idPeticion);
        // The element count comes from the stored number of transmissions, so a stored request
        // with 3 transmissions is polled with NumElementos "3".
        solicitud.getAtributos().setNumElementos(String.valueOf(entity.getNumeroTransmisiones()));
        solicitud.getAtributos().setTimeStamp(timeStamp);


        //DER Respuesta.
        Respuesta respuesta = clienteUnico.realizaSolicitudRespuesta(solicitud);

        //DER Fich. configuracion postprocesado.
        JspTestConfig jspConfig = JspTestConfig.getInstance(request);

        // Postprocessors run after the answer arrives and before the view attributes are set, and
        // they are chosen by the certificate code of the stored request.
        super.ejecutarPostprocesadores (
                jspConfig,
                entity.getServicio().getCodCertificado(),
                respuesta,
                request,
                response);

        request.setAttribute("solicitud", solicitud);
        request.setAttribute("respuesta", respuesta);
        // This flag, together with the solicitud and respuesta attributes, tells the view to
        // render an asynchronous answer.
        request.setAttribute("isrespuestaAsincrona", "true");
        request.setAttribute("certificado", entity.getServicio().getCodCertificado());

        log.info("-------------------------- JSP test polling ---------------------------");
    }
}
