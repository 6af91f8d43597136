/*
 * Reads and writes Solicitud rows. saveOrUpdate commits in its own session opened from the raw
 * SessionFactory. The other methods use a HibernateTemplate made from the same factory, so
 * setSessionFactory has to be called first.
 */
package es.daltatra.client.test.datosespecificos.cambiodomicilio.db;

import es.daltatra.common.exceptions.ScspException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class SolicitudDAO {
	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;
	private static final Log log = LogFactory.getLog(SolicitudDAO.class);

	/**
	 * Runs in a session of its own that is closed before return. Errors are logged, rolled back and
	 * thrown as ScspException code 0502.
	 */
	public void saveOrUpdate(Solicitud object) throws ScspException {
		Session s = sessionFactory.openSession();
		try {
			Transaction t = s.beginTransaction();
			t.begin();
			s.saveOrUpdate(object);
			s.flush();
			t.commit();
		} catch (Exception e) {
			log.error(e);
			if (s.getTransaction().isActive()) s.getTransaction().rollback();
			throw ScspException.getScspException(e, "0502", new String[] { "Error guardando la solicitud" });
		} finally {
			s.close();
		}
	}

	/**
	 * Goes through the template, so errors are not turned into ScspException.
	 */
	public void deleteObject(Solicitud object) {
		hibernateTemplate.delete(object);
	}

	/**
	 * Limits the query to one row (first result 0, max 1), then returns that row, or null when
	 * none matches.
	 */
	public Solicitud getById(long i) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Solicitud.class);
		d.add(Restrictions.eq("ncodsolicitud", i));
		List<Solicitud> listaSolicitud = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty()) {
			return null;
		} else {
			return listaSolicitud.get(0);
		}
	}

	/**
	 * Exact match on idpeticion, not idPeticion. No ordering is set, so any one of several
	 * matching rows may come back.
	 */
	public Solicitud getByIdPeticion(String i) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Solicitud.class);
		d.add(Restrictions.eq("idpeticion", i));
		List<Solicitud> listaSolicitud = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty()) {
			return null;
		} else {
			return listaSolicitud.get(0);
		}
	}

	/**
	 * Loads every row with no limit.
	 */
	public List<Solicitud> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Solicitud.class);
		List<Solicitud> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}

	/**
	 * Both fields are derived from this one factory.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
