package es.daltatra.client.test;

import es.daltatra.client.test.schema.ConfigurationAdapterCambioDomicilio;
import es.daltatra.client.test.schema.ConfigurationAdapterClienteLigero;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.servlet.ServletContextEvent;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application's Spring context, started once for all tests as web.xml starts it, on an
 * in-memory H2 database loaded by the installation programs.
 */
public final class TestContext {

	public static final String NIF_ADMIN = "12345678Z";

	private static AbstractApplicationContext context;
	private static MockServletContext servletContext;

	private TestContext() {
	}

	public static synchronized AbstractApplicationContext get() {
		if (context == null) {
			System.setProperty("dataSource.url", "jdbc:h2:mem:clienteligero;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE");
			servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			servletContext.addInitParameter("contextConfigLocation",
					"classpath:propertiesInicializacion/applicationContext.xml classpath:propertiesInicializacion/applicationContext-Cliente-Ligero.xml");
			new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
			context = (AbstractApplicationContext) WebApplicationContextUtils.getWebApplicationContext(servletContext);
			try {
				ConfigurationAdapterClienteLigero.main(new String[0]);
				ConfigurationAdapterCambioDomicilio.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return context;
	}

	public static MockServletContext servletContext() {
		get();
		return servletContext;
	}

	public static JdbcTemplate jdbc() {
		return new JdbcTemplate((javax.sql.DataSource) get().getBean("dataSource"));
	}

	/**
	 * A client certificate: "cliente" is the README's test certificate (the first administrator),
	 * "bloqueado" (NIF B0000001B) and "desconocido" (NIF 99999999R) are the test data's.
	 */
	public static X509Certificate certificado(String alias) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = "cliente".equals(alias) ? new FileInputStream("src/main/jetty/cliente.p12")
				: TestContext.class.getResourceAsStream("/certificados.p12");
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		return (X509Certificate) ks.getCertificate(alias);
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String name) {
		return (T) get().getBean(name);
	}
}
