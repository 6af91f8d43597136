/*
 * Checks Usuario's lookups over its procedure/certificate pairs: isProcedimientoAutorizado needs
 * both codes in the same pair, while isCertificadoAsociado matches the certificate in any pair.
 */
package es.daltatra.client.test.gestusers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UsuarioTest {

	private static ProcedimientoCertificado pc(String proc, String cert) {
		ProcedimientoCertificado pc = new ProcedimientoCertificado();
		pc.setCodProcedimiento(proc);
		pc.setCodigoCertificado(cert);
		return pc;
	}

	@Test
	public void authorisationNeedsTheProcedureAndCertificateInOnePair() {
		Usuario u = new Usuario();
		u.getProcedimientosAsociados().add(pc("P1", "C1"));
		u.getProcedimientosAsociados().add(pc("P2", "C2"));

		assertTrue(u.isProcedimientoAutorizado("P1", "C1"));
		// P1 and C2 each appear, but in different pairs, so this is false.
		assertFalse(u.isProcedimientoAutorizado("P1", "C2"));
		assertTrue(u.isCertificadoAsociado("C2"));
		assertFalse(u.isCertificadoAsociado("C3"));
	}
}
