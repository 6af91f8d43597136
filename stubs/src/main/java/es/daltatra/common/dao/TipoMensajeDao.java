/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the kinds of message.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.TipoMensaje;

public class TipoMensajeDao extends HibernateDaoSupport {

	public TipoMensaje select(int id) {
		return (TipoMensaje) findOne("from TipoMensaje where id = ?", id);
	}
}
