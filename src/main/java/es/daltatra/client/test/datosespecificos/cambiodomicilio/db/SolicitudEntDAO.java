/*
 * Reads and writes SolicitudEnt rows keyed by a Solicitud number and an Entidad number.
 * saveOrUpdate uses a session it opens from the raw SessionFactory. Lookups and deletes use a
 * HibernateTemplate built in setSessionFactory, which must be called before anything else.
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

public class SolicitudEntDAO {
	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;
	private static final Log log = LogFactory.getLog(SolicitudEntDAO.class);

	/**
	 * Commits in a session of its own. An error is logged, rolled back and thrown as ScspException
	 * code 0502.
	 */
	public void saveOrUpdate(SolicitudEnt object) throws ScspException {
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
			throw ScspException.getScspException(e, "0502", new String[] { "Error guardando el estado de la solicitud en la entidad" });
		} finally {
			s.close();
		}
	}

	/**
	 * Not wrapped in ScspException, unlike saveOrUpdate.
	 */
	public void deleteObject(SolicitudEnt object) {
		hibernateTemplate.delete(object);
	}

	/**
	 * Takes ints and casts each to long so the boxed values are Long, matching the long
	 * properties. Both conditions are ANDed, and the method returns at most one row, or null.
	 */
	public SolicitudEnt getByIds(int idsol, int ident) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(SolicitudEnt.class);
		d.add(Restrictions.eq("ncodsolicitud", (long) idsol));
		d.add(Restrictions.eq("ncodentidad", (long) ident));
		List<SolicitudEnt> listaSolicitud = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty()) {
			return null;
		} else {
			return listaSolicitud.get(0);
		}
	}
	/**
	 * Returns null, not an empty list, when no row has this ncodsolicitud, so callers must check
	 * for null before iterating.
	 */
	public List<SolicitudEnt> getByIdSolicitud(long idsol) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(SolicitudEnt.class);
		d.add(Restrictions.eq("ncodsolicitud", idsol));
		List<SolicitudEnt> listaSolicitud = hibernateTemplate.findByCriteria(d);
		if (listaSolicitud.isEmpty()) {
			return null;
		} else {
			return listaSolicitud;
		}
	}

	/**
	 * Every row, with no limit.
	 */
	public List<SolicitudEnt> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(SolicitudEnt.class);
		List<SolicitudEnt> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}

	/**
	 * Keeps the factory for saveOrUpdate and builds the template used by the queries and
	 * deleteObject.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
