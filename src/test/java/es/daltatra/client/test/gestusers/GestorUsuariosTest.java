/*
 * Drives the user-administration servlet GestorUsuarios end to end. Each test posts form fields
 * through post, which builds a fresh servlet and a mock POST with the administrator as session
 * user. The test then checks the rows written, through the JdbcTemplate, and the attributes the
 * servlet left on the request. The op parameter picks the action, and later posts depend on rows
 * made by earlier ones, such as creating a procedure before authorising a user on it. Each test
 * uses its own NIF and procedure code, so rows left by one test don't shift another's counts.
 */
package es.daltatra.client.test.gestusers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.db.UsuarioDAO;

import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class GestorUsuariosTest {

	/**
	 * Reads the same database the servlet writes to, so assertions see what each post stored.
	 */
	private final JdbcTemplate jdbc = TestContext.jdbc();

	/** Posts the fields (name, value, name, value...) to GestorUsuarios as the administrator. */
	private MockHttpServletRequest post(String... campos) throws Exception {
		// A new servlet is built and initialised on every call, so nothing carries over between
		// posts except through the database.
		GestorUsuarios servlet = new GestorUsuarios();
		servlet.init(new MockServletConfig(TestContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext(), "POST", "/cliente-ligero/gestorUsuarios");
		// Arguments are read as name/value pairs; an odd count makes campos[i + 1] run past the
		// end and throws ArrayIndexOutOfBoundsException. Parameters are added, not set, so a
		// repeated name keeps every value.
		for (int i = 0; i < campos.length; i += 2) {
			request.addParameter(campos[i], campos[i + 1]);
		}
		// The session user is reloaded from the DAO on each post. The response is dropped because
		// the tests only inspect request attributes and the database.
		request.getSession().setAttribute("USUARIO", ((UsuarioDAO) TestContext.bean("dbUsuario")).getByNif(TestContext.NIF_ADMIN));
		servlet.service(request, new MockHttpServletResponse());
		return request;
	}

	private void crear(String nif) throws Exception {
		// The first test shows this create storing the name as ANA and the role as USUARIO, both
		// in upper case.
		post("op", "save", "isCreacion", "true", "nif", nif, "nombre", "ana", "apellido1", "garcia", "rol", "usuario");
	}

	private void crearProcedimiento(String cod, String certs) throws Exception {
		// idCerts lists certificate codes joined by '$'; VDISFWS01$CDISFWS01 yields two
		// procedimiento_certificado rows, as the procedure test counts.
		post("op", "saveProc", "creacion", "true", "codProcedimiento", cod, "nombreProcedimiento", "Proc " + cod, "idCerts", certs);
	}

	@Test
	public void createsAUserAndRefusesASecondActiveOneWithTheSameNif() throws Exception {
		crear("G0000001G");
		assertEquals("USUARIO", jdbc.queryForObject("select rol from usuarios where id_usuario = 'G0000001G'", String.class));
		assertEquals("ANA", jdbc.queryForObject("select nombre from usuarios where id_usuario = 'G0000001G'", String.class));

		// A second create with the same NIF must be refused through the ERROR attribute and leave
		// the stored name untouched.
		MockHttpServletRequest request = post("op", "save", "isCreacion", "true", "nif", "G0000001G", "nombre", "otra");
		assertEquals("Existe actualmente un usuario con el NIF: G0000001G", request.getAttribute("ERROR"));
		assertEquals("ANA", jdbc.queryForObject("select nombre from usuarios where id_usuario = 'G0000001G'", String.class));
	}

	@Test
	public void savesTheAuthorisationsTickedInTheGrid() throws Exception {
		crearProcedimiento("PG2", "VDISFWS01$CDISFWS01");
		crear("G0000002G");
		// Checkbox names join procedure and certificate with three underscores; two ticked boxes
		// give two authorisation rows.
		post("op", "saveAut", "nif", "G0000002G", "cb___PG2___VDISFWS01", "on", "cb___PG2___CDISFWS01", "on");
		assertEquals(2, jdbc.queryForInt("select count(*) from usuarios_autorizaciones where id_usuario = 'G0000002G'"));
		// Saving with one box ticked replaces the set rather than adding to it. queryForObject
		// would throw if more than one row remained, so this also proves the unticked pair was
		// deleted.
		post("op", "saveAut", "nif", "G0000002G", "cb___PG2___CDISFWS01", "on");
		assertEquals("CDISFWS01", jdbc.queryForObject(
				"select codigo_certificado from usuarios_autorizaciones where id_usuario = 'G0000002G'", String.class));
	}

	@Test
	public void blocksAndUnblocksAUserButNotAnAdministrator() throws Exception {
		crear("G0000003G");
		// bloquear toggles the flag: the first post sets bloqueado to 1, the second sets it back
		// to 0.
		post("op", "bloquear", "nif", "G0000003G");
		assertEquals("1", jdbc.queryForObject("select bloqueado from usuarios where id_usuario = 'G0000003G'", String.class));
		post("op", "bloquear", "nif", "G0000003G");
		assertEquals("0", jdbc.queryForObject("select bloqueado from usuarios where id_usuario = 'G0000003G'", String.class));

		MockHttpServletRequest request = post("op", "bloquear", "nif", TestContext.NIF_ADMIN);
		assertEquals("No se puede bloquear un usuario administrador", request.getAttribute("ERROR"));
		// The refused block must leave the administrator's flag at 0.
		assertEquals("0", jdbc.queryForObject("select bloqueado from usuarios where id_usuario = ?", String.class, TestContext.NIF_ADMIN));
	}

	@Test
	public void removingAUserSetsItsDateDropsItsAuthorisationsAndListsItNoMore() throws Exception {
		crearProcedimiento("PG4", "VDISFWS01");
		crear("G0000004G");
		post("op", "saveAut", "nif", "G0000004G", "cb___PG4___VDISFWS01", "on");
		// borrar keeps the user row and sets fecha_baja on it. It also deletes the user's
		// authorisations and leaves the user out of the listing in listadoUsers.
		MockHttpServletRequest request = post("op", "borrar", "nif", "G0000004G");
		assertNotNull(jdbc.queryForObject("select fecha_baja from usuarios where id_usuario = 'G0000004G'", Object.class));
		assertEquals(0, jdbc.queryForInt("select count(*) from usuarios_autorizaciones where id_usuario = 'G0000004G'"));
		for (Usuario u : (List<Usuario>) request.getAttribute("listadoUsers")) {
			assertFalse("G0000004G".equals(u.getNif()));
		}
	}

	@Test
	public void createsEditsAndRemovesAProcedure() throws Exception {
		crearProcedimiento("PG5", "VDISFWS01$CDISFWS01");
		assertEquals(2, jdbc.queryForInt("select count(*) from procedimiento_certificado where codigo_procedimiento = 'PG5'"));
		// Repeating the create with creacion=true for an existing code must fail with this
		// message.
		MockHttpServletRequest request = post("op", "saveProc", "creacion", "true", "codProcedimiento", "PG5", "nombreProcedimiento", "Otro", "idCerts", "VDISFWS01");
		assertEquals("Error creando procedimiento, el procedimiento ya existe en la Base de Datos.", request.getAttribute("ERROR"));

		// Without creacion the post edits. The certificate list is replaced, so only CDISFWS01
		// remains (a single row, or queryForObject would throw), and the name changes.
		post("op", "saveProc", "codProcedimiento", "PG5", "nombreProcedimiento", "Editado", "idCerts", "CDISFWS01");
		assertEquals("CDISFWS01", jdbc.queryForObject(
				"select codigo_certificado from procedimiento_certificado where codigo_procedimiento = 'PG5'", String.class));
		assertEquals("Editado", jdbc.queryForObject(
				"select nombre_procedimiento from procedimientos where codigo_procedimiento = 'PG5'", String.class));

		request = post("op", "borrarProc", "codProcedimiento", "PG5");
		// borrarProc reports through errorProcedimiento, which must carry no message here, and the
		// procedure row must be gone.
		assertEquals("", request.getAttribute("errorProcedimiento"));
		assertEquals(0, jdbc.queryForInt("select count(*) from procedimientos where codigo_procedimiento = 'PG5'"));
	}
}
