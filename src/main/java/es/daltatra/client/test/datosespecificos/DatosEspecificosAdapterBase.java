package es.daltatra.client.test.datosespecificos;

import es.daltatra.client.test.JspTestProcessor;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.Servicio;
import es.daltatra.common.utils.StaticContextSupport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Base of the datos especificos adapters: the form's HTML (createHtmlController, shown in the
 * request page) and the datos especificos built from it (parseXmlDatosEspecificos).
 */
public abstract class DatosEspecificosAdapterBase implements DatosEspecificosAdapter {

	public abstract String createHtmlController(HttpServletRequest request);

	protected Object getApplicationContextBean(String beanName) {
		ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
		if (context == null) {
			context = StaticContextSupport.getContextInstance();
		}
		return context.getBean(beanName);
	}

	/**
	 * Reads a field as JspTestProcessor.read does: from the parameters it has already read (a
	 * multipart form included), else from the request; an empty or absent field gives null.
	 */
	@SuppressWarnings("unchecked")
	protected String readParameter(String name, HttpServletRequest request) {
		Map<String, String> map = (Map<String, String>) request.getAttribute(JspTestProcessor.KEY_PARAM_MAP);
		String value = map != null ? map.get(name) : request.getParameter(name);
		return "".equals(value) ? null : value;
	}

	/**
	 * The namespace of the datos especificos of the request's certificate, after the schema
	 * version of its service.
	 */
	protected String getXmlnsDatosEspecificos(HttpServletRequest request) {
		ServicioDao servicioDao = (ServicioDao) getApplicationContextBean("servicioDao");
		Servicio servicio = servicioDao.select(readParameter("certificado", request));
		return servicio.getVersionEsquema().endsWith("V2")
				? new NameSpaceContextV2().getNamespaceURI(NameSpaceContextV2.DATOS_ESPECIFICOS)
				: new NameSpaceContextV3().getNamespaceURI(NameSpaceContextV3.DATOS_ESPECIFICOS);
	}
}
