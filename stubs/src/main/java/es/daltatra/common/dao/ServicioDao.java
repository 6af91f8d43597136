/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the services.
 */
package es.daltatra.common.dao;

import java.util.List;

import es.daltatra.common.domain.Servicio;

public class ServicioDao extends HibernateDaoSupport {

	@SuppressWarnings("unchecked")
	public List<Servicio> select() {
		return (List<Servicio>) find("from Servicio order by codCertificado");
	}

	public Servicio select(String codCertificado) {
		return (Servicio) findOne("from Servicio where codCertificado = ?", codCertificado);
	}
}
