/*
 * Stand-in for the outside SCSP library (no registry serves it): looks up a service by its
 * certificate code.
 */
package es.daltatra.common.core;

import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.Servicio;

public class ServiceManager {

	private ServicioDao servicioDao;

	public void setServicioDao(ServicioDao servicioDao) {
		this.servicioDao = servicioDao;
	}

	public Servicio selectServicio(String codCertificado) {
		return servicioDao.select(codCertificado);
	}
}
