/*
 * Runs AuthenticationFilter on Spring mock GET requests, each carrying at most one client
 * certificate that TestContext loads by alias. Each test checks whether the request went on down
 * the chain or was forwarded to a page, and what the filter left in the session. Before any test,
 * a blocked user with NIF B0000001B is stored so the bloqueado certificate has someone to refuse.
 */
package es.daltatra.client.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;

import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class AuthenticationFilterTest {

	private final AuthenticationFilter filter = new AuthenticationFilter();

	@BeforeClass
	public static void usuarioBloqueado() {
		UsuarioDAO dao = TestContext.bean("dbUsuario");
		Usuario u = new Usuario();
		u.setNif("B0000001B");
		u.setBloqueado("1");
		dao.saveOrUpdate(u);
	}

	/** Runs one request through the filter; returns the page forwarded to, or null when it went on. */
	private String pedir(MockHttpSession session, String alias) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/peticiones");
		request.setServletPath("/cliente-ligero/peticiones");
		request.setSession(session);
		// A null alias sends no certificate attribute at all, as on a connection with no client
		// certificate.
		if (alias != null) {
			request.setAttribute("javax.servlet.request.X509Certificate", new X509Certificate[] { TestContext.certificado(alias) });
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// MockFilterChain records the request only when the filter calls it, so a non-null request
		// means the filter let it through and no page is returned.
		return chain.getRequest() != null ? null : response.getForwardedUrl();
	}

	@Test
	public void withoutCertificateTheCertificatePageShows() throws Exception {
		assertEquals("requiredClientCertificate.jsp", pedir(new MockHttpSession(), null));
	}

	@Test
	public void theTestCertificateSignsInItsUser() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// A pass must also fill the session with the user, the certificate subject and the
		// requester name from configuration.
		assertNull(pedir(session, "cliente"));
		assertEquals(TestContext.NIF_ADMIN, ((Usuario) session.getAttribute("USUARIO")).getNif());
		assertEquals("ADMINISTRADOR PRUEBA", session.getAttribute("X509_SUBJECT"));
		assertEquals("Ayuntamiento de Ejemplo", session.getAttribute("nombre.solicitante"));
	}

	@Test
	public void aBlockedUserIsRefusedOnEveryRequest() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The same session is sent twice, so a refusal must hold on later requests, and no USUARIO
		// may be left behind.
		assertEquals("userClientNotAuthorized.jsp", pedir(session, "bloqueado"));
		assertEquals("userClientNotAuthorized.jsp", pedir(session, "bloqueado"));
		assertNull(session.getAttribute("USUARIO"));
	}

	@Test
	public void anUnknownNifIsRefused() throws Exception {
		assertEquals("userClientNotAuthorized.jsp", pedir(new MockHttpSession(), "desconocido"));
	}
}
