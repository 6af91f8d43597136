/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the stored messages.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.PeticionRespuesta;
import es.daltatra.common.domain.TipoMensaje;
import es.daltatra.common.domain.Token;

public class TokenDao extends HibernateDaoSupport {

	public Token select(TipoMensaje tipoMensaje, PeticionRespuesta peticion) {
		return (Token) findOne("from Token where tipoMensaje.id = ? and peticion.idPeticion = ? order by id desc",
				tipoMensaje.getId(), peticion.getIdPeticion());
	}
}
