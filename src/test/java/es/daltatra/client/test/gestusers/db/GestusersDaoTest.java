/*
 * Tests the gestusers DAOs against the TestContext database. One test follows a user from save
 * through soft removal. Another forces a failure in each of four saves and checks that it rolls
 * back and leaves no database session open. The last shows that saving a procedure with fewer
 * certificates also deletes the user authorisations that pointed at the dropped one. Reads go
 * through the DAOs, and side effects are checked with plain SQL.
 */
package es.daltatra.client.test.gestusers.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.client.test.TestContext;
import es.daltatra.client.test.gestusers.CertificadoAutorizacion;
import es.daltatra.client.test.gestusers.Procedimiento;
import es.daltatra.client.test.gestusers.ProcedimientoCertificado;
import es.daltatra.client.test.gestusers.Provincia;
import es.daltatra.client.test.gestusers.Rol;
import es.daltatra.client.test.gestusers.Sinonimo;
import es.daltatra.client.test.gestusers.Usuario;

import java.sql.Timestamp;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class GestusersDaoTest {

	@Test
	public void usuarioDaoPadsANumericNifAndListsOnlyUsersNotRemoved() {
		UsuarioDAO dao = TestContext.bean("dbUsuario");
		Usuario u = new Usuario();
		u.setNif("1234567L");
		dao.saveOrUpdate(u);
		// A NIF of seven digits and a letter is stored padded with a leading zero to nine
		// characters, so 1234567L becomes 01234567L; existUser still finds it from the unpadded
		// form.
		assertEquals("01234567L", dao.getByNif("1234567L").getNif());
		assertTrue(contains(dao, "01234567L"));
		assertTrue(dao.existUser("1234567L"));

		u.setFechaBaja(new Timestamp(System.currentTimeMillis()));
		dao.saveOrUpdate(u);
		// Once fecha_baja is set, the user drops out of getAll and existUser, yet getByNif still
		// returns the row.
		assertFalse(contains(dao, "01234567L"));
		assertFalse(dao.existUser("1234567L"));
		assertNotNull(dao.getByNif("01234567L"));
	}

	@Test
	public void aFailedSaveRollsBackAndClosesItsSession() {
		// A run of 300 'x' characters, built by replacing the NUL chars of a fresh array. Every
		// save below must fail when given it.
		String largo = new String(new char[300]).replace('\0', 'x');
		Provincia provincia = new Provincia();
		provincia.setCodigo("99");
		provincia.setDescripcion(largo);
		Rol rol = new Rol();
		rol.setNombre("rolfallido");
		rol.setDescripcion(largo);
		Sinonimo sinonimo = new Sinonimo();
		sinonimo.setCertificado(((CertificadoAutorizacionDAO) TestContext.bean("dbCertificadoAutorizacion")).getByCod("AEAT101"));
		sinonimo.setClave(largo);
		ProcedimientoDAO procedimientos = TestContext.bean("dbProcedimiento");
		Procedimiento p = new Procedimiento();
		p.setCodProcedimiento("PFALLO");
		p.setNombreProcedimiento("Procedimiento");
		p.getCertificadosAsociados().add(((CertificadoAutorizacionDAO) TestContext.bean("dbCertificadoAutorizacion")).getByCod("AEAT101"));
		// The procedure is first saved correctly with one certificate link. The closing count of
		// one link then checks that the failed update, which clears the certificates, was rolled
		// back.
		procedimientos.saveOrUpdate(p);
		p.getCertificadosAsociados().clear();
		p.setNombreProcedimiento(largo);
		Runnable[] guardados = { () -> ((ProvinciaDAO) TestContext.bean("dbProvincia")).save(provincia),
				() -> ((RolDAO) TestContext.bean("dbRol")).save(rol),
				() -> ((SinonimoDAO) TestContext.bean("dbSinonimo")).saveOrUpdate(sinonimo),
				() -> procedimientos.saveOrUpdate(p) };
		JdbcTemplate jdbc = TestContext.jdbc();
		// Sessions are counted before any save, and each failure must leave the count unchanged.
		// fail() throws AssertionError, which the RuntimeException catch does not take, so a save
		// that succeeds fails the test.
		int sesiones = jdbc.queryForInt("select count(*) from information_schema.sessions");
		for (Runnable guardar : guardados) {
			try {
				guardar.run();
				fail();
			} catch (RuntimeException e) {
				assertEquals(sesiones, jdbc.queryForInt("select count(*) from information_schema.sessions"));
			}
		}
		assertEquals(1, jdbc.queryForInt("select count(*) from procedimiento_certificado where codigo_procedimiento = 'PFALLO'"));
	}

	/**
	 * Scans getAll, which the first test shows skips removed users, comparing against the stored,
	 * padded NIF.
	 */
	private static boolean contains(UsuarioDAO dao, String nif) {
		for (Usuario u : dao.getAll()) {
			if (u.getNif().equals(nif)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void procedimientoDaoRemovesTheLinksAndAuthorisationsOfACertificateTakenOff() {
		ProcedimientoDAO dao = TestContext.bean("dbProcedimiento");
		CertificadoAutorizacionDAO certs = TestContext.bean("dbCertificadoAutorizacion");
		Procedimiento p = new Procedimiento();
		p.setCodProcedimiento("PDAO");
		p.setNombreProcedimiento("Procedimiento DAO");
		p.getCertificadosAsociados().add(certs.getByCod("AEAT101"));
		p.getCertificadosAsociados().add(certs.getByCod("AEAT102"));
		dao.saveOrUpdate(p);

		UsuarioDAO usuarios = TestContext.bean("dbUsuario");
		Usuario u = new Usuario();
		u.setNif("X0000001T");
		for (String cert : new String[] { "AEAT101", "AEAT102" }) {
			ProcedimientoCertificado pc = new ProcedimientoCertificado();
			pc.setCodProcedimiento("PDAO");
			pc.setCodigoCertificado(cert);
			u.getProcedimientosAsociados().add(pc);
		}
		usuarios.saveOrUpdate(u);

		// Resaving with only AEAT102 must delete the AEAT101 link and the user's PDAO/AEAT101
		// authorisation, leaving one row in each table, as queryForObject needs.
		p.getCertificadosAsociados().clear();
		p.getCertificadosAsociados().add(certs.getByCod("AEAT102"));
		dao.saveOrUpdate(p);

		JdbcTemplate jdbc = TestContext.jdbc();
		assertEquals(1, jdbc.queryForInt("select count(*) from procedimiento_certificado where codigo_procedimiento = 'PDAO'"));
		assertEquals("AEAT102", jdbc.queryForObject(
				"select codigo_certificado from usuarios_autorizaciones where id_usuario = 'X0000001T'", String.class));
		CertificadoAutorizacion remaining = dao.getByCodProcedimiento("PDAO").getCertificadosAsociados().iterator().next();
		assertEquals("AEAT102", remaining.getCodigoCertificado());
	}
}
