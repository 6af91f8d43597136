/*
 * Handles a synchronous test request by building a Peticion for the chosen certificate and sending
 * it through the client's synchronous call. A new request identifier and one timestamp are created
 * first and written into the shared parameter map, so the page shows the values that were used.
 * The transmissions come either from a spreadsheet upload or from the manual form, and their count
 * is checked against the configured limit before sending. The answer runs through the
 * postprocessors and is then exposed on the request as attributes for the view.
 */
package es.daltatra.client.test;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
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

public class JspTestProcessorSync extends JspTestProcessor {

    /**
     * Constructor
     *
     * @param emisorCertificadoDao DAO de emisores de certificados
     * @param serviceManager Gestor de servicios
     * @param parametroConfiguracionDao DAO de parámetros de configuración
     */
    public JspTestProcessorSync (
            EmisorCertificadoDao emisorCertificadoDao,
            ServiceManager serviceManager,
            ParametroConfiguracionDao parametroConfiguracionDao) {
        super(emisorCertificadoDao,
        		serviceManager,
        		parametroConfiguracionDao);
    }

    private static final Log log = LogFactory.getLog(JspTestProcessor.class);

    /**
     * Procesar petición síncrona
     *
     * @param request Petición HTTP
     * @param response Respuesta HTTP
     * @throws ScspException Error producido
     */
    @SuppressWarnings("unchecked")
	public void procesar(HttpServletRequest request,
            HttpServletResponse response) throws ScspException {
        log.debug("-------------------------- JSP test sincrono ---------------------------");

        // One timestamp is taken at the start and reused in the parameter map, the request
        // attributes and the manually built transmission, so all of them agree.
        String timeStamp = DateUtils.parseISO8601(Calendar.getInstance().getTime());
        ClienteUnico clienteUnico = (ClienteUnico) this.getApplicationContextBean("clienteUnicoProvisional");
        String certificado = read(request, "certificado");
        // The request identifier is obtained from the client for the chosen certificate code.
        String idPeticion = clienteUnico.getIDPeticion(certificado);

        // The parameter map is expected to be present as a request attribute; the three values
        // written here are shown back in the form.
        Map<String, String> params = (Map<String, String>) request.getAttribute(KEY_PARAM_MAP);
        params.put("timeStamp", timeStamp);
        params.put("certificado", certificado);
        params.put("idPeticion", idPeticion);


        //Generacion de la petición de forma automática (Modo entrada manual o excel).
        Peticion peticion = new Peticion();
        peticion.setAtributos(new Atributos());
        peticion.getAtributos().setCodigoCertificado(certificado);
        peticion.getAtributos().setIdPeticion(idPeticion);
        peticion.getAtributos().setTimeStamp(timeStamp);

        // The transmission list starts empty and is filled by whichever of the two branches below
        // runs.
        peticion.setSolicitudes(new Solicitudes());
        peticion.getSolicitudes().setSolicitudTransmision(new ArrayList<SolicitudTransmision>());

        //Se lee el modo de entrada. Formulario manual o excel.
        String modoEntrada = this.read(request, "modoEntrada");
        // Only the value excel, in any letter case, selects spreadsheet input; any other or
        // missing value falls back to the manual form, which adds exactly one transmission.
        if ("excel".equalsIgnoreCase(modoEntrada)) {
            this.procesarExcel(peticion, request, response);
        } else {
            SolicitudTransmision st = super.generarSolicitudTransmision(request, idPeticion, timeStamp);
            peticion.getSolicitudes().getSolicitudTransmision().add(st);
        }

        //Se lee el número máximo de transmisiones permitidas en una petición síncrona.
        int max = JspTestConfig.getInstance(request).getMaxNumPeticionSincronas();

        int tam = peticion.getSolicitudes().getSolicitudTransmision().size();
        // The limit is checked before anything is sent: with a maximum of 10, a spreadsheet of 11
        // rows is rejected with error 0225 and no call is made, while exactly 10 rows pass.
        if (tam > max) {
            String[] argumentos = { "Se ha sobrepasado el numero maximo de transmisiones para una peticion asincrona (" + max + ")." };
            throw ScspException.getScspException("0225", argumentos);
        }
        // NumElementos is set only after the check and from the final list size, so it matches the
        // number of transmissions actually sent.
        peticion.getAtributos().setNumElementos(String.valueOf(peticion.getSolicitudes().getSolicitudTransmision().size()));

        //DER Respuesta.
        Respuesta respuesta = clienteUnico.realizaPeticionSincrona(peticion);

        // The configuration is read again after the call so that the postprocessors for this
        // certificate can be selected.
        JspTestConfig jspConfig = JspTestConfig.getInstance(request);

        super.ejecutarPostprocesadores (
                jspConfig,
                certificado,
                respuesta,
                request,
                response);

        // The view reads peticion, respuesta and the sincrona flag to render the request that was
        // sent and its answer.
        request.setAttribute("peticion", peticion);
        request.setAttribute("respuesta", respuesta);
        request.setAttribute("sincrona", "true");

        log.debug("-------------------------- JSP test sincrono ---------------------------");
    }
}
