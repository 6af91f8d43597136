/*
 * Reads and writes Entidad rows. Writes go through a session opened from the raw SessionFactory.
 * Reads and deletes go through a HibernateTemplate built from the same factory in
 * setSessionFactory, which must run before any other method because both fields start null.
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

public class EntidadDAO {
	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;
	private static final Log log = LogFactory.getLog(EntidadDAO.class);

	/**
	 * Each call opens, commits and closes a session of its own, so the object is detached when
	 * this returns. Any error is logged, rolled back and thrown as ScspException code 0502.
	 */
	public void saveOrUpdate(Entidad object) throws ScspException {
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
			throw ScspException.getScspException(e, "0502", new String[] { "Error guardando la entidad" });
		} finally {
			s.close();
		}
	}

	/**
	 * Runs through the template rather than a session of its own, so a failure here is not wrapped
	 * in ScspException.
	 */
	public void deleteObject(Entidad object) {
		hibernateTemplate.delete(object);
	}

	/**
	 * Asks for at most one row (first result 0, max 1) and returns null when nothing matches. No
	 * order is set, so when several rows share the code, the database decides which one comes
	 * back.
	 */
	public Entidad getByCodigo(String s) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Entidad.class);
		d.add(Restrictions.eq("scodentidad", s));
		List<Entidad> lista = hibernateTemplate.findByCriteria(d, 0, 1);
		if (lista.isEmpty()) {
			return null;
		} else {
			return lista.get(0);
		}
	}
	/**
	 * Same query as getById below: both filter on ncodentidad and return the first row or null.
	 */
	public Entidad getByCodigoNumerico(long cod) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Entidad.class);
		d.add(Restrictions.eq("ncodentidad", cod));
		List<Entidad> lista = hibernateTemplate.findByCriteria(d, 0, 1);
		if (lista.isEmpty()) {
			return null;
		} else {
			return lista.get(0);
		}
	}
	public Entidad getById(long i) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Entidad.class);
		d.add(Restrictions.eq("ncodentidad", i));
		List<Entidad> lista = hibernateTemplate.findByCriteria(d, 0, 1);
		if (lista.isEmpty()) {
			return null;
		} else {
			return lista.get(0);
		}
	}

	/**
	 * No restriction and no row limit, so every Entidad row is loaded at once.
	 */
	public List<Entidad> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Entidad.class);
		List<Entidad> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}

	/**
	 * Keeps the factory for saveOrUpdate and wraps it in a template for the read and delete
	 * methods.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
