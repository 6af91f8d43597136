/*
 * Stand-in for the outside SCSP library (no registry serves it): reads the core settings.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.ParametroConfiguracion;

public class ParametroConfiguracionDao extends HibernateDaoSupport {

	public ParametroConfiguracion select(String nombre) {
		return (ParametroConfiguracion) findOne("from es.daltatra.common.domain.ParametroConfiguracion where nombre = ?", nombre);
	}
}
