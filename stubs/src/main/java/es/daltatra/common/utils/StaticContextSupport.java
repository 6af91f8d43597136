/*
 * Stand-in for the outside SCSP library (no registry serves it): hands out the Spring context,
 * the web one once it is up, else one loaded from the two propertiesInicializacion files.
 */
package es.daltatra.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

public class StaticContextSupport {

	public static final String[] CONTEXT_FILES = {
		"propertiesInicializacion/applicationContext.xml",
		"propertiesInicializacion/applicationContext-Cliente-Ligero.xml" };

	private static ApplicationContext standalone;

	public static synchronized ApplicationContext getContextInstance() {
		ApplicationContext web = ContextLoader.getCurrentWebApplicationContext();
		if (web != null) {
			return web;
		}
		if (standalone == null) {
			standalone = new ClassPathXmlApplicationContext(CONTEXT_FILES);
		}
		return standalone;
	}
}
