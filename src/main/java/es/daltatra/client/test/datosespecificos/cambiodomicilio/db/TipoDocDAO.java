/*
 * Stores and reads Tipodoc values. save inserts through a session opened from the raw
 * SessionFactory. The queries use a HibernateTemplate that setSessionFactory builds from the same
 * factory, so that setter must run first.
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

public class TipoDocDAO {
	private HibernateTemplate hibernateTemplate;
	SessionFactory sessionFactory;
	private static final Log log = LogFactory.getLog(TipoDocDAO.class);

	/**
	 * Uses save, not saveOrUpdate, so each call inserts a new row. Errors are logged, rolled back and
	 * thrown as ScspException code 0502.
	 */
	public void save(Tipodoc object) throws ScspException {
		Session s = sessionFactory.openSession();
		try {
			Transaction t = s.beginTransaction();
			t.begin();
			s.save(object);
			s.flush();
			t.commit();
		} catch (Exception e) {
			log.error(e);
			if (s.getTransaction().isActive()) s.getTransaction().rollback();
			throw ScspException.getScspException(e, "0502", new String[] { "Error guardando el tipo de documentacion" });
		} finally {
			s.close();
		}
	}

	/**
	 * Loads every Tipodoc row with no limit and in no set order.
	 */
	public List<Tipodoc> getAll() throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Tipodoc.class);
		List<Tipodoc> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}

	/**
	 * Takes the ntipodoc value, as held in Solicitud.ntipodoc, and returns the matching row or
	 * null. The query is capped at one row.
	 */
	public Tipodoc getById(long i) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Tipodoc.class);
		d.add(Restrictions.eq("ntipodoc", i));
		List<Tipodoc> listaSolicitud = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty()) {
			return null;
		} else {
			return listaSolicitud.get(0);
		}
	}

	/**
	 * Sets both fields used above from one factory.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
