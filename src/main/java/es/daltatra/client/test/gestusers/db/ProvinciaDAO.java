/*
 * Reads and writes Provincia entities through Hibernate. The save method opens its own session and
 * transaction and closes them in finally. Every query goes through a HibernateTemplate that
 * setSessionFactory builds from the same SessionFactory, so that setter has to run before any
 * other method is called.
 */
package es.daltatra.client.test.gestusers.db;

import es.daltatra.client.test.gestusers.ComunidadAutonoma;
import es.daltatra.client.test.gestusers.Provincia;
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

/**
 * DAO de Provincia.
 */
public class ProvinciaDAO {

	private HibernateTemplate hibernateTemplate;
	/**
	 * Package-private and set through setSessionFactory, which also rebuilds hibernateTemplate, so
	 * both always come from the same factory.
	 */
	SessionFactory sessionFactory;

	private static final Log log = LogFactory.getLog(ProvinciaDAO.class);
		
	public void save(Provincia prov){
		Session session=sessionFactory.openSession();
		Transaction tx=session.beginTransaction();
		try {
			session.saveOrUpdate(prov);
			tx.commit();
		} finally {
			// The transaction is still active here only when saveOrUpdate or commit threw, so the
			// rollback undoes the partial write before the exception propagates.
			if (tx.isActive()) tx.rollback();
			session.close();
		}
	}

	public List<Provincia>  getAll() throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Provincia.class);
		List<Provincia> lista = hibernateTemplate.findByCriteria(d);
		return lista;
	}
	
	public Provincia getById(String codigo) throws ScspException{
		DetachedCriteria d = DetachedCriteria.forClass(Provincia.class);
		d.add(Restrictions.eq("codigo",codigo));
		// Asks for at most one row starting at offset 0, so a duplicated codigo yields the first
		// match instead of an error.
		List<Provincia> listaSolicitud = hibernateTemplate.findByCriteria(d, 0, 1);
		if (listaSolicitud.isEmpty()){
			return null;
		}
		return listaSolicitud.get(0);
	}

	public List<Provincia> getByComunidad(ComunidadAutonoma comunidad) throws ScspException {
		DetachedCriteria d = DetachedCriteria.forClass(Provincia.class);
		d.add(Restrictions.eq("comunidad",comunidad));

		List<Provincia> listaSolicitud = hibernateTemplate.findByCriteria(d);
		return listaSolicitud;
		
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate=new HibernateTemplate(sessionFactory);
	}
	
}
