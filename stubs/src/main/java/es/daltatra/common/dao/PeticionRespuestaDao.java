/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the stored requests.
 */
package es.daltatra.common.dao;

import java.util.ArrayList;
import java.util.List;

import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.Servicio;

public class PeticionRespuestaDao extends HibernateDaoSupport {

	public PeticionRespuesta select(String idPeticion) {
		return (PeticionRespuesta) findOne("from PeticionRespuesta where idPeticion = ?", idPeticion);
	}

	/** The requests whose id contains idPeticion and that were made to servicio; null leaves a filter out. */
	@SuppressWarnings("unchecked")
	public List<PeticionRespuesta> selectlike(String idPeticion, Servicio servicio) {
		StringBuilder hql = new StringBuilder("from PeticionRespuesta where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (idPeticion != null && idPeticion.length() > 0) {
			hql.append(" and idPeticion like ?");
			params.add("%" + idPeticion + "%");
		}
		if (servicio != null) {
			hql.append(" and servicio.codCertificado = ?");
			params.add(servicio.getCodCertificado());
		}
		return (List<PeticionRespuesta>) find(hql.toString(), params.toArray());
	}
}
