/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the issuing bodies.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.EmisorCertificado;

public class EmisorCertificadoDao extends HibernateDaoSupport {

	public EmisorCertificado selectByCif(String cif) {
		return (EmisorCertificado) findOne("from EmisorCertificado where cif = ?", cif);
	}
}
