/*
 * Shared fixture for the integration tests. The first call to get points the data source at a
 * named in-memory H2 database, starts the web application context on a mock servlet context, and
 * runs two configuration adapters' main methods to load data. Every later call returns that same
 * context. All the other helpers go through get, so any of them may start the context. They fetch
 * beans, give a JdbcTemplate, read test certificates, authorise users, and build and send the
 * request form that the processors expect.
 */
package es.daltatra.client.test;

import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.test.schema.ConfigurationAdapterCambioDomicilio;
import es.daltatra.client.test.schema.ConfigurationAdapterClienteLigero;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.EmisorCertificadoDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.servlet.ServletContextEvent;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application's Spring context, started once for all tests as web.xml starts it, on an
 * in-memory H2 database loaded by the installation programs.
 */
public final class TestContext {

	public static final String NIF_ADMIN = "12345678Z";

	/**
	 * Static, so every test class run in the same JVM shares one context, one servlet context and
	 * one database.
	 */
	private static AbstractApplicationContext context;
	private static MockServletContext servletContext;

	private TestContext() {
	}

	public static synchronized AbstractApplicationContext get() {
		if (context == null) {
			// Set before the listener runs, so the property is in place while the context is
			// built; DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
			System.setProperty("dataSource.url", "jdbc:h2:mem:clienteligero;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE");
			// Resources resolve against src/main/webapp on the file system, relative to the
			// working directory.
			servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			servletContext.addInitParameter("contextConfigLocation",
					"classpath:propertiesInicializacion/applicationContext.xml classpath:propertiesInicializacion/applicationContext-Cliente-Ligero.xml");
			new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
			// The listener stores the web context in the servlet context, and it is read back from
			// there.
			context = (AbstractApplicationContext) WebApplicationContextUtils.getWebApplicationContext(servletContext);
			// context is already set at this point. If an adapter throws, the
			// IllegalStateException reaches this caller, and later calls return the context
			// without running the adapters again.
			try {
				ConfigurationAdapterClienteLigero.main(new String[0]);
				ConfigurationAdapterCambioDomicilio.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return context;
	}

	/**
	 * Calls get only to make sure the servlet context exists.
	 */
	public static MockServletContext servletContext() {
		get();
		return servletContext;
	}

	public static JdbcTemplate jdbc() {
		// Gives a new template on each call, always over the same dataSource bean.
		return new JdbcTemplate((javax.sql.DataSource) get().getBean("dataSource"));
	}

	/**
	 * A client certificate: "cliente" is the README's test certificate (the first administrator),
	 * "bloqueado" (NIF B0000001B) and "desconocido" (NIF 99999999R) are the test data's.
	 */
	public static X509Certificate certificado(String alias) throws Exception {
		// Alias cliente is read from a file under src/main/jetty and every other alias from a
		// classpath keystore. The stream is closed even when loading fails, and an alias the store
		// lacks gives null.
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
		// Unchecked cast to whatever type the caller assigns, so a wrong type fails with
		// ClassCastException at the call site.
		return (T) get().getBean(name);
	}

	/** A user authorised for the procedure with each of the certificates. */
	public static void usuarioAutorizado(String nif, String procedimiento, String... certificados) {
		CertificadoAutorizacionDAO certs = bean("dbCertificadoAutorizacion");
		Procedimiento p = new Procedimiento();
		p.setCodProcedimiento(procedimiento);
		p.setNombreProcedimiento("Procedimiento " + procedimiento);
		Usuario u = new Usuario();
		u.setNif(nif);
		u.setNombre("USUARIO " + nif);
		u.setUnidadTramitadora("Unidad de pruebas");
		// For each certificate code, the procedure gets that certificate and the user gets a
		// procedure-certificate link. With no codes the user has no links. The procedure is saved
		// before the user whose links name it.
		for (String c : certificados) {
			p.getCertificadosAsociados().add(certs.getByCod(c));
			ProcedimientoCertificado pc = new ProcedimientoCertificado();
			pc.setCodProcedimiento(procedimiento);
			pc.setCodigoCertificado(c);
			u.getProcedimientosAsociados().add(pc);
		}
		((ProcedimientoDAO) bean("dbProcedimiento")).saveOrUpdate(p);
		((UsuarioDAO) bean("dbUsuario")).saveOrUpdate(u);
	}

	/** The request form of the user, holder's NIF document and datos especificos in xml mode. */
	public static MockHttpServletRequest formulario(String nif, String certificado, String procedimiento, String documento,
			String datosEspecificos) {
		// Bound to the shared servlet context; the user read back by NIF goes into session
		// attribute USUARIO.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext(), "POST", "/cliente-ligero/respuestaSincrona.jsp");
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) bean("dbUsuario")).getByNif(nif));
		// Name and value pairs, read two at a time. The cif, purpose, consent, document type and
		// holder's names are fixed, and the entry mode is always xml.
		String[] campos = { "certificado", certificado, "cif", "Q2826004J", "codigoProcedimiento", procedimiento,
				"nombreProcedimiento", "Procedimiento " + procedimiento, "finalidad", "Prueba", "consentimiento", "Si",
				"tipoDocumentacion", "NIF", "documentacion", documento, "nombreTitular", "Juan", "apellido1", "Lopez",
				"modoEntrada", "xml", "datosEspecificos", datosEspecificos };
		for (int i = 0; i < campos.length; i += 2) {
			request.addParameter(campos[i], campos[i + 1]);
		}
		return request;
	}

	public static JspTestProcessorSync sincrono() {
		// A new processor on each call, built from the context's three beans.
		return new JspTestProcessorSync((EmisorCertificadoDao) bean("emisorCertificadoDao"),
				(ServiceManager) bean("serviceManager"), (ParametroConfiguracionDao) bean("parametroConfiguracionDao"));
	}

	/** Sends the form synchronously and gives the request, which holds the answer. */
	public static MockHttpServletRequest peticionSincrona(String nif, String certificado, String procedimiento, String documento,
			String datosEspecificos) {
		// procesar leaves the answer in the request, under attribute respuesta.
		MockHttpServletRequest request = formulario(nif, certificado, procedimiento, documento, datosEspecificos);
		sincrono().procesar(request, new MockHttpServletResponse());
		return request;
	}
}
