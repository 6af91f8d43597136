/*
 * Exercises two servlets of the thin client with mock requests. ClientesServlet lists the services
 * of the user named by the session's X509_CIF. It splits the authorised certificates into directos
 * and intermediados by the certificate's directo column and forwards to the JSP. TestAuthServlet
 * takes a nif parameter and puts both that NIF and the loaded Usuario into the session.
 */
package es.daltatra.client.thin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Usuario;
import es.daltatra.client.test.gestusers.db.CertificadoAutorizacionDAO;
import es.daltatra.client.test.gestusers.db.ProcedimientoDAO;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;
import es.daltatra.client.thin.dto.ServicioDto;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class ClientesServletTest {

	@Test
	public void servicesAreSplitByDirectoAndOnlyAuthorisedOnesShow() throws Exception {
		TestContext.get();
		// Marks VDISFWS01 as directo so that the split has one certificate on each side.
		TestContext.jdbc().update("update certificados_autorizaciones set directo = true where codigo_certificado = 'VDISFWS01'");
		CertificadoAutorizacionDAO certs = TestContext.bean("dbCertificadoAutorizacion");
		Procedimiento p = new Procedimiento();
		p.setCodProcedimiento("PCLI");
		p.setNombreProcedimiento("Procedimiento clientes");
		// The procedure carries three certificates but the user is authorised for only two, so
		// SVDTUWS01 must appear in neither list.
		for (String c : new String[] { "VDISFWS01", "CDISFWS01", "SVDTUWS01" }) {
			CertificadoAutorizacion ca = certs.getByCod(c);
			p.getCertificadosAsociados().add(ca);
		}
		((ProcedimientoDAO) TestContext.bean("dbProcedimiento")).saveOrUpdate(p);
		Usuario u = new Usuario();
		u.setNif("C0000001C");
		for (String c : new String[] { "VDISFWS01", "CDISFWS01" }) {
			ProcedimientoCertificado pc = new ProcedimientoCertificado();
			pc.setCodProcedimiento("PCLI");
			pc.setCodigoCertificado(c);
			u.getProcedimientosAsociados().add(pc);
		}
		((UsuarioDAO) TestContext.bean("dbUsuario")).saveOrUpdate(u);

		ClientesServlet servlet = new ClientesServlet();
		servlet.init(new MockServletConfig(TestContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/clientes");
		// Only X509_CIF is set, not USUARIO, so the servlet has to find the user from this NIF.
		request.getSession().setAttribute("X509_CIF", "C0000001C");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);

		assertEquals("/cliente-ligero/clientes.jsp", response.getForwardedUrl());
		List<ServicioDto> directos = (List<ServicioDto>) request.getAttribute("directos");
		List<ServicioDto> intermediados = (List<ServicioDto>) request.getAttribute("intermediados");
		assertEquals(1, directos.size());
		assertEquals("VDISFWS01", directos.get(0).getCertificado());
		// The issuer comes from the certificate data already in the database, not from anything
		// set in this test.
		assertEquals("Dirección General de la Policía", directos.get(0).getEmisor());
		assertEquals(1, intermediados.size());
		assertEquals("CDISFWS01", intermediados.get(0).getCertificado());
	}

	@Test
	public void testAuthSwitchesTheSessionUser() throws Exception {
		TestContext.get();
		TestAuthServlet servlet = new TestAuthServlet();
		servlet.init(new MockServletConfig(TestContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "GET", "/cliente-ligero/testAuth");
		request.setParameter("nif", TestContext.NIF_ADMIN);
		servlet.service(request, new MockHttpServletResponse());
		assertEquals(TestContext.NIF_ADMIN, request.getSession().getAttribute("X509_CIF"));
		assertEquals(TestContext.NIF_ADMIN, ((Usuario) request.getSession().getAttribute("USUARIO")).getNif());
		// assertSame needs the exact Boolean.TRUE instance, which autoboxing and Boolean.valueOf
		// return; a new Boolean(true) would fail.
		assertSame(Boolean.TRUE, ((Usuario) request.getSession().getAttribute("USUARIO")).isAdministrador());
	}
}
